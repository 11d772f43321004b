package datetime;

import java.time.Clock;

/** Clock the guide reads the time from. */
public final class GuideClock {
    private GuideClock() {
    }

    public static Clock current() {
        return Clock.systemDefaultZone();
    }
}
