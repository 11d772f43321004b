/*
 * Reacts to a choice from one of the program guide's two pickers; the chosen index arrives as a
 * Number. Kind 0 stores a new filterIndex, applies the filter again, turns the chosen key into a
 * date and loads the guide for that date. Kind 1 stores a new dayIndex and refreshes the guide.
 * Both write the chosen item's label into the programguide_filter_title view. Both do nothing when
 * the index equals the one current when the lambda was built.
 */
package app.ui

import android.view.View
import android.widget.TextView
import androidx.leanback.widget.k1_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ProgramGuideFragment
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeParseException
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ProgramGuideFilterLambda(
    private val initialIndex: Int,
    private val fragment: ProgramGuideFragment,
    private val view: View,
    private val items: List<*>,
    private val kind: Int,
) : Lambda<Unit>(1), Function1<Any, Unit> {
    override fun invoke(o: Any) {
        val currentIndex = initialIndex
        when (kind) {
            0 -> {
                // The index must be valid for items; the lookups below throw if it is not.
                val intValue = (o as Number).toInt()
                // Choosing the entry that is already current causes no reload.
                if (intValue != currentIndex) {
                    fragment.filterIndex = intValue
                    view.requireViewById<TextView>(R.id.programguide_filter_title).text = (items[intValue] as Filter).label
                    // filterApplied is cleared before applyFilter(false) runs, so the filter is
                    // applied again from a clean state.
                    fragment.filterApplied = false
                    fragment.applyFilter(false)
                    val key = (items[intValue] as Filter).key
                    val defaultInfo = LocalDate.MIN
                    val formatter = fragment.formatter
                    // Throws IllegalStateException with the message "formatter" when the fragment
                    // has no formatter.
                    checkNotNull(formatter) { "formatter" }
                    // A key that does not parse with the formatter gives LocalDate.MIN, so the
                    // guide still loads with a date value.
                    val info = try { LocalDate.parse(key, formatter) } catch (e: DateTimeParseException) { defaultInfo }
                    fragment.selectedChannelInfo = info
                    fragment.loadGuide(info)
                }
            }
            else -> { // 1
                val intValue = (o as Number).toInt()
                if (intValue != currentIndex) {
                    fragment.dayIndex = intValue
                    // Reads back fragment.dayIndex, which was just set to intValue, so this is the
                    // same item that was chosen.
                    view.requireViewById<TextView>(R.id.programguide_filter_title).text = (items[fragment.dayIndex] as Filter).label
                    ProgramGuideFragment.refreshGuide(fragment, true, 2)
                }
            }
        }
    }
}
