package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class NavigationViewModel : ViewModel() {
    val _destination = MutableLiveData<Any>()
    /**
     * destination is the same object as _destination, not a read-only view.
     */
    val destination: MutableLiveData<Any> = _destination
    /** Channel, group and playlist the EPG should open on. */
    val epgTarget = MutableLiveData<Any>()

    init {
        // Unused instance
        MutableLiveData<Any>()
    }
}
