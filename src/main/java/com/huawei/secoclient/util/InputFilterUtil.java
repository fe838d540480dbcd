package com.huawei.secoclient.util;

/**
 * Password input filter.
 */
public class InputFilterUtil {

    /**
     * True when the text holds a character a password may not contain: anything outside the
     * printable ASCII range '!' to '~', i.e. spaces, control characters, Chinese characters and
     * emoji.
     */
    public static boolean containsIllegalChars(String input) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < '!' || c > '~') {
                return true;
            }
        }
        return false;
    }
}
