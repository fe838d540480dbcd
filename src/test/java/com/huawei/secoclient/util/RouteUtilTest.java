/*
 * Tests IpConverter, NetMaskUtil and RouteUtil on the decimal address and mask numbers the native
 * side sends. The route lists are built as "address/prefix" strings.
 */
package com.huawei.secoclient.util;

import com.huawei.secoclient.mode.RouteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Address conversion, mask length and the route lists the tunnel is built from.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteUtilTest {

    private static RouteModel route(String vip, String mask) {
        RouteModel route = new RouteModel();
        route.setVip(vip);
        route.setMask(mask);
        return route;
    }

    @Test
    public void addressesAndMasksFromNativeNumbers() {
        assertEquals("10.8.0.2", IpConverter.toIpString(168296450L));
        assertEquals("255.255.255.255", IpConverter.toIpString(4294967295L));
        assertEquals(24, NetMaskUtil.maskToPrefixLength(4294967040L));
        assertEquals(32, NetMaskUtil.maskToPrefixLength(4294967295L));
        assertEquals(0, NetMaskUtil.maskToPrefixLength(0L));
    }

    @Test
    public void splitRoutesCutExceptionsOnlyWhenRouteCoverIsSet() {
        List<RouteModel> routes = Collections.singletonList(route("10.10.0.0", "4294901760"));
        List<RouteModel> exceptions = Collections.singletonList(route("10.10.128.0", "4294934528"));
        assertEquals(Collections.singletonList("10.10.0.0/16"), RouteUtil.buildSplitRoutes(routes, exceptions, 0));
        assertEquals(Collections.singletonList("10.10.0.0/17"), RouteUtil.buildSplitRoutes(routes, exceptions, 1));
    }

    @Test
    public void gatewayRoutesCoverEverythingButGatewayAndExceptions() {
        List<String> routes = RouteUtil.buildGatewayRoutes("203.0.113.7",
                Arrays.asList(route("192.168.0.0", "4294901760")));
        long covered = 0;
        for (String route : routes) {
            covered += 1L << (32 - Integer.parseInt(route.split("/")[1]));
        }
        assertEquals((1L << 32) - 1 - 65536, covered);
        assertFalse(routes.contains("192.168.0.0/16"));
        // Blocks .0/30, .4/31 and .6/32 cover .0 to .6 and stop right before the gateway at .7.
        assertTrue(routes.containsAll(Arrays.asList("203.0.113.0/30", "203.0.113.4/31", "203.0.113.6/32")));
        assertFalse(routes.contains("203.0.113.7/32"));
    }
}
