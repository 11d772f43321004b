/*
 * Shows a programme guide beside an embedded player. onCreate builds the player from a
 * string-resource URL, links the horizontal timeline and the vertical channel list so they scroll
 * together, and starts EpgLoadTask2. setupTimeline fills the timeline with half-hour labels for a
 * span and records its start in the static currentDate. onResume places the current-time indicator
 * and posts indicatorUpdater, onPause removes it, onDestroy releases the player, and
 * showProgramInfo fills the detail text views from one programme.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.emoji2.text.l_2;
import androidx.leanback.app.MultiTypeScrollListener;
import androidx.leanback.app.p_2;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.ui.ChannelContext2;
import app.ui.TimelineAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import app.util.AppUtils;
import app.util.PlaybackDeviceQuirks;

/**
 * EPGGuideActivity is responsible for displaying the Electronic Program Guide (EPG)
 * and playing a stream in an embedded player.
 */
public class EPGGuideActivity extends BaseActivity {

    public PlayerView playerView;
    public ExoPlayer player;
    public RecyclerView channelListView;
    /**
     * Static, so it is shared by every instance; setupTimeline sets it to the unrounded start of
     * the span.
     */
    public static Date currentDate;
    public ChannelContext2 guideAdapter;
    /**
     * Created with the constructing thread's looper, the main thread for an activity, so posted
     * work runs on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Posted in onResume and removed in onPause, so it does not run while the activity is paused.
     */
    public final p_2 indicatorUpdater = new p_2(this, 27);

    /**
     * Sets up the timeline for the EPG guide.
     * @param startTimeMillis The start of the timeline in milliseconds.
     * @param endTimeMillis The end of the timeline in milliseconds.
     */
    public static void setupTimeline(EPGGuideActivity activity, long startTimeMillis, long endTimeMillis) {
        ArrayList labels = new ArrayList<>();
        // A start after the end leaves the label list empty, yet the adapter and currentDate are
        // still set below.
        if (startTimeMillis <= endTimeMillis) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startTimeMillis);
            // Rounds up to the next whole hour: 14:20 becomes 15:20 after adding an hour and then
            // 15:00; a start already on the hour is kept.
            if (startCal.get(Calendar.MINUTE) != 0) {
                startCal.add(Calendar.HOUR, 1);
                startCal.set(Calendar.MINUTE, 0);
            }
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(endTimeMillis);
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    AppUtils.getTimePattern(activity),
                    Locale.getDefault()
            );
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            // Labels run every 30 minutes up to and including the end, so a start of 14:20 and an
            // end of 16:00 give 15:00, 15:30 and 16:00.
            while (!startCal.after(endCal)) {
                String formattedTime = timeFormat.format(startCal.getTime());
                // Midnight labels carry the short date before the time, so a change of day shows
                // on the strip.
                if (startCal.get(Calendar.HOUR_OF_DAY) == 0 && startCal.get(Calendar.MINUTE) == 0) {
                    labels.add(dateFormat.format(startCal.getTime()) + " " + formattedTime);
                } else {
                    labels.add(formattedTime);
                }
                startCal.add(Calendar.MINUTE, 30);
            }
        }
        currentDate = new Date(startTimeMillis);
        RecyclerView timelineView = (RecyclerView) activity.findViewById(R.id.rvTimeline);
        timelineView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        timelineView.setAdapter(new TimelineAdapter(labels, activity));
        // Deferred to the timeline's message queue, so it runs after this method has returned and
        // the adapter is in place.
        timelineView.post(new l_2(activity, labels, timelineView, 20));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epg_guide);

        // Initialize the PlayerView
        playerView = findViewById(R.id.player_view_epg);

        // The stream address comes from a string resource; when it is empty the player is still
        // created and attached, but nothing is prepared or played.
        String streamUrl = getString(R.string.text_url_du_flux_vido_ici);

        // Applied before the ExoPlayer is built, so the player is created after the
        // device-specific output surface adjustment.
        PlaybackDeviceQuirks.applyOutputSurfaceWorkaround(this);

        // Initialize the ExoPlayer
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        if (streamUrl != null && !streamUrl.isEmpty()) {
            MediaItem mediaItem = MediaItem.fromUri(streamUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
        }

        // timelinerv and tvTimeline look up the same rvTimeline view.
        RecyclerView timelinerv = findViewById(R.id.rvTimeline);
        RecyclerView tvTimeline = findViewById(R.id.rvTimeline);
        RecyclerView channelList = findViewById(R.id.rvChannelList);
        ArrayList list = new ArrayList<>();
        list.add(tvTimeline);
        list.add(channelList);
        // Keeps the timeline and the channel list scrolling together
        MultiTypeScrollListener listener = new MultiTypeScrollListener();
        listener.setTarget(list);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((RecyclerView) it.next()).addOnScrollListener(listener);
        }
        channelListView = (RecyclerView) findViewById(R.id.rvChannelList);
        // Orientation 1 is LinearLayoutManager.VERTICAL, so channels stack vertically while the
        // timeline runs horizontally.
        channelListView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        timelinerv.setLayoutManager(layoutManager);
        // Both lists start with no content: the timeline gets an empty label list and the guide
        // adapter null arguments, before EpgLoadTask2 is started.
        timelinerv.setAdapter(new TimelineAdapter(new ArrayList<>(), this));
        guideAdapter = new ChannelContext2(null, null);
        channelListView.setAdapter(guideAdapter);
        new app.ui.EpgLoadTask2(this).execute(new Void[0]);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // Set to null after release so the guard above skips the release if this runs again.
            player = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the post in onResume, so the indicator updater stops whenever the activity
        // leaves the foreground.
        this.handler.removeCallbacks(this.indicatorUpdater);
    }


    @Override
    public final void onResume() {
        super.onResume();
        Calendar now = Calendar.getInstance();
        now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Offset of the current-time indicator within the current half hour
        float x = 13.333333F * (minute % 30) + 200.0F;
        View indicator = findViewById(R.id.currentTimeIndicator);
        if (indicator != null) {
            // The cast requires the indicator's parent to be a RelativeLayout; setMargins takes
            // pixels, and x is truncated to an int.
            ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams)
                    indicator.getLayoutParams();
            params.setMargins((int) x, 0, 0, 0);
            indicator.setLayoutParams(params);
        }
        // Posted whether or not the indicator view was found.
        this.handler.post(this.indicatorUpdater);
    }

    public final void showProgramInfo(EPGEntity program) {
        TextView name = (TextView) findViewById(R.id.tvProgramName);
        TextView description = (TextView) findViewById(R.id.tvProgramDescription);
        TextView time = (TextView) findViewById(R.id.tvProgramTime);
        name.setText(program.title);
        description.setText(program.description);
        String startstr = program.start;
        String stopstr = program.stop;
        // Start and stop strings are parsed as year-to-second digits followed by a numeric zone
        // offset, then shown in the pattern AppUtils.getTimePattern returns.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        SimpleDateFormat sdf5 = new SimpleDateFormat(
                AppUtils.getTimePattern(this),
                Locale.getDefault()
        );
        try {
            Date startDate = sdf.parse(startstr);
            Date endDate = sdf.parse(stopstr);
            time.setText(sdf5.format(startDate) + " - " + sdf5.format(endDate));
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            time.setText(getString(R.string.validation_horaires_inconnus));
        }
    }
}
