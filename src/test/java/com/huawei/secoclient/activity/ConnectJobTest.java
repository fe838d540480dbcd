/*
 * Runs connection scenarios end to end under Robolectric. A main screen starts over a stored
 * configuration, the connect check box is tapped, the VPN prompt is granted, and LoginFlow helpers
 * drive the login screen, then poll until the started service reports the tunnel up. The tunnel is
 * checked through what ShadowVpnServiceBuilder recorded, an echo sent through its peer channel,
 * the details screen and the notification, and is then torn down by logout. LoginFlow.resetStatics
 * clears shared static state around each test, and until is the polling loop that every waiting
 * helper relies on.
 */
package com.huawei.secoclient.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.service.NotificationClickReceiver;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.stubs.PhoneRunner;
import com.huawei.secoclient.stubs.ShadowVpnServiceBuilder;
import com.huawei.secoclient.util.PrefsUtil;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.huawei.secoclient.activity.LoginFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {

    /**
     * Running before and after each test means a test starts without state left by earlier tests
     * and leaves none for later ones.
     */
    @Before
    @After
    public void reset() {
        resetStatics();
    }

    /**
     * Polls on the test thread, idling the main looper between tries so posted callbacks run,
     * while background threads progress during each 20 ms sleep. Example: a condition that turns
     * true on the third check idles twice and sleeps about 40 ms; one still false after about 10
     * seconds of wall-clock time throws AssertionError.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void connectLoginTunnelDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = ConfigFlow.start(new VpnSettingModel("office", "443", "127.0.0.1", 0, "SSL", true,
                0, 0, null, null, false, null));
        // Runs work the main screen posted during setup before the connect tap.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) main.findViewById(R.id.cbx_Connect)).performClick();
        ShadowActivity shadowMain = shadowOf(main);
        // grant answers the VPN prompt only if the tap started one, with the result OK.
        grant(main);
        LoginActivity loginScreen = next(main, LoginActivity.class);
        login(loginScreen, "alice", "Alice@2024");
        back(main, loginScreen);
        tunnelUp(main);
        assertEquals("[10.8.0.2/24]", ShadowVpnServiceBuilder.getAddresses().toString());
        assertEquals("[10.8.0.1, 10.8.0.53]", ShadowVpnServiceBuilder.getDnsServers().toString());
        // Checking one /16 present and its neighbour absent pins the exact prefix rather than any
        // wider route.
        assertTrue(ShadowVpnServiceBuilder.getRoutes().contains("192.169.0.0/16"));
        assertFalse(ShadowVpnServiceBuilder.getRoutes().contains("192.168.0.0/16"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted while connected.
        assertEquals(1, shadowOf(notifications).size());

        // An echo request written into the device is answered through the tunnel.
        SocketChannel peer = ShadowVpnServiceBuilder.getPeer();
        peer.write(ByteBuffer.wrap(PhoneRunner.echoRequest("10.8.0.2", "10.8.0.1")));
        ByteBuffer reply = ByteBuffer.allocate(2048);
        peer.read(reply);
        // 28 bytes is a 20-byte IPv4 header plus an 8-byte ICMP header; byte 20 is the ICMP type,
        // and 0 means echo reply.
        assertEquals(28, reply.position());
        assertEquals(0, reply.get(20));
        // Moves the main looper's clock two seconds ahead so delayed tasks due in that span run
        // before the details are read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        ((TextView) main.findViewById(R.id.btn_vpn_detail)).performClick();
        ShadowActivity.IntentForResult detail = shadowMain.getNextStartedActivityForResult();
        // The details screen is started for a result with this request code.
        assertEquals(368, detail.requestCode);
        ConetctedVpnSettingDetailActivity details = Robolectric.buildActivity(ConetctedVpnSettingDetailActivity.class,
                detail.intent).setup().get();
        assertEquals("10.8.0.2", ((TextView) details.findViewById(R.id.tv_connect_ip)).getText().toString());
        assertEquals("alice", ((TextView) details.findViewById(R.id.tv_connect_user)).getText().toString());
        // The upload count equals the 28-byte request written into the device above.
        assertEquals("28B", ((TextView) details.findViewById(R.id.tv_connect_data_up)).getText().toString());
        assertEquals("42B", ((TextView) details.findViewById(R.id.tv_connect_data_down)).getText().toString());
        // The elapsed time reads hours:minutes:seconds and is under ten seconds.
        assertTrue(((TextView) details.findViewById(R.id.tv_connect_data_time)).getText().toString().startsWith("00:00:0"));

        // A tap on the notification brings the main screen back: the phone delivers its explicit
        // broadcast to the manifest's receiver.
        shadowOf(app).clearNextStartedActivities();
        // getSavedIntent returns the intent the notification's PendingIntent wraps.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The receiver is invoked directly with that intent, as the platform would deliver it.
        new NotificationClickReceiver().onReceive(app, tap);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Logging out from the details tears the tunnel down.
        details.findViewById(R.id.btn_logout).performClick();
        // The details screen was built by hand, so its result is returned with the original
        // request intent.
        shadowMain.receiveResult(detail.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // Polls, delivering started services, until the connect box reads not connected.
        disconnected(main);
        assertEquals(0, SslVpnService.getConnectionState());
        assertFalse(JniCallBack.getLoginState());
        // The upload counter is stored as 0 after disconnect; the -1 default tells a missing key
        // apart from zero.
        assertEquals(0L, PrefsUtil.get(app, "data_flow_up", -1L));
    }

    static MainActivity connect(String host, String port) {
        // The host serves as both the configuration's name and its gateway address.
        return connect(new VpnSettingModel(host, port, host, 0, "SSL", true, 0, 0, null, null, false, null));
    }

    /** Saves the configuration as the only one, and connects it from a new main screen. */
    static MainActivity connect(VpnSettingModel config) {
        MainActivity main = ConfigFlow.start(config);
        // A null prepare result makes VpnService.prepare return null, meaning permission is
        // already held, so no prompt is started.
        ShadowVpnService.setPrepareResult(null);
        ((CheckBox) main.findViewById(R.id.cbx_Connect)).performClick();
        return main;
    }

    @Test
    public void connectAndLoginFailures() throws Exception {
        String connectFail = RuntimeEnvironment.getApplication().getString(R.string.connect_fail);
        // Each host must fail with the connect failure dialog and leave the box unchecked; names
        // under .invalid never resolve.
        for (String host : new String[] {"127.0.0.2", "no-such-host.invalid"}) {
            MainActivity main = connect(host, "443");
            shows(connectFail);
            assertFalse(((CheckBox) main.findViewById(R.id.cbx_Connect)).isChecked());
            // Reset so that shows() in the next pass cannot match the previous host's dialog.
            ShadowDialog.reset();
        }

        // A host name that resolves to this machine reaches the gateway; a wrong password fails.
        LoginActivity loginScreen = next(connect("localhost", "443"), LoginActivity.class);
        // A user name of a single space counts as missing and is rejected with a toast.
        login(loginScreen, " ", "Alice@2024");
        assertEquals(loginScreen.getString(R.string.not_user_name_password), ShadowToast.getTextOfLatestToast());

        login(loginScreen, "alice", "wrong");
        shows(loginScreen.getString(R.string.login_fail));
        // A failed login keeps the screen open for another try.
        assertFalse(loginScreen.isFinishing());
    }
}
