/*
 * Mutable holder for the state of one search section, kept in public fields. The constructor
 * starts the lists empty and the query as "", and sets nextPage and totalCount to -1.
 */
package app.ui;

import java.util.ArrayList;

public final class SearchSectionState {

    public String key;
    public Long groupId;
    public String query;
    public ArrayList<app.lookup.ProfileRecord> items;
    public long lastQueried;
    public long lastUpdated;
    public boolean visible;
    public ArrayList pendingItems2;
    public int nextPage;
    public int totalCount;
    public SearchSectionState()
    {
        pendingItems2 = new ArrayList();
        nextPage = -1;
        totalCount = -1;
        query = "";
        items = new ArrayList<>();
    }

    /** Groups of the playlist shown as filter tabs. */
    public ArrayList<com.albevo.wave_iptv.entity.GroupEntity> pendingItems = new ArrayList<>();
}
