/*
 * Handles a click on one audio track row of a choice list shown by the TV player activity. With
 * the passthrough flag off it only calls m_2.s with the not-supported message and leaves the
 * selection alone. Otherwise it moves the adapter's selection to this row and saves the track's
 * language, MIME type and channel count as the activity's preferences. It then takes one route: it
 * turns passthrough on, it restores the old selection, it rebuilds the player for a passthrough
 * retry, or it applies an audio track override and schedules a delayed check of the switch. Last,
 * it redraws the old and new rows and posts a UI action to the list.
 */
package app.ui;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MultiHelper;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.Collections;
import java.util.Locale;

public final class AudioTrackClickListener implements View.OnClickListener {
    /**
     * Owns selectedPosition and the activity that every step below reads and writes.
     */
    public final ChoiceAdapter holder;
    public final boolean passthrough;
    public final int position;
    /**
     * Supplies the track group, the track index inside it and the support value that chooses the
     * route.
     */
    public final TrackGroupHolder trackRow;
    public final RecyclerView recycler;

    public AudioTrackClickListener(ChoiceAdapter holder, boolean passthrough, int position, TrackGroupHolder trackRow, RecyclerView recycler){
        this.holder = holder;
        this.passthrough = passthrough;
        this.position = position;
        this.trackRow = trackRow;
        this.recycler = recycler;
    }

