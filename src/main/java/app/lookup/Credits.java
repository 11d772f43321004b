package app.lookup;

import java.util.List;

/**
 * People picked from a crew list; kind 1 holds directors, kind 2 creators.
 */
public final class Credits {
    public final int kind;
    public final List people;

    public Credits(List people, int kind) {
        this.kind = kind;
        this.people = people;
    }
}
