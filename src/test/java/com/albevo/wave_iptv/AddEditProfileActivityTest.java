/*
 * Drives AddEditProfileActivity as a user would. It waits for the view model's executor to load
 * avatars, types a name, taps an avatar and Save, then reads the stored user back from the
 * database and checks the next activity started. The second test presses Save with no name and
 * reads the error shown on nameLayout.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.albevo.wave_iptv.entity.UserEntity;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new profile typed with a name and an avatar is stored, then gets its first playlist. */
@RunWith(RobolectricTestRunner.class)
public class AddEditProfileActivityTest {

    @Test
    public void newProfileIsSavedWithItsAvatar() throws Exception {
        AddEditProfileActivity activity = Robolectric.buildActivity(AddEditProfileActivity.class).setup().get();
        // Waiting on an empty task lets work queued earlier on the executor finish, when that
        // executor runs one task at a time; idle() then runs whatever that work posted to the main
        // thread.
        activity.viewModel.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // More than one avatar shows the list has loaded, since position 1 is clicked further
        // down.
        assertTrue(activity.avatarAdapter.getItemCount() > 1);

        activity.nameInput.setText("Chloe");
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        activity.avatarList.measure(0, 0);
        activity.avatarList.layout(0, 0, 1920, 300);
        activity.avatarList.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.saveButton.performClick();
        // Three rounds of executor and main-looper draining give the save, and the steps it
        // triggers, time to run before the database is read.
        for (int i = 0; i < 3; i++) {
            activity.viewModel.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The lookup runs on its own thread rather than the test's main thread, and get() waits
        // for its result.
        UserEntity saved = Executors.newSingleThreadExecutor().submit(() -> db.userDao().findByName("Chloe")).get();
        assertNotNull(saved);
        assertNotNull(saved.avatar);
        // a new profile goes on to add its first playlist
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.albevo.wave_iptv.onboarding.AppIntroActivity.class.getName(), next.getComponent().getClassName());
        // The new user's generated id must be handed to AppIntroActivity as "user_id"; the -1
        // default makes a missing extra fail the check.
        assertEquals(saved.userId, next.getLongExtra("user_id", -1L));
    }

    @Test
    public void profileWithoutANameIsRefusedInTheAppsLanguage() throws Exception {
        AddEditProfileActivity activity = Robolectric.buildActivity(AddEditProfileActivity.class).setup().get();
        activity.viewModel.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a null error into "null", so an absent error fails the comparison
        // instead of throwing.
        assertEquals("The name cannot be empty", String.valueOf(activity.nameLayout.getError()));
    }
}
