package datetime;

import java.time.LocalDate;

/** Today's date in the device time zone (ISO text via toString). */
public final class CurrentDate {
    private CurrentDate() {
    }

    public static LocalDate now() {
        return LocalDate.now();
    }
}
