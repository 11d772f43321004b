package app.ui;

/**
 * One progress step of a playlist load: percent done and the text to show.
 */
public final class ProgressUpdate {
    public final int percent;
    public final String message;

    public ProgressUpdate(int percent, String message) {
        this.percent = percent;
        this.message = message;
    }
}
