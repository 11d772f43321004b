/*
 * Supplies DiffUtil with list sizes and item comparisons, with the type code deciding how oldItems
 * and newItems are cast in every override. Type 1 compares GroupEntity lists, type 2 compares
 * UserEntity lists that each get one extra trailing slot beyond their real size, and any other
 * type compares a GroupVisibilityAdapter's items against a new list of StateHolder. DiffUtil reads
 * the two sizes, then pairs items through areItemsTheSame, and calls areContentsTheSame only for
 * pairs already matched. The two-list constructor fixes type 1.
 */
package androidx.leanback.widget

import androidx.recyclerview.widget.DiffUtil

import app.ui.StateHolder
import app.ui.GroupVisibilityAdapter

import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.UserEntity

/**
 * The type, fixed by each constructor, decides how oldItems and newItems are cast in every
 * override.
 */
// Type 0 (leanback ArrayObjectAdapter's own diff over its internal list, no project caller) is dropped.
class ItemDiffCallback : DiffUtil.Callback {

    val type: Int
    /**
     * For types other than 1 and 2 this holds the adapter itself, not a list, and its items are
     * read at each call.
     */
    val oldItems: Any?
    val newItems: Any?

    constructor(type: Int, oldItems: Any?, newItems: List<*>?) : super() {
        this.type = type
        this.oldItems = oldItems
        this.newItems = newItems
    }

    constructor(oldItems: ArrayList<*>?, newItems: ArrayList<*>?) : super() {
        this.type = 1
        // A null old list becomes empty, so every new group comes out as an insertion.
        this.oldItems = oldItems ?: ArrayList<Any?>()
        this.newItems = newItems
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (type) {
            1 -> {
                val oldGroup = (oldItems as List<GroupEntity?>)[oldItemPosition]
                val newGroup = (newItems as List<GroupEntity?>)[newItemPosition]
                // Si l'un des objets est nul, ils ne peuvent pas être considérés comme le même élément
                if (oldGroup != null && newGroup != null && oldGroup.order == newGroup.order) {
                    (oldGroup.customName ?: oldGroup.originalName) == (newGroup.customName ?: newGroup.originalName)
                } else {
                    false
                }
            }
            2 -> {
                // A flag is true when the position is the extra trailing slot, for example
                // position 4 in a list of 4 users.
                val flag1: Boolean = if (oldItemPosition < (oldItems as ArrayList<*>).size) false else true
                val flag2: Boolean = if (newItemPosition < (newItems as ArrayList<*>).size) false else true
                if (!flag1 && !flag2) {
                    val item1 = oldItems.get(oldItemPosition) as UserEntity
                    val item2 = newItems.get(newItemPosition) as UserEntity
                    // Two real users are the same item only when id, name and avatar all match.
                    if (item1.userId == item2.userId && item1.name == item2.name && item1.avatar == item2.avatar) return true
                } else if (flag1 == flag2) {
                    return true
                }
                false
            }
            else -> {
                val item1 = ((oldItems as GroupVisibilityAdapter).items as ArrayList<*>).get(oldItemPosition)
                // Other types match items by equals.
                item1 == (newItems as List<*>)[newItemPosition]
            }
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (type) {
            1 -> {
                val oldGroup = (oldItems as List<GroupEntity?>)[oldItemPosition]
                val newGroup = (newItems as List<GroupEntity?>)[newItemPosition]
                if (oldGroup != null && newGroup != null) {
                    // For matched groups, only equal ids count as unchanged content.
                    oldGroup.id == newGroup.id
                } else {
                    false
                }
            }
            2 -> {
                val flag1: Boolean = if (oldItemPosition < (oldItems as ArrayList<*>).size) false else true
                val flag2: Boolean = if (newItemPosition < (newItems as ArrayList<*>).size) false else true
                if (!flag1 && !flag2) {
                    val item1 = oldItems.get(oldItemPosition) as UserEntity
                    val item2 = newItems.get(newItemPosition) as UserEntity
                    // Content only requires the same user id here, because areItemsTheSame has
                    // already compared name and avatar.
                    if (item1.userId == item2.userId) return true
                } else if (flag1 == flag2) {
                    return true
                }
                false
            }
            else -> {
                // A row's group id is its timestamp, its name the label and its visibility enabled.
                val item1 = ((oldItems as GroupVisibilityAdapter).items as ArrayList<*>).get(oldItemPosition) as StateHolder
                val item2 = (newItems as List<*>)[newItemPosition] as StateHolder
                // Content is unchanged only when all three fields are equal.
                item1.timestamp == item2.timestamp && item1.label == item2.label && item1.enabled == item2.enabled
            }
        }
    }

    override fun getNewListSize(): Int {
        return when (type) {
            1 -> {
                (newItems as List<*>).size
            }
            // The +1 adds the trailing slot the type 2 comparisons expect, and getOldListSize must
            // add it too.
            2 -> {
                (newItems as ArrayList<*>).size + 1
            }
            else -> {
                (newItems as List<*>).size
            }
        }
    }

    override fun getOldListSize(): Int {
        return when (type) {
            1 -> {
                (oldItems as List<*>).size
            }
            2 -> {
                (oldItems as ArrayList<*>).size + 1
            }
            else -> {
                ((oldItems as GroupVisibilityAdapter).items as ArrayList<*>).size
            }
        }
    }
}
