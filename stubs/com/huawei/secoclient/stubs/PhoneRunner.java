/*
 * Stand-in for the phone: Robolectric plays the device. It starts the manifest's launcher
 * activity as Android would and runs the main looper with the clock moving as real time passes, so
 * delayed messages come due. Screens follow Android's lifecycle: the one on top is resumed and has
 * window focus; a screen it covers is paused and stopped, and is restarted, handed its result and
 * resumed when the top one finishes; launchMode singleTask brings the running instance forward
 * through onNewIntent and finishes the screens above it. The phone asks for the VPN permission once
 * and grants it, grants runtime permission requests, shows other apps' screens (such as a share
 * chooser) only as a printed line that is opened and closed again, and hands started services to the
 * running (bound) instance. Every screen and dialog, and each toast, is printed with its texts, and a
 * PNG picture of each screen and dialog is saved under target/phone/.
 * Optional steps come from -Dphone.taps, separated by ';': "tap TEXT" presses the enabled view with
 * that text (or that view id name) in the top window, "type ID TEXT" taps into the field with that id
 * name and fills it, "wait MS" lets time pass, "share PATH" shares that file to the app as another
 * app would, "notification" taps the app's latest notification, "back" presses the back key (down
 * and up through the top dialog's or screen's key dispatch), "show" prints the top screen or dialog
 * again, "ping ADDRESS" has another app send an ICMP echo request through the VPN's TUN device and
 * prints whether the reply came back, and "relaunch" closes the app as swiping it away from the
 * recent apps does (every screen is finished and destroyed; saved data stays) and opens it again
 * from its launcher icon. When the app moves its task to the background, its screens are paused and
 * stopped but stay open, and taps reach none of them until a screen of the app is opened again.
 */
