/*
 * Checks two behaviours of KeyEventHandler, chosen by the int passed with its target: one clicks a
 * header view, the other toggles masking on an IdFragment password field. Each test calls onKey
 * directly with KeyEvents it builds, so no focus or window is needed, and it reads the handled
 * flag that onKey returns.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import org.robolectric.RuntimeEnvironment;
import com.albevo.wave_iptv.IdFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kind 18: a playlist-settings header opens on CENTER/ENTER key-down; kind 15: RIGHT shows or masks the Xtream password. */
@RunWith(RobolectricTestRunner.class)
public class KeyEventHandlerTest {
    @Test
    public void headerClicksOnCenterDownOnly() {
        FrameLayout header = new FrameLayout(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda count clicks.
        int[] clicks = {0};
        header.setOnClickListener(v -> clicks[0]++);
        KeyEventHandler handler = new KeyEventHandler(header, 18);

        // Only key-down of CENTER is handled; key-up and other keys return false, so the event
        // goes on to normal handling.
        assertTrue(handler.onKey(header, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertFalse(handler.onKey(header, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertFalse(handler.onKey(header, KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        // A single click shows that key-up did not click a second time.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void rightTogglesPasswordMaskKeepingCursorAtEnd() {
        IdFragment fragment = new IdFragment();
        // The field is assigned directly, with no layout inflated.
        fragment.editTextPassword = new EditText(RuntimeEnvironment.getApplication());
        fragment.editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        fragment.editTextPassword.setText("secret");
        KeyEventHandler handler = new KeyEventHandler(fragment, 15);
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);

        // The first RIGHT press removes the transformation, which shows the text, and puts the
        // cursor at 6, the end of "secret".
        assertTrue(handler.onKey(fragment.editTextPassword, KeyEvent.KEYCODE_DPAD_RIGHT, right));
        assertEquals(null, fragment.editTextPassword.getTransformationMethod());
        assertEquals(6, fragment.editTextPassword.getSelectionStart());
        // A second press masks the text again.
        handler.onKey(fragment.editTextPassword, KeyEvent.KEYCODE_DPAD_RIGHT, right);
        assertTrue(fragment.editTextPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
