/*
 * Looks up a channel in up to three ways in turn: by id, by name, then by the id taken from the
 * video URL. Each way tries endTime first and, on a miss, altEndTime once. Success posts a
 * ChannelBindTask with the channel, the EPG entry and the display strings. An outer failure posts
 * TaskRunnable2 kind 29 with only the title and category.
 */
package app.ui;

import android.content.Intent;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Background task: resolves the TV channel entity to play (by id, by name, then by the id
 * found in the video URL), looks up its current EPG entry and hands both to the UI thread.
 */
public final class PlayerLaunchTask implements Runnable {

    public final VideoPlayerActivity_TV activity;
    /**
     * A value of -1 means no channel id is known, and the id lookup is skipped.
     */
    public final int channelId;
    public final long startTime;
    public final long endTime;
    /**
     * A value of -1 disables the second attempt of each lookup. A value equal to endTime does too,
     * because the query would be the same.
     */
    public final long altEndTime;
    public final String channelName;
    /**
     * When true, no EPG lookup is made and the bind task gets null as the current entry.
     */
    public final boolean skipEpg;
    public final String title;
    public final String subtitle;
    public final String category;
    public final String posterUrl;
    public final String description;

    public PlayerLaunchTask(VideoPlayerActivity_TV activity, int channelId, long startTime, long endTime,
            long altEndTime, String channelName, boolean skipEpg, String title, String subtitle,
            String category, String posterUrl, String description) {
        this.activity = activity;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.altEndTime = altEndTime;
        this.channelName = channelName;
        this.skipEpg = skipEpg;
        this.title = title;
        this.subtitle = subtitle;
        this.category = category;
        this.posterUrl = posterUrl;
        this.description = description;
    }

    @Override
    public final void run() {
        String title = this.title;
        String subtitle = this.subtitle;
        String category = this.category;
        String posterUrl = this.posterUrl;
        String description = this.description;
        int[] table = VideoPlayerActivity_TV.VALUE_TABLE;

        try {
            AppDatabase db = AppDatabase.getInstance(activity);
            ChaineTVEntity chaine = null;

            try {
                // First try by channel ID if available
                if (channelId != -1) {
                    chaine = db.getChaineTVDao().findByChannelId(channelId, startTime, endTime);

                    // Example: with endTime 1000 and altEndTime 1200, a miss at 1000 is retried at
                    // 1200. With altEndTime -1 or 1000 there is no retry.
                    if (chaine == null && altEndTime != -1 && altEndTime != endTime) {
                        chaine = db.getChaineTVDao().findByChannelId(channelId, startTime, altEndTime);
                    }
                }

                // Fall back to channel name if ID lookup failed
                if (chaine == null && channelName != null) {
                    chaine = db.getChaineTVDao().findByName(startTime, endTime, channelName);
                    if (chaine == null && altEndTime != -1 && altEndTime != endTime) {
                        chaine = db.getChaineTVDao().findByName(startTime, altEndTime, channelName);
                    }
                }

                // If still not found, try extracting channel ID from URL
                if (chaine == null) {
                    Intent intent = activity.getIntent();
                    String videoUrl = intent.getStringExtra("videoUrl");
                    String urlChannelId = VideoPlayerActivity_TV.extractChannelId(videoUrl);
                    if (urlChannelId != null) {
                        try {
                            // A non-numeric id from the URL throws NumberFormatException here.
                            // That ends only this step and leaves chaine null.
                            int parsedId = Integer.parseInt(urlChannelId);
                            chaine = db.getChaineTVDao().findByChannelId(parsedId, startTime, endTime);

                            if (chaine == null && altEndTime != -1 && altEndTime != endTime) {
                                chaine = db.getChaineTVDao().findByChannelId(parsedId, startTime, altEndTime);
                            }
                        } catch (NumberFormatException e) {
                            // Invalid channel ID format
                        }
                    }
                }
            } catch (Exception e) {
                // A failing lookup keeps what was found so far and skips the remaining ones
            }

            final EPGEntity currentEpg;
            if (!skipEpg) {
                // This call is outside the inner try. An exception from it goes to the outer
                // catch, which posts the fallback task in place of the bind task. chaine may still
                // be null here.
                currentEpg = activity.findCurrentEpg(chaine);
            } else {
                currentEpg = null;
            }

            final ChaineTVEntity finalChaine = chaine;
            activity.runOnUiThread(new ChannelBindTask(activity, finalChaine, title, skipEpg, subtitle, category, currentEpg, posterUrl, description));
        } catch (Exception e) {
            // Reached when getting the database, the EPG lookup, or building or posting the bind
            // task throws.
            activity.runOnUiThread(new TaskRunnable2(activity, title, category, 29));
        }
    }
}
