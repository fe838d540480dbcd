/*
 * Stand-in registration for Robolectric: hands it the stand-in shadows of this folder and their
 * resetters. Robolectric runs only a ShadowProvider's reset after each test, never the @Resetter
 * of a shadow that robolectric.properties names; this provider is found through
 * META-INF/services/org.robolectric.internal.ShadowProvider on the test class path.
 */
package com.huawei.secoclient.stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class StandInShadowProvider implements ShadowProvider {

    /**
     * Runs the stand-ins' resetters after each test.
     */
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowVpnConfiguration.reset();
        ShadowVpnServiceBuilder.reset();
    }

    /**
     * The app package whose class a stand-in shadows, so that Robolectric instruments it.
     */
    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"com.huawei.secoclient.JniNative"};
    }

    /**
     * Shadowed class name to shadow class name.
     */
    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        List<Map.Entry<String, String>> shadows = new ArrayList<>();
        shadows.add(new AbstractMap.SimpleImmutableEntry<>(
                "com.huawei.secoclient.JniNative.VpnConfiguration", ShadowVpnConfiguration.class.getName()));
        shadows.add(new AbstractMap.SimpleImmutableEntry<>(
                "android.net.VpnService$Builder", ShadowVpnServiceBuilder.class.getName()));
        return shadows;
    }
}