package com.huawei.secoclient.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneRunner {
    /** The system's VPN permission dialog, which VpnService.prepare asks for until it is granted. */
    private static final ComponentName VPN_DIALOG =
            new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final List<Object> shown = new ArrayList<>();
    private Context context;
    private boolean background;
    private long clock;
    private int toasts = 0;
    private int pictures = 0;

    @Test
    public void run() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(new Intent().setComponent(VPN_DIALOG));
        clock = System.currentTimeMillis();
        launch();
        String taps = System.getProperty("phone.taps", "");
        for (String step : taps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("== " + step);
            String[] words = step.split(" ", 3);
            String rest = step.substring(words[0].length()).trim();
            if ("wait".equals(words[0])) {
                settle(Long.parseLong(rest));
                continue;
            }
            if ("share".equals(words[0])) {
                share(new File(rest));
            } else if ("notification".equals(words[0])) {
                tapNotification();
            } else if ("ping".equals(words[0])) {
                ping(rest);
            } else if ("relaunch".equals(words[0])) {
                swipeAway();
                launch();
            } else if (top() == null || background) {
                System.out.println("   the app has no screen in front");
            } else if ("back".equals(words[0])) {
                // The key goes down and up through the top window, which hands it to its dialog
                // or screen, so their own key handling runs.
                View window = topWindow();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if ("show".equals(words[0])) {
                Dialog dialog = topDialog();
                if (dialog != null) {
                    printDialog(dialog);
                } else {
                    printTop();
                }
            } else if ("tap".equals(words[0])) {
                View root = topWindow();
                View view = findText(root, rest);
                if (view == null) {
                    view = findId(root, rest);
                }
                if (view == null) {
                    System.out.println("   no visible view shows \"" + rest + "\"");
                } else {
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    if (view.isEnabled()) {
                        view.performClick();
                    } else {
                        System.out.println("   \"" + rest + "\" is disabled: the tap does nothing");
                    }
                }
            } else if ("type".equals(words[0])) {
                View field = findId(topWindow(), words[1]);
                if (field == null) {
                    System.out.println("   no visible field " + words[1]);
                } else {
                    // Tapping into the field gives it focus before the text goes in.
                    field.requestFocus();
                    ((TextView) field).setText(words.length > 2 ? words[2] : "");
                }
            }
            settle(1500);
        }
    }

    /** Another app shares the file to this app: ACTION_SEND resolved through the manifest. */
    private void share(File file) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getAbsoluteFile()));
        ResolveInfo info = context.getPackageManager().resolveActivity(send, 0);
        if (info == null) {
            System.out.println("   no screen of the app takes a shared file");
            return;
        }
        open(send.setClassName(context, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The user opens the app from its launcher icon: the manifest's launcher screen starts. */
    private void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        open(launch.setClassName(context, info.activityInfo.name));
        settle(3000);
    }

    /** The app is swiped away from the recent apps: every screen is finished and destroyed. */
    private void swipeAway() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            controller.get().finish();
            if (i == stack.size() - 1 && !background) {
                controller.windowFocusChanged(false).pause().stop();
            }
            controller.destroy();
            System.out.println("== finished " + controller.get().getClass().getName());
        }
        stack.clear();
        requests.clear();
        background = false;
    }

    /** Another app's ICMP echo request goes into the TUN device; the reply is read back from it. */
    private void ping(String address) throws Exception {
        SocketChannel peer = ShadowVpnServiceBuilder.getPeer();
        if (peer == null || ShadowVpnServiceBuilder.getAddresses().isEmpty()) {
            System.out.println("   no VPN interface is up");
            return;
        }
        String own = ShadowVpnServiceBuilder.getAddresses().get(0).split("/")[0];
        peer.configureBlocking(false);
        peer.write(ByteBuffer.wrap(echoRequest(own, address)));
        settle(1000);
        ByteBuffer reply = ByteBuffer.allocate(2048);
        boolean answered = peer.read(reply) >= 28 && reply.get(20) == 0;
        System.out.println(answered ? "   echo reply from " + address : "   no echo reply from " + address);
    }

    /** An IPv4 ICMP echo request without payload (28 bytes) from one address to another. */
    public static byte[] echoRequest(String from, String to) throws Exception {
        byte[] request = new byte[28];
        request[0] = 0x45;
        request[3] = 28;
        request[8] = 64;
        request[9] = 1;
        System.arraycopy(InetAddress.getByName(from).getAddress(), 0, request, 12, 4);
        System.arraycopy(InetAddress.getByName(to).getAddress(), 0, request, 16, 4);
        request[20] = 8;
        return request;
    }

    /** Sends the PendingIntent of the app's latest notification, as tapping it does. */
    private void tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification latest = null;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (latest == null || notification.when >= latest.when) {
                latest = notification;
            }
        }
        if (latest == null || latest.contentIntent == null) {
            System.out.println("   the app shows no notification to tap");
            return;
        }
        latest.contentIntent.send();
    }

    /**
     * Starts a screen of the app over the top one, or, for launchMode singleTask with an instance
     * running, finishes the screens above that instance and hands it the intent through onNewIntent.
     */
    private void open(Intent intent) throws Exception {
        ActivityController<? extends Activity> covered = top();
        ActivityController<? extends Activity> running = null;
        ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    running = controller;
                }
            }
        }
        if (covered != null && !background) {
            covered.windowFocusChanged(false).pause();
        }
        if (running != null) {
            List<ActivityController<? extends Activity>> above =
                    new ArrayList<>(stack.subList(stack.indexOf(running) + 1, stack.size()));
            stack.removeAll(above);
            if (running != covered || background) {
                running.restart();
            }
            running.newIntent(intent).resume().windowFocusChanged(true);
            for (ActivityController<? extends Activity> controller : above) {
                controller.get().finish();
                if (controller == covered) {
                    controller.stop();
                }
                controller.destroy();
                requests.remove(controller.get());
                System.out.println("== finished " + controller.get().getClass().getName());
            }
        } else {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
            if (covered != null && !background) {
                covered.stop();
            }
        }
        background = false;
        printTop();
    }

    /**
     * Takes a finished screen off the stack. When it was on top, the screen below is restarted,
     * receives its result and is resumed with focus, as Android does.
     */
    private void close(ActivityController<? extends Activity> finished) throws Exception {
        boolean wasTop = finished == top();
        stack.remove(finished);
        ShadowActivity.IntentForResult request = requests.remove(finished.get());
        if (wasTop) {
            finished.windowFocusChanged(false).pause();
            ActivityController<? extends Activity> below = top();
            if (below != null) {
                below.restart();
                if (request != null && request.requestCode >= 0) {
                    // The finished screen's result goes back to the one that asked for it.
                    shadowOf(below.get()).receiveResult(request.intent, shadowOf(finished.get()).getResultCode(),
                            shadowOf(finished.get()).getResultIntent());
                }
                below.resume().windowFocusChanged(true);
            }
            finished.stop();
        }
        finished.destroy();
        System.out.println("== finished " + finished.get().getClass().getName());
        if (wasTop && top() != null) {
            printTop();
        }
    }

    /** Runs the looper and timers for a while, following new screens, dialogs and toasts. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The looper's clock moves on with the time that really passed.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            deliverStartedServices();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
            }
            ActivityController<? extends Activity> top = top();
            if (top != null && !background && shadowOf(top.get()).isTaskMovedToBack()) {
                // moveTaskToBack: the screens stay open behind the home screen.
                ReflectionHelpers.setField(shadowOf(top.get()), "isTaskMovedToBack", false);
                top.windowFocusChanged(false).pause().stop();
                background = true;
                System.out.println("== phone: the app moved to the background; its screens stay open");
            }
            if (top != null) {
                ShadowActivity shadow = shadowOf(top.get());
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                if (started != null) {
                    ComponentName component = started.intent.getComponent();
                    if (VPN_DIALOG.equals(component)) {
                        // The system's VPN permission prompt: granted, as a user would, and not
                        // asked again.
                        System.out.println("== phone: VPN permission granted");
                        ShadowVpnService.setPrepareResult(null);
                        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
                    } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                        // A runtime permission prompt: the user grants every permission asked for.
                        String[] names = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                        System.out.println("== phone: granted " + Arrays.toString(names));
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                    } else if (component != null && context.getPackageName().equals(component.getPackageName())) {
                        open(started.intent);
                        requests.put(top().get(), started);
                    } else {
                        otherApp(top, started);
                    }
                    continue;
                }
            }
            boolean closed = false;
            for (int i = stack.size() - 1; i >= 0 && !closed; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(stack.get(i));
                    closed = true;
                }
            }
            if (closed) {
                continue;
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && !shown.contains(dialog)) {
                    shown.add(dialog);
                    printDialog(dialog);
                }
            }
            Thread.sleep(50);
        }
    }

    /**
     * A screen of another app (a share chooser, a browser): printed, covering the top screen,
     * which loses focus and gets it back when it is closed; a requested result is "canceled".
     */
    private void otherApp(ActivityController<? extends Activity> top, ShadowActivity.IntentForResult started) {
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent offered = target != null ? target : started.intent;
        System.out.println("== phone: another app is offered " + offered
                + (offered.hasExtra(Intent.EXTRA_STREAM) ? " stream " + offered.getParcelableExtra(Intent.EXTRA_STREAM) : "")
                + " and closed again");
        top.windowFocusChanged(false);
        if (started.requestCode >= 0) {
            shadowOf(top.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
        top.windowFocusChanged(true);
    }

    /**
     * Hands each startService intent to the running instance of its service (the one a bind
     * created), or to a new one, through onStartCommand; a recorded bind is no start.
     */
    @SuppressWarnings("unchecked")
    public static void deliverStartedServices() throws Exception {
        Object shadowInstrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Object boundServices = ReflectionHelpers.getField(shadowInstrumentation, "realBoundServices");
        Map<ComponentName, Object> records = ReflectionHelpers.getField(boundServices, "records");
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Object record = records.get(intent.getComponent());
            Service service = null;
            if (record != null) {
                Map<Intent.FilterComparison, Object> binders = ReflectionHelpers.getField(record, "binders");
                if (binders.containsKey(new Intent.FilterComparison(intent))) {
                    continue;
                }
                service = ReflectionHelpers.getField(record, "service");
            }
            if (service == null) {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(cls, intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The dialog shown last over the top screen, or null. */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == top().get()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    private void printTop() throws Exception {
        Activity activity = top().get();
        print(activity.getClass().getName(), String.valueOf(activity.getTitle()), activity.getWindow().getDecorView());
    }

    private void printDialog(Dialog dialog) throws Exception {
        print("dialog " + dialog.getClass().getName(), "", dialog.getWindow().getDecorView());
    }

    private View findId(View root, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    private View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "";
            if (text.isEmpty() && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (!text.isEmpty()) {
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void print(String name, String title, View decor) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("== screen " + name + (title.isEmpty() ? "" : " title \"" + title + "\""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            File dir = new File("target/phone");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++pictures, name.substring(name.lastIndexOf('.') + 1)));
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("   picture: " + file.getPath());
        }
    }
}
