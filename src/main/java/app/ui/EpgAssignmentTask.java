/*
 * Runs one step of the automatic EPG channel assignment for a fragment, picked by the step number.
 * Steps 2 and 3 do repository work and hand their list to an EpgAssignmentLoaded posted through
 * the fragment's runOnUi, with mode 0 for sources and mode 1 for matched channels. When they
 * throw, they post another EpgAssignmentTask instead. The remaining steps change the fragment's
 * views or show toasts.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.lookup.EpgMatchRepository;
import app.util.AppUtils;

import java.util.ArrayList;

// step 0: erreur de chargement ; step 1: met à jour le résumé ;
// step 2: charge les sources EPG de la playlist ; step 3: charge les items du groupe ;
// autres : erreur d'enregistrement.
public final class EpgAssignmentTask implements Runnable {
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final int step;
    public EpgAssignmentTask(EpgChannelAssignmentGroupAutoFragment fragment, int step) { this.step = step; this.fragment = fragment; }

    @Override
    public final void run() {
        switch (step) {
            // The loading state is cleared before the toast so the screen does not stay busy; step
            // 3 posts this step when it throws.
            case 0: {
                EpgChannelAssignmentGroupAutoFragment f = fragment;
                f.setLoading(false);
                AppUtils.makeToast(
                        f.requireContext(),
                        f.getString(R.string.epg_channel_assignment_loading_error),
                        Toast.LENGTH_LONG
                ).show();
                break;
            }
            case 1: {
                EpgChannelAssignmentGroupAutoFragment f = fragment;
                f.updateSummary();
                break;
            }
            case 2: {
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                try {
                    EpgMatchRepository repository = fragment.proposalRepository;
                    long userId = fragment.userId;
                    long playlistId = fragment.playlistId;
                    repository.getClass();
                    // Only a playlist that exists and is owned by fragment.userId supplies its
                    // trimmed EPG URL; in any other case the URL stays null.
                    String effectiveEpgUrl = null;
                    if (TextUtils.isEmpty(null)) {
                        PlaylistEntity playlist = repository.playlistDao.findById(playlistId);
                        if (playlist != null && playlist.userOwnerId == userId) {
                            effectiveEpgUrl = EpgMatchRepository.trimToNull(playlist.getEpgUrl());
                        }
                    }
                    // Receives the user, the playlist and the possibly null URL, and returns the
                    // list passed to the UI with mode 0.
                    ArrayList sources = repository.sourcesOrDefault(
                            userId,
                            playlistId,
                            effectiveEpgUrl
                    );
                    fragment.runOnUi(new EpgAssignmentLoaded(fragment, sources, 0));
                    break;
                } catch (Exception e) {
                    fragment.runOnUi(new EpgAssignmentTask(fragment, 1));
                    break;
                }
            }
            case 3: {
                // step 3: charge les items du groupe depuis le dépôt.
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                fragment.getClass();
                try {
                    // Matches every channel of the fragment's group for this user and playlist.
                    ArrayList matched = fragment.proposalRepository.matchAllChannels(
                            fragment.userId,
                            fragment.playlistId,
                            fragment.groupId
                    );
                    fragment.runOnUi(new EpgAssignmentLoaded(fragment, matched, 1));
                    break;
                } catch (Exception e) {
                    // Any failure here, including a null repository, becomes the loading-error
                    // step.
                    fragment.runOnUi(new EpgAssignmentTask(fragment, 0));
                    break;
                }
            }
            // Any step outside 0 to 3 clears the loading state and reports a save error.
            default: {
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                fragment.setLoading(false);
                AppUtils.makeToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.epg_channel_assignment_save_error),
                        Toast.LENGTH_LONG
                ).show();
                break;
            }
        }
    }
}
