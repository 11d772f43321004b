/*
 * Runs one RecyclerView for six kinds of option list: channel visibility rows (0), group tabs (1),
 * a radio selector (2), menu sections (3), subtitle sizes (4) and subtitle colours (5). The
 * constructor overload picks the mode, and viewType keeps it. Every method reads viewType first:
 * onCreateViewHolder inflates the matching row layout, onBindViewHolder casts items and the holder
 * to that mode's types, and getItemId supplies ids for stable-id tracking. selectedPosition is the
 * shared highlight state; setSelection and setSelectedPosition change it and notify the old and
 * new rows, and binding redraws them from it. Modes 0 and 3 accept a SELECTION payload, so a
 * selection change redraws only the highlight rather than the whole row.
 */
package app.ui

import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.StaticMenuPreferencesFragment
import com.albevo.wave_iptv.entity.GroupEntity
import androidx.core.content.ContextCompat
import app.sync.StringUtils

class OptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is untyped, and each mode casts its elements on bind: ChannelEntry in mode 0,
     * GroupEntity in 1, CharSequence in 2, MenuItem2 in 3, SubtitleSize in 4 and SubtitleTextColor
     * in 5, so every element must match the mode.
     */
    @JvmField
    val items: ArrayList<*>
    /**
     * Index of the highlighted row, with -1 meaning none; in modes 4 and 5 the bind compares it
     * with each item's sizePx or colorInt instead, so there it holds a value rather than an index.
     */
    @JvmField
    var selectedPosition: Int
    /**
     * Holds what the constructor was given: a (Int) -> Unit in mode 2, a PlayerUiState in modes 4
     * and 5, and the fragment in modes 0, 1 and 3; only mode 2 casts it back and calls it in this
     * class.
     */
    @JvmField
    val clickHandler: Any
    // Which kind of list this adapter serves; fixed by the constructor that was used.
    @JvmField
    val viewType: Int

    /**
     * Mode 2, a plain radio-button list whose taps call onItemClick with a row position; this is
     * the only mode that does not turn on stable ids.
     */
    constructor(
        items: ArrayList<*>,
        selectedPosition: Int,
        onItemClick: (Int) -> Unit
    ) {
        this.viewType = 2
        this.items = items
        this.selectedPosition = selectedPosition
        this.clickHandler = onItemClick
    }

    /**
     * Mode 4, the subtitle size list; selectedPosition here is the chosen size's sizePx.
     */
    constructor(
        items: ArrayList<*>,
        selectedPosition: Int,
        clickHandler: PlayerUiState
    ) {
        this.viewType = 4
        this.items = items
        this.selectedPosition = selectedPosition
        this.clickHandler = clickHandler
        setHasStableIds(true)
    }

    /**
     * Mode 5, the subtitle colour list; the Byte is not read, and passing it only picks this
     * overload over the mode 4 one; selectedPosition here is the chosen colour's colorInt.
     */
    constructor(
        items: ArrayList<*>,
        selectedPosition: Int,
        clickHandler: PlayerUiState,
        extra: Byte
    ) {
        this.viewType = 5
        this.items = items
        this.selectedPosition = selectedPosition
        this.clickHandler = clickHandler
        setHasStableIds(true)
    }

    /**
     * Mode 0, channel visibility rows; it starts with no row selected (-1) and also keeps the
     * fragment in the fragment field.
     */
    constructor(
        items: ArrayList<*>,
        clickHandler: ChannelVisibilityListFragment
    ) {
        // The fragment property's null initializer runs before any secondary constructor body, so
        // this assignment is the value that stays.
        this.fragment = clickHandler
        this.viewType = 0
        this.selectedPosition = -1
        this.items = items
        this.clickHandler = clickHandler
        setHasStableIds(true)
    }

    /**
     * Mode 1, group tabs; the first tab (position 0) starts selected, and the fragment is kept so
     * tab clicks can be passed on.
     */
    constructor(
        items: ArrayList<*>,
        clickHandler: ChannelVisibilityManagementFragment
    ) {
        this.fragment = clickHandler
        this.viewType = 1
        this.selectedPosition = 0
        this.items = items
        this.clickHandler = clickHandler
        setHasStableIds(true)
    }

    /**
     * Mode 3, menu section rows; it starts with no selection and leaves fragment null.
     */
    constructor(
        items: ArrayList<*>,
        clickHandler: StaticMenuPreferencesFragment
    ) {
        this.viewType = 3
        this.selectedPosition = -1
        this.items = items
        this.clickHandler = clickHandler
        setHasStableIds(true)
    }

    /**
     * Moves the highlight with a payload so that modes 0 and 3 take the partial bind path; -1 as
     * the old or new value means no row, so nothing is notified for it. Example: going from 2 to 5
     * notifies rows 2 and 5, while going from -1 to 3 notifies only row 3.
     */
    fun setSelection(newPosition: Int) {
        // Mode 0 tags the change with ChannelPayload and every other mode with MenuPayload; only
        // mode 3 reads MenuPayload, and the rest get a full rebind.
        when (viewType) {
            0 -> {
                val oldSelectedPosition = selectedPosition
                selectedPosition = newPosition
                if (oldSelectedPosition != -1) {
                    notifyItemChanged(oldSelectedPosition, ChannelPayload.SELECTION)
                }
                if (newPosition != -1) {
                    notifyItemChanged(newPosition, ChannelPayload.SELECTION)
                }
            }
            else -> {
                val oldSelectedPosition = selectedPosition
                selectedPosition = newPosition
                if (oldSelectedPosition != -1) {
                    notifyItemChanged(oldSelectedPosition, MenuPayload.SELECTION)
                }
                if (newPosition != -1) {
                    notifyItemChanged(newPosition, MenuPayload.SELECTION)
                }
            }
        }
    }

    /**
     * Out-of-range positions are ignored, and so is the row already selected (its rebound view
     * takes the focus back while the list computes a layout). This sends no payload, so rows get
     * a full rebind.
     */
    fun setSelectedPosition(position: Int) {
        // This check also rejects NO_POSITION (-1), which bindingAdapterPosition returns while a
        // holder is not bound to the adapter.
        if (position < 0 || position >= items.size) return
        val previousPosition = selectedPosition
        selectedPosition = position
        if (previousPosition != position) {
            notifyItemChanged(previousPosition)
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * Stable ids let RecyclerView follow rows across data changes. Modes 0 and 1 use the entity
     * id, mode 3 the hash of the item's id, mode 4 the sizePx and mode 5 the colorInt. Modes 0, 1
     * and 3 return NO_ID for positions outside the list, and mode 2 falls through to the base
     * implementation.
     */
    override fun getItemId(position: Int): Long {
        return when (viewType) {
            0 -> {
                if (position < 0 || position >= items.size) RecyclerView.NO_ID
                else (items[position] as ChannelEntry).id.toLong()
            }
            1 -> {
                if (position < 0 || position >= items.size) RecyclerView.NO_ID
                else (items[position] as GroupEntity).id.toLong()
            }
            3 -> {
                if (position < 0 || position >= items.size) RecyclerView.NO_ID
                else (items[position] as MenuItem2).id.hashCode().toLong()
            }
            4 -> (items[position] as SubtitleSize).sizePx.toLong()
            5 -> (items[position] as SubtitleTextColor).colorInt.toLong()
            else -> super.getItemId(position)
        }
    }

    /**
     * Every branch returns items.size, so the count is the list length whatever the mode.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> items.size
            1 -> items.size
            2 -> items.size
            3 -> items.size
            4 -> items.size
            else -> items.size
        }
    }

    /**
     * Full bind: draws a row wholly from its item and selectedPosition and attaches its listeners
     * again, since a recycled holder still carries the previous row's state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            // Shows the checked radio icon only on the row equal to selectedPosition; the click
            // lambda passes the position this row was bound at.
            2 -> {
                val selectorHolder = holder as SelectorViewHolder
                selectorHolder.labelView.text = items[position] as CharSequence
                selectorHolder.itemView.isFocusable = true
                selectorHolder.itemView.isFocusableInTouchMode = true
                if (position == selectedPosition) {
                    selectorHolder.iconView.setImageResource(R.drawable.ic_radio_button_checked_wave)
                } else {
                    selectorHolder.iconView.setImageResource(R.drawable.ic_radio_button_unchecked_wave)
                }
                selectorHolder.itemView.setOnClickListener {
                    @Suppress("UNCHECKED_CAST")
                    val onItemClick = clickHandler as (Int) -> Unit
                    onItemClick(position)
                }
            }
            // Hidden channels show the hidden status text, an unchecked switch and a
            // secondary-colour name; every part of the row is set on each bind, so nothing leaks
            // from a recycled row.
            0 -> {
                val channelHolder = holder as ChannelViewHolder
                val item = items[position] as ChannelEntry
                val isSelected = position == selectedPosition
                val nameView = channelHolder.nameView
                nameView.text = item.name
                val statusView = channelHolder.statusView
                statusView.visibility = if (item.isHidden) View.VISIBLE else View.GONE
                statusView.text = channelHolder.itemView.context.getString(R.string.channel_status_hidden)
                val visibilitySwitch = channelHolder.visibilitySwitch
                // The listener is removed before setting isChecked, so restoring the switch's
                // state does not report a toggle to the holder.
                visibilitySwitch.setOnCheckedChangeListener(null)
                visibilitySwitch.isChecked = !item.isHidden
                visibilitySwitch.setOnCheckedChangeListener { _, isChecked ->
                    channelHolder.onVisibilityToggled(isChecked)
                }
                // Clicks, long clicks, keys and focus changes are routed to the holder's own
                // handlers.
                channelHolder.itemView.setOnClickListener { channelHolder.onItemClicked() }
                channelHolder.itemView.setOnLongClickListener { channelHolder.onItemLongClicked() }
                channelHolder.itemView.setOnKeyListener { _, keyCode, event ->
                    channelHolder.onItemKey(keyCode, event)
                }
                channelHolder.itemView.setOnFocusChangeListener { _, hasFocus ->
                    channelHolder.onItemFocusChanged(hasFocus)
                }
                // This must match what the payload path in the three-argument onBindViewHolder
                // draws for the same selection.
                channelHolder.selectionIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE
                channelHolder.itemView.isSelected = isSelected
                // Hidden channels are drawn with the secondary text colour.
                val primaryColor = ContextCompat.getColor(channelHolder.itemView.context, R.color.Settings_text_primary)
                val secondaryColor = ContextCompat.getColor(channelHolder.itemView.context, R.color.Settings_text_secondary)
                nameView.setTextColor(if (item.isHidden) secondaryColor else primaryColor)
            }
            // Section rows follow the channel row pattern and add three things: a smaller suffix
            // in the title, a switch disabled for sections that are not toggleable, and a reorder
            // indicator for movable sections.
            3 -> {
                val sectionHolder = holder as SectionViewHolder
                val menuGroup = items[position] as MenuItem2
                val isSelected = position == selectedPosition
                val adapter = sectionHolder.adapter
                // The suffix is trimmed of spaces and control characters; if anything remains, it
                // follows the title at 85% size. Example: title "Movies" with suffix " 12 " gives
                // "Movies 12", with the span covering characters 7 to 9. A null or blank suffix
                // leaves just the title.
                val composedLabel = menuGroup.suffix
                    ?.trim { it <= ' ' }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        SpannableStringBuilder().apply {
                            append(menuGroup.title)
                            append(" ")
                            val start = length
                            append(it)
                            setSpan(
                                RelativeSizeSpan(0.85f),
                                start,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    ?: menuGroup.title
                val titleView = sectionHolder.nameText
                titleView.text = composedLabel
                val statusView = sectionHolder.statusText
                statusView.visibility = if (menuGroup.hidden) View.VISIBLE else View.GONE
                statusView.text = sectionHolder.itemView.context.getString(R.string.channel_status_hidden)
                val visibilitySwitch = sectionHolder.visibilitySwitch
                // Cleared first for the same reason as in mode 0: setting isChecked must not fire
                // the previous binding's listener.
                visibilitySwitch.setOnCheckedChangeListener(null)
                visibilitySwitch.isChecked = !menuGroup.hidden
                // A disabled switch still shows the hidden state but is drawn at 40% alpha.
                val toggleEnabled = menuGroup.toggleable
                visibilitySwitch.isEnabled = toggleEnabled
                val disabledAlpha = 0.4f
                visibilitySwitch.alpha = if (toggleEnabled) 1.0f else 0.4f
                visibilitySwitch.setOnCheckedChangeListener { _, isChecked ->
                    sectionHolder.onVisibilityToggled(isChecked)
                }
                // The reorder image may be null, so a layout without it still binds; a fixed
                // section gets INVISIBLE rather than GONE, so it keeps the indicator's space and
                // rows stay aligned.
                val indicatorView = sectionHolder.reorderImage
                if (indicatorView != null) {
                    val showIndicator = menuGroup.movable
                    indicatorView.visibility = if (showIndicator) View.VISIBLE else View.INVISIBLE
                    indicatorView.alpha = if (showIndicator) 1.0f else disabledAlpha
                }
                sectionHolder.itemView.setOnClickListener { sectionHolder.onItemClicked() }
                sectionHolder.itemView.setOnKeyListener { _, keyCode, event ->
                    sectionHolder.onItemKey(keyCode, event)
                }
                sectionHolder.itemView.setOnFocusChangeListener { _, hasFocus ->
                    sectionHolder.onItemFocusChanged(hasFocus)
                }
                sectionHolder.selectionView.visibility = if (isSelected) View.VISIBLE else View.GONE
                sectionHolder.itemView.isSelected = isSelected
                val primaryColor = ContextCompat.getColor(sectionHolder.itemView.context, R.color.Settings_text_primary)
                val secondaryColor = ContextCompat.getColor(sectionHolder.itemView.context, R.color.Settings_text_secondary)
                titleView.setTextColor(if (menuGroup.hidden) secondaryColor else primaryColor)
            }
            // A position outside the list leaves the holder exactly as it was.
            1 -> {
                val tabHolder = holder as TabViewHolder
                if (position >= 0 && position < items.size) {
                    val groupEntity = items[position] as GroupEntity
                    val customName = groupEntity.customName
                    // A null or empty custom name falls back to originalName.
                    val label = if (customName != null && customName.isNotEmpty()) customName else groupEntity.originalName
                    tabHolder.tabText.text = label
                    val isSelected = position == selectedPosition
                    val nameView = tabHolder.tabText
                    // The selected tab gets the selected_indicator drawable as its foreground and
                    // the accent text colour; other tabs clear the foreground and use the
                    // secondary colour.
                    if (isSelected) {
                        nameView.foreground = ContextCompat.getDrawable(
                            tabHolder.itemView.context,
                            R.drawable.selected_indicator
                        )
                        nameView.setTextColor(ContextCompat.getColor(tabHolder.itemView.context, R.color.Settings_accent_color))
                    } else {
                        nameView.foreground = null
                        nameView.setTextColor(
                            ContextCompat.getColor(tabHolder.itemView.context, R.color.Settings_text_secondary)
                        )
                    }
                    tabHolder.itemView.isSelected = isSelected
                    // Reads bindingAdapterPosition at click time rather than the bound position,
                    // so it selects the row's current place even after the list has shifted.
                    tabHolder.itemView.setOnClickListener {
                        setSelectedPosition(tabHolder.bindingAdapterPosition)
                        // When a fragment is set (modes 0 and 1), the click is then passed on
                        // through a ClickDispatcher built around that fragment and this holder.
                        fragment?.let { ClickDispatcher(PlaylistDeletionResult(it), tabHolder, 4).onClick(tabHolder.itemView) }
                    }
                    // Gaining focus also selects the tab, so moving focus across the tabs moves
                    // the highlight with it.
                    tabHolder.itemView.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            setSelectedPosition(tabHolder.bindingAdapterPosition)
                        }
                    }
                }
            }
            // A size row shows its check mark when its sizePx equals selectedPosition.
            4 -> {
                val sizeHolder = holder as SubtitleColorViewHolder
                val size = items[position] as SubtitleSize
                val isSelected = (items[position] as SubtitleSize).sizePx == selectedPosition
                sizeHolder.label.setText(size.labelRes)
                val swatchView = sizeHolder.swatch
                // A GradientDrawable background is mutated first, so setting this row's colour
                // does not change other views that share the drawable's state; any other
                // background is replaced by a plain colour.
                if (swatchView.background is GradientDrawable) {
                    (swatchView.background.mutate() as GradientDrawable).setColor(size.color)
                } else {
                    swatchView.setBackgroundColor(size.color)
                }
                sizeHolder.checkmark.visibility = if (isSelected) View.VISIBLE else View.GONE
                // A focused row stays marked selected even when it is not the chosen one.
                sizeHolder.itemView.isSelected = isSelected || sizeHolder.itemView.isFocused
            }
            else -> {
                // Mode 5, and any other value, binds colour rows, with the check mark shown where
                // colorInt equals selectedPosition.
                with(holder as ColorViewHolder) {
                    val color = items[position] as SubtitleTextColor
                    val isSelected = (items[position] as SubtitleTextColor).colorInt == selectedPosition
                    labelView.setText(color.label)
                    checkView.visibility = if (isSelected) View.VISIBLE else View.GONE
                    itemView.isSelected = isSelected || itemView.isFocused
                }
            }
        }
    }

    /**
     * Partial bind: in modes 0 and 3, a SELECTION payload updates only the indicator and the
     * selected state. With no payloads, or other payloads, super forwards to the full two-argument
     * bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when (viewType) {
            0 -> {
                val channelHolder = holder as ChannelViewHolder
                if (payloads.isNotEmpty() && payloads.contains(ChannelPayload.SELECTION)) {
                    val isSelected = position == selectedPosition
                    channelHolder.selectionIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE
                    channelHolder.itemView.isSelected = isSelected
                } else {
                    super.onBindViewHolder(channelHolder, position, payloads)
                }
            }
            3 -> {
                val sectionHolder = holder as SectionViewHolder
                if (payloads.isNotEmpty() && payloads.contains(MenuPayload.SELECTION)) {
                    val isSelected = position == selectedPosition
                    sectionHolder.selectionView.visibility = if (isSelected) View.VISIBLE else View.GONE
                    sectionHolder.itemView.isSelected = isSelected
                } else {
                    super.onBindViewHolder(sectionHolder, position, payloads)
                }
            }
            else -> {
                // Other modes have no partial path, so even a payload causes a full rebind.
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

    /**
     * The layout follows this.viewType, the adapter's mode, and not the parameter, so all rows of
     * one adapter share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            1 -> {
                val view = StringUtils.inflate(parent, R.layout.item_tab_group_management, parent, false)
                TabViewHolder(view)
            }
            4 -> {
                val view = StringUtils.inflate(parent, R.layout.item_subtitle_color_option, parent, false)
                SubtitleColorViewHolder(this, view)
            }
            5 -> {
                val view = StringUtils.inflate(parent, R.layout.item_subtitle_text_option, parent, false)
                ColorViewHolder(this, view)
            }
            3 -> {
                val view = StringUtils.inflate(parent, R.layout.item_static_menu_section, parent, false)
                SectionViewHolder(this, view)
            }
            // Mode 2 inflates through LayoutInflater directly, while the other modes go through
            // StringUtils.inflate.
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.dialog_selector_item, parent, false)
                SelectorViewHolder(view)
            }
            else -> {
                // Mode 0 lands in this branch and gets the channel visibility row.
                val view = StringUtils.inflate(parent, R.layout.item_channel_visibility, parent, false)
                ChannelViewHolder(this, view)
            }
        }
    }

    /** The channel visibility screen this adapter lists for (modes 0 and 1), else null. */
    @JvmField
    var fragment: androidx.fragment.app.Fragment? = null
}
