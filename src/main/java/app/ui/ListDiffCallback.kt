package app.ui

import android.text.TextUtils
import android.util.Log
import androidx.recyclerview.widget.DiffUtil
// The channel grid's rows (EpgGridAdapter.channels) are the channels compared in mode 1.
import app.ui.ChannelItem as ChannelInfo
import com.albevo.wave_iptv.EpisodeEntity

/**
 * The constructor fixes the mode: 0 compares episodes with a string extra, 1 compares channels
 * with program maps keyed by channel id. Every cast below depends on the lists holding the
 * matching type.
 */
class ListDiffCallback : DiffUtil.Callback {
    private var oldList: List<Any?>
    private var newList: List<Any?>
    private var oldExtra: Any?
    private var newExtra: Any?
    private var mode = 0

    constructor(old: List<Any?>, oldMove: String?, new: List<Any?>, newMove: String?) {
        oldList = old
        oldExtra = oldMove
        newList = new
        newExtra = newMove
        mode = 0
    }

    constructor(oldChannels: List<Any?>, newChannels: List<Any?>, oldPrograms: HashMap<String, ProgramEntry?>, newPrograms: Map<String, ProgramEntry?>) {
        oldList = oldChannels
        oldExtra = oldPrograms
        newList = newChannels
        newExtra = newPrograms
        mode = 1
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (mode == 0) {
            // --- Mode 0 : comparaison du contenu des épisodes ---
            val oldItem = oldList[oldItemPosition] as EpisodeEntity
            val newItem = newList[newItemPosition] as EpisodeEntity
            // TextUtils.equals treats two nulls as equal. Content matches only if contentText,
            // imagePath and the shared extra string all match, so a changed extra marks every
            // episode as changed.
            val bothLogosNull = TextUtils.equals(oldItem.description, newItem.description)
            val bothTitlesNull = TextUtils.equals(oldItem.thumbnailUrl, newItem.thumbnailUrl)
            return if (bothLogosNull && bothTitlesNull) {
                TextUtils.equals(oldExtra as String?, newExtra as String?)
            } else {
                 false
            }
        } else {
            // --- Mode 1 : comparaison de chaînes live (égalité + programme EPG associé) ---
            val oldChannel = oldList[oldItemPosition] as ChannelInfo
            val newChannel = newList[newItemPosition] as ChannelInfo
            // Récupère le programme EPG de l'ancienne et de la nouvelle chaîne
            val oldProgram = (oldExtra as HashMap<String, ProgramEntry?>)[oldChannel.id]
            val newProgram = (newExtra as Map<String, ProgramEntry?>)[newChannel.id]

            // Le contenu est identique si les deux chaînes sont égales ET si leur
            // programme EPG a les mêmes attributs (ou si aucune n'en a)
            return oldChannel == newChannel &&
                    (if (oldProgram == null && newProgram == null) true
                    else if (oldProgram == null || newProgram == null) false
                    else (oldProgram.id == newProgram.id &&
                            oldProgram.title == newProgram.title &&
                            oldProgram.startTime == newProgram.startTime &&
                            oldProgram.endTime == newProgram.endTime))
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (mode == 0) {
            // --- Mode 0 : compare l'identifiant de l'épisode ---
            val oldItem = oldList[oldItemPosition] as EpisodeEntity
            val newItem = newList[newItemPosition] as EpisodeEntity
            return TextUtils.equals(oldItem.id, newItem.id)
        } else {
            // --- Mode 1 : compare l'identifiant de la chaîne ---
            val oldChannel = oldList[oldItemPosition] as ChannelInfo
            val newChannel = newList[newItemPosition] as ChannelInfo
            // Identity is the channel id alone; the program is only compared for content.
            return oldChannel.id == newChannel.id
        }
    }

    /**
     * Appelé quand [areItemsTheSame] est vrai mais [areContentsTheSame] faux.
     * Le payload retourné est passé à onBindViewHolder(holder, pos, payloads)
     * pour un rebinding partiel plutôt qu'un rebind complet.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Example: contentText and the extra both changed gives "CONTENT_AND_IMAGE"; only
        // contentText gives "CONTENT_ONLY"; only imagePath or the extra gives "IMAGE_ONLY"; null
        // asks for a full rebind.
        return if (mode == 0) {
            // --- Mode 0 : génère le payload selon ce qui a changé précisément ---
            val oldItem = oldList[oldItemPosition] as EpisodeEntity
            val newItem = newList[newItemPosition] as EpisodeEntity
            val bothLogosNull = TextUtils.equals(oldItem.description, newItem.description)
            val titlesChanged = !TextUtils.equals(oldItem.thumbnailUrl, newItem.thumbnailUrl)
            val mediaChanged = titlesChanged || !TextUtils.equals(oldExtra as String?, newExtra as String?)
            if (!bothLogosNull && mediaChanged) "CONTENT_AND_IMAGE"
            else if (!bothLogosNull) "CONTENT_ONLY"
            else if (mediaChanged) "IMAGE_ONLY"
            else null
        } else {
            // --- Mode 1 : compare les programmes EPG entre ancienne et nouvelle version ---
            if (oldItemPosition in oldList.indices && newItemPosition in 0..<newList.size) {
                val oldChannel = oldList[oldItemPosition] as ChannelInfo
                val newChannel = newList[newItemPosition] as ChannelInfo
                val oldProgram = (oldExtra as HashMap<String, ProgramEntry?>)[oldChannel.id]
                // This uses ProgramEntry equality, not the four fields compared in
                // areContentsTheSame. Out-of-range positions, different ids or equal programs
                // return null, so the row is fully rebound.
                val newProgram = (newExtra as Map<String, ProgramEntry?>)[newChannel.id]
                // Retourne un payload seulement si la chaîne est la même mais que
                // son programme EPG a changé
                if (oldChannel.id == newChannel.id && oldProgram != newProgram) {
                    Log.v(
                        "DiffUtil",
                        "getChangePayload: Program changed for pos $oldItemPosition"
                    )
                    return ChannelUpdatePayload()
                }
            }
            null
        }
    }
}
