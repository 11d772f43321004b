/*
 * Hosts TextSizeSettingsFragment in a bare FragmentActivity and checks that clicking an option
 * writes ui_text_size to IPTVPrefs, that AppUtils.getUiTextSize reads the same choice back, that
 * the check marks follow it, and that the first label of the option is scaled from its original
 * size each time.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import app.util.TextSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Text size: Settings ▸ text size stores the choice and rescales the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextSizeSettingsTest {

    @Test
    public void choosingLargeStoresItAndScalesText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextSizeSettingsFragment fragment = new TextSizeSettingsFragment();
        // commitNow attaches the fragment at once, so its option views exist before they are read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = (TextView) fragment.largeOption.getChildAt(0);
        // The label's size before any click, the one its layout gives; both scaled sizes are
        // measured against it.
        float base = label.getTextSize();

        fragment.largeOption.performClick();

        assertEquals("large", activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("ui_text_size", null));
        assertEquals(TextSize.LARGE, AppUtils.getUiTextSize(activity));
        assertEquals(View.VISIBLE, fragment.largeCheck.getVisibility());
        assertEquals(View.GONE, fragment.normalCheck.getVisibility());
        // Large scales by 1.1; the 0.01 tolerance absorbs float rounding.
        assertEquals(base * 1.1f, label.getTextSize(), 0.01f);

        // applying again starts from the first size, it does not add up
        fragment.smallOption.performClick();
        // Small gives base × 0.9 and not base × 1.1 × 0.9 = base × 0.99, so each choice scales
        // from the original size.
        assertEquals(base * 0.9f, label.getTextSize(), 0.01f);
    }
}
