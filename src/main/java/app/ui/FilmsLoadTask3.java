/*
 * Runs one of two jobs for FilmsActivity, chosen by kind: reporting a group-load error for an
 * accepted request, or choosing which content group to open for a profile and playlist. The
 * selection path reads the visible groups and a visibility map from the activity's DAOs, then
 * filters and sorts them. It picks the first group whose type fits the category and posts the
 * choice to the UI thread through SelectGroupTask; with no groups at all it posts
 * FocusFallbackTask instead. primaryId and secondaryId are a request id and token in the error
 * path, and a profile id and playlist id in the selection path.
 */
package app.ui;

import app.lookup.ErrorMapper;
import app.lookup.SortKeyExtractor;
import filter.MapPredicate;
import app.util.AppUtils;
import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

public final class FilmsLoadTask3 implements Runnable {

    // Selects the work performed by run().
    public final int kind;

    public final FilmsActivity activity;

    public final long primaryId;

    public final long secondaryId;

    /**
     * Compared against "films" and "series" when selecting, and forwarded to isCurrentRequest in
     * the error path.
     */
    public final String category;

    public FilmsLoadTask3(FilmsActivity activity, long primaryId, long secondaryId, String category, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.category = category;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FilmsActivity activity = this.activity;
                long requestId = this.primaryId;
                long token = this.secondaryId;
                String category = this.category;
                // The error text and toast appear only if isCurrentRequest accepts this id, token
                // and category; a rejected request shows nothing.
                if (activity.isCurrentRequest(requestId, token, category)) {
                    activity.showEmptyState("Erreur chargement");
                    AppUtils.makeToast(activity, activity.getString(R.string.toast_erreur_chargement_donnes_groupe), 0).show();
                }
            }
            break;
            case 1: {
                FilmsActivity activity = this.activity;
                long profileId = this.primaryId;
                long playlistId = this.secondaryId;
                String category = this.category;
                List list = activity.groupDao.getVisibleGroups(profileId);
                if (!list.isEmpty()) {
                    LinkedHashMap map = activity.groupVisibilityDao.getVisibilityMap(playlistId);
                    // Groups pass through MapPredicate with the visibility map. They are then
                    // ordered by the int key from SortKeyExtractor(9) and, on ties, by the
                    // ErrorMapper(12) string ignoring case.
                    List<GroupEntity> visibleGroups = (List<GroupEntity>) list.stream()
                            .filter(new MapPredicate(map, 4))
                            .sorted(Comparator.comparingInt(new SortKeyExtractor(9))
                                    .thenComparing(new ErrorMapper(12), String.CASE_INSENSITIVE_ORDER))
                            .collect(Collectors.toList());
                    GroupEntity selectedGroup = null;
                    // Any category other than "series", including "films" or "all", searches for
                    // VOD first.
                    String targetType = "series".equalsIgnoreCase(category) ? "SERIE" : "VOD";

                    for (GroupEntity group : visibleGroups) {
                        if (targetType.equalsIgnoreCase(group.getType())) {
                            selectedGroup = group;
                            break;
                        }
                    }

                    // Fall back to the other content type, then to any VOD or series group.
                    if (selectedGroup == null) {
                        // For a category that is neither "films" nor "series", target and fallback
                        // are both VOD, so this loop finds nothing new. The next loop then picks
                        // the first SERIE group; e.g. "all" with sorted groups [LIVE b, SERIE a]
                        // ends on a.
                        String fallbackType = "films".equalsIgnoreCase(category) ? "SERIE" : "VOD";
                        for (GroupEntity group : visibleGroups) {
                            if (fallbackType.equalsIgnoreCase(group.getType())) {
                                selectedGroup = group;
                                break;
                            }
                        }
                    }

                    if (selectedGroup == null && !visibleGroups.isEmpty()) {
                        for (GroupEntity group : visibleGroups) {
                            if ("VOD".equalsIgnoreCase(group.getType()) || "SERIE".equalsIgnoreCase(group.getType())) {
                                selectedGroup = group;
                                break;
                            }
                        }
                    }

                    // selectedGroup can still be null here when no VOD or SERIE group survived
                    // filtering, and SelectGroupTask receives that null.
                    activity.runOnUiThread(new SelectGroupTask(activity, selectedGroup, 1));
                } else {
                    // Only an empty list from getVisibleGroups leads here. A list emptied by the
                    // filter goes through SelectGroupTask with null instead.
                    activity.runOnUiThread(new FocusFallbackTask(activity, 7));
                }
            }
            break;
            // Same steps as case 0.
            default: {
                FilmsActivity activity = this.activity;
                long requestId = this.primaryId;
                long token = this.secondaryId;
                String category = this.category;
                if (activity.isCurrentRequest(requestId, token, category)) {
                    activity.showEmptyState("Erreur chargement");
                    AppUtils.makeToast(activity, activity.getString(R.string.toast_erreur_chargement_donnes_groupe), 0).show();
                }
            }
            break;
        }
    }
}
