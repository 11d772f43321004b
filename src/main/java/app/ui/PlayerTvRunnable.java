/*
 * Runs one step of the live TV player, chosen by kind. It works straight on the activity's fields:
 * the programme adapter in bufferingMonitor, channelList3, extraBar, screens and currentChannel.
 * Database and EPG reads run on the thread that calls run(), and only their view changes are sent
 * back with runOnUiThread. The error kinds first hide the progress bar, then show a short toast.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.apollogroup.tvplayer.R;

/**
 * Steps of the live player chosen by kind: 1 scrolls the programme list to the programme on air,
 * 6 ends a failed recent-channels load, 7 (background) reloads the playing channel from the
 * database, 11 reports that no user is active, 12 reports a failed group load, 14 hides the
 * channel names of the multi-screen tiles, 27 (background) shows the programme on air.
 */
public final class PlayerTvRunnable implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final int kind;

    public PlayerTvRunnable(VideoPlayerActivity_TV activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        VideoPlayerActivity_TV activity = this.activity;
        switch (kind) {
            case 1: {
                ProgramAdapter programs = activity.bufferingMonitor;
                // Nothing to scroll to without a list, an adapter or any programmes.
                if (activity.channelList3 == null || programs == null || programs.getItemCount() == 0) {
                    return;
                }
                // The live index is capped at the last row: livePosition 10 with 8 programmes
                // scrolls to row 7.
                int position = Math.min(programs.livePosition, programs.getItemCount() - 1);
                LinearLayoutManager manager = (LinearLayoutManager) activity.channelList3.getLayoutManager();
                if (manager != null) {
                    VideoPlayerActivity_TV.scrollToAndFocus(activity.channelList3, manager, position);
                }
                return;
            }
            case 6:
                activity.setProgressBarVisible(activity.extraBar, false, 1);
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_du_chargement_de_lhistorique), Toast.LENGTH_SHORT).show();
                return;
            case 7: {
                // Only an all-digit id is parsed, so a channel id that is not a number is skipped
                // quietly.
                if (TextUtils.isEmpty(activity.channelId) || !TextUtils.isDigitsOnly(activity.channelId)) {
                    return;
                }
                try {
                    // A digit string too long for an int still throws here and ends in the catch
                    // below.
                    ChaineTVEntity stored = AppDatabase.getInstance(activity).getChaineTVDao().findById(Integer.parseInt(activity.channelId));
                    if (stored != null) {
                        activity.runOnUiThread(() -> {
                            ChaineTVEntity current = activity.currentChannel;
                            // The playing channel may have changed while the database was read, so
                            // the data is merged only into the same channel.
                            if (current != null && current.id == stored.id) {
                                // Only these four fields are copied onto the existing object. Then
                                // the info panel and the replay button are refreshed, since the
                                // archive fields decide replay.
                                current.tvgId = stored.tvgId;
                                current.logoUrl = stored.logoUrl;
                                current.tvArchive = stored.tvArchive;
                                current.tvArchiveDuration = stored.tvArchiveDuration;
                                activity.updatePlayerInfo();
                                activity.updateReplayButtonVisibility();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity_TV", "Chaîne introuvable: " + activity.channelId, e);
                }
                return;
            }
            case 11:
                activity.setProgressBarVisible(activity.extraBar, false, 1);
                Toast.makeText(activity, activity.getString(R.string.toast_aucun_utilisateur_actif_slectionn), Toast.LENGTH_SHORT).show();
                return;
            case 12:
                activity.setProgressBarVisible(activity.extraBar, false, 1);
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_chargement_donnes_groupe), Toast.LENGTH_SHORT).show();
                return;
            case 14:
                // Hides the name label of each multi-screen tile that has one.
                for (ChannelContext screen : activity.screens) {
                    if (screen.label != null) {
                        screen.label.setVisibility(View.GONE);
                    }
                }
                return;
            default: {
                // Reached by kind 27 and by any kind not handled above.
                ChaineTVEntity channel = activity.currentChannel;
                EPGEntity program = activity.findCurrentEpg(channel);
                // With no programme on air, null is passed as the status text.
                activity.runOnUiThread(() -> activity.setStatusText(0, program != null ? program.title : null));
            }
        }
    }
}
