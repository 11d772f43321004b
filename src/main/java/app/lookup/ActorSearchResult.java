/*
 * Holds one page of person search results, fixed at construction: the page number reported back,
 * the total page count and the people found.
 */
package app.lookup;

import java.util.List;

import app.tmdb.Person;

public final class ActorSearchResult {
    public final int resolvedPage;
    public final int totalPages;
    public final List<Person> results;

    public ActorSearchResult(
            int resolvedPage,
            int totalPages,
            List<Person> results) {
        this.resolvedPage = resolvedPage;
        this.totalPages = totalPages;
        this.results = results;
    }
}
