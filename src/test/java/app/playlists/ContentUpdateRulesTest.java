package app.playlists;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.util.AutoUpdateCoordinator;
import app.util.UpdateSession;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** P03 job 11: after an update, follow-up updates stay suppressed for two hours unless one is still running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentUpdateRulesTest {
    @Test
    public void followupSuppressionLastsTwoHoursUnlessAnUpdateRuns() {
        Context context = RuntimeEnvironment.getApplication();
        AutoUpdateCoordinator.suppressFollowup(context);
        assertTrue(AutoUpdateCoordinator.isFollowupSuppressed(context));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        UpdateSession.active.set(true);
        assertTrue(AutoUpdateCoordinator.isFollowupSuppressed(context));
        UpdateSession.active.set(false);
        assertFalse(AutoUpdateCoordinator.isFollowupSuppressed(context));
    }
}
