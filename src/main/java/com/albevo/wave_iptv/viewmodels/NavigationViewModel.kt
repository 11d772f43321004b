package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.d1
import androidx.lifecycle.MutableLiveData

class NavigationViewModel : d1() {
    val _destination = MutableLiveData<Any>()
    /**
     * destination is the same object as _destination, not a read-only view.
     */
    val destination: MutableLiveData<Any> = _destination

    init {
        // Unused instance
        MutableLiveData<Any>()
    }
}
