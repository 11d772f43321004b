package app.keymap;

/** Player actions a remote key can be mapped to. */
public enum TabType {
    CHANNEL_LIST,
    EPG,
    HISTORY,
    FAVORITES,
    MULTI_SCREEN,
    AUDIO_TRACKS,
    SUBTITLES,
    ASPECT_RATIO,
    SETTINGS,
    INFO
}
