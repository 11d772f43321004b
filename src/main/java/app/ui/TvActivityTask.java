/*
 * Runs one of 29 small jobs against the TV player activity, selected by the action code given at
 * construction, so one Runnable type can be posted to handlers, background runners or the UI
 * thread. The jobs move focus, hide controls, load history and recent channels and hand the
 * results to the UI thread, build the aspect-ratio and audio passthrough dialogs, add a
 * multi-screen pane, nudge playback after a relayout, and reset channel state. All state lives on
 * the activity. This class only reads and writes its fields and calls its helpers.
 */
package app.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import app.dialog.AppDialog;
import app.dialog.DialogBuilder;
import app.util.AppUtils;
import app.util.TextSize;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Iterator;

public final class TvActivityTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    /**
     * Selects the switch branch in run(). Codes outside 0 to 28 fall to the default branch, which
     * passes the btn_non_disponible string to m_2.s.
     */
    public final int action;

    public TvActivityTask(VideoPlayerActivity_TV videoPlayerActivity_TV, int i) {
        this.action = i;
        this.activity = videoPlayerActivity_TV;
    }

    @Override
    public final void run() {
        Tracks tracks = null;
        View view = null;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.action) {
            case 0:
                // The channel list takes focus first, then the day selector is moved to today.
                videoPlayerActivity_TV.channelList.requestFocus();
                videoPlayerActivity_TV.focusDaySelectorToday();
                break;
            case 1:
                videoPlayerActivity_TV.programListPanel.requestFocus();
                break;
            // Codes 2, 5, 7 and 17 all run the same audio-track check, so they can be posted from
            // different places with identical effect.
            case 2: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.ensureFunctionalAudioTrack();
                break;
            }
            case 3:
                // Hides each controls layer in turn. The overlay fades out only if it is visible
                // (0 is View.VISIBLE), and its earlier animation is cleared first so the fade
                // starts fresh.
                View view2 = videoPlayerActivity_TV.controlsLayer;
                if (view2 != null && view2.getVisibility() == 0) {
                    videoPlayerActivity_TV.controlsLayer.clearAnimation();
                    videoPlayerActivity_TV.controlsLayer.startAnimation(videoPlayerActivity_TV.fadeOutAnimation);
                }
                View view3 = videoPlayerActivity_TV.playerView;
                if (view3 != null) {
                    view = view3.findViewById(R.id.controls_container);
                }
                // The container is looked up inside the player view, so view stays null when there
                // is no player view or the id is absent, and that step is skipped.
                if (view != null && view.getVisibility() == 0) {
                    view.setVisibility(8);
                }
                PlayerView playerView = videoPlayerActivity_TV.playerView;
                // The built-in controller is hidden and then disabled with
                // setUseController(false), so it stays hidden rather than reappearing on later
                // input.
                if (playerView != null && playerView.isControllerFullyVisible()) {
                    videoPlayerActivity_TV.playerView.hideController();
                    videoPlayerActivity_TV.playerView.setUseController(false);
                }
                videoPlayerActivity_TV.updateControlsVisibility();
                break;
            case 4: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                try {
                    // Builds at most ten progress entries from the history list, logging and
                    // skipping entries that are null or have a null or empty tvgId. For example,
                    // if 2 of the first 12 items are invalid, those 12 still yield 10 entries and
                    // the loop stops.
                    ArrayList history = videoPlayerActivity_TV.channelRepository.getHistoryChannels();
                    ArrayList arrayList = new ArrayList();
                    Iterator it = history.iterator();
                    while (it.hasNext()) {
                        ChaineTVEntity chaineTVEntity = (ChaineTVEntity) it.next();
                        // The size check runs before the next item is examined, so the loop stops
                        // as soon as ten valid entries exist, even if items remain.
                        if (arrayList.size() >= 10) {
                            break;
                        }
                        if (chaineTVEntity == null || chaineTVEntity.tvgId == null || chaineTVEntity.tvgId.isEmpty()) {
                            StringBuilder sb = new StringBuilder("preloadInitialHistoryData: Ignoring invalid history item - entity null or missing tvgId: ");
                            sb.append(chaineTVEntity != null ? chaineTVEntity.name : "null");
                            Log.w("VideoPlayerActivity_TV", sb.toString());
                        } else {
                            arrayList.add(new ChannelProgress(chaineTVEntity));
                        }
                    }
                    // Results are posted to the UI thread only while the activity is neither
                    // finishing nor destroyed. Any exception while loading is swallowed and
                    // nothing is posted.
                    if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed()) {
                        videoPlayerActivity_TV.runOnUiThread(new ChannelListCallback(videoPlayerActivity_TV, arrayList, 1));
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
                break;
            }
            case 5: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.ensureFunctionalAudioTrack();
                break;
            }
            case 6:
                // Runs only while activityVisible is set and clears it at the end, so a second run
                // does nothing until something sets the flag again.
                if (videoPlayerActivity_TV.activityVisible) {
                    View view4 = videoPlayerActivity_TV.controlsContainer;
                    if (view4 != null) {
                        // The running animation is cancelled and alpha reset to 1 before hiding,
                        // so an interrupted fade cannot leave the container partly transparent
                        // when it is next shown.
                        view4.animate().cancel();
                        videoPlayerActivity_TV.controlsContainer.setAlpha(1.0f);
                        videoPlayerActivity_TV.controlsContainer.setVisibility(8);
                    }
                    // Focus goes back to the root view of the active pane in multi-screen mode, or
                    // to the player view otherwise. Each step is skipped when its view is null.
                    if (videoPlayerActivity_TV.isMultiScreen) {
                        ChannelContext screenContext = videoPlayerActivity_TV.getScreenContext(videoPlayerActivity_TV.activeScreenIndex);
                        if (screenContext != null) {
                            View view5 = screenContext.rootView;
                            if (view5 != null) {
                                view5.requestFocus();
                            }
                        }
                    } else {
                        View view6 = videoPlayerActivity_TV.playerView;
                        if (view6 != null) {
                            view6.requestFocus();
                        }
                    }
                    videoPlayerActivity_TV.activityVisible = false;
                    break;
                }
                break;
            case 7: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.ensureFunctionalAudioTrack();
                break;
            }
            case 8: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.switchToNextChannel();
                break;
            }
            case 9: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                System.currentTimeMillis();
                try {
                    ArrayList recentItems = videoPlayerActivity_TV.channelRepository.loadRecentItems(videoPlayerActivity_TV);
                    // Caps recent items at ten by copying the first ten into a new list. subList
                    // alone is only a view onto the repository's list, and the copy detaches the
                    // posted list from it.
                    if (recentItems.size() > 10) {
                        recentItems = new ArrayList(recentItems.subList(0, 10));
                    }
                    System.currentTimeMillis();
                    videoPlayerActivity_TV.runOnUiThread(new ChannelListCallback(videoPlayerActivity_TV, recentItems, 2));
                    break;
                } catch (Exception e) {
                    // If loading fails, a different UI task (code 6) is posted instead of the
                    // result callback.
                    videoPlayerActivity_TV.runOnUiThread(new PlayerTvRunnable(videoPlayerActivity_TV, 6));
                    break;
                }
            }
            case 10: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                // The background job is started only when a channel is current. Otherwise nothing
                // happens.
                if (videoPlayerActivity_TV.currentChannel != null) {
                    videoPlayerActivity_TV.runInBackground(new PlayerTvRunnable(videoPlayerActivity_TV, 27));
                    break;
                }
                break;
            }
            case 11: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                try {
                    // Builds the aspect-ratio picker as a plain Dialog with a title, an empty
                    // subtitle and four string choices listed vertically. Text sizes follow the
                    // user's UI text size setting.
                    Dialog dialog = new Dialog(videoPlayerActivity_TV);
                    dialog.setContentView(R.layout.dialog_single_choice_list);
                    TextView textView = (TextView) dialog.findViewById(R.id.tvDialogTitle);
                    TextView textView2 = (TextView) dialog.findViewById(R.id.tvDialogSubtitle);
                    RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rvChoices);
                    Button button = (Button) dialog.findViewById(R.id.btnOk);
                    textView.setText(videoPlayerActivity_TV.getString(R.string.dialog_settings_aspect_ratio));
                    textView2.setText("");
                    TextSize uiTextSize = AppUtils.getUiTextSize(videoPlayerActivity_TV);
                    AppUtils.applyTextSizeWithConfig(textView, uiTextSize, 2);
                    AppUtils.applyTextSizeWithConfig(textView2, uiTextSize, 3);
                    ArrayList choices = new ArrayList();
                    choices.add(videoPlayerActivity_TV.getString(R.string.dialog_adapter_conserver_ratio));
                    choices.add(videoPlayerActivity_TV.getString(R.string.dialog_remplir_ecran));
                    choices.add(videoPlayerActivity_TV.getString(R.string.dialog_hauteur_fixe));
                    choices.add(videoPlayerActivity_TV.getString(R.string.dialog_largeur_fixe));
                    // The choices are added in a fixed order before the adapter is created, so
                    // list position is the only link between a row and its string.
                    recyclerView.setLayoutManager(new LinearLayoutManager(videoPlayerActivity_TV, RecyclerView.VERTICAL, false));
                    ChoiceAdapter choiceAdapter = new ChoiceAdapter(videoPlayerActivity_TV, choices, recyclerView, 0);
                    choiceAdapter.setHasStableIds(true);
                    recyclerView.setAdapter(choiceAdapter);
                    // The one-element array is handed to both the OK listener and the dismiss
                    // listener, so both work on the same mutable flag. A local boolean could not
                    // be changed from inside them.
                    boolean[] confirmed = {false};
                    button.setOnClickListener(new FlagDismissClickListener(confirmed, dialog, 0));
                    dialog.setOnDismissListener(new TvPlayerDismissListener(videoPlayerActivity_TV, confirmed, 0));
                    videoPlayerActivity_TV.styleDialog(dialog, dialog.findViewById(android.R.id.content));
                    dialog.show();
                    // The focus request is posted to the list's queue, so it runs after the dialog
                    // is shown and the list has a chance to lay out its rows.
                    recyclerView.post(new FocusRequestTask2(recyclerView, 11));
                    break;
                } catch (Exception e) {
                    break;
                }
            }
            case 12: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.showAudioTrackDialog(3);
                break;
            }
            case 13: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                try {
                    // Builds the audio passthrough dialog from its own layout, styling the toggle,
                    // status and warning containers as cards. The switch starts from the current
                    // passthrough setting.
                    DialogBuilder dialogBuilder = new DialogBuilder(videoPlayerActivity_TV, R.style.CustomDialogTheme);
                    View dialogView = videoPlayerActivity_TV.getLayoutInflater().inflate(R.layout.dialog_audio_passthrough, null);
                    Switch passthroughSwitch = (Switch) dialogView.findViewById(R.id.switch_audio_passthrough);
                    TextView statusText = (TextView) dialogView.findViewById(R.id.text_passthrough_status);
                    TextView warningText = (TextView) dialogView.findViewById(R.id.text_passthrough_warning);
                    View toggleContainer = dialogView.findViewById(R.id.container_passthrough_toggle);
                    View statusContainer = dialogView.findViewById(R.id.container_passthrough_status);
                    View warningContainer = dialogView.findViewById(R.id.container_passthrough_warning);
                    videoPlayerActivity_TV.applyCardStyle(toggleContainer);
                    videoPlayerActivity_TV.applyCardStyle(statusContainer);
                    videoPlayerActivity_TV.applyCardStyle(warningContainer);
                    passthroughSwitch.setChecked(videoPlayerActivity_TV.audioPassthroughEnabled);
                    // When audio offload is off, the switch is shown but disabled and the texts
                    // explain why. Only when offload is on does the switch get a change listener
                    // tied to the status text.
                    if (!videoPlayerActivity_TV.audioOffloadEnabled) {
                        statusText.setText(videoPlayerActivity_TV.getString(R.string.audio_passthrough_status_not_supported));
                        passthroughSwitch.setEnabled(false);
                        warningText.setText(videoPlayerActivity_TV.getString(R.string.audio_passthrough_toggle_error));
                    } else {
                        statusText.setText(videoPlayerActivity_TV.audioPassthroughEnabled ? videoPlayerActivity_TV.getString(R.string.audio_passthrough_status_enabled) : videoPlayerActivity_TV.getString(R.string.audio_passthrough_status_disabled));
                        passthroughSwitch.setOnCheckedChangeListener(new CheckedChangeListener(videoPlayerActivity_TV, statusText, 4));
                    }
                    dialogBuilder.setView(dialogView);
                    AppDialog passthroughDialog = dialogBuilder.create();
                    Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
                    Button okButton = dialogView.findViewById(R.id.btn_ok);
                    // Each button is wired only if it is found in the inflated view. Without it,
                    // the dialog still shows, just without that button's click and focus
                    // listeners.
                    if (cancelButton != null) {
                        cancelButton.setOnClickListener(new DialogDismissListener(passthroughDialog, 13));
                        cancelButton.setOnFocusChangeListener(new FocusChangeListener(25));
                    }
                    if (okButton != null) {
                        okButton.setOnClickListener(new ClickHandler(videoPlayerActivity_TV, passthroughSwitch, passthroughDialog, 13));
                        okButton.setOnFocusChangeListener(new FocusChangeListener(26));
                    }
                    videoPlayerActivity_TV.styleDialog(passthroughDialog, dialogView);
                    passthroughDialog.show();
                    break;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de l'ouverture du dialogue passthrough", e);
                    break;
                }
            }
            case 14: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.showSubtitleTrackDialog(3);
                break;
            }
            case 15: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.showAdvancedOptionsDialog();
                break;
            }
            case 16:
                VideoPlayerActivity_TV.showAutoFramerateDialog(videoPlayerActivity_TV);
                break;
            case 17: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.ensureFunctionalAudioTrack();
                break;
            }
            case 18:
                // Adds one pane only in multi-screen mode with fewer than four panes. Growing from
                // 2 or 3 panes passes the low-device warning string to m_2.s first, when the
                // device reports low RAM or a memory class of 256 MB or less.
                if (videoPlayerActivity_TV.isMultiScreen) {
                    int screenCount = videoPlayerActivity_TV.multiScreenCount;
                    if (screenCount < 4) {
                        if (screenCount == 2) {
                            ActivityManager activityManager = (ActivityManager) videoPlayerActivity_TV.getSystemService("activity");
                            if (activityManager != null && (activityManager.isLowRamDevice() || activityManager.getMemoryClass() <= 256)) {
                                androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity_TV, R.string.player_multi_screen_warning_low_device, videoPlayerActivity_TV, 0);
                            }
                        }
                        // The count has not changed yet, so at most one of the two warning checks
                        // fires in a single run.
                        if (videoPlayerActivity_TV.multiScreenCount == 3) {
                            ActivityManager activityManager2 = (ActivityManager) videoPlayerActivity_TV.getSystemService("activity");
                            if (activityManager2 != null && (activityManager2.isLowRamDevice() || activityManager2.getMemoryClass() <= 256)) {
                                androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity_TV, R.string.player_multi_screen_warning_low_device, videoPlayerActivity_TV, 0);
                            }
                        }
                        // For example, a count of 3 becomes 4, and the new pane is looked up at
                        // index 3 only after the layout is rebuilt and the views are refreshed.
                        videoPlayerActivity_TV.multiScreenCount++;
                        videoPlayerActivity_TV.groupIndex = -1;
                        videoPlayerActivity_TV.rebuildMultiScreenLayout(true);
                        videoPlayerActivity_TV.refreshMultiScreenViews();
                        ChannelContext screenContext = videoPlayerActivity_TV.getScreenContext(videoPlayerActivity_TV.multiScreenCount - 1);
                        if (screenContext != null) {
                            // The new pane starts at savedPosition unless that is the -1 sentinel,
                            // in which case the current playback position is used.
                            screenContext.startPosition = videoPlayerActivity_TV.savedPosition != -1 ? videoPlayerActivity_TV.savedPosition : videoPlayerActivity_TV.getCurrentPlaybackPosition();
                        }
                        if (screenContext != null) {
                            View view7 = screenContext.rootView;
                            if (view7 != null) {
                                view7.requestFocus();
                                videoPlayerActivity_TV.onScreenFocused(screenContext);
                                break;
                            }
                        }
                    }
                }
                break;
            case 19:
                // Acts only while a nudge is pending and a player exists. Until the player is
                // ready, each run reposts actionListener 200 ms later. The postfix check allows 25
                // such retries, with errorCount at 0 to 24, and then stops silently.
                if (videoPlayerActivity_TV.hasPendingNudge) {
                    Player player = videoPlayerActivity_TV.player;
                    if (player != null) {
                        if (player.getPlaybackState() == 3) {
                            long lastPosition = videoPlayerActivity_TV.lastKnownPosition;
                            // When ready, the player seeks 500 ms before the last known position,
                            // clamped at 0: 8000 becomes 7500 and 300 becomes 0. The seek is
                            // skipped when no position is known, or when the activity is in the
                            // background with a relayout pending.
                            if (lastPosition > 0 && (!videoPlayerActivity_TV.isBackground || !videoPlayerActivity_TV.hasPendingRelayout)) {
                                long seekPosition = lastPosition - 500;
                                if (seekPosition < 0) {
                                    seekPosition = 0;
                                }
                                videoPlayerActivity_TV.player.seekTo(seekPosition);
                            }
                            // Playback resumes only when a relayout is pending, and then the stats
                            // are reset and restarted. In every ready case the nudge flag and
                            // retry counter are cleared.
                            videoPlayerActivity_TV.player.setPlayWhenReady(videoPlayerActivity_TV.hasPendingRelayout);
                            if (videoPlayerActivity_TV.hasPendingRelayout) {
                                videoPlayerActivity_TV.resetPlaybackStats();
                                videoPlayerActivity_TV.restartStatsUpdates();
                            }
                            videoPlayerActivity_TV.hasPendingNudge = false;
                            videoPlayerActivity_TV.errorCount = 0;
                            break;
                        } else {
                            if (videoPlayerActivity_TV.errorCount++ < 25) {
                                videoPlayerActivity_TV.mainHandler2.postDelayed(videoPlayerActivity_TV.actionListener, 200L);
                                break;
                            }
                        }
                    }
                }
                break;
            case 20: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                // The pending-switch flag is cleared before the liveness check, so it is reset
                // even when the activity is closing and the switch is not applied.
                videoPlayerActivity_TV.isPendingSwitch.set(false);
                if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed()) {
                    videoPlayerActivity_TV.applyPendingSwitch();
                    break;
                }
                break;
            }
            case 21: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.scrollToSelectedChannel(false);
                break;
            }
            case 22:
                // Resets the current-channel state: stops buffering, empties the shared
                // ChannelCache, sets the group and channel ids to -1 sentinels, and clears the
                // name and the current channel.
                videoPlayerActivity_TV.isBuffering = false;
                ChannelCache.clear();
                videoPlayerActivity_TV.lastGroupId = -1L;
                videoPlayerActivity_TV.currentChannelName3 = null;
                videoPlayerActivity_TV.currentChannelId = -1;
                videoPlayerActivity_TV.setCurrentChannel(null);
                break;
            case 23: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.scheduleDelayedHide(60000L);
                break;
            }
            case 24:
                // tracks stays null when there is no player, and that null is passed on to
                // selectSubtitleTrack.
                Player currentPlayer = videoPlayerActivity_TV.player;
                if (currentPlayer != null) {
                    tracks = currentPlayer.getCurrentTracks();
                }
                videoPlayerActivity_TV.selectSubtitleTrack(tracks);
                break;
            case 25: {
                // Hides the extra progress bar, clears the EPG dates, and submits a fresh empty
                // list so the channel adapter shows nothing. Code 26 does the same without
                // touching the dates.
                videoPlayerActivity_TV.setProgressBarVisible(videoPlayerActivity_TV.extraBar, false, 1);
                videoPlayerActivity_TV.epgDates.clear();
                androidx.recyclerview.widget.ListAdapter adapter = videoPlayerActivity_TV.channelAdapter;
                if (adapter != null) {
                    adapter.submitList(new ArrayList());
                    break;
                }
                break;
            }
            case 26: {
                videoPlayerActivity_TV.setProgressBarVisible(videoPlayerActivity_TV.extraBar, false, 1);
                androidx.recyclerview.widget.ListAdapter adapter = videoPlayerActivity_TV.channelAdapter;
                if (adapter != null) {
                    adapter.submitList(new ArrayList());
                    break;
                }
                break;
            }
            case 27: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                // Does nothing if the activity is finishing or destroyed. While the controlsHelper
                // dialog is showing, only a 30 s delayed hide is scheduled. Otherwise a logged-in
                // user, with an id other than -1, gets background ChannelTask code 8, and without
                // one a 60 s delayed hide is scheduled.
                if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed()) {
                    Dialog dialog2 = videoPlayerActivity_TV.controlsHelper;
                    if (dialog2 != null && dialog2.isShowing()) {
                        videoPlayerActivity_TV.scheduleDelayedHide(30000L);
                        break;
                    } else {
                        long activeUserId = SessionManager.getInstance(videoPlayerActivity_TV).getActiveUserId();
                        if (activeUserId != -1) {
                            videoPlayerActivity_TV.runInBackground(new ChannelTask(videoPlayerActivity_TV, activeUserId, 8));
                            break;
                        } else {
                            videoPlayerActivity_TV.scheduleDelayedHide(60000L);
                            break;
                        }
                    }
                }
                break;
            }
            case 28:
                videoPlayerActivity_TV.playerView.requestFocus();
                break;
            default: {
                int[] hiddenIds = VideoPlayerActivity_TV.hiddenControlIds;
                androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity_TV, R.string.btn_non_disponible, videoPlayerActivity_TV, 0);
                break;
            }
        }
    }
}
