package com.albevo.wave_iptv;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ui.SortOrder;

import java.util.HashMap;

/**
 * ViewModel partagé entre ChannelVisibilityListFragment et son parent
 * (ChannelVisibilityManagementFragment).
 *
 * <p>Maintient l'ordre de tri observable de chaque groupe, indexé par {@code groupId}.
 */
public class ChannelVisibilitySortViewModel extends ViewModel {

    /** États de tri par groupe (clé : groupId → SortOrder observable). */
    public final HashMap<Long, MutableLiveData> sortStates = new HashMap<>();

    /**
     * Retourne (en la créant si besoin avec {@link SortOrder#NONE}) la donnée observable
     * de l'ordre de tri du groupe donné.
     */
    public final MutableLiveData getSortState(long groupId) {
        // The same observable is returned for a group every time, so later list fragments see the
        // sort order that was last set.
        MutableLiveData state = sortStates.get(groupId);
        if (state == null) {
            // A group is created lazily and starts unsorted.
            state = new MutableLiveData(SortOrder.NONE);
            sortStates.put(groupId, state);
        }
        return state;
    }
}
