/*
 * Applied to each fetched ActorSearchResult, it first checks that the request is still active. It
 * then advances the activity's startPage and maxPage and appends people whose ids are new to
 * loadedIds. Finally it either returns the accumulated list as a completed future or returns the
 * future of the next searchActorsPage call. The same results list travels through every hop, and
 * the activity's paging fields and loadedIds are shared across them.
 */
package app.ui;

import android.util.Log;

import app.lookup.ActorSearchResult;
import app.tmdb.Person;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Hop of the recursive actor-catalogue search: appends one fetched page onto the shared results
 * list and chains another page only while more results are wanted and pages remain.
 */
public final class SearchPageFunction implements Function {
    
    public final GlobalSearchActivity activity;
    public final long requestId;
    public final ArrayList results;
    public final int pageCount;
    public final int page;
    public final int scanLimit;
    public final int targetResults;
    public final long sourceId;
    public final List filters;
    public final String query;

    public SearchPageFunction(GlobalSearchActivity gsa, long requestId, ArrayList results, int pageCount, int page, int scanLimit, int targetResults, long sourceId, List filters, String query) {
        this.activity = gsa;
        this.requestId = requestId;
        this.results = results;
        this.pageCount = pageCount;
        this.page = page;
        this.scanLimit = scanLimit;
        this.targetResults = targetResults;
        this.sourceId = sourceId;
        this.filters = filters;
        this.query = query;
    }

    @Override
    public Object apply(Object obj) {
        CompletableFuture future;
        ActorSearchResult page2 = (ActorSearchResult) obj;
        int INITIAL_VALUE4 = GlobalSearchActivity.INITIAL_VALUE;
        GlobalSearchActivity gsa = this.activity;
        long reqId2 = this.requestId;
        boolean isCurrentRequest = gsa.isActiveRequest(reqId2);
        ArrayList results = this.results;
        // A superseded request gets its list back unchanged, ending the chain without touching the
        // activity's paging fields.
        if (!isCurrentRequest) {
            future = CompletableFuture.completedFuture(results);
        } else {
            boolean hasMorePages = false;
            int added;
            if (page2 != null) {
                int nextPage2 = page2.resolvedPage;
                // A missing page number falls back to startPage; either way the next page is one
                // past it, e.g. resolvedPage 3 sets startPage to 4.
                if (nextPage2 <= 0) {
                    nextPage2 = gsa.startPage;
                }
                int totalPages = page2.totalPages;
                // A non-positive totalPages keeps the previous maxPage.
                if (totalPages > 0) {
                    gsa.maxPage = totalPages;
                }

                gsa.startPage = nextPage2 + 1;

                List people = page2.results;
                if (people != null) {
                    int count2 = 0;
                    for (Person person : (List<Person>) people) {
                        if (person == null) {
                            continue;
                        }
                        String id1 = String.valueOf(person.id);
                        // Only ids whose add into loadedIds reports a change are appended, so a
                        // person already seen on an earlier page is skipped; null entries are
                        // skipped too.
                        if (gsa.loadedIds.add(id1)) {
                            results.add(GlobalSearchActivity.toActorItem(person));
                            count2++;
                        }
                    }
                    added = count2;
                } else {
                    added = 0;
                }
            } else {
                added = 0;
            }

            int totalPages1 = gsa.maxPage;
            // More pages need a known maxPage and a startPage not past it, e.g. maxPage 5 with
            // startPage 6 gives false.
            if (totalPages1 > 0 && gsa.startPage <= totalPages1) {
                hasMorePages = true;
            }
            // Pages scanned so far, this one included.
            int nextPageCount = this.pageCount + 1;
            String TAG = "GlobalSearchActivity";
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Actor search page processed requestId=");
            sb3.append(reqId2);
            sb3.append(" page=");
            sb3.append(this.page);
            sb3.append(" added=");
            sb3.append(added);
            sb3.append(" accumulated=");
            sb3.append(results.size());
            sb3.append(" scannedPages=");
            sb3.append(nextPageCount);
            sb3.append(" scanLimit=");
            int scanLimit = this.scanLimit;
            sb3.append(scanLimit);
            sb3.append(" targetResults=");
            int targetResults1 = this.targetResults;
            sb3.append(targetResults1);
            sb3.append(" nextPage=");
            sb3.append(gsa.startPage);
            sb3.append(" totalPages=");
            sb3.append(gsa.maxPage);
            sb3.append(" hasMorePages=");
            sb3.append(hasMorePages);

            Log.d(TAG, sb3.toString());
            // Stops when the target is reached, no pages remain, or the scan limit is hit; a
            // target or limit of zero or less never stops the search. E.g. scanLimit 3 with
            // pageCount 2 stops, since nextPageCount is 3.
            if (targetResults1 > 0 && results.size() >= targetResults1
                    || !hasMorePages
                    || scanLimit > 0 && nextPageCount >= scanLimit) {
                future = CompletableFuture.completedFuture(results);
            } else {
                List filters = this.filters;
                String query3 = this.query;
                // The next hop gets the same results list and the incremented page count, so its
                // own check sees the running totals.
                future = gsa.searchActorsPage(reqId2, this.sourceId, filters, query3, results, nextPageCount, scanLimit, targetResults1);
            }
        }
        return future;
    }
}
