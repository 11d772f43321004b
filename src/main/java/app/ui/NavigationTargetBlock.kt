/*
 * Resolves the group named by a navigation target and reports back on the main dispatcher. A found
 * group is passed on with its display name. A missing id shows a not-found toast, and any failure
 * runs an error block.
 */
package app.ui

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import navigation.GroupTarget

class NavigationTargetBlock(
    val fragment: EpgFragment,
    val target: GroupTarget
) {
    suspend operator fun invoke() {
        try {
            val group = fragment.database.getGroupDao().findById(target.groupId)

            if (group != null) {
                val name = group.customName ?: group.originalName

                withContext(
                    Dispatchers.Main,
                    ChannelGroupSelector(fragment, target, name, group)
                )

            } else {
                Log.w(
                    "com.albevo.wave_iptv.EpgFragment",
                    "observeNavigationTarget: Groupe ID ${target.groupId} non trouvé dans la DB."
                )

                withContext(
                    Dispatchers.Main,
                    GroupNotFoundToast(fragment)
                )
            }

        } catch (e: Exception) {
            // The try also wraps the main-thread calls. An exception thrown inside
            // ChannelGroupSelector or GroupNotFoundToast therefore also ends here and runs
            // ResolveErrorBlock.
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "observeNavigationTarget: Erreur lors de la récupération du nom du groupe",
                e
            )

            withContext(
                Dispatchers.Main,
                ResolveErrorBlock(fragment)
            )
        }
    }
}
