/*
 * Exercises three static checks of IpAddressUtil: dotted IPv4 literals, host names and connection
 * names. Each check gets accepted and rejected samples, and every sample is also the assertion
 * message, so a failure names it.
 */
package com.huawei.secoclient.util;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The checks behind the gateway address form and the connection name field.
 */
public class IpAddressUtilTest {

    private static String repeat(char c, int count) {
        // A new char array holds only '\0', so replacing that character yields count copies of c.
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void ipv4LiteralsOnly() {
        for (String ip : new String[]{"0.0.0.0", "10.1.2.3", "255.255.255.255", "192.168.100.99"}) {
            assertTrue(ip, IpAddressUtil.isIpAddress(ip));
        }
        // Rejected: an octet over 255, three or five parts, a leading zero, a trailing space,
        // letters, empty text and null.
        for (String ip : new String[]{"256.1.1.1", "1.2.3", "1.2.3.4.5", "01.2.3.4", "1.2.3.4 ",
                "a.b.c.d", "", null}) {
            assertFalse(ip, IpAddressUtil.isIpAddress(ip));
        }
    }

    @Test
    public void hostNamesWithOneOrMoreLabels() {
        // A 63-character label is accepted and a 64-character one is not. The last rejected name
        // is 255 characters long (four 62-character labels, three dots and ".com"), although each
        // of its labels is valid.
        String label63 = repeat('a', 63);
        for (String host : new String[]{"localhost", "gw-1", "a", "vpn.example.com", "x1.b-c.org",
                label63, label63 + ".com"}) {
            assertTrue(host, IpAddressUtil.isValidDomain(host));
        }
        // IPv4 literals and numbers stay addresses; no empty, edge-hyphen, long or odd labels.
        for (String host : new String[]{"10.1.2.3", "12345", "-gw", "gw-", "vpn..example", ".com",
                "example.", "vpn.example.c0m", "under_score", "my host", label63 + "a", "", null,
                repeat('a', 62) + "." + repeat('b', 62) + "." + repeat('c', 62) + "." + repeat('d', 62) + ".com"}) {
            assertFalse(host, IpAddressUtil.isValidDomain(host));
        }
    }

    @Test
    public void connectionNamesOfLettersDigitsAndFewMarks() {
        // Empty text and Chinese letters pass; slash, hash, quote, semicolon, a newline, an emoji
        // surrogate pair and null do not.
        for (String name : new String[]{"Office VPN_2", "gw-1.backup", "办公网络", ""}) {
            assertTrue(name, IpAddressUtil.isValidName(name));
        }
        for (String name : new String[]{"a/b", "a#b", "a\"b", "a;b", "line\nbreak", "vpn\uD83D\uDE00", null}) {
            assertFalse(name, IpAddressUtil.isValidName(name));
        }
    }
}
