/*
 * Listener whose single target field decides which method works: a unpacks a two-element array, w
 * applies insets to a NavigationView, and three open hooks return null or false unless overridden.
 * Each method casts target to its own type, so a call with a different target throws
 * ClassCastException.
 */
package compat

import android.graphics.Rect
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.work.impl.WorkDatabase
import com.google.android.material.navigation.NavigationView
import java.util.concurrent.ConcurrentHashMap
import n0.c_2
import u7.r_2
import v0.r1_2
import v0.t0_2
import v0.t1_2
import v0.u_2
import w0.e_2
import w0.f_2

open class ViewInsetsListener : t2.a_2, u_2 {

    val target: Any?

    constructor() {
        target = f_2(this)
    }

    constructor(`target`: WorkDatabase) {
        this.target = `target`
    }

    constructor(`target`: Any?) {
        this.target = `target`
    }

    override fun a(`result`: Any?): Any? {
        val res: Array<*> = `result` as Array<*>
        // Any size but two, including empty, throws before any cast.
        if (res.size != 2) {
            throw IllegalArgumentException("Array of size 2 expected but got ${res.size}")
        }
        val snapshot: Any? = res[0]
        val query: Any? = res[1]
        val kind: Int = (target as com.google.firebase.functions.a_2).a
        // Nullable casts let null elements through into the Pair, while a non-map element throws
        // ClassCastException.
        val first = snapshot as ConcurrentHashMap<*, *>?
        val second = query as ConcurrentHashMap<*, *>?
        return when (kind) {
            // Kind 5 returns true and ignores both maps.
            5 -> true
            else -> Pair.create(first, second)
        }
    }

    public open fun createNodeInfo(host: Int): e_2? {
        return null
    }

    public open fun findFocus(type: Int): e_2? {
        return null
    }

    public open fun performAction(group: Int, args: Int, result: Bundle?): Boolean {
        return false
    }

    override fun w(view: View, insets: t1_2): t1_2 {
        val insets2: r1_2 = insets.a
        val navigationView: NavigationView = target as NavigationView
        if (navigationView.b == null) {
            // Created on the first call, then reused through set.
            navigationView.b = Rect()
        }
        navigationView.b.set(insets.b(), insets.d(), insets.c(), insets.a())
        val navigationViewState: r_2 = navigationView.l
        val top = insets.d()
        // Top padding is recomputed only on change: stored 0, new 24, header empty and A true
        // gives padding 24.
        if (navigationViewState.C != top) {
            navigationViewState.C = top
            // Top padding only applies while the header is empty.
            val paddingTop = if (navigationViewState.b.childCount > 0 || !navigationViewState.A) 0 else navigationViewState.C
            navigationViewState.a.setPadding(0, paddingTop, 0, navigationViewState.a.paddingBottom)
        }
        // Bottom padding is rewritten on every call, unlike top.
        navigationViewState.a.setPadding(0, navigationViewState.a.paddingTop, 0, insets.a())
        t0_2.c(navigationViewState.b, insets)
        val setDrawBottomInsetForeground: Boolean = insets2.j() == c_2.e || navigationView.a == null
        // The view skips drawing while this is true, which happens when either condition holds.
        navigationView.setWillNotDraw(setDrawBottomInsetForeground)
        navigationView.postInvalidateOnAnimation()
        return insets2.c()
    }
}
