package app.details;

/**
 * One person of a title's credits: the role is the character played or the crew job.
 */
public final class Person {
    public final int id;
    public final String name;
    public final String role;
    public final String profilePath;

    public Person(int id, String name, String role, String profilePath) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.profilePath = profilePath;
    }
}
