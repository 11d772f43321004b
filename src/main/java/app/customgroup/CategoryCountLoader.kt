/*
 * Gathers, for the LIVE, VOD and SERIE content types in turn, the groups with their counts and the
 * group summaries, and returns them keyed by type name.
 */
package app.customgroup

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

suspend fun loadCategoryCounts(activity: CustomGroupManagementActivity, userId: Long, playlistId: Long): Map<String, Pair<Any?, Any?>> {
    val result = mutableListOf<Pair<String, Pair<Any?, Any?>>>()

    val liveGroups = activity.repository.loadGroupsWithCounts(userId, playlistId, "LIVE")
    // Summaries read activity.sourcePlaylistId rather than the playlistId parameter, so the two
    // halves of each pair may come from different playlists.
    val liveSummaries = activity.repository.buildGroupSummaries(userId, activity.sourcePlaylistId, "LIVE")
    result.add("LIVE" to Pair(liveGroups, liveSummaries))

    val vodGroups = activity.repository.loadGroupsWithCounts(userId, playlistId, "VOD")
    val vodSummaries = activity.repository.buildGroupSummaries(userId, activity.sourcePlaylistId, "VOD")
    result.add("VOD" to Pair(vodGroups, vodSummaries))

    val serieGroups = activity.repository.loadGroupsWithCounts(userId, playlistId, "SERIE")
    val serieSummaries = activity.repository.buildGroupSummaries(userId, activity.sourcePlaylistId, "SERIE")
    result.add("SERIE" to Pair(serieGroups, serieSummaries))

    // The three keys are distinct, so toMap keeps every entry.
    return result.toMap()
}
