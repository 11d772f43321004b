/*
 * Feeds a RecyclerView with the programs of one guide channel, reading them by position from the
 * fragment's program cache for the channel at groupIndex. onReset (also run from init) and onHide
 * look up that channel and take its id as the current title. They then read the channel's program
 * count and pass the old and new count and title to dispatchDiff, which notifies the view.
 * itemCount is written and read under the adapter's own lock, and binding reads the cache while
 * holding that lock.
 */
package app.ui

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView

class ProgramGuideListAdapter(
    res: Resources,
    private val programGuideFragment: ProgramGuideFragment,
    private val groupIndex: Int,
    private val dataSource: ItemActionListener
) : RecyclerView.Adapter<ProgramItemViewHolder>(), StateListener {

    private val repository: ProgramCache = programGuideFragment.programCache
    private val logTag: String = "ProgramGuideListAdapter"
    private val noProgramTitle: String = res.getString(R.string.programguide_title_no_program)

    /**
     * Rows last read from the cache; it stays zero until a reset finds a channel.
     */
    private var itemCount: Int = 0
    private var currentTitle: String = ""

    init {
        // RecyclerView only allows stable ids to be switched on before any observer is registered,
        // and none is registered yet inside init.
        setHasStableIds(true)
        onReset()
    }

    override fun onShow() {}

    /**
     * Runs the same refresh as onReset, but when the channel is missing it does nothing and only
     * prints the stack trace of a failure.
     */
    override fun onHide() {
        try {
            val cb = repository.getChannel(groupIndex)
            if (cb != null) {
                val previousTitle = currentTitle
                val previousCount = synchronized(this) { itemCount }
                currentTitle = (cb as GuideChannel).id
                val newCount = repository.getProgramCount(currentTitle)
                synchronized(this) {
                    itemCount = newCount
                }
                dispatchDiff(
                    previousCount,
                    newCount,
                    previousTitle,
                    currentTitle
                )
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    fun dispatchDiff(oldCount: Int, newCount: Int, oldTitle: String, newTitle: String) {
        // Same channel: notify only the changed ranges; otherwise refresh everything.
        if (oldTitle == newTitle) {
            if (oldCount == newCount) {
                if (newCount > 0) {
                    notifyItemRangeChanged(0, newCount)
                }
                return
            }
            // Example for the same channel going from 3 to 5 programs: rows 0–2 are marked changed
            // and 2 rows are inserted at position 3.
            if (oldCount < newCount) {
                if (oldCount > 0) {
                    notifyItemRangeChanged(0, oldCount)
                }
                notifyItemRangeInserted(oldCount, newCount - oldCount)
                return
            }
            // Example for the same channel going from 5 to 2 programs: rows 0–1 are marked changed
            // and 3 rows are removed starting at position 2.
            if (oldCount > newCount) {
                if (newCount > 0) {
                    notifyItemRangeChanged(0, newCount)
                }
                notifyItemRangeRemoved(newCount, oldCount - newCount)
                return
            }
        }
        // Reached when the channel id differs, including the first reset, where the previous title
        // is still the initial empty string.
        notifyDataSetChanged()
    }

    override fun onReset() {
        try {
            val cb = repository.getChannel(groupIndex)
            if (cb != null) {
                val previousTitle = currentTitle
                val previousCount = synchronized(this) { itemCount }
                currentTitle = (cb as GuideChannel).id
                val newCount = repository.getProgramCount(currentTitle)
                synchronized(this) {
                    itemCount = newCount
                }
                dispatchDiff(
                    previousCount,
                    newCount,
                    previousTitle,
                    currentTitle
                )
            } else {
                Log.e(logTag, "Canal null pour l'index: $groupIndex")
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors de la mise à jour des programmes", e)
        }
    }

    override fun getItemCount(): Int {
        synchronized(this) {
            return itemCount
        }
    }

    /**
     * Outside the current range, or when the cache throws, the row reports NO_ID.
     */
    override fun getItemId(position: Int): Long {
        try {
            if (position < 0 || position >= getItemCount()) {
                return RecyclerView.NO_ID
            }
            val program = repository.getProgram(position, currentTitle)
            if (program.id >= 0L) {
                return program.id
            }
            // Programs without an id get one derived from the channel and their times.
            val titleHash = currentTitle.hashCode().toLong()
            // For title hash h, start 100, end 160 and position 2, the id is
            // ((h*31+100)*31+160)*31+2. Long arithmetic wraps silently on overflow.
            val fallbackId = titleHash * 31 + program.startTime
            return (fallbackId * 31 + program.endTime) * 31 + position
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors de la recuperation de l'ID a la position $position", e)
            return RecyclerView.NO_ID
        }
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.programguide_item_program_container
    }

    override fun onBindViewHolder(holder: ProgramItemViewHolder, position: Int) {
        try {
            // Holding the lock keeps itemCount from changing between the range check and the cache
            // read.
            synchronized(this) {
                if (position in 0 until itemCount) {
                    val program = repository.getProgram(position, currentTitle)
                    holder.bindSchedule(
                        program,
                        programGuideFragment,
                        noProgramTitle,
                        dataSource,
                        currentTitle
                    )
                } else {
                    Log.w(logTag, "Position invalide pour onBindViewHolder: $position")
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors du binding de la vue à la position $position", e)
        }
    }

    /**
     * The view type is the layout resource id, so it is inflated directly. Rows are clipped to the
     * outline of their background.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = ProgramItemViewHolder(view)
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true
        return holder
    }

    /**
     * Detaches the listeners, tag and program item so a recycled view keeps no reference to the
     * program it showed before.
     */
    override fun onViewRecycled(holder: ProgramItemViewHolder) {
        val view = holder.currentItemView
        view?.setOnClickListener(null)
        view?.setOnLongClickListener(null)
        if (view is ProgramGuideItemView) {
            view.setTag(null as String?)
            view.programItem = null
        }
    }

}
