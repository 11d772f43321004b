package convert;

import androidx.room.TypeConverter;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

/**
 * Room type converters: dates are stored as epoch milliseconds; a NULL column stays null.
 */
public class Converters {

    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    @TypeConverter
    public static Long toMillis(Date date) {
        return date == null ? null : date.getTime();
    }

    /** Reminder times are kept as UTC date-times. */
    public static Long toMillis(LocalDateTime dateTime) {
        return dateTime == null ? null : dateTime.toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
