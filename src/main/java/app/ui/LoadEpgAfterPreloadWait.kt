/*
 * Waits up to 120 ms for a preload job, then loads EPG data for the group. It stops first,
 * clearing isLoading, if the fragment is detached or the selection changed meanwhile.
 */
package app.ui

import java.time.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

private suspend fun EpgFragment.loadEpgAfterPreloadWait(
  reloadToken: Long?, groupId: Long, preloadJob: Job,
  loader: LocalDate, timeFrom: Long, timeTo: Long
) {
  // Attendre le préchargement au plus 120 ms
  val preloadCompleted = withTimeoutOrNull(120L) {
    preloadJob.join()
    true
  } == true
  if (!isAdded || isDetached) {
    isLoading = false
    return
  }
  if (isSelectionChanged(groupId, reloadToken)) {
    isLoading = false
    logSecondVisit("loadEpgDataSilently:staleAfterPreloadWait", "group=$groupId token=$reloadToken")
    return
  }
  if (!preloadCompleted) {
    // A preload still running after the wait is cancelled before the full load starts.
    if (preloadJob.isActive) {
      preloadJob.cancel()
    }
    logSecondVisit("loadEpgDataSilently:preloadBypassed", "group=$groupId waitedMs=120")
  }
  loadEpgData(groupId, loader, timeFrom, timeTo, reloadToken, true)
}
