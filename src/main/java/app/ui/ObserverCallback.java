/*
 * Observer shared by six kinds of screens. kind decides which type target is cast to, so a kind
 * that does not match its target throws ClassCastException on the first value. Each case turns a
 * null value into a default: -1 for ids and false for flags. Some cases update fields directly.
 * Others move work to an executor or post a task to the view. Unknown kinds all fall to the series
 * details case.
 */
package app.ui;

import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;
import com.albevo.wave_iptv.ConnectionTestFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.RemoteControlMappingFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import app.task.ActionRunnable;
import app.tmdb.ApiClient;
import app.sync.StringUtils;

import java.util.Collection;
import java.util.HashMap;

/**
 * Observer shared by several screens; {@code kind} selects which screen
 * the observed value is delivered to.
 */
public final class ObserverCallback implements androidx.lifecycle.Observer {

    /**
     * 0 to 5 select the named fragments. Any other value is treated as SerieDetailsActivity.
     */
    public final int    kind;
    public final Object target;

    public ObserverCallback(Object target, int kind) {
        this.kind   = kind;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override public final void onChanged(Object value) {
        switch (kind) {
            // ChannelVisibilityManagementFragment  (LiveData<Long>)
            case 0: {
                ChannelVisibilityManagementFragment f = (ChannelVisibilityManagementFragment) target;
                Long id = (Long) value;
                // A null id becomes -1, meaning no playlist. changed is computed before the field
                // is overwritten.
                long newId = id != null ? id : -1L;
                boolean changed = newId != f.playlistId;
                f.playlistId = newId;
                // chosenGroupId is refreshed on every value, even when the playlist did not
                // change.
                Long parent = (Long) f.repository.userIdLiveData.getValue();
                f.chosenGroupId = parent != null ? parent : -1L;
                if (changed) {
                    ChannelVisibilitySortViewModel sortModel = f.sortViewModel;
                    if (sortModel != null) {
                        HashMap liveData = sortModel.sortStates;
                        // Each sort state is set to NONE before the map is cleared, so anything
                        // observing those LiveData objects sees the reset.
                        for (androidx.lifecycle.MutableLiveData entry : (Collection<androidx.lifecycle.MutableLiveData>) liveData.values()) {
                            entry.setValue(SortOrder.NONE);
                        }
                        liveData.clear();
                    }
                    // Resets the group tab and index so the new playlist starts from its first
                    // entry.
                    f.currentGroupId = -999L;
                    f.selectedIndex = 0;
                    // With no playlist the groups are cleared on the spot. Otherwise loading is
                    // handed to the executor as ActionRunnable kind 25.
                    if (f.playlistId == -1L) {
                        f.groups.clear();
                        if (f.tabsAdapter != null) f.tabsAdapter.notifyDataSetChanged();
                    } else {
                        f.executor.execute(new ActionRunnable(f, 25));
                    }
                }
                break;
            }
            // ConnectionTestFragment  (LiveData<PlaylistEntity>)
            case 1: {
                ConnectionTestFragment f = (ConnectionTestFragment) target;
                PlaylistEntity p = (PlaylistEntity) value;
                // A null entity, or any null or empty credential, shows the missing-information
                // status and starts no test.
                if (p == null) {
                    f.statusText.setText(f.getString(R.string.btn_statut_informations_de_connexion_manquantes));
                    break;
                }
                String url = p.getServerUrl();
                String user = p.getUsername();
                String pass = p.getPassword();
                if (url == null || url.isEmpty() || user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
                    f.statusText.setText(f.getString(R.string.btn_statut_informations_de_connexion_manquantes));
                    break;
                }
                // The UI is put in the in-progress state, with the button disabled, before the
                // test is queued on the executor.
                f.progressBar.setVisibility(View.VISIBLE);
                f.resultsLayout.setVisibility(View.GONE);
                f.testButton.setEnabled(false);
                f.statusText.setText(f.getString(R.string.btn_statut_test_en_cours));
                f.tester = new ApiClient(url, user, pass);
                f.executor.execute(new ConnectionTestTask(f, 0));
                break;
            }
            // GroupListFragment  (LiveData<Boolean>)
            case 2: {
                GroupListFragment f = (GroupListFragment) target;
                java.lang.Boolean allowed = (java.lang.Boolean) value;
                // A null value counts as false.
                boolean newVal = (allowed != null) && allowed;
                if (f.reorderAllowed != newVal) {
                    f.reorderAllowed = newVal;
                } else {
                    f.reorderAllowed = newVal;
                }
                break;
            }
            // GroupManagementFragment  (LiveData<Boolean>)
            case 3: {
                GroupManagementFragment f = (GroupManagementFragment) target;
                java.lang.Boolean allowed = (java.lang.Boolean) value;
                boolean newVal = (allowed != null) && allowed;
                // A change posts GroupManagementTask kind 1 to the view. An unchanged value only
                // redraws the tabs, and only while the fragment is added, with errors ignored.
                if (f.listenerAttached != newVal) {
                    f.listenerAttached = newVal;
                    if (f.getView() != null) {
                        f.getView().post(new GroupManagementTask(f, 1));
                    }
                } else {
                    f.listenerAttached = newVal;
                    if (f.isAdded() && f.getView() != null) {
                        try {
                            if (f.tabsAdapter != null) f.tabsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {}
                    }
                }
                break;
            }
            // PreferencesFragment  (LiveData<Boolean>)
            case 4: {
                PreferencesFragment f = (PreferencesFragment) target;
                // Set on every value, whatever the value is.
                f.loadFailed = true;
                java.lang.Boolean unlocked = (java.lang.Boolean) value;
                boolean newVal = (unlocked != null) && unlocked;
                // A change posts PreferencesTask kind 8. An unchanged value refreshes the headers
                // directly.
                if (f.premiumUnlocked != newVal) {
                    f.premiumUnlocked = newVal;
                    if (f.getView() != null) {
                        f.getView().post(new PreferencesTask(f, 8));
                    }
                } else {
                    f.premiumUnlocked = newVal;
                    f.refreshPremiumHeaders();
                }
                break;
            }
            // RemoteControlMappingFragment  (LiveData<Boolean>)
            case 5: {
                RemoteControlMappingFragment f = (RemoteControlMappingFragment) target;
                java.lang.Boolean unlocked = (java.lang.Boolean) value;
                // A null value counts as not premium.
                boolean premium = (unlocked != null) ? unlocked : false;
                f.applyPremiumState(premium);
                break;
            }
            // SerieDetailsActivity  (LiveData<IndexedFlag>)
            default: {
                SerieDetailsActivity f = (SerieDetailsActivity) target;
                IndexedFlag event = (IndexedFlag) value;
                // Events whose index differs from this series' id are ignored, and so are null
                // events.
                if (event != null && event.index == f.serieInfo.id) {
                    boolean isFav = event.enabled;
                    androidx.media3.exoplayer.audio.m_2.x(
                        StringUtils.newBuilder(event.index, "[FAVORI] Observer: Série ", " favori="), isFav, "SerieDetailsActivity");
                    // launchPending follows the favorite flag. The button is then updated with the
                    // second argument true.
                    f.launchPending = isFav;
                    f.updateFavoriteButton(isFav, true);
                }
                break;
            }
        }
    }
}
