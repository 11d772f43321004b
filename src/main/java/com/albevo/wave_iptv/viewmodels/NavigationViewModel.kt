package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.d1
import androidx.lifecycle.e0_2

class NavigationViewModel : d1() {
    val _destination = e0_2<Any>()
    /**
     * destination is the same object as _destination, not a read-only view.
     */
    val destination: e0_2<Any> = _destination

    init {
        // Unused instance
        e0_2<Any>()
    }
}
