/*
 * Reacts to LiveData changes for the channel visibility list, selected by kind. A new playlist id
 * reloads the channels, and a new sort order relabels the sort button and re-sorts.
 */
package app.ui;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

/**
 * Observer pour ChannelVisibilityListFragment.
 * Cas 0 : changement de playlist, recharge les chaînes.
 * Autres : changement de l'ordre de tri, met à jour le bouton et trie les chaînes.
 */
public final class FragmentObserver implements Observer {
    public final ChannelVisibilityListFragment fragment;
    public final int kind;
    public FragmentObserver(ChannelVisibilityListFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }
    @Override public final void onChanged(Object arg) {
        switch (kind) {
            case 0: {
                Long playlistId = (Long) arg;
                ChannelVisibilityListFragment f = fragment;
                // A null playlist id, or an unset current value of the repository's
                // userIdLiveData, becomes -1 before the reload.
                long longValue = playlistId != null ? playlistId.longValue() : -1L;
                f.playlistId = longValue;
                Long selectedId = f.repository.userIdLiveData.getValue();
                f.sourceId = selectedId != null ? selectedId.longValue() : -1L;
                f.reloadChannels();
                break;
            }
            default: {
                SortOrder sort = (SortOrder) arg;
                ChannelVisibilityListFragment f = fragment;
                TextView btn = f.alphabeticalSortButton;
                if (btn != null) {
                    // A null order is treated as NONE for the label only. The button offers the
                    // opposite order, showing Z-A while A-Z is active.
                    if ((sort != null ? sort : SortOrder.NONE) == SortOrder.ALPHA_ASC) {
                        btn.setText(R.string.button_channel_sort_alpha_za);
                    } else {
                        btn.setText(R.string.button_channel_sort_alpha_az);
                    }
                }

                // The raw value, possibly null, is passed to the sort along with true.
                f.sortChannels(sort, true);
                break;
            }
        }
    }
}
