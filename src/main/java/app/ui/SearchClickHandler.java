/*
 * Turns a click into one search-screen action, chosen by the mode fixed at construction, and reads
 * and drives the GlobalSearchActivity it was built with. Modes 0 and 4 call straight into the
 * activity, 1 and 2 log and then show the keyboard, and 3 builds a playlist picker dialog from the
 * activity's playlist list and name map. Any other mode opens a dialog for choosing the search
 * mode. Both dialogs are built, wired to their list adapters and shown inside this handler.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SearchClickHandler implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 to 4 each have their own case, and any other value falls to
     * the search-mode dialog.
     */
    public final int mode;
    public final GlobalSearchActivity activity;

    public SearchClickHandler(GlobalSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        GlobalSearchActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.showSearchInput();
                break;
            case 1:
                Log.d("GlobalSearchActivity", "EditText SearchView cliqu\u00e9 (OnClick)");
                activity.showKeyboard();
                break;
            case 2:
                Log.d("GlobalSearchActivity", "SearchView (fallback) cliqu\u00e9 (OnClick)");
                activity.showKeyboard();
                break;
            case 3:
                // Returns before building anything when the activity is finishing or destroyed, so
                // no dialog is shown for a screen that is going away.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ArrayList<PlaylistEntity> playlists = activity.playlists;
                // With no playlists the user only gets a toast, and no dialog is built.
                if (playlists.isEmpty()) {
                    AppUtils.makeToast(
                            activity,
                            activity.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur),
                            0
                    ).show();
                } else {
                    ArrayList<PlaylistOption> options = new ArrayList<>();
                    // The first row is the "all playlists" choice, flagged true and given id -1,
                    // the same value used below as the selected id when allPlaylists is set.
                    options.add(new PlaylistOption(activity.getString(R.string.ui_toutes_les_playlists), true, -1L));
                    for (PlaylistEntity playlist : (ArrayList<PlaylistEntity>) playlists) {
                        // Null entries are skipped, and so is any id of 0 or less, so no real
                        // playlist row can share the -1 id of the "all" row.
                        if (playlist == null) {
                            continue;
                        }
                        long playlistId = playlist.getPlaylistId();
                        if (playlistId > 0L) {
                            String displayName = (String) activity.playlistNames.get(playlistId);
                            // A missing or blank name falls back to the default playlist label
                            // formatted with the id, so playlist 7 with no name is still listed
                            // under a label built from 7.
                            if (displayName == null || displayName.trim().isEmpty()) {
                                displayName = activity.getString(R.string.text_playlist_default, Long.valueOf(playlistId));
                            }
                            options.add(new PlaylistOption(displayName, false, playlistId));
                        }
                    }
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_multiple_playlist_selection, null);
                    RecyclerView playlistRecycler = (RecyclerView) dialogView.findViewById(R.id.rvDialogPlaylists);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.btnDialogCancel);
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
                    // Only the title view is checked for null; the recycler and cancel button are
                    // used without a check, so the layout must contain them.
                    if (titleView != null) {
                        titleView.setText(activity.getString(R.string.dialog_choisir_playlist_title));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PlaylistSelectionDialogTheme);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    // The preselected row is the "all" row (-1) when allPlaylists is true,
                    // otherwise the stored selectedPlaylistId, e.g. 12 highlights the option whose
                    // id is 12.
                    long selectedId = activity.allPlaylists ? -1L : activity.selectedPlaylistId;
                    // The adapter gets the option list, the preselected id and a selection
                    // listener built from the activity and this dialog.
                    PlaylistAdapter adapter = new PlaylistAdapter(
                            options,
                            selectedId,
                            new androidx.media3.exoplayer.analytics.a_2(activity, dialog, 21),
                            2
                    );
                    playlistRecycler.setLayoutManager(new LinearLayoutManager(activity));
                    playlistRecycler.setAdapter(adapter);
                    // The cancel button gets a listener built around the same dialog object that
                    // is shown below.
                    cancelButton.setOnClickListener(new DialogDismissListener(dialog, 6));
                    dialog.show();
                    // Posted after show(), so the task runs from the recycler's message queue once
                    // the dialog's views are attached, with the same option list the adapter
                    // holds.
                    playlistRecycler.post(new TaskRunnable2(activity, options, playlistRecycler));
                }
                break;
            case 4:
                activity.startVoiceInput();
                break;
            default:
                // Mode chooser: it reuses the quality-chooser layout and only replaces its title
                // and subtitle texts.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_quality_chooser, null);
                dialogBuilder.setView(dialogView);
                Dialog dialog = dialogBuilder.create();
                TextView tvQualityTitle = dialogView.findViewById(R.id.tvQualityTitle);
                TextView tvQualitySubtitle = dialogView.findViewById(R.id.tvQualitySubtitle);
                if (tvQualityTitle != null) {
                    tvQualityTitle.setText(activity.getString(R.string.ui_mode_de_recherche));
                }
                if (tvQualitySubtitle != null) {
                    tvQualitySubtitle.setText(activity.getString(R.string.ui_choisir_le_mode_de_recherche));
                }
                RecyclerView rvQualityVariants = dialogView.findViewById(R.id.rvQualityVariants);
                rvQualityVariants.setLayoutManager(new LinearLayoutManager(activity));
                // The three modes are listed as title only, description only, then title and
                // description; this order is the row order handed to the adapter.
                List<String> modes = Arrays.asList(
                        activity.getString(R.string.ui_titre_uniquement),
                        activity.getString(R.string.ui_description_uniquement),
                        activity.getString(R.string.ui_titre_et_description)
                );
                rvQualityVariants.setAdapter(new ChannelTvHolder(activity, modes, dialog, 0));
                // The show listener is set before show() so it fires for this showing, and it gets
                // the recycler holding the mode rows.
                dialog.setOnShowListener(new DialogShowHandler(activity, rvQualityVariants, 2));
                dialog.show();
                break;
        }
    }
}
