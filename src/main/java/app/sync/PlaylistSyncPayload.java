/*
 * Top-level sync payload: a raw list holding one PlaylistPayload per built playlist.
 */
package app.sync;

import java.util.ArrayList;

public final class PlaylistSyncPayload {
    public final ArrayList playlists = new ArrayList();
}
