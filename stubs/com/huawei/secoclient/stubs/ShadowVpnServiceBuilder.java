/*
 * Stand-in for the system's TUN device behind android.net.VpnService.Builder. A Robolectric
 * shadow: the String forms of addAddress, addRoute and addDnsServer (Android-only address
 * parsing under Robolectric) go to the InetAddress forms, and establish() returns a descriptor
 * that behaves like a TUN: one end of a connected Unix-domain socket pair. The other end (the
 * "kernel side") is kept here, so a run can inject packets for the app to read and read what the
 * app writes. The addresses, routes and DNS servers of the last established interface are kept
 * as "a.b.c.d/prefix" (DNS: "a.b.c.d") strings.
 */
package com.huawei.secoclient.stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    @RealObject
    private VpnService.Builder builder;

    /**
     * What this builder was given, published when it establishes.
     */
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();

    /**
     * The last established interface: the peer end and, so that its descriptor stays owned, the
     * app's end of the socket pair; and what the interface was given.
     */
    private static SocketChannel peer;
    private static SocketChannel appEnd;
    private static List<String> lastAddresses = Collections.emptyList();
    private static List<String> lastRoutes = Collections.emptyList();
    private static List<String> lastDnsServers = Collections.emptyList();

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        InetAddress inetAddress = toInetAddress(address);
        builder.addAddress(inetAddress, prefixLength);
        addresses.add(inetAddress.getHostAddress() + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        InetAddress inetAddress = toInetAddress(address);
        builder.addRoute(inetAddress, prefixLength);
        routes.add(inetAddress.getHostAddress() + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        InetAddress inetAddress = toInetAddress(address);
        builder.addDnsServer(inetAddress);
        dnsServers.add(inetAddress.getHostAddress());
        return builder;
    }

    /**
     * Creates the interface: a connected Unix-domain socket pair; the app gets one end as its
     * descriptor, the other becomes the peer. Reads on the app's end block until the peer
     * writes; closing the peer ends them with -1.
     */
    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            Path dir = Files.createTempDirectory("tun");
            Path socketFile = dir.resolve("s");
            UnixDomainSocketAddress address = UnixDomainSocketAddress.of(socketFile);
            SocketChannel kernelSide;
            SocketChannel appSide;
            try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
                server.bind(address);
                kernelSide = SocketChannel.open(address);
                appSide = server.accept();
            } finally {
                Files.deleteIfExists(socketFile);
                Files.deleteIfExists(dir);
            }
            ParcelFileDescriptor descriptor = new ParcelFileDescriptor(fileDescriptorOf(appSide));
            synchronized (ShadowVpnServiceBuilder.class) {
                peer = kernelSide;
                appEnd = appSide;
                lastAddresses = Collections.unmodifiableList(new ArrayList<>(addresses));
                lastRoutes = Collections.unmodifiableList(new ArrayList<>(routes));
                lastDnsServers = Collections.unmodifiableList(new ArrayList<>(dnsServers));
            }
            return descriptor;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("TUN stand-in could not be created", e);
        }
    }

    /**
     * The peer end of the last established interface (blocking SocketChannel), or null.
     */
    public static synchronized SocketChannel getPeer() {
        return peer;
    }

    /**
     * Addresses of the last established interface, e.g. "10.8.0.2/24".
     */
    public static synchronized List<String> getAddresses() {
        return lastAddresses;
    }

    /**
     * Routes of the last established interface, e.g. "10.10.0.0/16".
     */
    public static synchronized List<String> getRoutes() {
        return lastRoutes;
    }

    /**
     * DNS servers of the last established interface, e.g. "10.8.0.1".
     */
    public static synchronized List<String> getDnsServers() {
        return lastDnsServers;
    }

    /**
     * Forgets the last interface. Its ends are left open: the app may still hold its end.
     */
    @Resetter
    public static synchronized void reset() {
        peer = null;
        appEnd = null;
        lastAddresses = Collections.emptyList();
        lastRoutes = Collections.emptyList();
        lastDnsServers = Collections.emptyList();
    }

    /**
     * The address text through InetAddress.getByName; IllegalArgumentException (as the system
     * throws for a bad address) when it gives no address.
     */
    private static InetAddress toInetAddress(String address) {
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad address: " + address, e);
        }
    }

    /**
     * The descriptor inside a socket channel (sun.nio.ch, opened by the test argLine).
     */
    private static FileDescriptor fileDescriptorOf(SocketChannel channel) throws ReflectiveOperationException {
        Field field = channel.getClass().getDeclaredField("fd");
        field.setAccessible(true);
        return (FileDescriptor) field.get(channel);
    }
}
