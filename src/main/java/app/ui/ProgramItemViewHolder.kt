/*
 * Binds one program schedule to a guide cell view, kept in currentItemView. Each bind replaces the
 * listeners, sizes the title text from the config and scale settings, sets the cell's height and
 * width, restores the title padding, picks the shown title, sets the upcoming and progress state
 * and measures the title prefix. The width comes from the schedule's start and end times through
 * GuideUtils.widthBetween.
 */
package app.ui

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.style.TextSizes
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView
import kotlin.math.ceil

class ProgramItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var currentItemView: ProgramGuideItemView<*>? = null
    
    fun bindSchedule(schedule: ProgramEntry, programGuideHolder: ProgramGuideFragment, gapTitle: String, listener: ItemActionListener?, channelId: String) {
        val timeRange = programGuideHolder.timeRange
        val itemView = this.itemView as ProgramGuideItemView<*>
        currentItemView = itemView
        
        // The listeners are replaced on each bind, so a recycled view never keeps the previous
        // schedule or channel.
        itemView.setOnClickListener(ActionClickListener(programGuideHolder, schedule, 9))
        itemView.setOnLongClickListener(ActionLongClickListener(listener, channelId, schedule, 1))
        
        // currentItemView was just set from itemView, so this block runs on every bind.
        val v = currentItemView
        v?.let {
            val rangeStart = timeRange.startTime
            val rangeEnd = timeRange.endTime
            it.schedule = schedule
            val config = AppUtils.getConfig(it.context)
            val scale = AppUtils.getScaleSettings(it.context).textScale
            // The base title size from the config is multiplied by the user text scale; for
            // example, 20 at scale 1.5 gives 30.
            val textSize = TextSizes.titleSize(config) * scale
            val title = it.titleView
            title.setHorizontallyScrolling(false)
            title.ellipsize = TextUtils.TruncateAt.END
            title.setSingleLine(true)
            title.maxLines = 1
            AppUtils.applyTextSize(title, textSize, 3)
            val heightParams = it.layoutParams
            if (heightParams != null) {
                val height = AppUtils.itemHeightFor(textSize, it.heightPadding)
                // The height is written back only when it is positive and differs, since assigning
                // layoutParams requests a new layout.
                if (height > 0 && heightParams.height != height) {
                    heightParams.height = height
                    it.layoutParams = heightParams
                }
            }
            title.visibility = View.VISIBLE
            title.alpha = 1f
            val paddingStart = title.paddingStart
            val paddingBottom = it.titlePaddingBottom
            val paddingTop = it.titlePaddingTop
            val paddingEnd = it.titlePaddingEnd
            val wantedStart = it.titlePaddingStart
            // The padding is reset only when any side differs from the cell's wanted title
            // padding.
            if (paddingStart != wantedStart || title.paddingEnd != paddingEnd || title.paddingTop != paddingTop || title.paddingBottom != paddingBottom) {
                it.isAdjustingPadding = true
                // Layout is suppressed while the padding changes; the finally block lifts it even
                // if setPaddingRelative throws.
                title.setSuppressLayout(true)
                try {
                    title.setPaddingRelative(wantedStart, paddingTop, paddingEnd, paddingBottom)
                    // The title is forced to re-measure only if no layout is already pending.
                    if (!title.isLayoutRequested) {
                        title.forceLayout()
                    }
                } finally {
                    title.setSuppressLayout(false)
                }
                it.isAdjustingPadding = false
            }
            val widthParams = it.layoutParams
            if (widthParams != null) {
                val spacing = it.resources.getDimensionPixelSize(R.dimen.programguide_item_spacing)
                // The spacing is taken off both sides; for example, a span of 100 px with spacing
                // 8 gives 84, and one of 10 px gives -6, which is clamped to 1.
                widthParams.width = GuideUtils.widthBetween(schedule.startTime, schedule.endTime) - spacing * 2
                if (widthParams.width < 1) {
                    widthParams.width = 1
                }
                it.layoutParams = widthParams
            }
            // Read back from the cell after the schedule was assigned above.
            val storedTitle = it.schedule?.title
            it.setBackgroundResource(R.drawable.programguide_item_program_background)
            it.isClickable = schedule.isClickable
            // Gap entries show gapTitle, other entries show their own title.
            var displayTitle: String? = gapTitle
            if (!schedule.isGap) {
                displayTitle = storedTitle
            }
            // An empty title becomes the "no program" string; a null title is passed through
            // unchanged.
            val shownTitle = if (displayTitle != null && displayTitle.length == 0)
                it.resources.getString(R.string.programguide_title_no_program) else displayTitle
            val currentTimeMillis = System.currentTimeMillis()
            val startTime = schedule.startTime
            // Upcoming only when the start is strictly after now; an entry starting this very
            // millisecond is not upcoming.
            it.isUpcoming = startTime > currentTimeMillis
            title.text = shownTitle
            // The progress bar max uses the same span as the cell width, before spacing is
            // subtracted.
            val progressMax = GuideUtils.widthBetween(startTime, schedule.endTime)
            val progressBar = it.progressBar
            progressBar.max = progressMax
            if (programGuideHolder.showProgress) {
                it.updateProgress(System.currentTimeMillis())
            } else {
                progressBar.visibility = View.GONE
            }
            val fullText = title.text?.toString() ?: ""
            ceil(title.paint.measureText(fullText))
            // Width of the first two characters of the title
            var prefix = fullText.trim()
            // A trimmed title shorter than two characters is measured whole; for example, " A " is
            // measured as "A".
            if (prefix.length >= 2) {
                prefix = prefix.substring(0, 2)
            }
            it.titlePrefixWidth = ceil(title.paint.measureText(prefix)).toInt()
            GuideUtils.widthBetween(rangeStart, rangeEnd)
            // The title layout update is skipped until the cell has been laid out with a non-zero
            // width.
            if (it.isLaidOut && it.width > 0) {
                it.updateTitleLayout()
            }
            it.refreshDrawableState()
        }
    }
}
