/*
 * Carries one deferred UI update whose branch is picked by kind. Three typed constructors fix
 * kinds 0, 2 and 4; the generic constructor takes the kind from the caller and is the route to
 * kinds 1 and 3. The branches cover renaming a group in GroupListFragment with an optional re-sort
 * and a broadcast, status text and progress on PlaylistSettingsFragment, showing or hiding a
 * quality view on the TV player, the intro activity's loading modal and counters, and a sticky
 * layout manager's focus.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.intro.IntroLoadListener;
import com.google.android.material.snackbar.Snackbar;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Multi-purpose deferred action chosen by {@code kind} (all just defer UI work
 * off the caller).
 */
public final class UiUpdateRunnable implements Runnable {
    /** 0 = group rename result, 1 = playlist settings status, 2 = quality-check result, 3 = intro loading progress, other = sticky layout focus */
    public final int kind;
    /** the owning activity/fragment/listener/layout manager */
    public final Object target;
    /** success / show flag */
    public final boolean flag;
    /** int payload: position (0, 4), status value (1), variant count (2), live count (3) */
    public final int index;
    /** payload: String (0, 1), View (2), HashMap (3), RecyclerView (4) */
    public final Object value;

    public UiUpdateRunnable(GroupListFragment target, boolean success, int position, String newName) {
        this.kind = 0;
        this.target = target;
        this.flag = success;
        this.index = position;
        this.value = newName;
    }

    public UiUpdateRunnable(VideoPlayerActivity_TV target, int variantsFound, boolean show, View qualityView) {
        this.kind = 2;
        this.target = target;
        this.index = variantsFound;
        this.flag = show;
        this.value = qualityView;
    }

    public UiUpdateRunnable(StickyLinearLayoutManager target, int position, RecyclerView recycler, boolean animate) {
        this.kind = 4;
        this.target = target;
        this.index = position;
        this.value = recycler;
        this.flag = animate;
    }

    /**
     * Nothing here checks that target and data match the kind; a mismatch surfaces only as a
     * ClassCastException from the casts in run().
     */
    public UiUpdateRunnable(Object target, boolean started, Serializable data, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = started;
        this.value = data;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                GroupListFragment fragment = (GroupListFragment) this.target;
                if (this.flag) {
                    ArrayList groups = fragment.groups;
                    ((ChannelGroupItem) groups.get(this.index)).name = (String) this.value;
                    int sortMode = fragment.sortMode;
                    // Sort modes 2 and 3 order groups by name, with 3 descending, so a rename can
                    // move the group. In those modes the list is resorted, renumbered, fully
                    // redrawn and its order saved; in any other mode positions stay the same and
                    // only the renamed item is redrawn.
                    if (sortMode == 2 || sortMode == 3) {
                        boolean descending = sortMode == 3;
                        Collator collator = Collator.getInstance(Locale.getDefault());
                        // Strength 0 is Collator.PRIMARY, so case and accents are ignored; for
                        // example, "école" and "Ecole" compare as equal.
                        collator.setStrength(0);
                        CollatorComparator cmp = new CollatorComparator(collator, 1);
                        Collections.sort(groups, descending ? cmp.reversed() : cmp);
                        GroupListFragment.renumberGroups(groups);
                        RecyclerView.Adapter adapter = fragment.groupAdapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        fragment.saveOrder();
                    } else {
                        RecyclerView.Adapter adapter = fragment.groupAdapter;
                        if (adapter != null) {
                            adapter.notifyItemChanged(this.index);
                        }
                    }
                    fragment.updateResetButton();
                    View view = fragment.getView();
                    if (view != null) {
                        Snackbar.make(view, fragment.getString(R.string.ui_groupe_renomm_avec_succs), Snackbar.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED");
                    // The context check guards requireContext(), which throws when the fragment
                    // has no context.
                    if (fragment.getContext() != null) {
                        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                    }
                } else {
                    View view = fragment.getView();
                    if (view != null) {
                        Snackbar.make(view, fragment.getString(R.string.error_erreur_lors_du_renommage), Snackbar.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 1: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) this.target;
                // Nothing is updated once the fragment is no longer added.
                if (fragment.isAdded()) {
                    TextView statusText = fragment.statusText;
                    if (statusText != null) {
                        String msg = (String) this.value;
                        // When flag is false, the text is cleared and hidden. When flag is true,
                        // msg is shown, but the view is still hidden if msg is empty (0 is
                        // VISIBLE, 8 is GONE).
                        statusText.setText(this.flag ? msg : "");
                        statusText.setVisibility(this.flag && !msg.isEmpty() ? 0 : 8);
                    }
                    fragment.updateProgress(this.index, this.flag);
                }
                return;
            }
            case 2: {
                VideoPlayerActivity_TV player = (VideoPlayerActivity_TV) this.target;
                Log.d("VideoPlayerActivity_TV", "QualityCheck: variantsFound=" + this.index + ", show=" + this.flag);
                ((View) this.value).setVisibility(this.flag ? View.VISIBLE : View.GONE);
                player.updateFocusNavigation();
                return;
            }
            case 3: {
                IntroLoadListener listener = (IntroLoadListener) this.target;
                AppIntroActivity activity = listener.activity;
                FrameLayout loadingModal = activity.findViewById(R.id.loadingModal);
                // Each of the two modal actions runs only while loadingModal exists and is
                // visible, and each is posted through runOnUiThread; the second also receives
                // flag.
                if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new ViewActionRunnable(loadingModal, 9));
                }
                FrameLayout modal = activity.findViewById(R.id.loadingModal);
                if (modal != null && modal.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new androidx.media3.exoplayer.audio.g_2(10, modal, this.flag));
                }
                HashMap map = (HashMap) this.value;
                // Categories pass the map size in both count arguments with true; for example, a
                // map with 12 entries gives 12 and 12. Films and series pass zeros with false, and
                // live passes 0 and index only when flag is set.
                AppIntroActivity.updateLoadingProgress(activity, "categories", map.size(), map.size(), true);
                AppIntroActivity.updateLoadingProgress(activity, "films", 0, 0, false);
                AppIntroActivity.updateLoadingProgress(activity, "series", 0, 0, false);
                if (this.flag) {
                    AppIntroActivity.updateLoadingProgress(activity, "live", 0, this.index, false);
                }
                return;
            }
            default: {
                StickyLinearLayoutManager manager = (StickyLinearLayoutManager) this.target;
                // If no view is laid out at index, the focus update is skipped.
                View view = manager.findViewByPosition(this.index);
                if (view != null) {
                    manager.updateFocus((RecyclerView) this.value, view, this.flag);
                }
            }
        }
    }
}
