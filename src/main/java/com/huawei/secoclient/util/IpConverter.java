package com.huawei.secoclient.util;

/**
 * The native side sends IPv4 addresses and masks as decimal numbers. They are read in network
 * byte order everywhere in the app: value = a << 24 | b << 16 | c << 8 | d stands for "a.b.c.d",
 * e.g. 167772161 is "10.0.0.1" and 4294967040 is "255.255.255.0".
 */
public class IpConverter {

    /**
     * Dotted text of the low 32 bits of the value, most significant byte first.
     */
    public static String toIpString(long value) {
        return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "."
                + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
    }
}
