/*
 * Carries out one of 29 UI or background actions on a VideoPlayerActivity_TV, chosen by the kind
 * passed to the constructor. Kinds 0 to 28 each have their own case, and every other value
 * refreshes views and styles. Several kinds chain further work by queuing a new DismissRunnable: 7
 * queues 10 on the UI thread, 13 posts 19 after 120 ms, 16 posts 20 to the category list, and 27
 * queues 0. Kinds 7 and 27 query the database and hand their view work back through runOnUiThread,
 * so they can be started off the UI thread. The other kinds touch views directly and need the UI
 * thread.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.framerate.FrameRateController;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class DismissRunnable implements Runnable {
    public final int kind;
    /**
     * The activity that every case reads and mutates; it is the only state this runnable holds
     * besides its kind.
     */
    public final VideoPlayerActivity_TV tvActivity;

    public DismissRunnable(VideoPlayerActivity_TV videoPlayerActivity_TV, int kind) {
        this.kind = kind;
        this.tvActivity = videoPlayerActivity_TV;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.tvActivity;
        switch (kind) {
            case 0:
                int[] iArr = VideoPlayerActivity_TV.hiddenControlIds;
                androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity_TV, R.string.btn_non_disponible, videoPlayerActivity_TV, 0);
                break;
            case 1:
                int[] iArr2 = VideoPlayerActivity_TV.hiddenControlIds;
                // Kinds 1, 15 and 18 all hide the channel panel with false; only 18 first checks
                // that the activity is still alive.
                videoPlayerActivity_TV.hideChannelPanel(false);
                break;
            case 2:
                // Force an SDR video track once when Dolby Vision is playing
                ExoPlayer exoPlayer = videoPlayerActivity_TV.player;
                // Runs only while a player exists, dolbyChecked is still false and hdrMode2 is
                // off. Once dolbyChecked is set, later runs skip the whole block.
                if (exoPlayer != null && !videoPlayerActivity_TV.dolbyChecked && !videoPlayerActivity_TV.hdrMode2) {
                    Format videoFormat = exoPlayer.getVideoFormat();
                    String mimeType;
                    boolean isDolbyVision = false;
                    // Dolby Vision is detected only from the prefix of the current video format's
                    // sample MIME type. A null format or MIME type counts as not Dolby Vision and
                    // leaves dolbyChecked false, so a later run checks again.
                    if (videoFormat != null && (mimeType = videoFormat.sampleMimeType) != null) {
                        isDolbyVision = mimeType.startsWith("video/dolby-vision");
                    }
                    if (isDolbyVision) {
                        // selectTrackGroup supplies the group and track index to pin. A null
                        // result means there is nothing to switch to, and the flag is still set so
                        // the lookup is not repeated.
                        TrackChoice trackChoice = videoPlayerActivity_TV.selectTrackGroup(videoPlayerActivity_TV.player.getCurrentTracks(), false);
                        if (trackChoice == null) {
                            videoPlayerActivity_TV.dolbyChecked = true;
                        } else {
                            TrackSelectionParameters trackSelectionParameters = videoPlayerActivity_TV.player.getTrackSelectionParameters();
                            TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(trackChoice.group.getMediaTrackGroup(), trackChoice.trackIndex);
                            // clearOverridesOfType(2) drops existing overrides of track type 2,
                            // which is C.TRACK_TYPE_VIDEO in Media3, before the new one is added,
                            // so only the chosen video track stays forced.
                            TrackSelectionParameters.Builder builder = trackSelectionParameters.buildUpon().clearOverridesOfType(2);
                            builder.setOverrideForType(trackSelectionOverride);
                            // The new parameters apply to the running player, and dolbyChecked is
                            // set right after, so this forced switch happens at most once.
                            videoPlayerActivity_TV.player.setTrackSelectionParameters(builder.build());
                            videoPlayerActivity_TV.dolbyChecked = true;
                            FrameRateController frameRateController = videoPlayerActivity_TV.epgLoader;
                            if (frameRateController != null) {
                                frameRateController.lastSource = "";
                                frameRateController.host.b();
                            }
                            androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity_TV, R.string.hdr_mode_force_sdr, videoPlayerActivity_TV, 0);
                        }
                    }
                }
                break;
            case 3:
                videoPlayerActivity_TV.setProgressBarVisible(videoPlayerActivity_TV.extraBar, false, 1);
                break;
            case 4:
                int[] iArr3 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.switchPanelMode(0);
                break;
            case 5:
                int[] iArr4 = VideoPlayerActivity_TV.hiddenControlIds;
                // Both lifecycle checks keep this from touching views once the activity has begun
                // to close.
                if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed()) {
                    RecyclerView recyclerView = videoPlayerActivity_TV.channelList3;
                    if (recyclerView != null) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            // Focus goes to the first row when it is laid out, and to the list
                            // itself otherwise. Nothing happens when the list or its layout
                            // manager is null.
                            View firstView = layoutManager.findViewByPosition(0);
                            if (firstView != null) {
                                firstView.requestFocus();
                            } else {
                                videoPlayerActivity_TV.channelList3.requestFocus();
                            }
                        }
                    }
                }
                break;
            case 6:
                int[] iArr5 = VideoPlayerActivity_TV.hiddenControlIds;
                AppUtils.makeToast(videoPlayerActivity_TV, videoPlayerActivity_TV.getString(R.string.toast_erreur_lors_du_chargement_de_lhistorique), 0).show();
                videoPlayerActivity_TV.hideLoader();
                break;
            case 7:
                int[] iArr6 = VideoPlayerActivity_TV.hiddenControlIds;
                try {
                    // Kind 10 is queued on the UI thread only when a current channel exists. Any
                    // exception from the database call or the queuing is swallowed without a log.
                    AppDatabase.getInstance(videoPlayerActivity_TV);
                    if (videoPlayerActivity_TV.currentChannel != null) {
                        videoPlayerActivity_TV.runOnUiThread(new DismissRunnable(videoPlayerActivity_TV, 10));
                    }
                } catch (Exception unused) {
                }
                break;
            case 8:
                int[] iArr7 = VideoPlayerActivity_TV.hiddenControlIds;
                Log.w("VideoPlayerActivity_TV", "initializeFavoritesCache (UI): Aucune cha\u00c3\u00aene favorite trouv\u00c3\u00a9e");
                // Kinds 8 and 9 perform the same reset: the buffering flag goes off, EPG dates are
                // cleared, ChannelKeyProvider is reset and the current channel becomes null. Only
                // 8 logs a warning first.
                videoPlayerActivity_TV.isBuffering = false;
                videoPlayerActivity_TV.epgDates.clear();
                ChannelKeyProvider.reset();
                videoPlayerActivity_TV.setCurrentChannel(null);
                break;
            case 9:
                videoPlayerActivity_TV.isBuffering = false;
                videoPlayerActivity_TV.epgDates.clear();
                ChannelKeyProvider.reset();
                videoPlayerActivity_TV.setCurrentChannel(null);
                break;
            case 10:
                videoPlayerActivity_TV.bindChannelInfo(videoPlayerActivity_TV.currentChannel, videoPlayerActivity_TV.controlsHelper2);
                break;
            case 11:
                // Kinds 11 and 12 are identical: they clear the second buffering flag and hide the
                // buffering bar.
                videoPlayerActivity_TV.isBuffering2 = false;
                videoPlayerActivity_TV.setProgressBarVisible(videoPlayerActivity_TV.bufferingBar, false, 0);
                break;
            case 12:
                videoPlayerActivity_TV.isBuffering2 = false;
                videoPlayerActivity_TV.setProgressBarVisible(videoPlayerActivity_TV.bufferingBar, false, 0);
                break;
            case 13:
                // Scrolls the category list to its top with whichever method the layout manager
                // supports, preferring the one that keeps focus. After 120 ms, kind 19 focuses the
                // first row, giving the scroll time to lay that row out.
                RecyclerView.LayoutManager categoryLayoutManager = videoPlayerActivity_TV.categoryRecyclerView.getLayoutManager();
                if (categoryLayoutManager instanceof StickyFocusLinearLayoutManager) {
                    ((StickyFocusLinearLayoutManager) categoryLayoutManager).scrollToPositionKeepingFocus(videoPlayerActivity_TV.categoryRecyclerView, 0);
                } else if (categoryLayoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) categoryLayoutManager).scrollToPositionWithOffset(0, 0);
                } else {
                    videoPlayerActivity_TV.categoryRecyclerView.scrollToPosition(0);
                }
                videoPlayerActivity_TV.categoryRecyclerView.postDelayed(new DismissRunnable(videoPlayerActivity_TV, 19), 120L);
                break;
            case 14:
                int[] iArr8 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.hideAllPlayerSlots();
                break;
            case 15:
                int[] iArr9 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.hideChannelPanel(false);
                break;
            case 16:
                // When the activity is hidden or in multi-screen mode, only the default focus is
                // restored. Otherwise the live settings open: posted through the category list as
                // kind 20 when the list exists, so they run after its queued work, or directly
                // when it does not.
                if (!videoPlayerActivity_TV.activityVisible || videoPlayerActivity_TV.isMultiScreen) {
                    videoPlayerActivity_TV.restoreDefaultFocus();
                } else {
                    View view = videoPlayerActivity_TV.categoryRecyclerView;
                    if (view != null) {
                        view.post(new DismissRunnable(videoPlayerActivity_TV, 20));
                    } else {
                        videoPlayerActivity_TV.showLiveSettings();
                    }
                    break;
                }
                break;
            case 17:
                videoPlayerActivity_TV.updateChannelBanner(videoPlayerActivity_TV.currentChannel);
                break;
            case 18:
                int[] iArr10 = VideoPlayerActivity_TV.hiddenControlIds;
                if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed()) {
                    videoPlayerActivity_TV.hideChannelPanel(false);
                }
                break;
            case 19:
                // findViewHolderForAdapterPosition returns null when row 0 is not bound, so the
                // list itself takes focus instead. The category selection is updated in both
                // cases.
                RecyclerView.ViewHolder viewHolder = videoPlayerActivity_TV.categoryRecyclerView.findViewHolderForAdapterPosition(0);
                View view2;
                if (viewHolder != null && (view2 = viewHolder.itemView) != null) {
                    view2.requestFocus();
                } else {
                    videoPlayerActivity_TV.categoryRecyclerView.requestFocus();
                }
                videoPlayerActivity_TV.updateCategorySelection(false);
                break;
            case 20:
                int[] iArr11 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.showLiveSettings();
                break;
            case 21:
                int[] iArr12 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.switchToPreviousChannel();
                break;
            case 22:
                View view3 = videoPlayerActivity_TV.loadingBar2;
                if (view3 != null) {
                    // 8 is View.GONE.
                    view3.setVisibility(8);
                }
                break;
            case 23:
                int[] iArr13 = VideoPlayerActivity_TV.hiddenControlIds;
                // Kinds 23 and 24 differ only in their message. Each puts an error text in status
                // slot 2, turns overlay mode off and empties the category adapter by submitting a
                // null list.
                videoPlayerActivity_TV.setStatusText(2, videoPlayerActivity_TV.getString(R.string.error_erreur_interne_playlist));
                videoPlayerActivity_TV.updateOverlayMode(false);
                androidx.recyclerview.widget.ListAdapter adapter = videoPlayerActivity_TV.categoryAdapter2;
                if (adapter != null) {
                    adapter.submitList(null);
                }
                break;
            case 24:
                int[] iArr14 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.setStatusText(2, videoPlayerActivity_TV.getString(R.string.text_erreur_interne_chane_invalide));
                videoPlayerActivity_TV.updateOverlayMode(false);
                androidx.recyclerview.widget.ListAdapter listAdapter = videoPlayerActivity_TV.categoryAdapter2;
                if (listAdapter != null) {
                    listAdapter.submitList(null);
                }
                break;
            case 25:
                int[] iArr15 = VideoPlayerActivity_TV.hiddenControlIds;
                // backPressed is set only on this path, so a press while any overlay is visible
                // leaves it unchanged.
                if (!videoPlayerActivity_TV.isAnyOverlayVisible()) {
                    videoPlayerActivity_TV.exitOnLongBackPress();
                    videoPlayerActivity_TV.backPressed = true;
                }
                break;
            case 26:
                int[] iArr16 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.refreshTimeZoneViews();
                break;
            case 27:
                int[] iArr17 = VideoPlayerActivity_TV.hiddenControlIds;
                // Look up other channels sharing the current channel's tvg id
                try {
                    // Any exception, including a null currentChannel, is logged and shows the
                    // "not available" toast through case 0.
                    AppDatabase database = AppDatabase.getInstance(videoPlayerActivity_TV);
                    // -1 marks no active playlist. In that case, or with a blank tvg id, the
                    // lookup is skipped and FavoritesLoadTask kind 29 runs on the UI thread
                    // instead.
                    long activePlaylistId = videoPlayerActivity_TV.getActivePlaylistId();
                    String tvgId = videoPlayerActivity_TV.currentChannel.tvgId;
                    if (tvgId == null || tvgId.trim().isEmpty() || activePlaylistId == -1) {
                        videoPlayerActivity_TV.runOnUiThread(new FavoritesLoadTask(videoPlayerActivity_TV, 29));
                    } else {
                        // The query is called with 20 as its first argument. Whatever it returns
                        // is then filtered in place, so only non-null channels whose tvgId exactly
                        // equals the current one (case-sensitive) remain.
                        ArrayList<ChaineTVEntity> channels = database.getChaineTVDao().findByTvgId(20, tvgId, activePlaylistId);
                        Iterator<ChaineTVEntity> it = channels.iterator();
                        while (it.hasNext()) {
                            ChaineTVEntity channel = it.next();
                            String otherTvgId;
                            if (channel == null || (otherTvgId = channel.tvgId) == null || !tvgId.equals(otherTvgId)) {
                                it.remove();
                            }
                        }
                        // One row or none means no alternate source to offer. For example, three
                        // rows with one removed by the filter leave two, and those go to
                        // ChannelListUpdate2 kind 22 on the UI thread.
                        if (channels.size() <= 1) {
                            videoPlayerActivity_TV.runOnUiThread(new DismissRunnable(videoPlayerActivity_TV, 0));
                        } else {
                            videoPlayerActivity_TV.runOnUiThread(new ChannelListUpdate2(videoPlayerActivity_TV, channels, 22));
                        }
                    }
                } catch (Exception unused2) {
                    Log.w("VideoPlayerActivity_TV", "Alternate source lookup failed", unused2);
                    videoPlayerActivity_TV.runOnUiThread(new DismissRunnable(videoPlayerActivity_TV, 0));
                }
                break;
            case 28:
                int[] iArr18 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.restartPendingUpdate();
                break;
            default:
                int[] iArr19 = VideoPlayerActivity_TV.hiddenControlIds;
                // Every kind above 28, and any negative kind, lands here.
                videoPlayerActivity_TV.refreshViewsAndStyles();
                break;
        }
    }
}
