package com.huawei.secoclient.util;

import java.util.regex.Pattern;

/**
 * Checks for gateway addresses, host names, connection names and number ranges typed by the
 * user.
 */
public class IpAddressUtil {

    /**
     * Dotted IPv4 literal: four decimal parts 0-255 without leading zeros, e.g. "10.0.0.1".
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Host name of dot-separated labels (letters, digits, inner hyphens, 1-63 characters each),
     * at most 253 characters, ending in an alphabetic top-level label, e.g. "vpn.example.com";
     * or a single such label holding a letter, e.g. "localhost". The letters keep IPv4 literals
     * and plain numbers out.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "^(?=.{1,253}$)(([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}"
                    + "|(?=[0-9-]*[A-Za-z])[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)$");

    /**
     * Connection names: letters of any script (Chinese included), digits, '_', '-', '.' and
     * spaces. An empty chunk (a deletion) passes.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[\\p{L}\\p{N}_.\\- ]*$");

    public static boolean isIpAddress(String address) {
        return address != null && IPV4_PATTERN.matcher(address).matches();
    }

    public static boolean isValidDomain(String domain) {
        return domain != null && DOMAIN_PATTERN.matcher(domain).matches();
    }

    public static boolean isValidName(String name) {
        return name != null && NAME_PATTERN.matcher(name).matches();
    }

    /**
     * True when min <= value <= max.
     */
    public static boolean isInRange(int min, int max, int value) {
        return value >= min && value <= max;
    }
}
