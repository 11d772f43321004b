/*
 * Mutable bundle of a playlist entity with its channels, name, groups, favorites, hidden items,
 * EPG sources and overrides, filled field by field.
 */
package app.lookup;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistContents {
    public PlaylistEntity playlist;
    public ArrayList channels;
    public String name;
    public List groups;
    public List favorites;
    public List hiddenItems;
    public List epgSources;
    public List overrides;
}
