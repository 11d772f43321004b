package app.util;

/** Told when the guide must redraw its times (EPG time zone changed). */
public interface GuideRefreshListener {
    void onRefresh();
}
