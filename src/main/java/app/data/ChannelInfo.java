package app.data;

import org.threeten.bp.LocalDate;

/** Calendar days of the channel guides. */
public final class ChannelInfo {
    private ChannelInfo() {
    }

    /** The guide day of year, month (1-12) and day of month. */
    public static LocalDate fromDate(int year, int month, int dayOfMonth) {
        return LocalDate.of(year, month, dayOfMonth);
    }
}
