/*
 * Fetches a more exact EPG program for a matched channel entry, then hands the result to the
 * player UI. A non-zero kind does the lookup and always posts a new instance with kind 0 through
 * runOnUiThread, carrying either the refreshed or the original entry. Kind 0 only starts timeshift
 * playback with that entry.
 */
package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.AppUtils;
import app.util.EpgTimeZone;

import java.util.Locale;

public final class EpgLookupRunnable implements Runnable {
    public final ChannelEntity matchInfo;
    public final ChaineTVEntity channel;
    public final VideoPlayerActivity_TV activity;
    public final int kind;

    public EpgLookupRunnable(VideoPlayerActivity_TV activity, ChannelEntity matchInfo,
                             ChaineTVEntity channel, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.matchInfo = matchInfo;
        this.channel = channel;
    }

    @Override
    public final void run() {
        ChaineTVEntity channel = this.channel;
        ChannelEntity matchInfo = this.matchInfo;
        switch (this.kind) {
            case 0: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                this.activity.playTimeshift(matchInfo, channel);
                return;
            }
            default: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                VideoPlayerActivity_TV tvActivity = this.activity;
                ChannelEntity epgMatch = matchInfo;
                if (channel != null) {
                    // endTime is read as the playlist id here. A value of -1 falls back to the
                    // activity's active playlist, and the lookup is skipped if that is also -1.
                    long playlistId = channel.endTime;
                    if (playlistId == -1L) {
                        playlistId = tvActivity.getActivePlaylistId();
                    }

                    if (playlistId != -1L) {
                        // The key is the lowercased tvgId, or the channel id as text when tvgId is
                        // empty.
                        String epgKey = !TextUtils.isEmpty(channel.tvgId) ? channel.tvgId.toLowerCase(Locale.ROOT)
                                : String.valueOf(channel.id).toLowerCase(Locale.ROOT);
                        if (!TextUtils.isEmpty(epgKey)) {
                            long probeTime;
                            long windowStart = matchInfo.startMs;
                            long windowEnd = matchInfo.endMs;
                            // The probe lands mid-window but at least 1 s before the end. For
                            // start 10,000 and end 14,000, the middle is 12,000 and the cap is
                            // 13,000, so the probe is 12,000. For start 10,000 and end 11,000, the
                            // middle is 11,000 and the cap is 10,000, so the probe is 10,000.
                            if (windowStart > 0L && windowEnd > windowStart) {
                                long windowMiddle = windowStart + Math.max(1000L, (windowEnd - windowStart) / 2L);
                                probeTime = Math.min(windowMiddle, windowEnd - 1000L);
                            } else {
                                // With only a start, the probe is start plus 1 s. With only an
                                // end, it is end minus 1 s, floored at 0. With neither, it is 0,
                                // which skips the lookup.
                                probeTime = windowStart > 0L ? windowStart + 1000L
                                        : (windowEnd > 0L ? Math.max(0L, windowEnd - 1000L) : 0L);
                            }

                            if (probeTime > 0L) {
                                EPGEntity program = tvActivity.findProgramAt(playlistId, probeTime, epgKey);
                                // A miss is retried once with the probe converted to local time,
                                // and only if the conversion changed the value.
                                if (program == null) {
                                    long localFallback = EpgTimeZone.toLocalMillis(tvActivity, probeTime);
                                    if (localFallback != probeTime) {
                                        program = tvActivity.findProgramAt(playlistId, localFallback, epgKey);
                                    }
                                }

                                if (program != null) {
                                    long epgStart = VideoPlayerActivity_TV.parseEpgTime(program.start);
                                    long epgEnd = VideoPlayerActivity_TV.parseEpgTime(program.stop);
                                    // A program is accepted only if both parsed times are valid
                                    // and ordered. Whether it is on air is judged against the
                                    // current clock. An empty program title or description falls
                                    // back to the matched entry's value.
                                    if (epgStart > 0L && epgEnd > epgStart) {
                                        boolean onAir = AppUtils.isInRange(epgStart, epgEnd, System.currentTimeMillis());
                                        String title = !TextUtils.isEmpty(program.title) ? program.title : matchInfo.title;
                                        String description = !TextUtils.isEmpty(program.description) ? program.description : matchInfo.description;
                                        epgMatch = new ChannelEntity(matchInfo.id, title, description, epgStart, epgEnd, onAir);
                                    }
                                }
                            }
                        }
                    }
                }

                // This post happens even when the channel is null or the lookup failed, so
                // playback always proceeds.
                tvActivity.runOnUiThread(new EpgLookupRunnable(tvActivity, epgMatch, channel, 0));
            }
        }
    }
}
