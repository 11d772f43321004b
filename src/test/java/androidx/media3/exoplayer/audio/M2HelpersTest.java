/*
 * Calls m_2.q with the application context, a string resource and Toast.LENGTH_SHORT, and expects
 * the latest toast Robolectric recorded to carry that resource's text.
 */
package androidx.media3.exoplayer.audio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.Toast;
import com.apollogroup.tvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class M2HelpersTest {

    @Test
    public void validationToastShowsTheResourceText() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Rename dialogs reject an empty name this way (ClickActionListener).
        m_2.q(ctx, R.string.toast_le_nom_ne_peut, ctx, Toast.LENGTH_SHORT);
        // ShadowToast reports only the most recent toast, so the text compared is that of the last
        // toast shown during the call.
        assertEquals(ctx.getString(R.string.toast_le_nom_ne_peut), ShadowToast.getTextOfLatestToast());
    }
}
