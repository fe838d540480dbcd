package com.huawei.secoclient.util;

/**
 * Net masks as the native side sends them: a decimal number in network byte order (see
 * IpConverter), e.g. 4294967040 for 255.255.255.0.
 */
public class NetMaskUtil {

    /**
     * Prefix length of the mask: the count of leading one bits of its 32 bits, e.g. 24 for
     * 255.255.255.0 and 0 for 0.
     */
    public static int maskToPrefixLength(long mask) {
        int length = 0;
        for (int bit = 31; bit >= 0 && ((mask >> bit) & 1) == 1; bit--) {
            length++;
        }
        return length;
    }
}
