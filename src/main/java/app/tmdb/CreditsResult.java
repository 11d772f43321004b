package app.tmdb;

import java.util.List;

/**
 * A TMDB credits answer; both lists are never null.
 */
public final class CreditsResult {
    public final List<CastMember> cast;
    public final List<CastMember> crew;

    public CreditsResult(List<CastMember> cast, List<CastMember> crew) {
        this.cast = cast;
        this.crew = crew;
    }
}
