package app.ui;

/**
 * Releases the current player, stores the new URL in the launching intent
 * and starts playback of it. Kind 0 also clears the player reference;
 * other kinds ignore errors raised while releasing.
 */
public final class PlaybackRestartTask implements Runnable {
    public final int kind;
    public final PlayerErrorListener holder;
    public final String url;

    public PlaybackRestartTask(PlayerErrorListener holder, String url, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.url = url;
    }

    @SuppressWarnings("deprecation")
    @Override public final void run() {
        String targetUrl = url;
        PlayerErrorListener h = holder;
        int k = kind;
        // Kind 0 nulls the player after release, and an exception from release ends the task
        // before playUrl. Other kinds keep the reference and play even if release throws.
        switch (k) {
            case 0:
                if (h.activity.player != null) {
                    h.activity.player.release();
                    h.activity.player = null;
                }
                // The URL is stored in the intent before playback starts.
                h.activity.getIntent().putExtra("videoUrl", targetUrl);
                h.activity.playUrl(targetUrl);
                break;
            default:
                try {
                    if (h.activity.player != null) h.activity.player.release();
                } catch (Exception ignored) {}
                h.activity.getIntent().putExtra("videoUrl", targetUrl);
                h.activity.playUrl(targetUrl);
                break;
        }
    }
}
