/*
 * Lifecycle observer that applies one ProfileSelectionActivity state per instance, chosen by type.
 * The eight modes cover the selected profile id, the intro redirect, the profile list, completion,
 * the playlist choice dialog, a toast message, the selector label, and the playlist list behind
 * the selector. Each mode casts value to its own type, so an instance must observe a source of the
 * matching type.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist.ui.ProfileListAdapter;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Observe les états exposés à {@link ProfileSelectionActivity} : profil sélectionné, liste des
 * profils, playlists disponibles, messages et navigation.
 */
public final class ProfileSelectionObserver implements androidx.lifecycle.Observer {

    public final int type;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionObserver(ProfileSelectionActivity profileSelectionActivity, int type) {
        this.type = type;
        this.activity = profileSelectionActivity;
    }

    @Override
    public final void onChanged(Object value) {
        ProfileSelectionActivity activity = this.activity;
        switch (type) {
            case 0:
                Long selectedId = (Long) value;
                int requestCode = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                // Null and -1 both clear the highlight. notifyDataSetChanged redraws every row,
                // since the previously highlighted row is not tracked here.
                if (selectedId == null || selectedId.longValue() == -1) {
                    ProfileListAdapter adapter = activity.profileAdapter;
                    adapter.selectedId = -1L;
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    ProfileListAdapter adapter = activity.profileAdapter;
                    adapter.selectedId = selectedId;
                    adapter.notifyDataSetChanged();
                    return;
                }

            case 1:
                Boolean showIntro = (Boolean) value;
                int introRequestCode = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                activity.getClass();
                // Only an explicit TRUE redirects; null or false leaves the activity in place. The
                // intro opens with its welcome slide skipped, and this activity finishes.
                if (Boolean.TRUE.equals(showIntro)) {
                    Intent intent = new Intent(activity, (Class<?>) AppIntroActivity.class);
                    intent.putExtra("skip_welcome_slide", true);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                }
                return;

            case 2:
                List profiles = (List) value;
                ProfileListAdapter profileAdapter = activity.profileAdapter;
                profileAdapter.getClass();
                // The old items are copied before anything changes because DiffUtil compares two
                // snapshots. A null list becomes empty and removes every row.
                List oldItems = new ArrayList(profileAdapter.items);
                List newItems = new ArrayList();
                if (profiles != null) {
                    newItems.addAll(profiles);
                }
                // Moves are detected (second argument true). The diff is computed against the old
                // snapshot, the backing list is replaced next, and the updates are dispatched
                // last, so the adapter's counts already match the new list when the notifications
                // arrive.
                androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                        new androidx.leanback.widget.ItemDiffCallback(2, oldItems, newItems), true);
                profileAdapter.items.clear();
                profileAdapter.items.addAll(newItems);
                diffResult.dispatchUpdatesTo(profileAdapter);
                activity.refreshProfileState();
                if (profiles != null && !profiles.isEmpty()) {
                    // The UiTask is queued on the RecyclerView to run later, and only for a
                    // non-empty list.
                    activity.profilesRecycler.post(new UiTask(activity, profiles, 29));
                    return;
                }
                return;

            case 3:
                Boolean done = (Boolean) value;
                int closeRequestCode = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                activity.getClass();
                if (done == null || !done.booleanValue()) {
                    return;
                }
                // A non-null calling activity means this screen was started for a result, so it
                // returns RESULT_OK (-1) and finishes; otherwise it opens the startup screen.
                if (activity.getCallingActivity() != null) {
                    activity.setResult(-1);
                    activity.finish();
                    return;
                } else {
                    activity.openStartupScreen();
                    return;
                }

            case 4:
                List playlists = (List) value;
                int dialogRequestCode = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                if (playlists == null || playlists.isEmpty() || playlists.isEmpty()) {
                    return;
                }
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_multiple_playlist_selection, null);
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rvDialogPlaylists);
                Button button = (Button) dialogView.findViewById(R.id.btnDialogCancel);
                TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
                if (textView != null) {
                    textView.setText(activity.getString(R.string.dialog_choisir_playlist_title));
                }
                // A one-element array lets the dialog holder given to the adapter reach the
                // AlertDialog, which is only created further down; dialogs[0] is filled right
                // after create().
                AlertDialog[] dialogs = new AlertDialog[1];
                PlaylistSelectionAdapter playlistSelectionAdapter = new PlaylistSelectionAdapter(2, new ProfileDialogHolder(activity, dialogs), playlists);
                StickyFocusLinearLayoutManager stickyFocusLinearLayoutManager = new StickyFocusLinearLayoutManager();
                stickyFocusLinearLayoutManager.stickyFocusEnabled = true;
                // Orientation 1 is LinearLayoutManager.VERTICAL.
                stickyFocusLinearLayoutManager.setOrientation(1);
                stickyFocusLinearLayoutManager.setCenterRatio(0.33f);
                stickyFocusLinearLayoutManager.centerOnFocus = true;
                recyclerView.setLayoutManager(stickyFocusLinearLayoutManager);
                recyclerView.setAdapter(playlistSelectionAdapter);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PlaylistSelectionDialogTheme);
                builder.setView(dialogView);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialogs[0] = dialog;
                button.setOnClickListener(new ActionClickListener(activity, dialog, 6));
                dialog.setOnCancelListener(new DialogCancelListener(activity, 0));
                // The focus request is posted on the list, so it runs after dialog.show() below
                // has returned.
                recyclerView.post(new FocusRequestTask2(recyclerView, 7));
                dialog.show();
                return;

            case 5:
                String message = (String) value;
                int toastRequestCode = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                activity.getClass();
                // Null or empty messages are ignored, so resetting the message source shows no
                // toast.
                if (message == null || message.isEmpty()) {
                    return;
                }
                AppUtils.makeToast(activity, message, 1).show();
                return;

            case 6:
                String label = (String) value;
                String text;
                // A null label falls back to R.string.text_selectionner_une_playlist.
                if (label != null) {
                    text = label;
                } else {
                    text = activity.getString(R.string.text_selectionner_une_playlist);
                }
                activity.activePlaylistSelector.setText(text);
                return;

            default:
                List selectorPlaylists = (List) value;
                if (selectorPlaylists != null) {
                    // An empty list keeps the selector disabled and at half opacity. Null does the
                    // same but empties the previously stored list instead of replacing it.
                    activity.profileList = selectorPlaylists;
                    activity.activePlaylistSelector.setEnabled(!selectorPlaylists.isEmpty());
                    activity.activePlaylistSelector.setAlpha(selectorPlaylists.isEmpty() ? 0.5f : 1.0f);
                    return;
                } else {
                    activity.profileList.clear();
                    activity.activePlaylistSelector.setEnabled(false);
                    activity.activePlaylistSelector.setAlpha(0.5f);
                    return;
                }
        }
    }
}
