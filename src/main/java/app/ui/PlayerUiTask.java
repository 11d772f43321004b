/*
 * Runs two steps of a ChannelListHolder's player UI, chained by mode. In mode 0, when the
 * activity's banner flag is set, it shows and fades in the banner and then runs mode 1 in the
 * background. Mode 1 filters the repository's channels down to those with a non-empty tvgId and
 * hands the result to a PlaylistOrderTask on the UI thread.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Iterator;

public final class PlayerUiTask implements Runnable {
    public final int mode;
    public final ChannelListHolder controller;

    public PlayerUiTask(ChannelListHolder channelListHolder, int mode) {
        this.mode = mode;
        this.controller = channelListHolder;
    }

    @Override
    public final void run() {
        boolean hasValidTvgId;
        switch (this.mode) {
            case 0:
                ChannelListHolder channelListHolder = this.controller;
                VideoPlayerActivity_TV videoPlayerActivity_TV = channelListHolder.playerActivity;
                // With the flag clear, neither the banner nor the filtering step runs.
                if (videoPlayerActivity_TV.bannerShown) {
                    // 0 is View.VISIBLE.
                    videoPlayerActivity_TV.bannerView.setVisibility(0);
                    VideoPlayerActivity_TV videoPlayerActivity_TV2 = channelListHolder.playerActivity;
                    videoPlayerActivity_TV2.bannerView.startAnimation(videoPlayerActivity_TV2.fadeInAnimation2);
                    channelListHolder.playerActivity.runInBackground(new PlayerUiTask(channelListHolder, 1));
                }
                break;
            default:
                ChannelListHolder channelListHolder2 = this.controller;
                VideoPlayerActivity_TV videoPlayerActivity_TV3 = channelListHolder2.playerActivity;
                ArrayList allChannels = videoPlayerActivity_TV3.channelRepository.getChannels();
                // The result goes into a new list; the loop never modifies the list that
                // getChannels returned.
                ArrayList arrayList = new ArrayList();
                Iterator it = allChannels.iterator();
                // Keep only channels that carry a usable tvgId
                while (true) {
                    boolean hasNext = it.hasNext();
                    String label = null;
                    if (!hasNext) {
                        break;
                    }
                    ChaineTVEntity channel = (ChaineTVEntity) it.next();
                    if (channel != null && (label = channel.tvgId) != null && !label.isEmpty()) {
                        label = channel.tvgId;
                        hasValidTvgId = true;
                    } else {
                        if (channel != null) {
                            // A null name prints as "null" here. Example: channel A with tvgId
                            // "a1", channel B with an empty tvgId and a null entry yield the list
                            // [A], plus warnings ending in "B (missing tvgId)" and "null entity".
                            label = channel.name + " (missing tvgId)";
                        }
                        if (channel == null) {
                            label = "null entity";
                        }
                        hasValidTvgId = false;
                    }
                    if (hasValidTvgId) {
                        arrayList.add(channel);
                    } else {
                        Log.w("VideoPlayerActivity_TV", "ChaÃ®ne trouvÃ©e par ID mais sans tvgId valide: ".concat(label));
                    }
                }
                // Mode 1 is started through runInBackground, and only this handoff of the filtered
                // list goes back through runOnUiThread.
                videoPlayerActivity_TV3.runOnUiThread(new PlaylistOrderTask(channelListHolder2, arrayList, 0));
                break;
        }
    }
}
