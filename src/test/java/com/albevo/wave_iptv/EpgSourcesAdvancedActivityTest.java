package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.apollogroup.tvplayer.R;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 33: a source added in the EPG sources screen is stored for the playlist, and "update now" starts an EPG-only update. */
@RunWith(RobolectricTestRunner.class)
public class EpgSourcesAdvancedActivityTest {

    @Test
    public void anAddedSourceIsSavedAndUpdateNowStartsAnEpgOnlyUpdate() throws Exception {
        EpgGuideTest.importAccountOnce();
        String url = EpgGuideTest.server.baseUrl() + "/xmltv.php?username=demo&password=secret";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EpgSourcesAdvancedActivity.class)
                .putExtra("extra_user_id", EpgGuideTest.userId).putExtra("extra_playlist_id", EpgGuideTest.playlistId);
        EpgSourcesAdvancedActivity activity = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, open).setup().get();
        settle(activity);

        activity.addButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditEpgSourceDialogFragment dialog = (EditEpgSourceDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_epg_source");
        View form = dialog.requireView();
        form.findViewById(R.id.rbDialogNewSource).performClick();
        ((EditText) form.findViewById(R.id.etSourceUrl)).setText(url);
        form.findViewById(R.id.btnDialogSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.sources.size());

        activity.saveButton.performClick();
        settle(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<?> stored = Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(activity)
                .getPlaylistEpgSourceDao().getSources(EpgGuideTest.playlistId, EpgGuideTest.userId)).get(5, TimeUnit.SECONDS);
        assertEquals(url, ((PlaylistEpgSourceEntity) stored.get(0)).url);
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.ACTION_UPDATE, update.getAction());
        assertTrue(update.getBooleanExtra("update_epg", false));
        assertFalse(update.getBooleanExtra("update_channels", true));
        assertTrue(activity.isFinishing());
    }

    private static void settle(EpgSourcesAdvancedActivity activity) throws Exception {
        for (int i = 0; i < 2; i++) {
            activity.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
