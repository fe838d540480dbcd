/*
 * Checks LanguageUtil's index mapping against the system locale Robolectric emulates, and that
 * applyLanguage switches the app's string resources. setQualifiers changes that emulated locale.
 * The @After method sets it back to en-rUS so each test starts from English.
 */
package com.huawei.secoclient.util;

import android.content.Context;

import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Index rules: 1 Chinese, 2 English, 0/3 the system language, anything else English; applying
 * sets the app's strings while automatic keeps following the system.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restoreSystemLanguage() {
        RuntimeEnvironment.setQualifiers("en-rUS");
    }

    @Test
    public void indexRules() {
        assertEquals(1, LanguageUtil.getLanguageIndex(1, app));
        // With an English system, 0, 3 and the unknown 7 all give 2.
        assertEquals(2, LanguageUtil.getLanguageIndex(0, app));
        assertEquals(2, LanguageUtil.getLanguageIndex(3, app));
        assertEquals(2, LanguageUtil.getLanguageIndex(7, app));
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals(1, LanguageUtil.getLanguageIndex(0, app));
        assertEquals(1, LanguageUtil.getLanguageIndex(3, app));
        assertEquals(2, LanguageUtil.getLanguageIndex(2, app));
    }

    @Test
    public void automaticFollowsSystemAfterEnglishWasApplied() {
        // English is applied while the system is Chinese. Applying 3 then returns 1, and the
        // strings follow the system rather than the English applied before.
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals(2, LanguageUtil.applyLanguage(2, app));
        assertEquals("Settings", app.getString(R.string.setting));
        assertEquals(1, LanguageUtil.applyLanguage(3, app));
        assertEquals("设置", app.getString(R.string.setting));
    }
}
