package app.util;

/** Choice of AppUtils.showUtcOffsetDialog: the "follow" entry, or an offset in minutes from UTC. */
public interface UtcOffsetListener {
    void onOffsetSelected(boolean follow, int offsetMinutes);
}
