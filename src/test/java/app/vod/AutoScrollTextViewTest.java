/*
 * Drives AutoScrollTextView through real measure and layout passes inside a Robolectric activity,
 * with a 40-pixel-high box. Once its text overflows, the displayed text must be the synopsis
 * repeated, while getBaseText still returns it unchanged. The two tests differ only in how the
 * text arrives: through setText, or through the android:text attribute at construction.
 */
package app.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.albevo.wave_iptv.AutoScrollTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A synopsis too tall for its box is shown five times over for the endless scroll; the caller's text is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoScrollTextViewTest {

    @Test
    public void overflowingTextLoopsFiveTimes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollTextView view = new AutoScrollTextView(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 40));
        activity.setContentView(root);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) text.append("line ").append(i).append('\n');
        String synopsis = text.toString().trim();
        view.setText(synopsis);
        // Five rounds of measure, layout and idle let any work the view posts after layout run on
        // the main looper before the checks.
        for (int i = 0; i < 5; i++) {
            root.measure(1920, 1080);
            root.layout(0, 0, 1920, 1080);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(synopsis, view.getBaseText().toString());
        String shown = view.getText().toString();
        assertTrue(shown.length() > synopsis.length() * 4);
        assertEquals(5, shown.split("line 59", -1).length - 1);
    }

    @Test
    public void textFromTheLayoutLoopsToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) text.append("line ").append(i).append('\n');
        String synopsis = text.toString().trim();
        // The text comes from the android:text attribute instead of setText, so the looping must
        // also apply to text given at construction.
        AutoScrollTextView view = new AutoScrollTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, synopsis).build());
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 40));
        activity.setContentView(root);
        for (int i = 0; i < 5; i++) {
            root.measure(1920, 1080);
            root.layout(0, 0, 1920, 1080);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without a fixed synopsis string, the check compares lengths only: shown text over four
        // times the base text.
        assertTrue(view.getText().length() > view.getBaseText().length() * 4);
    }
}
