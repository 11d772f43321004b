/*
 * Checks the language MyApplication applies when it attaches: a stored "selected_language" wins,
 * an empty one falls back to the default locale if supported and to English otherwise, and
 * "sys_def" leaves the base context unwrapped.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Language: the stored choice wins, else a supported system language, else English. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageRuleTest {
    /**
     * Read when the runner creates the test instance, so restore() puts back the runner's own
     * default locale rather than Italian or Japanese set below.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    /**
     * A new application per check keeps one attach's wrapped configuration from leaking into the
     * next; the language comes from the first locale of the resulting resources.
     */
    private static String languageAfterStart(Context base) {
        MyApplication app = new MyApplication();
        app.attachBaseContext(base);
        return app.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void storedSystemAndFallbackLanguages() {
        Context base = RuntimeEnvironment.getApplication();
        base.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit()
                .putString("selected_language", "de").commit();
        assertEquals("de", languageAfterStart(base));

        base.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit()
                .putString("selected_language", "").commit();
        // With the stored value emptied, the default locale decides: "it" comes back as is, while
        // "ja" falls through to "en".
        Locale.setDefault(Locale.ITALIAN);
        assertEquals("it", languageAfterStart(base));
        Locale.setDefault(Locale.JAPANESE);
        assertEquals("unsupported system language", "en", languageAfterStart(base));

        base.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit()
                .putString("selected_language", "sys_def").commit();
        MyApplication app = new MyApplication();
        app.attachBaseContext(base);
        // Identity check: under "sys_def" the base context must come back as the very object
        // passed in, not a wrapped copy.
        assertSame("no override", base, app.getBaseContext());
    }
}
