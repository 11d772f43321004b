package app.epg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Search index of a playlist's guide channels (EpgMatchRepository.getLookupCache): the channel keys
 * (tvg ids) in sorted order, their labels in plain / lowercase / normalized form, reverse maps from
 * normalized labels and tokens to keys, the sources that list each key and the playlist channels
 * already using it. The maps are typed loosely; EpgMatchRepository casts them to their key/value
 * types.
 */
public final class EpgLookupMaps {
    public List keys = new ArrayList<String>();
    /** key -> label, lowercase label, normalized label, lowercase key. */
    public Map labels = new HashMap<String, String>();
    public Map lowerLabels = new HashMap<String, String>();
    public Map normalizedLabels = new HashMap<String, String>();
    public Map lowerKeys = new HashMap<String, String>();
    /** normalized label -> keys, token -> keys. */
    public Map keysByNormalizedLabel = new HashMap<String, Set<String>>();
    public Map keysByToken = new HashMap<String, Set<String>>();
    /** key -> playlist channels with that tvg id. */
    public Map channelsByKey = new HashMap<String, List<Object>>();
    /** key -> sources listing it, the preferred one and its label, how many list it. */
    public Map sourceIdsByKey = new HashMap<String, Set<Long>>();
    public Map bestSourceIdByKey = new HashMap<String, Long>();
    public Map bestSourceLabelByKey = new HashMap<String, String>();
    public Map sourceCountByKey = new HashMap<String, Integer>();
    /** source id -> label, priority (1 first). */
    public Map sourceLabels = new HashMap<Long, String>();
    public Map sourcePriorities = new HashMap<Long, Integer>();
    /** Other tables kept with the index, by name. */
    private final HashMap<String, Object> extras = new HashMap<>();

    public Object get(String name) {
        return extras.get(name);
    }

    public void put(String name, Object value) {
        extras.put(name, value);
    }
}
