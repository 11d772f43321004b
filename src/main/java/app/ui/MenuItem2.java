package app.ui;

/**
 * One entry of the side-menu settings list: its section id, title, optional suffix shown after
 * the title, whether it is hidden, and whether it can be hidden (toggleable) or moved (movable).
 */
public final class MenuItem2 {
    public final String id;
    public final String title;
    public final String suffix;
    public boolean hidden;
    public final boolean toggleable;
    public final boolean movable;

    public MenuItem2(String id, String title, String suffix, boolean hidden, boolean toggleable, boolean movable) {
        this.id = id;
        this.title = title;
        this.suffix = suffix;
        this.hidden = hidden;
        this.toggleable = toggleable;
        this.movable = movable;
    }
}
