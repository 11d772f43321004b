/*
 * Robolectric tests of the profile picker. Each test seeds users, playlists or PIN codes into the
 * Room database on a worker thread and sets the session. It then builds the activity and drives it
 * through row clicks, long clicks and dialog buttons. Finally it checks the database, the session,
 * the adapter's list or the next started activity. After every user action, settle is called so
 * that work passed between background executors and the main looper has finished before anything
 * is asserted.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.ActiveUserResolver;
import app.auth.SessionManager;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.apollogroup.tvplayer.R;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Picking a PIN-locked profile asks its PIN, then switches the session and opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSelectionActivityTest {

    /**
     * Runs the callable on a new single-thread executor and blocks until its result is ready, so
     * database reads and writes happen off the test's main thread.
     */
    private static <T> T bg(Callable<T> c) throws Exception {
        return Executors.newSingleThreadExecutor().submit(c).get();
    }

    /**
     * Each round submits an empty task to each of the three executors, waits for it, then runs the
     * main looper's pending messages. Five rounds let a result that hops from an executor to the
     * main thread and back again be followed through several hops.
     */
    private static void settle(ProfileSelectionActivity a) throws Exception {
        for (int i = 0; i < 5; i++) {
            a.viewModel.executor.submit(() -> { }).get();
            ActiveUserResolver.getInstance(a).executor.submit(() -> { }).get();
            app.auth.EpisodeDaoImpl.getInstance(a).executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void lockedProfileOpensAfterItsPin() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // Seeds two profiles, each owning one url playlist. Only Ben gets an active parental code,
        // stored as ActiveUserResolver.sha256 of "1234", so that typing 1234 in the dialog matches
        // the stored value.
        long[] ids = bg(() -> {
            long anna = db.userDao().insertUser(new UserEntity("Anna", null));
            long ben = db.userDao().insertUser(new UserEntity("Ben", null));
            for (long owner : new long[] {anna, ben}) {
                PlaylistEntity p = new PlaylistEntity();
                p.userOwnerId = owner;
                p.name = "List " + owner;
                p.type = "url";
                db.playlistDao().insertPlaylist(p);
            }
            ParentalCodeEntity pin = new ParentalCodeEntity();
            pin.userId = ben;
            pin.pinCode = ActiveUserResolver.sha256("1234");
            pin.isActive = true;
            db.getParentalCodeDao().saveCode(pin);
            return new long[] {anna, ben};
        });
        // Anna is made the active profile, so she is listed first and Ben's row is the one that
        // asks for a PIN.
        SessionManager.getInstance(app).setActiveUserAndPlaylist(ids[0], 1L);

        ProfileSelectionActivity activity = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        settle(activity);
        RecyclerView list = activity.profilesRecycler;
        int users = bg(() -> db.userDao().getAllUsers().size());
        assertEquals(users + 1, list.getAdapter().getItemCount()); // every profile, then "create"
        assertEquals(ids[0], activity.profileAdapter.profiles.get(0).getUserId()); // the active one first
        // the button under the profiles opens playlist management, and says so
        assertEquals(activity.getString(R.string.ui_gerer_playlists), activity.manageProfilesButton.getText().toString());
        // Ben's row is looked up by user id rather than assumed, since the active profile comes
        // first; if he were missing, benRow would stay -1 and the click below would fail.
        int benRow = -1;
        for (int i = 0; i < activity.profileAdapter.profiles.size(); i++) {
            if (activity.profileAdapter.profiles.get(i).getUserId() == ids[1]) benRow = i;
        }
        // Without a measure and layout the RecyclerView has no view holders. Scrolling to Ben's
        // row and laying out again binds it if it lay off-screen; otherwise
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1920, 1080);
        list.scrollToPosition(benRow);
        list.layout(0, 0, 1920, 1080);
        list.findViewHolderForAdapterPosition(benRow).itemView.performClick();
        settle(activity);

        // The PIN dialog opened by the click: the test types the code and presses its positive
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.editTextPin)).setText("1234");
        ((app.dialog.AppDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(activity);

        // A correct PIN both switches the session to Ben and starts FilmsActivity.
        assertEquals(ids[1], SessionManager.getInstance(app).getActiveUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The "Choose a playlist" dialog's title and rows read on its panel, the focused row marked. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void playlistChoiceDialogReadsAndMarksTheFocusedRow() throws Exception {
        // Leaving touch mode lets requestFocus land on the dialog's rows as a remote's D-pad
        // would, so their focused state can be drawn.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV's remote
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // Eve gets two playlists, so picking her profile shows the playlist choice dialog with two
        // rows.
        long eve = bg(() -> {
            long id = db.userDao().insertUser(new UserEntity("Eve", null));
            for (String name : new String[] {"Home", "Backup"}) {
                PlaylistEntity p = new PlaylistEntity();
                p.userOwnerId = id;
                p.name = name;
                p.type = "url";
                db.playlistDao().insertPlaylist(p);
            }
            return id;
        });
        SessionManager.getInstance(app).setActiveUserAndPlaylist(eve, 1L);
        ProfileSelectionActivity activity = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        settle(activity);
        RecyclerView list = activity.profilesRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1920, 1080);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // Eve, the active profile
        settle(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rvDialogPlaylists);
        android.widget.TextView title = dialog.findViewById(R.id.tvDialogTitle);
        android.widget.TextView name = rows.getChildAt(1).findViewById(R.id.tvPlaylistItemName);
        // The panel colour is sampled from the dialog window's background. The asserts require a
        // luminance gap above 0.4 on the 0 to 1 scale between the panel and the title and row
        // text.
        float panel = android.graphics.Color.luminance(pixel(dialog.getWindow().getDecorView()));
        assertEquals("Choose a playlist", title.getText().toString());
        org.junit.Assert.assertTrue(Math.abs(android.graphics.Color.luminance(title.getCurrentTextColor()) - panel) > 0.4f);
        org.junit.Assert.assertTrue(Math.abs(android.graphics.Color.luminance(name.getCurrentTextColor()) - panel) > 0.4f);
        rows.getChildAt(1).requestFocus(); // DOWN from the first row
        shadowOf(Looper.getMainLooper()).idle();
        // Once row 1 holds the focus, its background draws in its focused state and must differ
        // from the unfocused row 0.
        org.junit.Assert.assertNotEquals(pixel(rows.getChildAt(0)), pixel(rows.getChildAt(1)));
        dialog.dismiss();
    }

    /** The colour a view's background shows in its current state (transparent when it has none). */
    private static int pixel(android.view.View v) {
        // Only the background drawable is drawn, with its current state, into a 200 by 40 bitmap,
        // and the pixel at its centre is sampled. With no background, the new bitmap is left as it
        // was created.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(200, 40, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable d = v.getBackground();
        if (d != null) {
            d.setBounds(0, 0, 200, 40);
            d.draw(new android.graphics.Canvas(b));
        }
        return b.getPixel(100, 20);
    }

    @Test
    public void anotherProfileIsDeletedAfterConfirmation() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = bg(() -> new long[] {db.userDao().insertUser(new UserEntity("Cleo", null)),
                db.userDao().insertUser(new UserEntity("Dan", null))});
        // Dan has a playlist with a film: its rows go with the profile.
        long dansList = bg(() -> {
            PlaylistEntity p = new PlaylistEntity();
            p.userOwnerId = ids[1];
            p.name = "Dan's list";
            p.type = "url";
            long id = db.playlistDao().insertPlaylist(p);
            FilmEntity film = new FilmEntity();
            film.id = 201;
            film.userId = ids[1];
            film.playlistId = id;
            film.name = "The Long Road";
            db.filmDao().insertAll(java.util.Collections.singletonList(film));
            return id;
        });
        // Cleo is the active profile, so Dan is another profile and can be offered for deletion.
        SessionManager.getInstance(app).setActiveUserAndPlaylist(ids[0], 1L);
        ProfileSelectionActivity activity = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        settle(activity);
        int danRow = -1;
        for (int i = 0; i < activity.profileAdapter.profiles.size(); i++) {
            if (activity.profileAdapter.profiles.get(i).getUserId() == ids[1]) danRow = i;
        }
        RecyclerView list = activity.profilesRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1920, 1080);
        list.scrollToPosition(danRow);
        list.layout(0, 0, 1920, 1080);

        // A long click opens the row's actions list, and a second dialog then asks for
        // confirmation before anything is removed.
        list.findViewHolderForAdapterPosition(danRow).itemView.performLongClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(actions).clickOnItem(1); // delete
        settle(activity);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(activity);

        // Deleting the profile must also remove its playlist and that playlist's films, checked by
        // id and by a count of zero.
        assertEquals(null, bg(() -> db.userDao().findById(ids[1])));
        assertEquals(null, bg(() -> db.playlistDao().getById(dansList)));
        assertEquals(0, (int) bg(() -> db.filmDao().countByPlaylist(dansList, ids[1])));
        for (UserEntity shown : activity.profileAdapter.profiles) {
            org.junit.Assert.assertNotEquals(ids[1], shown.getUserId());
        }
    }

    @Test
    public void deletingTheLastProfileOpensTheIntro() throws Exception {
        StandInPlaylistLoader.reset();
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // No profile is active (its session was cleared): Eve, the only one, can be deleted.
        bg(() -> db.userDao().insertUser(new UserEntity("Eve", null)));
        SessionManager.getInstance(app).clearSession();
        ProfileSelectionActivity activity = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        settle(activity);
        RecyclerView list = activity.profilesRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1920, 1080);

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // delete
        settle(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(activity);

        assertEquals(0, (int) bg(() -> db.userDao().countUsers()));
        // Other activities may have been started before the intro, so started intents are drained
        // until AppIntroActivity is found; if none matches, next ends null and the assert fails.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !com.albevo.wave_iptv.onboarding.AppIntroActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
    }
}
