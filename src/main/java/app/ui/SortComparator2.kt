/*
 * Orders untyped items, with kind choosing both the cast and the key. An item of another type
 * throws ClassCastException. Kind 0 compares EPGEntity titles. Kinds 4, 5, 7 and 8 compare
 * GroupEntity order, and kinds 6 and 9 compare group names. Every other kind compares ProgramEntry
 * sortKey.
 */
package app.ui

import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.entity.GroupEntity

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

class SortComparator2(val kind: Int) : Comparator<Any> {

    override fun compare(p0: Any, p1: Any): Int {
        return when (kind) {
            // A null title counts as the empty string, so in ascending order untitled entries sort
            // first.
            0 -> compareValues((p0 as EPGEntity).title ?: "", (p1 as EPGEntity).title ?: "")
            1 -> compareValues((p0 as ProgramEntry).sortKey, (p1 as ProgramEntry).sortKey)
            2 -> compareValues((p0 as ProgramEntry).sortKey, (p1 as ProgramEntry).sortKey)
            3 -> compareValues((p0 as ProgramEntry).sortKey, (p1 as ProgramEntry).sortKey)
            4 -> compareValues((p0 as GroupEntity).order, (p1 as GroupEntity).order)
            5 -> compareValues((p0 as GroupEntity).order, (p1 as GroupEntity).order)
            6 -> {
                // The custom name wins over the original name, and two nulls give the empty
                // string. Lowercasing in the default locale makes "News" and "news" compare as
                // equal, 0.
                val nameA = (p0 as GroupEntity).let { g -> g.customName ?: g.originalName ?: "" }.lowercase(Locale.getDefault())
                val nameB = (p1 as GroupEntity).let { g -> g.customName ?: g.originalName ?: "" }.lowercase(Locale.getDefault())
                compareValues(nameA, nameB)
            }
            7 -> compareValues((p0 as GroupEntity).order, (p1 as GroupEntity).order)
            8 -> compareValues((p0 as GroupEntity).order, (p1 as GroupEntity).order)
            9 -> {
                val nameA = (p0 as GroupEntity).let { g -> g.customName ?: g.originalName ?: "" }.lowercase(Locale.getDefault())
                val nameB = (p1 as GroupEntity).let { g -> g.customName ?: g.originalName ?: "" }.lowercase(Locale.getDefault())
                compareValues(nameA, nameB)
            }
            // Kind 10 and any unknown kind both use sortKey.
            10 -> compareValues((p0 as ProgramEntry).sortKey, (p1 as ProgramEntry).sortKey)
            else -> compareValues((p0 as ProgramEntry).sortKey, (p1 as ProgramEntry).sortKey)
        }
    }
}
