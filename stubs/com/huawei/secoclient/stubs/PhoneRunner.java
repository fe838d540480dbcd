/*
 * Stand-in for the phone: Robolectric plays the device. It starts the manifest's launcher
 * activity as Android would, lets timers and the main looper run, follows every activity the app
 * starts (a finished screen's result goes back to the screen that asked for it), grants the VPN
 * permission prompt as a user would, hands started services to the running (bound) instance, and
 * for every screen and dialog prints its class, title and visible texts and saves a PNG picture
 * under target/phone/.
 * Optional taps come from -Dphone.taps, separated by ';': "tap TEXT" clicks the visible view with
 * that text (or that view id name), "type ID TEXT" fills the view with that id name, "wait MS"
 * lets time pass.
 */
package com.huawei.secoclient.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneRunner {
    private final List<Activity> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final List<Object> shown = new ArrayList<>();
    private int pictures = 0;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, info.activityInfo.name);
        start(launch);
        settle(3000);
        String taps = System.getProperty("phone.taps", "");
        for (String step : taps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("== " + step);
            String[] words = step.split(" ", 3);
            if ("wait".equals(words[0])) {
                settle(Long.parseLong(words[1]));
                continue;
            }
            View root = topWindow();
            if ("tap".equals(words[0])) {
                View view = findText(root, step.substring(4));
                if (view == null) {
                    view = findId(context, root, step.substring(4));
                }
                if (view == null) {
                    System.out.println("   no visible view shows \"" + step.substring(4) + "\"");
                } else {
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
            } else if ("type".equals(words[0])) {
                ((TextView) findId(context, root, words[1])).setText(words.length > 2 ? words[2] : "");
            }
            settle(1500);
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        stack.add(activity);
        print(activity.getClass().getName(), String.valueOf(activity.getTitle()), activity.getWindow().getDecorView());
    }

    /** Runs the looper and timers for a while, following new screens and dialogs. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStartedServices();
            Activity top = top();
            if (top != null) {
                ShadowActivity shadow = shadowOf(top);
                ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
                if (forResult != null) {
                    if (forResult.intent.getComponent() == null) {
                        // The system's VPN permission prompt: granted, as a user would.
                        System.out.println("== phone: granted " + forResult.intent);
                        shadow.receiveResult(forResult.intent, Activity.RESULT_OK, null);
                    } else {
                        start(forResult.intent);
                        requests.put(top(), forResult);
                    }
                    continue;
                }
                if (top.isFinishing()) {
                    stack.remove(top);
                    ShadowActivity.IntentForResult request = requests.remove(top);
                    if (request != null && request.requestCode >= 0 && top() != null) {
                        // The finished screen's result goes back to the one that asked for it.
                        shadowOf(top()).receiveResult(request.intent, shadowOf(top).getResultCode(),
                                shadowOf(top).getResultIntent());
                    }
                    System.out.println("== finished " + top.getClass().getName());
                    if (top() != null) {
                        print(top().getClass().getName(), String.valueOf(top().getTitle()), top().getWindow().getDecorView());
                    }
                    continue;
                }
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && !shown.contains(dialog)) {
                    shown.add(dialog);
                    print("dialog " + dialog.getClass().getName(), "", dialog.getWindow().getDecorView());
                }
            }
            Thread.sleep(50);
        }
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

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private View topWindow() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    private View findId(Context context, View root, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return view == null && id != 0 && top() != null ? top().findViewById(id) : view;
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
