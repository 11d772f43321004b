package app.util;

/** Told when the EPG time zone setting changes, so the guide can redraw its times. */
public interface GuideRefreshListener {
    void onTimeZoneChanged();
}
