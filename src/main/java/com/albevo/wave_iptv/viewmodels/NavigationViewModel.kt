package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class NavigationViewModel : ViewModel() {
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
