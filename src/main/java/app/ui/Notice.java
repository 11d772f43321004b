package app.ui;

/**
 * Entry of kind 1 or 2 carrying a text, or of kind 3 carrying a text,
 * a track and an auto-hide flag.
 */
public final class Notice {
    /**
     * 1 from ofInfo, 2 from ofError, 3 from ofDetailed. Only type 3 is built with a non-null
     * action.
     */
    public final int type;
    public final String text;
    public final TrackInfo action;
    public final boolean autoHide;

    public Notice(int type, String text, TrackInfo action, boolean autoHide) {
        this.type = type; this.text = text; this.action = action; this.autoHide = autoHide;
    }
    public static Notice ofInfo(String text)         { return new Notice(1, text, null,   false); }
    public static Notice ofError(String text)        { return new Notice(2, text, null,   false); }
    public static Notice ofDetailed(String text, TrackInfo action, boolean autoHide) {
        return new Notice(3, text, action, autoHide);
    }
}
