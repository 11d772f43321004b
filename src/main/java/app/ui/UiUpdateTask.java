package app.ui;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * UI step of the TV player run after a background look-up; kind picks it.
 * Kind 25 (ProgramRestartTask action 4): the programme on air that was looked up (null when the
 * guide has none) becomes the player's current programme, shown in its info panel.
 */
public final class UiUpdateTask implements Runnable {
    public final VideoPlayerActivity_TV player;
    public final EPGEntity program;
    public final int kind;

    public UiUpdateTask(VideoPlayerActivity_TV player, EPGEntity program, int kind) {
        this.player = player;
        this.program = program;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 25:
            default:
                if (player.isFinishing() || player.isDestroyed()) {
                    return;
                }
                player.applyProgramme(player.currentChannel, program);
                return;
        }
    }
}
