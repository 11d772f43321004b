/*
 * Pushes one EPG program entry into the player screen's info panel when run. It stops if the
 * activity is finishing, destroyed or showing a different channel. Otherwise it updates the logo,
 * title, description, start-end time, live badge and percent progress. For non-replay streams it
 * also writes the program bounds into the activity and refreshes its timeline. A null program
 * clears the panel and the timeline.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.AppUtils;

public final class EpgProgramUpdater implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final EpgProgram program;
    public final ChaineTVEntity channel;
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView timeView;
    public final TextView liveBadge;
    public final ProgressBar progressBar;
    public final TextView progressText;

    public EpgProgramUpdater(VideoPlayerActivity_TV activity, ChaineTVEntity channel, EpgProgram program, TextView titleView, TextView descriptionView, TextView timeView, TextView liveBadge, ProgressBar progressBar, TextView progressText) {
        this.activity = activity;
        this.channel = channel;
        this.program = program;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.timeView = timeView;
        this.liveBadge = liveBadge;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    public void run() {
        VideoPlayerActivity_TV activity = this.activity;
        if (activity.isFinishing()) return;
        if (activity.isDestroyed()) return;

        // Skips stale updates: if the activity has a current channel and this task's channel is
        // missing or has another id, nothing changes; with no current channel the update goes
        // ahead.
        if (activity.currentChannel != null && (this.channel == null || this.channel.id != activity.currentChannel.id)) {
            return;
        }

        activity.updateChannelLogo(this.channel != null ? this.channel.logoUrl : null);
        EpgProgram p = this.program;
        TextView titleTxt = this.titleView;
        TextView descTxt = this.descriptionView;
        TextView timeTxt = this.timeView;
        View liveV = this.liveBadge;
        ProgressBar pb = this.progressBar;
        TextView pTxt = this.progressText;

        if (p != null) {
            activity.setCurrentProgram(p);

            String t = p.title;
            String noInfo = activity.getString(R.string.btn_pas_dinformation);
            titleTxt.setText(TextUtils.isEmpty(t) ? noInfo : t);

            String d = p.description;
            if (!TextUtils.isEmpty(d)) {
                descTxt.setText(d);
            } else {
                descTxt.setText("");
            }

            java.text.DateFormat f = new java.text.SimpleDateFormat(AppUtils.getTimePattern(activity), java.util.Locale.getDefault());
            f.setTimeZone(java.util.TimeZone.getDefault());
            // Start and end pass through AppUtils.extendWithMinutes before formatting, so the
            // shown times, timeline bounds and progress all use the adjusted values.
            long s = AppUtils.extendWithMinutes(activity, p.start);
            long e = AppUtils.extendWithMinutes(activity, p.end);
            java.util.Date ds = new java.util.Date(s);
            java.util.Date de = new java.util.Date(e);

            String ts = f.format(ds);
            String te = f.format(de);

            timeTxt.setText(ts + " - " + te);

            // Falls back to the player's current media item URI when the activity has no stored
            // stream URL, so replay detection still has a URL to test.
            String u = activity.currentStreamUrl;
            if (TextUtils.isEmpty(u)) {
                if (activity.player != null && activity.player.getCurrentMediaItem() != null && activity.player.getCurrentMediaItem().localConfiguration != null && activity.player.getCurrentMediaItem().localConfiguration.uri != null) {
                    u = activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
                }
            }

            boolean isR = activity.getStreamUrlHelper().isReplayUrl(u);

            // Only non-replay playback gets its timeline bounds from this program; for replay URLs
            // the activity's bounds and timeline are not touched here.
            if (!isR) {
                activity.programStartMs = s;
                activity.programEndMs = e;
                activity.refreshProgramTimeline();
                long pos = activity.player != null ? activity.player.getCurrentPosition() : 0;
                activity.updateTimelinePosition(pos);
                activity.updateTimelineControls(false);
            }

            long now = System.currentTimeMillis();
            // Live means now lies in the half-open range from start up to but not including end.
            boolean isL = now >= s && now < e;
            if (liveV != null) liveV.setVisibility(isL ? View.VISIBLE : View.GONE);

            // Progress is the elapsed share with now clamped into the program, e.g. a 60-minute
            // program 15 minutes in gives 15*100/60 = 25; before start it is 0, after end 100, and
            // it stays 0 when end is not after start.
            int prog = 0;
            if (e > s) {
                long corrStart = s;
                long dur = Math.max(1, e - corrStart);
                prog = (int) ((Math.max(corrStart, Math.min(now, e)) - corrStart) * 100L / dur);
            }

            if (pb != null) {
                // The bar and percent text appear only while the program is live and has a
                // positive length; otherwise the bar is reset to 0 and hidden.
                if (isL && e > s) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(Math.max(0, Math.min(100, prog)));
                } else {
                    pb.setProgress(0);
                    pb.setVisibility(View.GONE);
                }
            }
            if (pTxt != null) {
                if (isL && e > s) {
                    pTxt.setVisibility(View.VISIBLE);
                    pTxt.setText(prog + "%");
                } else {
                    pTxt.setVisibility(View.GONE);
                }
            }
        } else {
            // With no program, the current program is cleared, the title shows the no-information
            // string and the other fields and timeline are emptied.
            activity.setCurrentProgram(null);
            activity.setCurrentProgram(null);

            String t = activity.getString(R.string.btn_pas_dinformation);
            titleTxt.setText(t);
            descTxt.setText("");
            timeTxt.setText("");
            activity.clearProgramTimeline();
            if (liveV != null) liveV.setVisibility(View.GONE);
            if (pb != null) {
                pb.setProgress(0);
                pb.setVisibility(View.GONE);
            }
            if (pTxt != null) {
                pTxt.setVisibility(View.GONE);
            }
        }
    }
}
