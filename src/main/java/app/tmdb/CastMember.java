package app.tmdb;

/**
 * One cast or crew entry of a TMDB credits answer.
 */
public final class CastMember {
    public int id;
    public String name;
    public String profilePath;
    public String character;
    public String job;
    public String department;
}
