/*
 * Stand-in registration for Robolectric: runs the resetters of the shadows that
 * robolectric.properties names. Robolectric runs only a ShadowProvider's reset after each test,
 * never the @Resetter of such a shadow; this provider is found through
 * META-INF/services/org.robolectric.internal.ShadowProvider on the test class path.
 */
package com.huawei.secoclient.stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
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
     * None: robolectric.properties names the shadows.
     */
    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
