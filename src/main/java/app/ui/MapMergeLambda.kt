/*
 * Copies each incoming batch into the held LinkedHashMap, a repeated key taking the new value.
 */
package app.ui

import java.util.LinkedHashMap

class MapMergeLambda(val map: LinkedHashMap<Any?, Any?>, val type: Int) :
    Function1<Map<out Any?, Any?>, Unit> {

    override fun invoke(batch: Map<out Any?, Any?>) {
        when (type) {
            0 -> map.putAll(batch)
            else -> map.putAll(batch)
        }
    }
}
