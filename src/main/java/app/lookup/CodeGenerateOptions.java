/*
 * Four flags, fixed at construction, that choose which parts of the user's data a pairing code
 * carries.
 */
package app.lookup;

/** What a cloud-sync pairing code shares with the other device. */
public final class CodeGenerateOptions {
    public final boolean playlists;
    public final boolean favorites;
    public final boolean progress;
    public final boolean history;

    public CodeGenerateOptions(boolean playlists, boolean favorites, boolean progress, boolean history) {
        this.playlists = playlists;
        this.favorites = favorites;
        this.progress = progress;
        this.history = history;
    }

    @Override
    public String toString() {
        // Prints each flag as name=value in declaration order, e.g.
        // CodeGenerateOptions(playlists=true, favorites=false, progress=true, history=false).
        return "CodeGenerateOptions(playlists=" + playlists + ", favorites=" + favorites + ", progress=" + progress
                + ", history=" + history + ")";
    }
}
