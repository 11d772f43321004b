package androidx.media3.exoplayer.analytics;

import com.google.android.gms.tasks.OnFailureListener;

import app.bridge.TaggedHolder;
import app.lookup.AccessCodeCallback;
import app.lookup.AccessCodeVerifier;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kinds 17 and 18: failure of an access-code callable, turned into its AccessCodeError result
// (17: verify/redeem callback, 18: device revoke of SubscriptionActivity). Kind 27: the parental
// PIN created for the group lists (first: the fragment, second: what runs once it is saved). The
// other kinds the app constructs (19, 21, 29) come with their screens.
public final class a_2 implements OnFailureListener, app.ui2.CreatePinCallback, app.ui.ChoiceConsumer,
        kotlin.jvm.functions.Function1<Object, kotlin.Unit>, app.functions.ResultConsumer {
    public final Object first;
    public final Object second;
    public final int kind;

    public a_2(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 17:
                ((AccessCodeCallback) second).onVerifyResult(AccessCodeVerifier.toResult(e));
                break;
            case 18:
                ((TaggedHolder) second).onRevokeResult(AccessCodeVerifier.toResult(e));
                break;
            default:
                break;
        }
    }

    /** Kind 27: the new parental PIN is saved for the active profile; then the dialog closes and second runs. */
    @Override
    public void onPinEntered(Runnable close, android.widget.Button button, String pin) {
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) first;
        android.content.Context context = fragment.requireContext().getApplicationContext();
        app.auth.EpisodeDaoImpl dao = app.auth.EpisodeDaoImpl.getInstance(context);
        long userId = app.auth.SessionManager.getInstance(context).getActiveUserId();
        button.setEnabled(false);
        app.auth.ErrorReporter reporter = (message, saved) -> {
            if (saved) {
                close.run();
                ((Runnable) second).run();
            } else {
                button.setEnabled(true);
                if (fragment.isAdded()) {
                    app.util.AppUtils.makeToast(fragment.requireContext(), fragment.getString(com.apollogroup.tvplayer.R.string.error_pin_generic), 1).show();
                }
            }
        };
        dao.executor.execute(new app.ui.ProfileUpdateTask(dao, pin, reporter, userId));
    }

    /**
     * Kind 29: the My Wave entry (second) finished loading its playlist matches in first, the
     * fragment: it opens when it has a match, otherwise the unavailable popup shows.
     */
    @Override
    public void accept(app.support2.LoadRequest loaded) {
        com.albevo.wave_iptv.MyWaveFragment fragment = (com.albevo.wave_iptv.MyWaveFragment) first;
        app.support2.LoadRequest item = loaded != null ? loaded : (app.support2.LoadRequest) second;
        if (!fragment.isAdded() || item == null) return;
        if (!item.entities.isEmpty()) {
            fragment.openContent(item);
        } else {
            fragment.showMyWaveUnavailablePopup(item);
        }
    }

    /**
     * Kind 21: a playlist scope was picked in the global search's picker (first: the activity,
     * second: the dialog). The scope is stored, shown, and the current query searched again.
     */
    @Override
    public kotlin.Unit invoke(Object picked) {
        com.albevo.wave_iptv.GlobalSearchActivity activity = (com.albevo.wave_iptv.GlobalSearchActivity) first;
        app.ui.PlaylistOption option = (app.ui.PlaylistOption) picked;
        ((android.app.Dialog) second).dismiss();
        activity.allPlaylists = option.isAll;
        activity.selectedPlaylistId = option.isAll ? -1L : option.optionId;
        activity.getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("global_search_scope_all_playlists", activity.allPlaylists)
                .putLong("global_search_scope_playlist_id", activity.selectedPlaylistId)
                .apply();
        activity.updatePlaylistSwitcher();
        activity.refreshAdapters();
        if (activity.currentQuery != null && !activity.currentQuery.trim().isEmpty()) {
            activity.performSearch(activity.currentQuery);
        }
        return kotlin.Unit.INSTANCE;
    }

    /** Kind 19: the films screen (first) and the group name (second, may be null) it loaded by name. */
    public a_2(com.albevo.wave_iptv.FilmsActivity first, @androidx.annotation.Nullable String second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    /**
     * Kind 19: the films or series filed under the group name (second) arrived (androidx.media3.datasource.d_2
     * kind 7); the grid shows them as that group, or the empty state when there are none.
     */
    @Override
    public void accept(Object loaded) {
        com.albevo.wave_iptv.FilmsActivity activity = (com.albevo.wave_iptv.FilmsActivity) first;
        String groupName = (String) second;
        java.util.ArrayList items = loaded instanceof java.util.ArrayList ? (java.util.ArrayList) loaded : new java.util.ArrayList();
        activity.currentGroupName = groupName;
        activity.currentGroupId = -1L;
        activity.updateHeaderTitle(groupName, activity.contentType);
        activity.refreshGroupHighlight();
        if (items.isEmpty()) {
            activity.showEmptyState(groupName);
            activity.recyclerView.setVisibility(android.view.View.GONE);
            activity.filmsAdapter.setItems(new java.util.ArrayList<>());
            activity.clearDetails();
            return;
        }
        activity.durationText.setVisibility(android.view.View.GONE);
        activity.recyclerView.setVisibility(android.view.View.VISIBLE);
        activity.sortItemsByCurrentPreference(items, new java.util.HashMap());
        activity.allItems.clear();
        activity.allItems.addAll(items);
        activity.fetchedCount = items.size();
        activity.loadedCount = items.size();
        // The whole group came in one query, so there is nothing more to page in.
        activity.dataLoadEnabled = false;
        activity.updateFilms(items, false);
        activity.showItemDetails(items.get(0));
        activity.updateCategoryIndicator(0);
    }
}
