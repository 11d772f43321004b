package app.ui

import java.time.LocalDate
import com.albevo.wave_iptv.EpgFragment

private suspend fun EpgFragment.finishEpgLoadCoroutine(
  syncNavigation: Boolean, reloadToken: Long?, groupId: Long,
  loader: LocalDate
) {
  // Sync errors are swallowed so that requestProgramGuide always runs afterwards.
  try {
    if (syncNavigation) {
      syncIntegratedMenuWithDrawer(null, false)
      // Sélectionner le groupe correspondant dans le menu numérique
      val targetGroupId = reloadToken ?: groupId
      if (targetGroupId != -1L) {
        channelAdapter?.selectGroupById(targetGroupId)
      }
    }
  } catch (e: Exception) {
    // Ignorer les erreurs de synchronisation de sélection
  }
  // Demande de chargement EPG
  requestProgramGuide(loader)
}
