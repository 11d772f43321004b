package epg;

import java.time.LocalDate;
import java.util.Objects;

/** The guide day a load of channels and programmes was made for; the default instance is today. */
public final class ChannelInfo {
    public final LocalDate date;

    public ChannelInfo(LocalDate date) {
        this.date = date;
    }

    /** Today, the day the guide opens on. */
    public static ChannelInfo defaultInstance() {
        return new ChannelInfo(LocalDate.now());
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChannelInfo && Objects.equals(date, ((ChannelInfo) other).date);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(date);
    }

    @Override
    public String toString() {
        return "ChannelInfo(" + date + ")";
    }
}
