/*
 * Holds one program guide row: a channel cell with logo, name and optional timeshift indicator,
 * beside a ProgramGuideRowGridView. bind sets the name's text mode, rescales margins and sizes by
 * the given scale and loads the logo with Glide; an empty channel hides the cell and clears its
 * flags. focused, hovered and playing feed updateBackground, which chooses the container drawable
 * and activated state. backgroundRes and activated cache what was last applied, so unchanged
 * values are not set again.
 */
package app.ui

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.ProgramGuideRowGridView

class ProgramGuideChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * itemView must be a ViewGroup containing every id looked up below; requireViewById throws
     * during construction if one is missing.
     */
    val root: ViewGroup = itemView as ViewGroup
    val rowGrid: ProgramGuideRowGridView = root.requireViewById(R.id.row)
    val channelName: TextView = root.requireViewById(R.id.programguide_channel_name)
    val channelLogo: ImageView = root.requireViewById(R.id.programguide_channel_logo)
    val channelContainer: FrameLayout = root.requireViewById(R.id.programguide_channel_container)

    var channelId: String? = null
    /**
     * Last value given to setSelectedState, so a repeated call returns early.
     */
    var selected = false
    /**
     * focused, hovered and playing drive updateBackground; bind clears all three for an empty
     * channel.
     */
    var focused = false
    var hovered = false
    var playing = false
    /**
     * Drawable id last applied to the container; 0 is never a resource id, so the first
     * non-playing or playing update always sets a background.
     */
    var backgroundRes = DEFAULT_STATE
    /**
     * Mirrors the container's isActivated as last set here, so updateBackground skips redundant
     * calls.
     */
    var activated = false

    /**
     * Registered on the view tree in init, so it is told of focus changes anywhere in that tree,
     * not only in this row.
     */
    val focusListener = GlobalFocusChangeHandler(this, 3)

    init {
        root.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        root.addOnAttachStateChangeListener(AttachStateChangeHandler(this, 0))
        channelContainer.onFocusChangeListener = FocusChangeHandler(this, 11)
    }

    /**
     * Selected rows wrap the name onto two ellipsized lines; unselected rows use one line with a
     * marquee repeating forever (-1). Text mode and background are reworked only when the value
     * changes.
     */
    fun setSelectedState(isSelected: Boolean) {
        if (selected == isSelected) return
        selected = isSelected

        channelName.apply {
            if (isSelected) {
                // Clearing isSelected stops any running marquee before the switch to multi-line
                // text.
                this.isSelected = false
                setHorizontallyScrolling(false)
                ellipsize = TextUtils.TruncateAt.END
                setSingleLine(false)
                maxLines = 2
            } else {
                setHorizontallyScrolling(true)
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = -1
                setSingleLine(true)
                maxLines = 1
            }

            // Marquee runs only for a focused or hovered row in single-line mode
            this.isSelected = !isSelected && (focused || hovered)
        }

        updateBackground()
    }

    /**
     * Non-positive heights are ignored; the row grid and the channel container both get the same
     * height, and each layoutParams is reassigned only when its height differs, so no needless
     * layout pass is requested.
     */
    fun setRowHeight(rowHeight: Int) {
        if (rowHeight <= 0) return

        val rowParams = rowGrid.layoutParams
        if (rowParams != null && rowParams.height != rowHeight) {
            rowParams.height = rowHeight
            rowGrid.layoutParams = rowParams
        }

        val containerParams = channelContainer.layoutParams
        if (containerParams != null && containerParams.height != rowHeight) {
            containerParams.height = rowHeight
            channelContainer.layoutParams = containerParams
        }
    }

    /**
     * Applies selection first, then scaled margins and sizes, then content. channel is cast to
     * ChannelInfo, so any other ChannelItem throws; a non-null channelNameOverride replaces the
     * channel's name.
     */
    fun bind(
        channel: ChannelItem?,
        isSelected: Boolean,
        channelNameOverride: String?,
        scale: Float
    ) {
        setSelectedState(isSelected)
        channelId = (channel as ChannelInfo?)?.id

        // The indicator may be absent from the layout, hence findViewById and the null checks
        // below.
        val timeshiftIndicator = root.findViewById<ImageView>(R.id.timeshift_indicator)

        val logoParams = channelLogo.layoutParams as? FrameLayout.LayoutParams
        if (logoParams != null) {
            val res = channelLogo.resources
            val baseStart = res.getDimensionPixelOffset(R.dimen.programguide_channel_logo_list_margin_start)
            val baseVertical = res.getDimensionPixelOffset(R.dimen.programguide_channel_logo_list_margin_vertical)
            val scaledStart = AppUtils.scaleSize(scale, baseStart)
            val scaledVertical = AppUtils.scaleSize(scale, baseVertical)
            // Start and left are set to the same value so the margin holds whether read as
            // relative or absolute.
            if (logoParams.getMarginStart() != scaledStart ||
                logoParams.leftMargin != scaledStart ||
                logoParams.topMargin != scaledVertical ||
                logoParams.bottomMargin != scaledVertical
            ) {
                logoParams.marginStart = scaledStart
                logoParams.leftMargin = scaledStart
                logoParams.topMargin = scaledVertical
                logoParams.bottomMargin = scaledVertical
                channelLogo.layoutParams = logoParams
            }
        }

        if (timeshiftIndicator != null) {
            val indicatorParams = timeshiftIndicator.layoutParams as? FrameLayout.LayoutParams
            if (indicatorParams != null) {
                // 2dp becomes pixels for this screen before scaling, e.g. 4px at density 2.0,
                // which scaleSize then adjusts by scale.
                val marginDp = 2f
                val marginPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    marginDp,
                    timeshiftIndicator.resources.displayMetrics
                ).toInt()
                val scaledMargin = AppUtils.scaleSize(scale, marginPx)
                if (indicatorParams.topMargin != scaledMargin ||
                    indicatorParams.getMarginEnd() != scaledMargin ||
                    indicatorParams.rightMargin != scaledMargin
                ) {
                    indicatorParams.topMargin = scaledMargin
                    indicatorParams.setMarginEnd(scaledMargin)
                    indicatorParams.rightMargin = scaledMargin
                    timeshiftIndicator.layoutParams = indicatorParams
                }
            }
        }

        if (channel != null) {
            val info = channel as ChannelInfo
            // A null logoUrl hides the logo and selects the no-logo start margin for the name
            // below.
            val hasIcon = info.logoUrl != null
            if (hasIcon) {
                val res = channelLogo.resources
                val baseSize = res.getDimensionPixelSize(R.dimen.programguide_channel_logo_list_size)
                val targetSize = AppUtils.scaleSize(scale, baseSize)
                AppUtils.scaleViewSize(channelLogo, scale)
                // Glide decodes to a square of the scaled logo size and fits the image inside it.
                Glide.with(channelLogo)
                    .load(info.logoUrl)
                    .override(targetSize, targetSize)
                    .fitCenter()
                    .into(channelLogo)
                channelLogo.visibility = View.VISIBLE
            } else {
                channelLogo.visibility = View.GONE
            }

            val nameParams = channelName.layoutParams as? FrameLayout.LayoutParams
            if (nameParams != null) {
                val res = channelName.resources
                val withLogoStart = res.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_with_logo)
                val noLogoStart = res.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_without_logo)
                val endMargin = res.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_end)
                val scaledStart = AppUtils.scaleSize(scale, if (hasIcon) withLogoStart else noLogoStart)
                val scaledEnd = AppUtils.scaleSize(scale, endMargin)
                if (nameParams.getMarginStart() != scaledStart ||
                    nameParams.getMarginEnd() != scaledEnd
                ) {
                    nameParams.setMarginStart(scaledStart)
                    nameParams.setMarginEnd(scaledEnd)
                    nameParams.leftMargin = scaledStart
                    nameParams.rightMargin = scaledEnd
                    channelName.layoutParams = nameParams
                }
            }

            channelName.text = channelNameOverride ?: info.name
            channelName.visibility = View.VISIBLE
            AppUtils.applyTextSize(channelName, scale, 4)
            // The name never takes focus, leaving it to channelContainer and the focus listener
            // set in init.
            channelName.isFocusable = false
            channelName.isFocusableInTouchMode = false
            if (timeshiftIndicator != null) {
                AppUtils.scaleViewSize(timeshiftIndicator, scale)
                timeshiftIndicator.visibility = if (info.hasTimeshift) View.VISIBLE else View.GONE
            }
        } else {
            // An empty row hides its content and resets its flags, so a recycled holder keeps no
            // earlier channel's highlight or playing background.
            channelName.visibility = View.GONE
            channelLogo.visibility = View.GONE
            timeshiftIndicator?.visibility = View.GONE
            focused = false
            hovered = false
            playing = false
            updateBackground()
        }
    }

    /**
     * Playing rows use the playing drawable, focused variant when highlighted, and are never
     * activated; other rows use the plain drawable and show highlight through activated. E.g.
     * playing and hovered gives the playing focused drawable with activated false; not playing and
     * focused gives the plain drawable with activated true.
     */
    fun updateBackground() {
        val shouldHighlight = focused || hovered
        if (playing) {
            val backgroundId = if (shouldHighlight) {
                R.drawable.programguide_channel_item_playing_focused_background
            } else {
                R.drawable.programguide_channel_item_playing_background
            }
            if (backgroundRes != backgroundId) {
                channelContainer.setBackgroundResource(backgroundId)
                backgroundRes = backgroundId
            }
            if (activated) {
                channelContainer.isActivated = false
                activated = false
            }
            return
        }

        if (backgroundRes != R.drawable.programguide_channel_item_background) {
            channelContainer.setBackgroundResource(R.drawable.programguide_channel_item_background)
            backgroundRes = R.drawable.programguide_channel_item_background
        }

        if (activated != shouldHighlight) {
            channelContainer.isActivated = shouldHighlight
            activated = shouldHighlight
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
