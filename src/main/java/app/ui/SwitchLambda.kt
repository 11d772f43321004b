/*
 * Bundles four small functions in one class, picked by kind and exposed as companion constants.
 * Kinds 0 and 1 cast the input to String, so a non-String input throws, then return a new list or
 * a serialized PublishSubject.
 */
package app.ui

import io.reactivex.rxjava3.subjects.PublishSubject
import android.util.Log

/** Generic lambda kept as object with `kind`. */
class SwitchLambda private constructor(private val kind: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            value as String
            arrayListOf<Any>()
        }
        1 -> {
            value as String
            PublishSubject.create<Any>().toSerialized()
        }
        2 -> {
            val t = value as Throwable
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur lors du rafraîchissement des compteurs de groupes",
                t,
            )
            Unit
        }
        else -> {
            // Any kind other than 0–2 returns the entry's tvgId, or null when the entry is null or
            // its tvgId is null or blank.
            val e = value as ProgramEntry?
            e?.tvgId?.takeIf { it.isNotBlank() }
        }
    }

    companion object {
        val CREATE_LIST = SwitchLambda(0)
        val CREATE_SESSION = SwitchLambda(1)
        val LOG_ERROR = SwitchLambda(2)
        @Suppress("UNCHECKED_CAST")
        val EXTRACT_NAME = SwitchLambda(3) as (Any?) -> String?
    }
}
