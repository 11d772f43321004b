/*
 * Feeds the EPG channel grid: it holds the channel list and, keyed by channel id, each channel's
 * current program, and it binds names, Glide logos, program info and a "playing" background into
 * each row. Whole-list changes go through updateData, which diffs old against new snapshots and
 * restores focus by stable item id. Single-program changes go through updateProgram, which sends a
 * partial payload. Both updateData and updateProgram, as well as setSelectedChannelId, post their
 * notifications instead of sending them directly while the RecyclerView is computing layout. Each
 * program seen is also converted once into an EPGEntity kept in a bounded cache, and both caches
 * are emptied when the adapter detaches.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import app.util.AppUtils

class EpgGridAdapter(
    val context: Context,
    val fragment: EpgFragment,
    val onChannelClickListener: (ChannelItem) -> Unit,
    val onChannelLongClickListener: ChannelLongClickListener
) : RecyclerView.Adapter<ChannelViewHolder4>() {

    /**
     * channels and currentPrograms are replaced together in updateData. A channel without a
     * programs entry binds with a null program.
     */
    val channels = mutableListOf<ChannelItem>()
    val currentPrograms = mutableMapOf<String, ProgramEntry>()
    /**
     * Emptied together with epgCache in onDetachedFromRecyclerView.
     */
    val logoCache = androidx.collection.LruCache<Any, Any>(100)
    var recyclerView: RecyclerView? = null
    /**
     * When this equals a row's channel id, the row is drawn as playing without asking the
     * fragment.
     */
    private var selectedChannelId: String? = null

    /**
     * Keyed by program id as a string and capped at 500 entries, so the least recently used
     * conversions are dropped first.
     */
    val epgCache = androidx.collection.LruCache<String, EPGEntity>(500)
    val logoRequestOptions = com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(R.drawable.programguide_icon_placeholder).error(R.drawable.programguide_icon_placeholder)
    val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
    /**
     * Both display preferences are read once at construction; later preference changes only apply
     * if these fields are reassigned.
     */
    var channelNameTwoLines = prefs.getBoolean("epg_channel_name_two_lines", false)
    var showChannelNumbers = prefs.getBoolean("epg_show_channel_numbers", true)

    init {
        // Item ids come from getItemId below, which lets the RecyclerView keep views and focus
        // attached to a channel while positions shift.
        setHasStableIds(true)
        Log.d("GridChannelAdapter", "Adapter initialized with Stable IDs enabled.")
    }

    /**
     * Converts a program to an EPGEntity at most once per id; an id already in the cache returns
     * at once, so repeated updates cost only a lookup.
     */
    private fun cacheEpgEntity(program: ProgramEntry) {
        val programIdStr = program.id.toString()
        if (epgCache.get(programIdStr) != null) return
        val epgEntity = EPGEntity()
        epgEntity.id = program.id
        epgEntity.title = program.title
        val startInstant = org.threeten.bp.Instant.ofEpochMilli(program.startMillis)
        val endInstant = org.threeten.bp.Instant.ofEpochMilli(program.endMillis)
        // Times are formatted in UTC with an offset suffix; for example, epoch millis 0 becomes
        // "19700101000000 +0000".
        val formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(org.threeten.bp.ZoneOffset.UTC)
        epgEntity.start = formatter.format(startInstant)
        epgEntity.stop = formatter.format(endInstant)
        epgEntity.description = program.description
        // The icon keeps only the last path segment with ".png" and ".jpg" removed, so
        // "/logos/news.png" becomes "news".
        program.iconPath?.let { path ->
            epgEntity.icon = path.split("/").lastOrNull()?.replace(".png", "")?.replace(".jpg", "")
        }
        // Integer division truncates, so a program of 90 minutes and 30 seconds records 90.
        epgEntity.durationMinutes = ((program.endMillis - program.startMillis) / 60000).toInt()

        epgCache.put(programIdStr, epgEntity)
    }

    fun getChannelId(position: Int): String? {
        // An out-of-range position yields null instead of throwing.
        return if (position in 0..<channels.size) channels[position].id else null
    }

    fun indexOfChannelId(channelId: String): Int {
        // Returns -1 when no channel has this id.
        return channels.indexOfFirst { it.id == channelId }
    }

    override fun getItemCount(): Int = channels.size

    override fun getItemId(position: Int): Long {
        return if (position in 0..<channels.size) {
            // The stable id is the channel id's string hash widened to Long; rows with the same
            // channel id keep the same item id across updates.
            channels[position].id.hashCode().toLong()
        } else {
            RecyclerView.NO_ID
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so that update methods can check isComputingLayout, post work and look up the
        // focused row.
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder4 {
        Log.v("GridChannelAdapter", "Creating new ViewHolder via inflation")
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_channel_item, parent, false)
        return ChannelViewHolder4(this, view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder4, position: Int) {
        val channel = channels[position]
        val program = currentPrograms[channel.id]

        Log.v("GridChannelAdapter", "Binding ViewHolder for position $position, channel: ${channel.name}")

        holder.setNameTwoLines(channelNameTwoLines)
        holder.bindChannel(channel, position, R.string.text_chaine_sans_nom)

        // Glide refuses a destroyed activity, so logo loading and clearing only happen while the
        // hosting FragmentActivity is alive.
        val isActivityValid = this.context is FragmentActivity && !(this.context as FragmentActivity).isDestroyed
        val logoUrl = channel.logoUrl
        if (isActivityValid && logoUrl != null) {
            try {
                val activity = this.context as FragmentActivity
                com.bumptech.glide.Glide.with(activity).load(logoUrl).apply(logoRequestOptions).into(holder.logoView)
            } catch (e: Exception) {
                Log.e("GridChannelAdapter", "Glide error loading logo for ${channel.name}", e)
                holder.logoView.setImageResource(R.drawable.programguide_icon_placeholder)
            }
        } else {
            // With no logo URL, any pending Glide request on this recycled view is cancelled
            // first, so an earlier load cannot overwrite the placeholder.
            if (isActivityValid) com.bumptech.glide.Glide.with(this.context as FragmentActivity).clear(holder.logoView)
            holder.logoView.setImageResource(R.drawable.programguide_icon_placeholder)
        }

        holder.bindProgram(channel, program)

        // A row is playing when it matches the selected id; otherwise the fragment decides from
        // the channel id. The payload bind below repeats this rule.
        val isPlaying = if (selectedChannelId != null && selectedChannelId == channel.id) {
            true
        } else {
            fragment.matchesChannelName(channel.id)
        }

        holder.backgroundView.setBackgroundResource(
            if (isPlaying) R.drawable.grid_channel_playing_background else R.drawable.card_background_gradient
        )

        // Scaling is applied on every full bind because a recycled view keeps whatever scale its
        // previous row had.
        val textSize = AppUtils.getOption(this.context)
        AppUtils.applyScaleToViews(holder.itemView, textSize)
        AppUtils.scaleViewHeight(holder.itemView, textSize.scale)
        AppUtils.applyScale(holder.nameView, textSize)
        AppUtils.applyScale(holder.logoView, textSize)

        // Listeners are recreated on every full bind. The focus listener looks up this row's
        // current program and position each time focus changes.
        holder.itemView.setOnClickListener(ClickDispatcher(channel, this, 25))
        holder.itemView.setOnLongClickListener(LongClickDispatcher(this, holder, 6))
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            val pos = holder.bindingAdapterPosition
            // bindingAdapterPosition is NO_POSITION (-1) once the row is removed or pending an
            // update; the position and program captured at bind time are then used instead.
            val currentPos = if (pos in channels.indices) pos else position
            val currentProgram = if (pos in channels.indices) currentPrograms[channels[pos].id] else program
            ChannelFocusChangeListener(holder, currentPos, currentProgram, this).onFocusChange(v, hasFocus)
        }
        holder.itemView.setOnKeyListener(ItemKeyListener(holder, this, 7))
    }

    /**
     * An empty payload list means a full bind. Otherwise only ChannelUpdatePayload entries act,
     * refreshing the program text when requested and always the playing background; the logo,
     * scaling and listeners keep their last full-bind state.
     */
    override fun onBindViewHolder(holder: ChannelViewHolder4, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        Log.v("GridChannelAdapter", "Binding ViewHolder with payload for position $position")

        for (payload in payloads) {
            if (payload is ChannelUpdatePayload) {
                val channel = channels[position]
                val program = currentPrograms[channel.id]

                if (payload.updateProgram) {
                    Log.v("GridChannelAdapter", "Partial update: Updating program info for position $position")
                    holder.bindProgram(channel, program)
                }

                val isPlaying = if (selectedChannelId != null && selectedChannelId == channel.id) {
                    true
                } else {
                    fragment.matchesChannelName(channel.id)
                }

                holder.backgroundView.setBackgroundResource(
                    if (isPlaying) R.drawable.grid_channel_playing_background else R.drawable.card_background_gradient
                )
            }
        }
    }

    /**
     * A recycled row cancels its logo load and is reset to identity scale, full alpha and the
     * unfocused look, so the next channel bound to it starts clean.
     */
    override fun onViewRecycled(holder: ChannelViewHolder4) {
        super.onViewRecycled(holder)
        Log.v("GridChannelAdapter", "View recycled for position: ${holder.adapterPosition}")
        val isActivityValid = this.context is FragmentActivity && !(this.context as FragmentActivity).isDestroyed
        if (isActivityValid) {
            try {
                val activity = this.context as FragmentActivity
                com.bumptech.glide.Glide.with(activity).clear(holder.logoView)
            } catch (e: Exception) {
                Log.w("GridChannelAdapter", "Error clearing Glide request in onViewRecycled", e)
            }
        }

        holder.itemView.scaleX = 1.0f
        holder.itemView.scaleY = 1.0f
        holder.itemView.alpha = 1.0f

        holder.applyFocusState(false)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
        Log.d("GridChannelAdapter", "Destroying adapter resources (caches)")
        // Both caches are emptied on detach.
        logoCache.evictAll()
        epgCache.evictAll()
    }

    /**
     * Does nothing for an unknown channel id. Focus and item id are read before the notification,
     * because rebinding can replace the row's view; the posted focus task gets the id, not a
     * position.
     */
    fun updateProgram(channelId: String, program: ProgramEntry?) {
        val position = channels.indexOfFirst { it.id == channelId }
        if (position != -1) {
            val hasFocus = recyclerView?.findViewHolderForAdapterPosition(position)?.itemView?.hasFocus() ?: false
            val itemId = getItemId(position)

            Log.d("GridChannelAdapter", "updateProgram - Updating position: $position, Item ID: $itemId, Had Focus: $hasFocus")

            // A null program removes the entry, so the row rebinds with no current program.
            if (program != null) {
                currentPrograms[channelId] = program
                cacheEpgEntity(program)
            } else {
                currentPrograms.remove(channelId)
            }

            // Notifying during layout throws in RecyclerView, so the change is posted instead.
            // With no RecyclerView attached, the comparison is false and the post does nothing, so
            // no notification is sent.
            if (recyclerView?.isComputingLayout() == false) {
                notifyItemChanged(position, ChannelUpdatePayload())
            } else {
                recyclerView?.post(androidx.media3.exoplayer.audio.b_2(this, position, 10))
            }

            if (hasFocus) {
                recyclerView?.post(androidx.media3.exoplayer.audio.c_2(this, itemId, 3))
            }
        }
    }

    fun updateData(newChannels: List<ChannelItem>, newCurrentPrograms: Map<String, ProgramEntry>) {
        // Focus is recorded as a stable item id before the data changes, because positions may
        // shift after the diff.
        val focusedItemId = recyclerView?.findFocus()?.let { view ->
            // Walk up to the direct child of the RecyclerView that contains the focused view
            var current: View? = view
            // Climbs from the focused view to the RecyclerView's direct child; a focused view
            // outside the list ends as null, and no focus is restored.
            while (current != null && current.parent != recyclerView) {
                current = current.parent as? View
            }
            current?.let { validView ->
                val pos = if (recyclerView != null) (validView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition else null
                if (pos != null && pos != RecyclerView.NO_POSITION) getItemId(pos) else {
                    Log.w("GridChannelAdapter", "updateData - Impossible d'obtenir la position de l'adapter pour l'item view focusé.")
                    null
                }
            }
        }

        Log.d("GridChannelAdapter", "updateData - Focused Item ID before update: $focusedItemId")

        // Copies are taken because channels and currentPrograms are cleared below, while the diff
        // callback can still be consulted for change payloads when the result is dispatched.
        val oldChannels = channels.toList()
        val oldPrograms = HashMap<String, ProgramEntry?>(currentPrograms)

        // Move detection is on, so a reordered channel is reported as moved instead of removed and
        // inserted.
        val diffResult = DiffUtil.calculateDiff(
            ListDiffCallback(oldChannels, newChannels, oldPrograms, newCurrentPrograms),
            true
        )

        channels.clear()
        channels.addAll(newChannels)
        currentPrograms.clear()
        currentPrograms.putAll(newCurrentPrograms)

        newCurrentPrograms.values.forEach { cacheEpgEntity(it) }

        // Unlike updateProgram, a null RecyclerView lets this branch dispatch directly, because
        // null is not equal to true.
        if (recyclerView?.isComputingLayout() != true) {
            diffResult.dispatchUpdatesTo(this)
        } else {
            recyclerView?.post(UiTask(diffResult, this, 10))
        }

        // Focus restore is posted after the dispatch or its posted task, so it runs once the new
        // items are applied.
        focusedItemId?.let {
            recyclerView?.post(UiTask(this, it, 11))
        }
    }

    /**
     * Setting the same id again is a no-op. Otherwise every row is rebound, since the previously
     * highlighted row's position is not tracked.
     */
    fun setSelectedChannelId(channelId: String?) {
        if (selectedChannelId == channelId) return
        selectedChannelId = channelId
        if (recyclerView?.isComputingLayout() != true) {
            notifyDataSetChanged()
        } else {
            recyclerView?.post(DelayedAction(this, 6))
        }
    }

    /**
     * Example: currentPosition 3 is returned when row 3 holds the same channel id or channel is
     * null. A null channel with an invalid position gives -1. Otherwise the list is searched, also
     * giving -1 when the channel is absent.
     */
    fun positionOfChannel(channel: ChannelItem?, currentPosition: Int): Int {
        return when {
            currentPosition in channels.indices &&
                (channel == null || channels[currentPosition].id == channel.id) -> currentPosition
            channel == null -> -1
            else -> channels.indexOfFirst { it.id == channel.id }
        }
    }

    /** Position of the row titled title (its channel name), -1 when no row has it. */
    fun findGroupPosition(title: String): Int = channels.indexOfFirst { it.name == title }

    /** The guide screen showing this grid. */
    val view: EpgFragment
        get() = fragment
}
