package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.apollogroup.tvplayer.R;

/**
 * Holds the player for the listener interfaces it implements; the channel history row reports
 * its clicks here.
 */
public final class VideoPlayerCallbacks implements OnChannelHistoryItemClickListener, PlayerStateListener, MarkerInterface {
    public final VideoPlayerActivity_TV player;
    /** The same player, under the name the channel history panel reads. */
    public final VideoPlayerActivity_TV activity;

    public VideoPlayerCallbacks(VideoPlayerActivity_TV player) {
        this.player = player;
        this.activity = player;
    }

    /** A channel card of the history banner: ChannelHistoryClickListener 0 plays it (group, cache, last channel). */
    @Override
    public void onChannelHistoryItemClick(ChannelProgress item) {
        new ChannelHistoryClickListener(player.adapterOne, item, 0).onClick(player.playerView);
    }

    /** The clear row: asks first; confirming clears the history (ClickDispatcher 2). */
    @Override
    public void onClearHistoryClick() {
        View dialogView = player.getLayoutInflater().inflate(R.layout.dialog_clear_history, null);
        AlertDialog dialog = new AlertDialog.Builder(player, R.style.AudioOffsetDialogTheme).setView(dialogView).create();
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(new DialogDismissListener(dialog, 2));
        dialogView.findViewById(R.id.btnConfirm).setOnClickListener(new ClickDispatcher(player.adapterOne, dialog, 2));
        dialog.show();
    }
}
