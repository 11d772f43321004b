/*
 * Checks the application object Robolectric builds from the manifest in two ways. One test checks
 * that it registers itself as the shared instance, exposes its generated component and finishes
 * its start-up initialisation. The other checks that a configuration change reapplies the stored
 * language or, with none stored, falls back to English when the system language is unsupported.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;

import app.init.AppInitializer;
import app.ui.ApplicationComponent;
import app.util.TimeZoneGuard;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start chain, step 1: the manifest's MyApplication (over Hilt_MyApplication) starts. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void applicationStartsWithItsComponentAndBackgroundInit() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.instanceRef);
        assertTrue(app.generatedComponent() instanceof ApplicationComponent);
        // Polls every 20 ms for up to 10 seconds and stops as soon as the flag is set; the assert
        // below fails if the deadline passed first.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!AppInitializer.initialized.get() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(AppInitializer.initialized.get());
        assertTrue(TimeZoneGuard.INSTANCE.getINITIALIZED().get());
    }

    @Test
    public void storedLanguageIsAppliedAndUnsupportedSystemLanguageFallsBackToEnglish() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit().putString("selected_language", "fr").commit();
        // A copy of the current configuration is passed, so the language read back afterwards can
        // only come from the stored preference.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        app.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit().putString("selected_language", "").commit();
        // The JVM default locale is shared by the whole process, so it is restored in finally to
        // keep Japanese out of later tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPANESE);
            app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
            assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
