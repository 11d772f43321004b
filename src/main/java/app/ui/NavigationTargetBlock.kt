package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import ed.i0_2
import jd.p_2
import tb.GroupTarget

class NavigationTargetBlock(
    val fragment: EpgFragment,
    val target: GroupTarget
) {
    suspend operator fun invoke() {
        // The catch covers the lookup and both dispatches, so any exception raised there ends in
        // ResolveErrorBlock.
        try {
            val group = fragment.database.getGroupDao().findById(target.groupId)

            if (group != null) {
                // A custom name takes precedence over the original name.
                val name = group.customName ?: group.originalName

                i0_2.o(
                    p_2.a,
                    ChannelGroupSelector(fragment, target, name, group)
                )

            } else {
                // A missing group is logged, then reported through GroupNotFoundToast.
                Log.w(
                    "com.albevo.wave_iptv.EpgFragment",
                    "observeNavigationTarget: Groupe ID ${target.groupId} non trouvé dans la DB."
                )

                i0_2.o(
                    p_2.a,
                    GroupNotFoundToast(fragment)
                )
            }

        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "observeNavigationTarget: Erreur lors de la récupération du nom du groupe",
                e
            )

            i0_2.o(
                p_2.a,
                ResolveErrorBlock(fragment)
            )
        }
    }
}
