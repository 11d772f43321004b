/*
 * One numbered EPG source entry of a playlist payload; enabled defaults to true.
 */
package app.sync;

public final class PlaylistItemPayload {
    public String id;
    public String name;
    public int position;
    public String url;
    public boolean enabled = true;
}
