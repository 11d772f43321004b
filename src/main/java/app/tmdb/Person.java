package app.tmdb;

import java.util.Collections;
import java.util.List;

/** A person from a TMDB people search: id, name, profile picture, popularity and known-for titles. */
public final class Person {
    public final int id;
    public final String name;
    public final String profileUrl;
    /** TMDB popularity, used as the person's rating in search results. */
    public final double rating;
    public final List<?> knownFor;

    public Person(int id, String name, String profileUrl, double rating, List<?> knownFor) {
        this.id = id;
        this.name = name;
        this.profileUrl = profileUrl;
        this.rating = rating;
        this.knownFor = knownFor == null ? Collections.emptyList() : knownFor;
    }
}
