/*
 * Stand-in for the VPN gateways that the native VPN library talks to: the gateways described in
 * stubs/gateway.json (address and port, auth type, accounts, SMS code, server trust, password
 * policy, address plan, routes, DNS). ShadowVpnConfiguration answers the app's native calls from
 * these settings; a changed password is kept in memory only.
 */
package com.huawei.secoclient.stubs;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GatewaySettings {

    /**
     * The settings file, relative to the working directory (the project folder under Maven).
     */
    public static final String SETTINGS_FILE = "stubs/gateway.json";

    private List<Gateway> gateways = new ArrayList<>();

    /**
     * One gateway of the file. Field names are the JSON names.
     */
    public static class Gateway {
        String address;
        int port;
        int authType;
        String detectResult = "0";
        boolean trusted = true;
        String passwordPolicy;
        List<Account> accounts = new ArrayList<>();
        String virtualIp;
        String mask;
        String gatewayIp;
        List<String> dnsServers = new ArrayList<>();
        String routeType;
        List<Route> routes = new ArrayList<>();
        List<Route> exceptionRoutes = new ArrayList<>();

        /**
         * The account with that user name, or null.
         */
        Account findAccount(String userName) {
            if (userName == null) {
                return null;
            }
            for (Account account : accounts) {
                if (userName.equals(account.userName)) {
                    return account;
                }
            }
            return null;
        }
    }

    /**
     * A user of a gateway with the login content it gets and its SMS check.
     */
    public static class Account {
        String userName;
        String password;
        String pwAlarmNotice = "0";
        String pwAlarmTime = "0";
        String enableModifyPW = "0";
        boolean smsCheck;
        String smsCode;
    }

    /**
     * A network as dotted address and dotted mask.
     */
    public static class Route {
        String address;
        String mask;
    }

    /**
     * Reads the settings file from the working directory.
     */
    public static GatewaySettings load() {
        File file = new File(System.getProperty("user.dir"), SETTINGS_FILE);
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            GatewaySettings settings = new Gson().fromJson(json, GatewaySettings.class);
            if (settings.gateways == null) {
                settings.gateways = new ArrayList<>();
            }
            return settings;
        } catch (IOException e) {
            throw new UncheckedIOException("gateway settings not readable: " + file, e);
        }
    }

    /**
     * The gateway at "host:port", or null. The host is resolved (a name such as localhost
     * matches the gateway whose address it resolves to); an unknown name matches nothing.
     */
    public Gateway find(String hostAndPort) {
        if (hostAndPort == null) {
            return null;
        }
        int colon = hostAndPort.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        String host = hostAndPort.substring(0, colon).trim();
        int port;
        try {
            port = Integer.parseInt(hostAndPort.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return null;
        }
        InetAddress[] hostAddresses;
        try {
            hostAddresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            return null;
        }
        for (Gateway gateway : gateways) {
            if (gateway.port != port) {
                continue;
            }
            for (InetAddress hostAddress : hostAddresses) {
                if (hostAddress.equals(toInetAddress(gateway.address))) {
                    return gateway;
                }
            }
        }
        return null;
    }

    /**
     * Decimal text of a dotted IPv4 address or mask as the native side sends it:
     * a.b.c.d gives a << 24 | b << 16 | c << 8 | d, e.g. "10.0.0.1" gives "167772161".
     */
    public static String toNumber(String dotted) {
        String[] parts = dotted.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + dotted);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + dotted);
            }
            value = (value << 8) | octet;
        }
        return String.valueOf(value);
    }

    private static InetAddress toInetAddress(String literal) {
        try {
            return InetAddress.getByName(literal);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("gateway address is no IP address: " + literal, e);
        }
    }
}
