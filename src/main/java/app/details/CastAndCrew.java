package app.details;

import java.util.List;

/**
 * The more-info screen's people: up to 10 cast members and the directors (or creators).
 */
public final class CastAndCrew {
    public final List cast;
    public final List crew;

    public CastAndCrew(List cast, List crew) {
        this.cast = cast;
        this.crew = crew;
    }
}
