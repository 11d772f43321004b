package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Shows one row per group. At most one group is selected, held by id so the selection survives
 * list changes.
 */
class ChannelGroupAdapter(
    val context: Context,
    val fragment: EpgFragment,
    var groups: List<GroupEntity>,
    val onGroupSelected: (groupId: Long) -> Unit,
    val onGroupAction: () -> Any?,
    val onGroupFocus: (groupId: Long) -> Unit,
    val onGroupLongClick: ((groupId: Long) -> Unit)? = null,
    val selectable: Boolean = false
) : RecyclerView.Adapter<GroupHeaderViewHolder>() {
    var selectedGroupId: Long? = null
    var lastSelectedId: Long = 0L

    val enabled: Boolean = true

    /**
     * The selection is kept only if its id is still in the new list; otherwise it is cleared so no
     * row shows as selected. A full rebind is used because any position may have shifted.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateGroups(newGroups: List<GroupEntity>) {

        val oldPosition = positionOf(selectedGroupId)

        groups = newGroups

        // Gérer la sélection du groupe après mise à jour
        selectedGroupId?.let { selectedId ->
            if (newGroups.any { it.id == selectedId }) {
                val newPosition = positionOf(selectedGroupId)

                notifyDataSetChanged()
                Log.d("ChannelGroupAdapter", "Groupes mis à jour : ${newGroups.size} groupes.")
                return
            } else {

                selectedGroupId = null
            }
        }

        // Si l'ancien groupe sélectionné n'est plus là ou n'y avait rien
        val newPosition = positionOf(selectedGroupId)
        notifyDataSetChanged()
        Log.d("ChannelGroupAdapter", "Groupes mis à jour : ${newGroups.size} groupes.")
    }

    /**
     * Same selection rule as updateGroups. Counts are not read here; rows take them from
     * GroupCountCache when bound.
     */
    @SuppressLint("NotifyDataSetChanged")

    fun updateGroupsWithCounts(
        newGroups: List<GroupEntity>,
        _newCounts: Map<Long?, Int?>
    ) {
        val oldPosition: Int? = positionOf(selectedGroupId)

        groups = newGroups

        // Gérer la sélection du groupe après mise à jour
        selectedGroupId?.let { selectedId ->
            if (newGroups.any { it.id == selectedId }) {
                val newPosition = positionOf(selectedGroupId)

                notifyDataSetChanged()
                return
            } else {

                Log.d(
                    "ChannelGroupAdapter",
                    "Le groupe sélectionné ($selectedId) n'est plus dans la liste. Déselection."
                )
                selectedGroupId = null
            }
        }

        val finalPosition = positionOf(selectedGroupId)

        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GroupHeaderViewHolder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.drawer_group_item_tv, parent, false)
        return GroupHeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupHeaderViewHolder, position: Int) {
        if (position < 0 || position >= groups.size) {
            Log.e("ChannelGroupAdapter", "Position invalide: $position, taille: ${groups.size}")
            return
        }

        val group = groups[position]
        val groupIdLong = group.id
        val groupName = group.customName ?: group.originalName

        // 🧹 Nettoyage complet du holder
        holder.itemView.apply {
            setOnClickListener(null)
            onFocusChangeListener = null
            setOnKeyListener(null)
            isSelected = false

            // Réinitialisation complète des animations
            animate().cancel()
            alpha = 1f
            translationX = 0f
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            rotation = 0f
        }

        // Options d'affichage du texte, partagées par le nom et le compteur
        val uiTextSize = AppUtils.getOption(holder.itemView.context)

        with(holder.groupName) {
            // Nettoyage des animations sur le TextView
            animate().cancel()
            alpha = 1f
            translationX = 0f
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            rotation = 0f

            text = groupName

            // Application des options de texte configurées
            AppUtils.applyTextSizeWithConfig(this, uiTextSize, 3)
        }

        // Afficher l'accent uniquement pour les groupes custom
        holder.accentView?.let { accent ->
            if (group.isCustom) {
                // Blank or missing colour leaves the accent INVISIBLE, keeping its space. Text
                // that fails to parse falls back to a fixed colour rather than hiding the accent.
                val accentColor = group.accentColor?.takeIf { it.isNotBlank() }?.let { hex ->
                    runCatching { Color.parseColor(hex) }.getOrElse { Color.parseColor("#FFB300") }
                }
                if (accentColor != null) {
                    accent.visibility = View.VISIBLE
                    accent.setBackgroundColor(accentColor)
                } else {
                    accent.visibility = View.INVISIBLE
                }
            } else {
                // GONE, not INVISIBLE: non-custom groups take no space for the accent.
                accent.visibility = View.GONE
            }
        }

        // Gestion du compteur - utiliser le cache global
        with(holder.groupCount) {
            // Nettoyage des animations sur le compteur
            animate().cancel()
            alpha = 1f
            translationX = 0f
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            rotation = 0f

            // Récupérer le compte depuis le cache global
            val channelCount = GroupCountCache.getGroupCount(groupIdLong)

            // A negative count means it is not loaded yet; INVISIBLE keeps the row layout steady
            // until it arrives.
            if (channelCount >= 0) {
                text = channelCount.toString()
                visibility = View.VISIBLE
            } else {
                // Donnée pas encore chargée, masquer le compteur
                visibility = View.INVISIBLE
            }

            // Application des options de texte configurées
            AppUtils.applyTextSizeWithConfig(this, uiTextSize, 4)
        }

        // Définir l'état de sélection
        holder.itemView.isSelected = selectedGroupId != null && selectedGroupId == groupIdLong

        // Configuration des listeners
        holder.itemView.apply {
            // Listener pour le clic court
            setOnClickListener(ClickDispatcher(this@ChannelGroupAdapter, holder, 1))

            // Listener pour les clics longs
            setOnLongClickListener(LongClickDispatcher(this@ChannelGroupAdapter, holder, 0))

            setOnFocusChangeListener(GroupFocusListener(this@ChannelGroupAdapter, groupIdLong, holder))

            // Gestion des touches
            setOnKeyListener(ItemKeyListener(this@ChannelGroupAdapter, holder, 0))
        }
    }

    override fun getItemCount(): Int = groups.size
    override fun getItemId(position: Int): Long {
        // Out-of-range positions get NO_ID instead of throwing.
        if (position < 0 || position >= groups.size) return RecyclerView.NO_ID
        return groups[position].id
    }

    override fun getItemViewType(position: Int): Int {
        if (position < 0 || position >= groups.size) return 0
        // Each group id gets its own view type, so a holder is only reused for the same id.
        // Example: id 2147483650 gives type 3. Ids that differ by Int.MAX_VALUE share a type.
        return (groups[position].id % Int.MAX_VALUE).toInt()
    }

    /**
     * Unknown ids are logged and ignored; the current selection is left unchanged.
     */
    fun selectGroupById(groupId: Long) {
        val pos = indexOfId(groupId)
        if (pos != -1) {
            setSelectedGroup(groupId)
        } else {
            Log.w(
                "ChannelGroupAdapter",
                "setSelectedGroupById: Groupe avec ID $groupId non trouvé dans la liste actuelle."
            )
        }
    }

    fun indexOfId(groupId: Long): Int = groups.indexOfFirst { it.id == groupId }

    /**
     * Returns null for a null id or an id not in the list, unlike indexOfId, which returns -1.
     */
    fun positionOf(groupId: Long?): Int? = groupId?.let {id ->
        groups.indexOfFirst { it.id == id }.takeIf { it != -1 }
    }

    // M\u00e9thode pour mettre \u00e0 jour la s\u00e9lection sans \u00e9mettre d'\u00e9v\u00e9nement
    fun setSelectedGroup(groupId: Long?) {
        if (groupId != selectedGroupId) {
            val oldId = selectedGroupId
            val oldPos = positionOf(oldId)
            val newPos = positionOf(groupId)
            selectedGroupId = groupId

            oldPos?.let { notifyItemChanged(it) }
            newPos?.let { notifyItemChanged(it) }
            Log.d("ChannelGroupAdapter", "Groupe s\u00e9lectionn\u00e9 mis \u00e0 jour programmatiquement: $groupId")
        }
    }

    fun renameGroup(groupId: Long, newName: String): Boolean {
        val idx = indexOfId(groupId)
        if (idx == -1) return false

        // Met \u00e0 jour le nom affich\u00e9 localement (sans toucher \u00e0 originalName)
        val updated = groups.toMutableList()
        // toMutableList copies only the list, so the same entity in the previous list also gets
        // the new name.
        updated[idx].customName = newName

        groups = updated
        notifyItemChanged(idx)
        return true
    }

    /** The selected group, or null when none is selected or it left the list. */
    fun getSelectedGroup(): GroupEntity? = groups.firstOrNull { it.id == selectedGroupId }

    /** The playlist the groups belong to (-1: every playlist, as Favorites shows). */
    var shownPlaylistId: Long = -1L

    fun setPlaylistId(id: Long) {
        shownPlaylistId = id
    }

    /** Channels of the selected group, in the order of the guide's rows (row i is channel i). */
    val items: List<ChannelItem> get() = fragment.programCache.channels

    /** Channel of the guide row at position, null outside the list. */
    fun getItem(position: Int): ChannelItem? = fragment.programCache.channelAt(position)
}
