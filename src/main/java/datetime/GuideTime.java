package datetime;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/** A moment of the guide in its time zone. */
public final class GuideTime {
    private final ZonedDateTime time;

    private GuideTime(ZonedDateTime time) {
        this.time = time;
    }

    public static GuideTime now(Clock clock, ZoneId zone) {
        return new GuideTime(ZonedDateTime.now(clock.withZone(zone)));
    }

    /** Hour of the day, 0..23. */
    public int hour() {
        return time.getHour();
    }
}
