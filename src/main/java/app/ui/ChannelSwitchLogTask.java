/*
 * Runnable that logs a channel switch and then asks the player to play the given channel. The
 * direction code changes only the log message: 0 logs a move to the next channel and any other
 * value a move to the previous one. Both branches then call playChannel with the same channel.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.List;

public final class ChannelSwitchLogTask implements Runnable {
    public final int direction;
    public final VideoPlayerActivity_TV player;
    public final int index;
    public final List channels;
    public final ChaineTVEntity channel;

    public ChannelSwitchLogTask(VideoPlayerActivity_TV player, int index, List channels, ChaineTVEntity channel, int direction) {
        this.direction = direction;
        this.player = player;
        this.index = index;
        this.channels = channels;
        this.channel = channel;
    }

    @Override
    public final void run() {
        ChaineTVEntity channel = this.channel;
        List channels = this.channels;
        int index = this.index;
        VideoPlayerActivity_TV player = this.player;
        // The log shows the index against channels.size(), such as "Index: 3/20". The index is
        // printed as given and is never checked against the list size here.
        switch (this.direction) {
            case 0:
                Log.d("VideoPlayerActivity_TV", "switchToNextChannel: Changement vers cha\u00c3\u00aene suivante - Groupe: " + player.currentGroupName + ", Index: " + index + "/" + channels.size());
                player.playChannel(channel);
                return;
            default:
                Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: Changement vers cha\u00c3\u00aene pr\u00c3\u00a9c\u00c3\u00a9dente - Groupe: " + player.currentGroupName + ", Index: " + index + "/" + channels.size());
                player.playChannel(channel);
                return;
        }
    }
}
