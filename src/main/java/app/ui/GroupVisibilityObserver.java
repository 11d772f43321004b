/*
 * LiveData observer for the group visibility screen, with its role chosen by action code. Code 0
 * reacts to session readiness, code 1 to the active user id and code 2 to the active playlist id.
 * Each user id that code 1 accepts replaces its earlier playlist observer with a new one. Groups
 * are therefore loaded only after a user is known, and again for each playlist id. A null id
 * clears the list and shows an error toast.
 */
package app.ui;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

import java.util.concurrent.Executor;

import app.util.AppUtils;

public final class GroupVisibilityObserver implements Observer {

    public final int action;
    public final GroupVisibilityListFragment fragment;
    private GroupVisibilityObserver playlistObserver;

    public GroupVisibilityObserver(GroupVisibilityListFragment groupVisibilityListFragment, int i) {
        this.action = i;
        this.fragment = groupVisibilityListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.action) {
            case 0: {
                Boolean ready = (Boolean) obj;
                GroupVisibilityListFragment fragment = this.fragment;
                // A null value counts as not ready.
                boolean sessionReady = ready != null && ready.booleanValue();
                // When readiness changes, only the flag is stored and a GroupVisibilityRefresh is
                // posted to the view; this is skipped if there is no view. When readiness is
                // unchanged, groups are reloaded directly.
                if (fragment.sessionReady != sessionReady) {
                    fragment.sessionReady = sessionReady;
                    if (fragment.getView() != null) {
                        fragment.getView().post(new GroupVisibilityRefresh(fragment, 1));
                        return;
                    }
                    return;
                }
                fragment.sessionReady = sessionReady;
                fragment.reloadGroups();
                return;
            }
            case 1: {
                Long uid = (Long) obj;
                GroupVisibilityListFragment fragment = this.fragment;
                if (uid != null) {
                    long oldUserId = fragment.userId;
                    fragment.userId = uid;
                    // Moving to a different user locks parental content again. The same id
                    // arriving again keeps the unlock.
                    if (oldUserId != uid) {
                        fragment.parentalUnlocked = false;
                        fragment.updateParentalButton();
                    }
                    // Removing the earlier playlist observer stops repeated user ids from stacking
                    // registrations, each of which would run the playlist branch.
                    if (this.playlistObserver != null) {
                        fragment.viewModel.playlistIdLiveData.removeObserver(this.playlistObserver);
                    }
                    this.playlistObserver = new GroupVisibilityObserver(fragment, 2);
                    // The observer is bound to the view lifecycle owner, so it is dropped when the
                    // view is destroyed. LiveData delivers the current playlist id once the owner
                    // is active.
                    fragment.viewModel.playlistIdLiveData.observe(fragment.getViewLifecycleOwner(), this.playlistObserver);
                    return;
                }
                // For a null user id, the list is emptied, the fragment state changes and parental
                // content is locked again before the toast.
                fragment.items.clear();
                RecyclerView.Adapter groupAdapter = fragment.adapter;
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }
                fragment.updateToggleButton();
                fragment.setFragmentState(6);
                fragment.parentalUnlocked = false;
                fragment.updateParentalButton();
                AppUtils.makeToast(fragment.getContext(), fragment.getString(R.string.toast_erreur_utilisateur_veuillez_vous), 0).show();
                return;
            }
            default: {
                Long pid = (Long) obj;
                GroupVisibilityListFragment fragment = this.fragment;
                if (pid != null) {
                    long oldPlaylistId = fragment.playlistId;
                    fragment.playlistId = pid;
                    if (oldPlaylistId != pid) {
                        fragment.parentalUnlocked = false;
                        fragment.updateParentalButton();
                    }
                    Executor worker = fragment.getExecutor();
                    // Zero counts as an unset id, so loading waits until both user and playlist
                    // are non-zero. The refresh runs on the fragment's executor.
                    if (fragment.userId != 0 && fragment.playlistId != 0) {
                        worker.execute(new GroupVisibilityRefresh(fragment, 2));
                        return;
                    }
                    return;
                }
                // This is the same reset as for a null user id, with a different toast message.
                fragment.items.clear();
                RecyclerView.Adapter groupAdapter2 = fragment.adapter;
                if (groupAdapter2 != null) {
                    groupAdapter2.notifyDataSetChanged();
                }
                fragment.updateToggleButton();
                fragment.setFragmentState(6);
                fragment.parentalUnlocked = false;
                fragment.updateParentalButton();
                AppUtils.makeToast(fragment.getContext(), fragment.getString(R.string.toast_aucune_playlist_active_slectionne), 0).show();
                return;
            }
        }
    }
}
