/*
 * Runnables that act on the TV player for one channel, chosen by action code. Codes 0 and 2 pass
 * the channel to the screen manager only if it is still current and has played for at least the
 * minimum time; code 2 also needs a non-empty tvgId. Codes 3 and 4 look up the current program and
 * hand it to a UI-thread task. Code 5 loads the channel and clears the pending load, and code 1
 * and all other codes play it.
 */
package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ProgramRestartTask implements Runnable {
    public final int action;
    public final VideoPlayerActivity_TV player;
    public final ChaineTVEntity channel;

    public ProgramRestartTask(VideoPlayerActivity_TV player, ChaineTVEntity channel, int action) {
        this.action = action;
        this.player = player;
        this.channel = channel;
    }

    @Override
    public final void run() {
        ChaineTVEntity channel = this.channel;
        VideoPlayerActivity_TV player = this.player;
        switch (this.action) {
            case 0:
                ChaineTVEntity current = player.currentChannel;
                // Channels are compared by id, so a task queued before the user switched elsewhere
                // does nothing. For example, with a 5000 ms minimum, a channel started 3000 ms ago
                // is skipped.
                if (current != null && current.id == channel.id && System.currentTimeMillis() - player.channelStartTime >= player.getMinPlaybackTime()) {
                    ScreenManager manager = player.screenManager;
                    if (manager != null) {
                        manager.update(channel);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                player.playChannel(channel);
                return;
            case 2:
                ChaineTVEntity current2 = player.currentChannel;
                if (current2 != null && current2.id == channel.id) {
                    String tvgId = current2.tvgId;
                    if (tvgId != null && !tvgId.isEmpty() && System.currentTimeMillis() - player.channelStartTime >= player.getMinPlaybackTime()) {
                        ScreenManager manager2 = player.screenManager;
                        if (manager2 != null) {
                            manager2.update(channel);
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // The program lookup runs on the calling thread; only the result is handed to the
                // UI thread.
                EPGEntity prog = player.getCurrentProgram(channel);
                player.runOnUiThread(new ClickRunnable(player, prog, channel, 4));
                return;
            case 4:
                EPGEntity program = player.getCurrentProgram(channel);
                player.runOnUiThread(new UiUpdateTask(player, program, 25));
                return;
            case 5:
                player.loadChannel(channel, false, false, false);
                // The pending load is cleared only after loadChannel returns. If that call throws,
                // the field keeps its value.
                player.pendingChannelLoad = null;
                return;
            default:
                player.playChannel(channel);
                return;
        }
    }
}
