/*
 * Tests the language chooser reached from the main screen through Settings. A tapped row saves an
 * index under "languageIndex" and applies the language, which the already-open main screen shows
 * and a rerun of VpnApp.onCreate restores. Settings is paused beneath the chooser and resumed
 * afterwards, so its label is refreshed. Tapping the current choice leaves the chooser open. After
 * each test the qualifiers and default Locale set at construction are restored, since applying a
 * language can change both.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.secoclient.app.VpnApp;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * Language: a choice made from Settings is saved, applied, reaches the main screen and holds
 * after a restart; automatic follows the system; the current choice does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChooseActivityTest {
    /**
     * Captured when the test instance is created, before any test applies a language.
     */
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void restoreSystemLanguage() {
        RuntimeEnvironment.setQualifiers("en-rUS");
        Locale.setDefault(systemLocale);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int savedIndex() {
        // -1 means no language has been saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("language", Context.MODE_PRIVATE)
                .getInt("languageIndex", -1);
    }

    /** Opens Settings from the main screen. */
    private static ActivityController<SettingActivity> openSetting(MainActivity main) {
        main.findViewById(R.id.toolbar_right_image).performClick();
        return buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Opens the language list from Settings, which pauses under it. */
    private static LanguageChooseActivity openChooser(ActivityController<SettingActivity> setting) {
        setting.get().findViewById(R.id.language_rel).performClick();
        // Settings is paused as the platform would pause it when the list covers it, so a later
        // resume() is a real resume.
        Intent next = shadowOf(setting.pause().get()).getNextStartedActivity();
        return buildActivity(LanguageChooseActivity.class, next).setup().get();
    }

    /** Taps a row; the rows are Automatic, Chinese, English. */
    private static void tapRow(LanguageChooseActivity choose, int row) {
        ListView list = (ListView) choose.findViewById(R.id.language_list);
        list.getAdapter().getView(row, null, list).performClick();
        // Runs what the tap posted, such as saving, finishing and updating other screens.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void choosingEnglishOnChineseSystemSwitchesEveryScreenAndSurvivesRestart() {
        RuntimeEnvironment.setQualifiers("zh");
        MainActivity main = buildActivity(MainActivity.class).setup().get();
        assertEquals("未连接", text(main, R.id.cbx_Connect));
        ActivityController<SettingActivity> setting = openSetting(main);
        LanguageChooseActivity choose = openChooser(setting);
        assertEquals("语言", text(choose, R.id.toolbar_title));

        // Row 2 is English, saved as index 2.
        tapRow(choose, 2);
        assertEquals(2, savedIndex());
        assertTrue(choose.isFinishing());
        // The main screen built before the choice shows English without being rebuilt.
        assertEquals("Not connected", text(main, R.id.cbx_Connect));
        setting.resume();
        assertEquals("English", text(setting.get(), R.id.tv_language));
        assertEquals("Settings", text(setting.get(), R.id.toolbar_title));

        // Restart: a fresh process starts in the system language, then VpnApp applies the saved one.
        RuntimeEnvironment.setQualifiers("zh");
        ((VpnApp) RuntimeEnvironment.getApplication()).onCreate();
        main = buildActivity(MainActivity.class).setup().get();
        assertEquals("Not connected", text(main, R.id.cbx_Connect));
    }

    @Test
    public void automaticFollowsSystemAndCurrentChoiceDoesNothing() {
        RuntimeEnvironment.setQualifiers("zh");
        MainActivity main = buildActivity(MainActivity.class).setup().get();
        ActivityController<SettingActivity> setting = openSetting(main);
        LanguageChooseActivity choose = openChooser(setting);
        // With nothing saved, automatic is the current choice, so the tap neither saves nor
        // finishes.
        tapRow(choose, 0);
        assertFalse(choose.isFinishing());
        assertEquals(-1, savedIndex());

        tapRow(choose, 2);
        choose = openChooser(setting.resume());
        // English is now current, so tapping it again leaves the chooser open.
        tapRow(choose, 2);
        assertFalse(choose.isFinishing());
        tapRow(choose, 0);
        // Once another language was chosen, automatic is saved as 3, not as its row 0.
        assertEquals(3, savedIndex());
        // Automatic follows the system language, which is Chinese here.
        assertEquals("未连接", text(main, R.id.cbx_Connect));
        assertEquals("自动", text(setting.resume().get(), R.id.tv_language));
    }
}