    @Override
    public final void onClick(View v){
        ChoiceAdapter a = holder;
        VideoPlayerActivity_TV ctx = a.activity;
        // When the flag is false nothing else runs, so the selection and the rows stay as they
        // were.
        if (!passthrough) {
            m_2.s(ctx, R.string.audio_passthrough_status_not_supported, ctx, 0);
        } else {
            // Kept so an unsupported track can get its highlight back, and so the old row can be
            // redrawn at the end.
            int previous = a.selectedPosition;
            int newPos = position;
            // The selection moves before any player check, so the highlight changes even when no
            // override is applied or the player is null; a track the output can't take gives it back.
            a.selectedPosition = newPos;
            Player player = ctx.player;
            // Leaving this block skips applying the track override
            applySelection: {
                if (player != null) {
                    // Read before the override is applied, so playback can be resumed afterwards
                    // and the delayed check knows whether play was intended.
                    boolean playWhenReady = player.getPlayWhenReady();
                    TrackGroupHolder s = trackRow;
                    TrackGroup trackGroup = s.trackGroup;
                    int trackIndex = s.trackIndex;
                    Format selectedFormat = trackGroup.getFormat(trackIndex);
                    // The preferences are stored before any route is chosen, so the
                    // passthrough-enable and rebuild routes keep them too.
                    if (selectedFormat != null) {
                        ctx.preferredAudioLanguage = selectedFormat.language;
                        ctx.preferredAudioMimeType = selectedFormat.sampleMimeType;
                        ctx.preferredAudioChannelCount = selectedFormat.channelCount;
                    }
                    // A support value of 1 routes into passthrough handling. If passthrough is
                    // supported but not both enabled and active, it is switched on in MultiHelper
                    // and in the activity, the fallback flags are reset, and the new settings are
                    // applied instead of an override. If it is already enabled and active, the
                    // code falls through to the normal override.
                    if (s.support == 1 && ctx.passthroughSupported) {
                        if (!ctx.passthroughEnabled || !ctx.passthroughActive) {
                            MultiHelper.getInstance(ctx).setAudioPassthroughEnabled(true);
                            ctx.passthroughEnabled = true;
                            ctx.passthroughActive = true;
                            ctx.passthroughFallback = false;
                            ctx.passthroughFallbackShown = false;
                            ctx.applyPassthroughSettings();
                            break applySelection;
                        }
                    } else if (s.support == 1 && !ctx.passthroughSupported) {
                        m_2.s(ctx, R.string.audio_passthrough_status_not_supported, ctx, 0);
                        // The adapter's field goes back to the old row, but the local previous and
                        // newPos keep their values, so both rows are still redrawn below.
                        a.selectedPosition = previous;
                        break applySelection;
                    }
                    // Retry route: it applies only after an earlier fallback, with passthrough
                    // enabled and supported, and only when the track's MIME type maps to an
                    // encoding other than -1. The counter and timestamp are updated before
                    // rebuildPlayer so canRetryPassthrough sees this attempt next time.
                    if (ctx.passthroughFallback && ctx.passthroughEnabled && ctx.passthroughSupported && selectedFormat != null && VideoPlayerActivity_TV.getPassthroughEncoding(selectedFormat.sampleMimeType) != -1) {
                        long now = SystemClock.elapsedRealtime();
                        if (ctx.canRetryPassthrough(now)) {
                            ctx.passthroughRetryCount++;
                            ctx.lastPassthroughRetryTime = now;
                            ctx.passthroughFallback = false;
                            ctx.passthroughFallbackShown = false;
                            Log.w("VideoPlayerActivity_TV", "Audio passthrough retry requested by user selection; rebuilding");
                            ctx.rebuildPlayer();
                            break applySelection;
                        }
                    }
                    // The override names only this one track. Audio overrides are cleared first so
                    // that no other audio override stays in force, and the audio type is
                    // re-enabled in case it had been disabled.
                    TrackSelectionOverride override = new TrackSelectionOverride(trackGroup, Collections.singletonList(trackIndex));
                    TrackSelectionParameters parameters = ctx.player.getTrackSelectionParameters().buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                            .setOverrideForType(override)
                            .build();
                    ctx.player.setTrackSelectionParameters(parameters);
                    if (playWhenReady) {
                        ctx.player.play();
                    }
                    String mime = trackGroup.getFormat(trackIndex).sampleMimeType;
                    // The lookup uses Locale.ROOT so the match does not depend on the device
                    // locale. An empty or null MIME type is never a candidate.
                    boolean passthroughCandidate = !TextUtils.isEmpty(mime) &&
                            VideoPlayerActivity_TV.PASSTHROUGH_MIME_TYPES.contains(mime.toLowerCase(Locale.ROOT));
                    // The switch check is armed when the track is not a passthrough candidate or
                    // when requestPassthrough returns false.
                    if (!passthroughCandidate || !ctx.requestPassthrough("audio-dialog")) {
                        if (ctx.player != null) {
                            // The incremented generation is handed to the check task, which ties
                            // that task to this switch. The deadline is 2500 ms away but the check
                            // runs after 3500 ms; with now at 10000, the deadline is 12500 and the
                            // check runs at 13500.
                            ctx.audioSwitchGeneration++;
                            int retry = ctx.audioSwitchGeneration;
                            ctx.audioSwitchPosition = ctx.player.getCurrentPosition();
                            ctx.audioSwitchPlayWhenReady = playWhenReady;
                            ctx.audioSwitchPending = true;
                            ctx.audioSwitchDeadline = SystemClock.elapsedRealtime() + 2500L;
                            if (ctx.handler != null) {
                                // Any earlier check is removed first, so only one check is queued
                                // on the handler.
                                if (ctx.audioSwitchCheck != null) {
                                    ctx.handler.removeCallbacks(ctx.audioSwitchCheck);
                                }
                                ctx.audioSwitchCheck = new ScrollAndFocusTask(ctx, retry, 14);
                                ctx.handler.postDelayed(ctx.audioSwitchCheck, 3500L);
                            }
                        }
                    }
                }
            }
            // When the same row is clicked again it is redrawn once, not twice.
            if (previous != newPos) a.notifyItemChanged(previous);
            a.notifyItemChanged(newPos);
            // Posted so that it runs after the row changes above have been queued.
            recycler.post(new UiActionRunnable(a, recycler, 28));
        }
    }
}
