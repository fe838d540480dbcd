package com.huawei.secoclient.util;

import com.huawei.secoclient.mode.RouteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the IPv4 routes of the VPN interface as "a.b.c.d/prefix" strings. Route and exception
 * models carry the address as dotted text and the mask as the raw decimal number of the native
 * side (network byte order, see IpConverter). Every network is aligned to its prefix, because the
 * VPN builder refuses addresses with host bits set.
 */
public class RouteUtil {

    /**
     * Routes of the manual (split) route mode: the routes the gateway sent. routeCover is the
     * configuration's split flag: with 1 the exception networks are cut out of the routes, so
     * their traffic stays outside the tunnel; with 0 the routes are used whole.
     */
    public static List<String> buildSplitRoutes(List<RouteModel> routes, List<RouteModel> exceptions, int routeCover) {
        List<Network> networks = new ArrayList<>();
        for (RouteModel route : routes) {
            networks.add(toNetwork(route));
        }
        if (routeCover == 1) {
            for (RouteModel exception : exceptions) {
                networks = subtract(networks, toNetwork(exception));
            }
        }
        return toStrings(networks);
    }

    /**
     * Routes of the full route mode: the fewest networks that cover 0.0.0.0/0 except the gateway
     * address (/32) and each exception network, so traffic to them does not enter the tunnel.
     */
    public static List<String> buildGatewayRoutes(String gatewayIp, List<RouteModel> exceptions) {
        List<Network> networks = new ArrayList<>();
        networks.add(new Network(0L, 0));
        networks = subtract(networks, new Network(ipToLong(gatewayIp), 32));
        for (RouteModel exception : exceptions) {
            networks = subtract(networks, toNetwork(exception));
        }
        return toStrings(networks);
    }

    /**
     * An IPv4 network: its address as a 32-bit number and its prefix length.
     */
    private static class Network {
        final long address;
        final int prefix;

        Network(long address, int prefix) {
            this.address = address & prefixMask(prefix);
            this.prefix = prefix;
        }
    }

    private static Network toNetwork(RouteModel route) {
        int prefix = NetMaskUtil.maskToPrefixLength(Long.parseLong(route.getMask()));
        return new Network(ipToLong(route.getVip()), prefix);
    }

    /**
     * The networks minus the cut. A network outside the cut stays, one inside it goes, and one
     * that holds the cut is halved until the halves lie outside or inside it; the halves outside
     * stay. The result is the fewest aligned networks covering the remainder.
     */
    private static List<Network> subtract(List<Network> networks, Network cut) {
        List<Network> result = new ArrayList<>();
        for (Network network : networks) {
            removeCut(network, cut, result);
        }
        return result;
    }

    private static void removeCut(Network network, Network cut, List<Network> result) {
        // Two aligned networks overlap only when one contains the other.
        int shorter = Math.min(network.prefix, cut.prefix);
        if ((network.address & prefixMask(shorter)) != (cut.address & prefixMask(shorter))) {
            result.add(network);
            return;
        }
        if (cut.prefix <= network.prefix) {
            return;
        }
        int halfPrefix = network.prefix + 1;
        long halfSize = 1L << (32 - halfPrefix);
        removeCut(new Network(network.address, halfPrefix), cut, result);
        removeCut(new Network(network.address + halfSize, halfPrefix), cut, result);
    }

    private static List<String> toStrings(List<Network> networks) {
        List<String> routes = new ArrayList<>();
        for (Network network : networks) {
            routes.add(IpConverter.toIpString(network.address) + "/" + network.prefix);
        }
        return routes;
    }

    /**
     * 32-bit mask of the prefix length, e.g. 0xFFFFFF00 for 24.
     */
    private static long prefixMask(int prefix) {
        return prefix == 0 ? 0L : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
    }

    /**
     * Number of a dotted IPv4 address in network byte order, e.g. "10.0.0.1" gives 167772161.
     */
    private static long ipToLong(String ip) {
        String[] parts = ip.split("\\.");
        long value = 0;
        for (String part : parts) {
            value = (value << 8) | Long.parseLong(part);
        }
        return value;
    }
}
