package app.ui;

/** Programme shown in the player's EPG panel: title, description and its start / end (epoch ms). */
public class EpgProgram {
    public final String title;
    public final String description;
    public final long start;
    public final long end;

    public EpgProgram(String title, String description, long start, long end) {
        this.title = title;
        this.description = description;
        this.start = start;
        this.end = end;
    }
}
