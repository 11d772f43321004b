/*
 * Runs a settings screen for D-pad use: a side NavigationView whose selected item decides which
 * settings fragment fills settings_container and what the toolbar title says. The field
 * currentFragmentTag is the shared state tying the two together. Each navigation sets it right
 * after a fragment replace, getCurrentMenuItemId maps it back to a menu id, and it is saved in
 * onSaveInstanceState and read again in onCreate. dispatchKeyEvent moves focus between the menu
 * and the content; when the navigation list is not laid out or is busy, menu work is posted for
 * later instead of being done at once. The class also gates some items behind premium checks and
 * crown badges, binds UpdateService, and merges update progress from three sources in
 * syncUpdateState.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.auth.SessionManager;
import app.auth.SubscriptionManager;
import androidx.core.content.ContextCompat;
import kotlinx.coroutines.flow.StateFlow;
import androidx.lifecycle.ViewModelProvider;
import app.tmdb.ApiClient;
import app.ui.ActionClickListener;
import app.ui.DeferredRunnable;
import app.ui.DialogDismissListener;
import app.ui.DialogShowHandler;
import app.ui.FocusListener;
import app.ui.PremiumCallback;
import app.ui.RecyclerScrollTask;
import app.ui.SettingsFocusListener;
import app.ui.SettingsFocusRunnable;
import app.ui.SettingsFragmentLifecycleCallback;
import app.ui.SettingsIdRunnable;
import app.ui.SettingsKeyListener;
import app.ui.SettingsLoadObserver;
import app.ui.SettingsObserver;
import app.ui.SettingsServiceConnection;
import app.ui.SettingsStepRunnable;
import app.ui.SettingsTitleUpdater;
import app.ui.UiActionRunnable;
import app.ui.DelayedAction;
import app.ui2.DialogUtils;
import sync.SyncState;
import app.util.AppUtils;
import app.util.FontApplier;
import app.util.TextSize;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;
import compat.DrawerToggle;
import compat.ToggleDelegate;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registered in onCreate as the NavigationView's item listener, so menu clicks arrive in
 * onNavigationItemSelected.
 */
public class SettingsActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final int NO_VALUE = 0;
    /**
     * Holds the SubscriptionManager singleton. Its premium LiveData drives the menu badges, and it
     * is refreshed in onResume. It stays null if getInstance threw in onCreate, and then the
     * premium observers and the delayed step are skipped.
     */
    public SubscriptionManager settingsManager;
    public UpdateViewModel updateViewModel;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public FragmentManager fragmentManager;
    public FrameLayout settingsContainer;
    public ApiClient playlistState;
    /**
     * When non-null, syncUpdateState reads the updating flag, status and progress from it before
     * trying the view model or preferences.
     */
    public UpdateService updateService;
    public PlaylistGeneralFragment generalFragment;
    public PlaylistSettingsFragment settingsFragment;
    public RemoteControlMappingFragment remoteMappingFragment;
    public AppVersionFragment appVersionFragment;
    /**
     * Key that getCurrentMenuItemId maps to a menu id. It is assigned right after each fragment
     * replace, written to the saved state, and read back in onCreate, where it defaults to
     * "general".
     */
    public String currentFragmentTag;
    public DrawerLayout drawerLayout;
    /**
     * Filled lazily by getNavRecyclerView. Once found, it is reused and never searched for again.
     */
    public RecyclerView navRecyclerView;
    /**
     * onDestroy calls unbindService only while this is true, and then clears it.
     */
    public boolean serviceBound = false;
    /**
     * Shut down in onDestroy, so it accepts no new tasks after the activity is destroyed.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set to the uptime clock when up or down is pressed inside the content, and reset to 0 by the
     * other key paths and by the focus restore methods.
     */
    public long lastKeyEventTime = 0L;
    /**
     * Remembers the content view that had focus when left, up or down was pressed inside
     * settings_container.
     */
    public View lastFocusedView = null;
    /**
     * While true, onNavigationItemSelected ignores menu selections.
     */
    public boolean isRestoring = false;
    public boolean suppressFocusRestore = false;
    /**
     * Set to true before focus or selection is moved back to the menu, so selection events fired
     * meanwhile are rejected by onNavigationItemSelected. Among the methods here, only
     * scheduleFocusRestore sets it back to false.
     */
    public boolean isPending = false;
    /**
     * Last id handed to setCheckedMenuItem. It is saved across recreation and used as a fallback
     * when neither the tag nor the checked item gives an id.
     */
    public int lastKnownMenuItemId = -1;
    /**
     * Incremented on each posted menu selection and on D-pad moves from the menu. The current
     * value travels with the posted runnables as a request number.
     */
    public int navRequestCounter = 0;
    public boolean isFocusPending = false;

    /**
     * Added to the decor view's ViewTreeObserver as a global focus listener in onCreate, and
     * removed in onDestroy if the observer is still alive.
     */
    public final SettingsFocusListener focusChangeListener = new SettingsFocusListener(this);
    /**
     * Registered with recursive set to true, so fragments in child managers report too. It is
     * unregistered in onDestroy.
     */
    public final SettingsFragmentLifecycleCallback backStackListener = new SettingsFragmentLifecycleCallback(this);

    /**
     * Same instance is passed to bindService in onCreate and to unbindService in onDestroy.
     */
    public final SettingsServiceConnection serviceConnection = new SettingsServiceConnection(this, 0);

    /** Vérifie si une vue peut recevoir le focus et est visible */
    public static boolean isFocusableVisible(View v) {
        // All five checks must pass. isShown also requires every ancestor to be visible, and
        // isAttachedToWindow rules out views that are detached from the window, such as list rows
        // taken out of the layout.
        return v != null
                && v.isShown()
                && v.isEnabled()
                && v.isFocusable()
                && v.isAttachedToWindow();
    }

    /** Remonte la hiérarchie pour trouver l'enfant direct du RecyclerView contenant la vue */
    public static View findDirectChildOf(View v, RecyclerView parent) {
        // Walks up from v until its parent is the given RecyclerView, or until the parent is no
        // longer a View, which means the top of the tree was reached. For a text view inside a
        // row, it returns the row layout. If v is not inside parent, the result is null.
        View current = v;
        while (current.getParent() instanceof View
                && current.getParent() != parent) {
            current = (View) current.getParent();
        }
        return current.getParent() == parent ? current : null;
    }

    /** Parcourt l'arbre de vues pour trouver le premier RecyclerView */
    @Nullable
    public static RecyclerView findRecyclerView(@NonNull View root) {
        // Depth-first, in child order. The first RecyclerView met wins. getNavRecyclerView caches
        // the result, so for the navigation view this search runs only once.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                RecyclerView r = findRecyclerView(vg.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Trouve l'élément de menu checkable en tenant compte des sous-menus */
    public final int findFirstCheckableId() {
        // Returns -1 when there is no navigation view or menu, or when no visible, enabled,
        // checkable item exists. Sub-items are tried before their own parent. For a menu
        // [Header(sub: A, B), C], where A is checkable, the result is A, even if Header itself is
        // checkable.
        if (navigationView == null) return -1;
        Menu menu = navigationView.getMenu();
        if (menu == null) return -1;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item == null) continue;

            // Unlike collectCheckableIds, this can still return the parent item after its submenu
            // yields nothing.
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                if (subMenu != null) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subItem = subMenu.getItem(j);
                        if (isCheckableVisible(subItem)) {
                            return subItem.getItemId();
                        }
                    }
                }
            }
            if (isCheckableVisible(item)) {
                return item.getItemId();
            }
        }
        return -1;
    }

    /** Redonne le focus au menu latéral, au plus près de la vue d'ancrage */
    public final void restoreNavFocus(View anchorView) {
        // Sends focus back to the side menu after a left move out of the content. Resetting
        // lastKeyEventTime and setting isPending come first, so stray selections during the move
        // are ignored.
        lastKeyEventTime = 0;
        if (navigationView == null) return;
        isPending = true;

        // The menu id comes from currentFragmentTag, or from the checked item when the tag is null
        // or unknown. With no id at all, the method falls back to selectCurrentMenuItem.
        int itemId = getCurrentMenuItemId();
        if (itemId != -1) {
            // The item is checked before focus moves, so the highlighted row matches the visible
            // fragment even when a fallback path is taken below.
            setCheckedMenuItem(itemId);
            View item = navigationView.findViewById(itemId);
            if (item != null && isFocusableVisible(item)) {
                postMenuSelection(itemId);
                return;
            }

            // Fallback : donner le focus à l'élément visuellement le plus proche
            if (navigationView != null) {
                // With no list, or a list without children, there is nothing to measure against,
                // so the method defers to selectCurrentMenuItem.
                RecyclerView rv = getNavRecyclerView();
                if (rv == null || rv.getChildCount() == 0) {
                    selectCurrentMenuItem();
                    return;
                }

                View best = null;
                int bestY = Integer.MAX_VALUE;

                Rect anchor = new Rect();
                // Integer.MIN_VALUE marks an anchor with no visible area on screen. In that case
                // the loop picks the child with the smallest top instead of the closest one.
                int anchorCenterY = anchorView.getGlobalVisibleRect(anchor) ? anchor.centerY() : Integer.MIN_VALUE;
                Rect rvRect = new Rect();

                for (int i = 0; i < rv.getChildCount(); i++) {
                    View child = rv.getChildAt(i);
                    if (!isFocusableVisible(child)) continue;
                    if (!child.getGlobalVisibleRect(rvRect)) continue;
                    // With an anchor at centerY 400 and two rows centred at 380 and 450, the
                    // distances are 20 and 50, so the first row gets focus. Rows that are not
                    // shown, not enabled or not attached are skipped.
                    if (anchorCenterY == Integer.MIN_VALUE) {
                        if (rvRect.top < bestY) { bestY = rvRect.top; best = child; }
                    } else {
                        int distY = Math.abs(rvRect.centerY() - anchorCenterY);
                        if (distY < bestY) { bestY = distY; best = child; }
                    }
                }
                if (best != null) {
                    makeFocusable(best);
                    best.requestFocus();
                    return;
                }
            }
            selectCurrentMenuItem();
        } else {
            selectCurrentMenuItem();
        }
    }

    /**
     * Turns on both focus flags, so the view can take focus in key mode and in touch mode before
     * requestFocus is called on it.
     */
    public static void makeFocusable(View v) {
        if (!v.isFocusable())            v.setFocusable(true);
        if (!v.isFocusableInTouchMode()) v.setFocusableInTouchMode(true);
    }

    /** Donne le focus au contenu du fragment courant */
    public final void scheduleFocusRestore() {
        // Entry point for moving focus from the menu into the content. Clearing isPending here
        // lets menu clicks switch fragments again.
        lastKeyEventTime = 0;
        isPending = false;
        // The current focus id is passed to the delayed retry; View.NO_ID is used when nothing has
        // focus.
        final View anchorView = getCurrentFocus();
        final int anchorViewId = (anchorView != null) ? anchorView.getId() : View.NO_ID;

        // Immediate: try to find a focusable target in the current fragment
        if (requestContentFocus()) {
            return;
        }

        // Fallback: retry after a short delay
        if (settingsContainer != null) {
            // When nothing in the content can take focus yet, for example because the new
            // fragment's view is not created, a retry carrying the anchor id is posted 80 ms
            // later. It is posted only if the container exists.
            settingsContainer.postDelayed(new SettingsIdRunnable(this, anchorViewId, 0), 80);
        }
    }

    /**
     * Returns whether a requestFocus call succeeded. First it asks findCurrentFocusTarget for a
     * target; if there is none, it tries the fragment root, but only when that root is a
     * ScrollView.
     */
    public final boolean requestContentFocus() {
        // 1) First, find a target using our optimized logic
        final View target = findCurrentFocusTarget();
        if (target != null) {
            if (target instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) target;
                // Try to request focus to the first focusable child immediately
                View first = findFocusableChild(rv);
                // A RecyclerView target hands focus to its first focusable, attached child when
                // one exists, so the focus lands on a row rather than on the list.
                boolean ok;
                if (first != null && first != rv) {
                    ok = first.requestFocus();
                } else {
                    // When no row qualifies, the list takes focus itself, and a UiActionRunnable
                    // with code 8 is posted to the list's queue.
                    ok = rv.requestFocus();
                    rv.post(new UiActionRunnable(this, rv, 8));
                }
                return ok;
            }
            return target.requestFocus();
        }

        // 2) If no optimized target found, try the fragment root (if it's a ScrollView)
        if (fragmentManager != null) {
            // The fragment currently shown in settings_container is looked up by container id, not
            // by tag.
            Fragment current = fragmentManager.findFragmentById(R.id.settings_container);
            View root = current != null ? current.getView() : null;
            if (root != null && root instanceof ScrollView) {
                makeFocusable(root);
                return root.requestFocus();
            }
        }
        return false;
    }

    public static View visibleFocusable(View v) {
        // Returns v when it is VISIBLE itself and passes isFocusableVisible, and null otherwise,
        // including when v is null.
        return v != null && v.getVisibility() == View.VISIBLE
                && v.isShown() && isFocusableVisible(v) ? v : null;
    }

    /** Cherche la première vue à focaliser selon le fragment affiché */
    public final View findCurrentFocusTarget() {
        // Picks a starting focus for each known fragment type, usually its top header or first
        // control. If that view is missing or cannot take focus, it falls back to the topmost
        // focusable view in the fragment root.
        final FrameLayout container = settingsContainer;
        if (container == null) return null;

        Fragment current = fragmentManager.findFragmentById(R.id.settings_container);
        final View root = current != null ? current.getView() : null;
        // When no fragment view exists yet, the search covers the whole container.
        if (root == null) return findTopmostFocusable(container);

        View candidate;

        if (current instanceof PlaylistGeneralFragment) {
            candidate = visibleFocusable(root.findViewById(R.id.cardInfos));
            if (candidate != null) return candidate;
        }
        else if (current instanceof PlaylistSettingsFragment) {
            candidate = visibleFocusable(root.findViewById(R.id.headerConnection));
            if (candidate != null) return candidate;
        }
        else if (current instanceof PreferencesFragment) {
            candidate = visibleFocusable(root.findViewById(R.id.headerInterface));
            if (candidate != null) return candidate;
        }
        else if (current instanceof MyWaveSettingsFragment) {
            candidate = visibleFocusable(root.findViewById(R.id.headerMyWaveSections));
            if (candidate != null) return candidate;
        }
        else if (current instanceof RemoteControlMappingFragment) {
            candidate = visibleFocusable(root.findViewById(R.id.headerTvPlayer));
            if (candidate != null) return candidate;
        }
        else if (current instanceof TextSizeSettingsFragment) {
            candidate = visibleFocusable(root.findViewById(R.id.layoutTextSizeSmall));
            if (candidate != null) return candidate;
        }
        else if (current instanceof OpenSubtitlesSettingsFragment) {
            // The switch's parent row is preferred, so the whole row is focused; the switch itself
            // is used only when the row cannot take focus.
            View switchCw = root.findViewById(R.id.switchOpenSubtitlesEnabled);
            candidate = visibleFocusable(switchCw != null ? (View) switchCw.getParent() : null);
            if (candidate != null) return candidate;
            candidate = visibleFocusable(switchCw);
            if (candidate != null) return candidate;
        }
        else if (current instanceof StaticMenuPreferencesFragment) {
            candidate = visibleFocusable(root.findViewById(R.id.buttonStaticMenuReset));
            if (candidate != null) return candidate;
        }
        else if (current instanceof GroupManagementFragment) {
            // Tabbed fragments focus their first focusable tab. If none qualifies, they search the
            // inner content container, and only then the whole root.
            View tabs = root.findViewById(R.id.tabsRecyclerView);
            candidate = findFocusableChild((RecyclerView) tabs);
            if (candidate != null) return candidate;
            FrameLayout content = (FrameLayout) root.findViewById(R.id.fragmentContainer);
            if (content != null) {
                candidate = findTopmostFocusable(content);
                if (candidate != null) return candidate;
            }
        }
        else if (current instanceof GroupVisibilityFragment) {
            View tabs = root.findViewById(R.id.tabsRecyclerViewVisibility);
            candidate = findFocusableChild((RecyclerView) tabs);
            if (candidate != null) return candidate;
            FrameLayout content = (FrameLayout) root.findViewById(R.id.fragmentContainerVisibility);
            if (content != null) {
                candidate = findTopmostFocusable(content);
                if (candidate != null) return candidate;
            }
        }
        else if (current instanceof ChannelVisibilityManagementFragment) {
            View mainList = root.findViewById(R.id.recyclerViewChannelTabs);
            candidate = findFocusableChild((RecyclerView) mainList);
            if (candidate != null) return candidate;
        }

        // Fallback générique
        return findTopmostFocusable(root);
    }

    @Nullable
    public static View findFocusableChild(@Nullable RecyclerView rv) {
        // Returns null for a null or non-VISIBLE list. Otherwise it returns the first child, by
        // child index, that passes isFocusableVisible, or the list itself if that is focusable, or
        // null.
        if (rv == null || rv.getVisibility() != View.VISIBLE) return null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (isFocusableVisible(child)) return child;
        }
        return isFocusableVisible(rv) ? rv : null;
    }

    /** Trouve la vue focalisable visible la plus haute (puis la plus à gauche) */
    @Nullable
    public static View findTopmostFocusable(@Nullable View root) {
        // Chooses by smallest top edge on screen, and by smallest left edge when tops are equal.
        // For (top 100, left 300), (top 100, left 40) and (top 90, left 500), the last one wins;
        // without it, the one at left 40 would.
        if (root == null) return null;

        ArrayList<View> focusables = new ArrayList<>();
        // FOCUSABLES_ALL collects views that are focusable in either mode. The loop below then
        // filters them with isFocusableVisible.
        root.addFocusables(focusables, View.FOCUS_FORWARD, View.FOCUSABLES_ALL);
        if (focusables.isEmpty()) return null;

        int bestTop = Integer.MAX_VALUE, bestLeft = Integer.MAX_VALUE;
        View best = null;

        Rect r = new Rect();
        for (View v : focusables) {
            if (!isFocusableVisible(v)) continue;
            // settings_container itself can appear in the list, so it is skipped to make sure a
            // child inside it is chosen.
            if (v.getId() == R.id.settings_container) continue;
            if (!v.getGlobalVisibleRect(r)) continue;

            if (r.top < bestTop || (r.top == bestTop && r.left < bestLeft)) {
                best = v;
                bestTop = r.top;
                bestLeft = r.left;
            }
        }
        return best;
    }

    /**
     * The fragment always receives playlistState, even when it is not yet added. Once added, it
     * binds the playlist if one exists; otherwise it reloads fully or partly, depending on
     * forceFullReload.
     */
    public final void refreshGeneralFragment(boolean forceFullReload) {
        PlaylistGeneralFragment generalFrag = getGeneralFragment();
        if (generalFrag != null) {
            generalFrag.apiClient = this.playlistState;
            if (generalFrag.isAdded()) {
                if (this.playlistState != null) {
                    generalFrag.bindPlaylist(this.playlistState);
                } else {
                    if (forceFullReload) {
                        generalFrag.reloadAll();
                    } else {
                        generalFrag.reload();
                    }
                }
            }
        }
    }

    public final void showOpenSubtitlesSettings() {
        try {
            // Opens the subtitles sub-screen on the back stack, unlike menu navigation, which does
            // not add entries. Its tag maps to nav_preferences in getCurrentMenuItemId. Any
            // exception, such as a commit after state was saved, is swallowed, and then the tag
            // and title are not updated.
            OpenSubtitlesSettingsFragment fragment = new OpenSubtitlesSettingsFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "open_subtitles_settings");
            t.addToBackStack("open_subtitles_settings");
            t.commit();
            currentFragmentTag = "open_subtitles_settings";
            if (toolbarTitle != null) {
                toolbarTitle.setText(getString(R.string.opensubtitles_settings_title));
            }
        } catch (Exception ignored) {}
    }

    public final void showStaticMenuSettings() {
        try {
            // Same back-stack pattern as the subtitles sub-screen. The "static_menu_settings" tag
            // also maps to nav_preferences.
            StaticMenuPreferencesFragment fragment = new StaticMenuPreferencesFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "static_menu_settings");
            t.addToBackStack("static_menu_settings");
            t.commit();
            currentFragmentTag = "static_menu_settings";
            if (toolbarTitle != null) {
                toolbarTitle.setText(getString(R.string.prefs_static_menu_settings_title));
            }
        } catch (Exception ignored) {}
    }

    public final void showTextSizeSettings() {
        try {
            // Same back-stack pattern. The "text_size_settings" tag maps to nav_preferences, so
            // the preferences item stays checked.
            TextSizeSettingsFragment fragment = new TextSizeSettingsFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "text_size_settings");
            t.addToBackStack("text_size_settings");
            t.commit();
            currentFragmentTag = "text_size_settings";
            if (toolbarTitle != null) {
                toolbarTitle.setText(getString(R.string.prefs_text_size_title));
            }
        } catch (Exception ignored) {}
    }

    public final PlaylistGeneralFragment getGeneralFragment() {
        try {
            // onCreate creates a new PlaylistGeneralFragment every time. After recreation, that
            // new instance is not added, so the lookup by the "general" tag finds the instance
            // restored by the FragmentManager and caches it in the field.
            if (generalFragment != null && generalFragment.isAdded()) {
                return generalFragment;
            }
            // Any exception here makes the method return null, which callers treat as no general
            // fragment.
            if (getSupportFragmentManager() != null) {
                Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("general");
                if (existingFragment instanceof PlaylistGeneralFragment) {
                    generalFragment = (PlaylistGeneralFragment) existingFragment;
                    return generalFragment;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    public final RecyclerView getNavRecyclerView() {
        // The navigation list is searched for only while the cache is empty and the navigation
        // view exists.
        if (navRecyclerView == null && navigationView != null) {
            navRecyclerView = findRecyclerView(navigationView);
        }
        return navRecyclerView;
    }

    public final View findViewForMenuId(int menuId) {
        // Returns null for -1 or when there is no navigation view. A view found by id is returned
        // at once; otherwise the adapter is scanned.
        if (navigationView == null || menuId == -1) return null;

        View view = navigationView.findViewById(menuId);
        if (view != null) return view;

        RecyclerView rv = getNavRecyclerView();
        if (rv == null) return null;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        RecyclerView.Adapter<?> a = rv.getAdapter();

        if (lm != null && a != null) {
            // The adapter is scanned for a position whose item id equals the menu id. When no item
            // id matches, the result is null.
            int totalItems = a.getItemCount();
            int position = -1;
            for (int i = 0; i < totalItems; i++) {
                if (a.getItemId(i) == menuId) {
                    position = i;
                    break;
                }
            }

            if (position == -1) return null;

            view = lm.findViewByPosition(position);
            if (view != null) return view;

            // The view holder lookup is a second try after the layout manager. Both return null
            // when the row is not currently bound, for example when it is scrolled far off screen.
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
            return vh != null ? vh.itemView : null;
        }
        return null;
    }

    public final void postMenuSelection(int menuId) {
        // Performs no selection directly: it posts a DeferredRunnable to the navigation view's
        // queue and returns.
        if (navigationView == null) return;

        // -1 means "no preference" and is replaced by the first checkable item. If there is none,
        // nothing is posted.
        final int finalMenuId = menuId == -1
                ? findFirstCheckableId() : menuId;
        if (finalMenuId == -1) return;

        // A one-element array serves as a mutable attempt counter shared with the posted runnable.
        // The request number is the incremented counter, so a later post always carries a higher
        // number.
        final int[] attempts = {0};
        final int req = ++navRequestCounter;
        navigationView.post(new DeferredRunnable(
                this, req, attempts, finalMenuId, 0));
    }

    public final void selectCurrentMenuItem() {
        // Re-selects the menu item for the visible screen and queues a focus move to it.
        if (navigationView == null) return;
        MenuItem checked = navigationView.getCheckedItem();
        int checkedId = checked != null
                ? checked.getItemId() : -1;

        // The id is chosen in priority order: the tag's mapping, then the checked item, then
        // lastKnownMenuItemId, then the first checkable item. If all of these give -1, the method
        // returns without setting isPending.
        int currentId = getCurrentMenuItemId();
        if (currentId == -1) {
            if (checkedId != -1) {
                currentId = checkedId;
            } else {
                currentId = (lastKnownMenuItemId != -1)
                        ? lastKnownMenuItemId
                        : findFirstCheckableId();
            }
        }
        if (currentId == -1) return;
        if (checkedId != currentId) {
            setCheckedMenuItem(currentId);
        }
        // The checked state is set only when it differs, but isPending and the post happen every
        // time.
        isPending = true;
        postMenuSelection(currentId);
    }

    public final void scrollToMenuItem(int menuId) {
        // Scrolls the navigation list so the row for menuId is laid out.
        if (navigationView == null || menuId == -1) return;

        RecyclerView rv = getNavRecyclerView();
        if (rv == null) return;

        // A list that has not been laid out yet cannot scroll, so a SettingsIdRunnable with code 1
        // and the same menu id is posted instead, unless the activity is gone.
        if (!rv.isLaidOut()) {
            if (isActivityGone()) return;
            navigationView.post(
                    new SettingsIdRunnable(this, menuId, 1));
            return;
        }

        // Code 2 covers a list that is in a layout pass or animating. In this case the work is
        // again posted rather than scrolled now.
        if (rv.isComputingLayout() || rv.isAnimating()) {
            if (isActivityGone()) return;
            navigationView.post(
                    new SettingsIdRunnable(this, menuId, 2));
            return;
        }

        RecyclerView.Adapter<?> a = rv.getAdapter();
        if (a == null) return;
        int totalItems = a.getItemCount();
        int position = -1;

        for (int i = 0; i < totalItems; i++) {
            if (a.getItemId(i) == menuId) {
                position = i;
                break;
            }
        }
        if (position == -1) return;

        // The item's position is found by matching adapter item ids, the same way
        // findViewForMenuId does it. StickyFocusLinearLayoutManager gets its own focus-aware
        // scroll; other layout managers, or the list itself, use a plain scrollToPosition.
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) lm).scrollToPositionWithFocus(rv, position);
        } else if (lm != null) {
            lm.scrollToPosition(position);
        } else {
            rv.scrollToPosition(position);
        }
    }

    public final void setCheckedMenuItem(int menuId) {
        // lastKnownMenuItemId is recorded before any deferral, so a restore started meanwhile
        // already sees the new id.
        if (navigationView == null || menuId == -1) return;
        if (menuId != -1) lastKnownMenuItemId = menuId;

        // While the navigation view has not been laid out, the check is posted with code 3 instead
        // of being applied now.
        if (!navigationView.isLaidOut()) {
            if (isActivityGone()) return;
            navigationView.post(
                    new SettingsIdRunnable(this, menuId, 3));
            return;
        }

        MenuItem currentChecked = navigationView.getCheckedItem();
        if (currentChecked == null || currentChecked.getItemId() != menuId) {
            RecyclerView rv = getNavRecyclerView();
            // setCheckedItem is called only when the list is neither computing layout nor
            // animating; otherwise a SettingsIdRunnable with code 4 is posted. Nothing is done
            // when the item is already checked.
            if (rv != null && (rv.isComputingLayout() || rv.isAnimating())) {
                navigationView.post(
                        new SettingsIdRunnable(this, menuId, 4));
                return;
            }
            navigationView.setCheckedItem(menuId);
        }
    }

    public final int getCurrentMenuItemId() {
        // With no tag yet, the navigation view's checked item is the answer, or -1 if nothing is
        // checked.
        if (currentFragmentTag == null) {
            MenuItem checked = navigationView != null
                    ? navigationView.getCheckedItem() : null;
            return checked != null ? checked.getItemId() : -1;
        }
        switch (currentFragmentTag) {
            case "general": return R.id.nav_playlist_general;
            case "settings": return R.id.nav_playlist_settings;
            case "cloud_sync": return R.id.nav_cloud_sync;
            case "my_wave_settings": return R.id.nav_my_wave_settings;
            case "group_management": return R.id.nav_group_management;
            case "group_visibility": return R.id.nav_group_visibility;
            case "channel_visibility_management": return R.id.nav_channel_visibility_management;
            case "connection_test": return R.id.nav_connection_test;
            // The three sub-screens opened through the show methods all report nav_preferences,
            // and "version" and "info_help" share nav_version. An unknown tag falls back to the
            // checked item.
            case "open_subtitles_settings": return R.id.nav_preferences;
            case "static_menu_settings": return R.id.nav_preferences;
            case "text_size_settings": return R.id.nav_preferences;
            case "version": case "info_help": return R.id.nav_version;
            case "preferences": return R.id.nav_preferences;
            case "remote_mapping": return R.id.nav_remote_mapping;
            case "app_version": return R.id.nav_app_version;
            case "terms": return R.id.nav_terms;
            case "privacy": return R.id.nav_privacy;
            default: {
                MenuItem fallbackChecked = navigationView != null
                        ? navigationView.getCheckedItem() : null;
                return fallbackChecked != null ? fallbackChecked.getItemId() : -1;
            }
        }
    }

    public final boolean isActivityGone() {
        // True when there is no navigation view or the activity is finishing or destroyed. The
        // deferral paths check this before posting more work.
        return navigationView == null || isDestroyed() || isFinishing();
    }

    /**
     * Vérifier et synchroniser l'état de mise à jour
     */
    public final void syncUpdateState() {
        // Merges update state from up to three sources, pushes it to the general and playlist
        // settings fragments, and writes it back to preferences. Any exception ends the method
        // silently, skipping the steps after it.
        try {
            boolean isUpdating;
            String lastStatus;
            int lastProgress;

            // 1. Vérifier l'état via UpdateService si disponible
            if (updateService != null) {
                // When the service is present, its flag decides the state even if the view model
                // holds a value. A service that is not updating gives an empty status and progress
                // 0.
                isUpdating = updateService.updating;
                if (isUpdating) {
                    lastStatus = updateService.lastStatus;
                    lastProgress = updateService.lastProgress;
                } else {
                    lastStatus = "";
                    lastProgress = 0;
                }
            }
            // 2. Sinon, vérifier l'état via UpdateViewModel
            else if (updateViewModel != null && ((StateFlow) updateViewModel.updateState.getFlow()).getValue() != null) {
                // The view model is used only when there is no service and its flow has a value.
                // That value is read as a SyncState.
                SyncState state = (SyncState) ((StateFlow) updateViewModel.updateState.getFlow()).getValue();
                isUpdating = state.isRunning;
                lastStatus = state.status;
                lastProgress = state.progress;
            } else {
                lastStatus = "";
                lastProgress = 0;
                isUpdating = false;
            }
            // 3. Fallback : vérifier SharedPreferences
            if (!isUpdating) {
                // Preferences are consulted only when the earlier sources say "not updating". For
                // example, a bound but idle service together with is_updating true in preferences
                // gives isUpdating true, with the stored status (or the default status string) and
                // the stored progress.
                SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
                isUpdating = prefs.getBoolean("is_updating", false);
                if (isUpdating) {
                    lastStatus = prefs.getString("last_update_status", getString(R.string.text_mise_a_jour_en_cours));
                    lastProgress = prefs.getInt("last_update_progress", 0);
                }
            }

            // Mettre à jour l'interface de mise à jour
            PlaylistGeneralFragment generalFrag = getGeneralFragment();
            // The status and progress go to the general fragment through a MultiActionRunnable
            // with code 20, run on the UI thread, and only when that fragment is added.
            if (generalFrag != null && generalFrag.isAdded()) {
                runOnUiThread(new androidx.activity.MultiActionRunnable(
                        generalFrag, lastStatus, lastProgress, 20));
            }

            PlaylistSettingsFragment settingsFrag = null;
            try {
                if (settingsFragment != null && settingsFragment.isAdded()) {
                    settingsFrag = settingsFragment;
                } else if (getSupportFragmentManager() != null) {
                    Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("settings");
                    if (existingFragment instanceof PlaylistSettingsFragment) {
                        settingsFrag = (PlaylistSettingsFragment) existingFragment;
                        settingsFragment = settingsFrag;
                    }
                }
            } catch (Exception ignored) {
                settingsFrag = null;
            }
            if (settingsFrag != null && settingsFrag.isAdded()) {
                // The playlist settings fragment is found the same way as the general one, field
                // first and then by the "settings" tag. It gets a DelayedAction with code 17.
                runOnUiThread(new DelayedAction(settingsFrag, 17));
            }

            // Mettre à jour SharedPreferences
            SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_updating", isUpdating);
            // Status and progress are written only while updating. In the idle case, the old
            // values stay in preferences and only the flag changes.
            if (isUpdating) {
                editor.putString("last_update_status", lastStatus);
                editor.putInt("last_update_progress", lastProgress);
            }
            editor.apply();

            Log.d("FadeMove", "syncUpdateState terminé - État: " + isUpdating + (isUpdating ? ", " + lastStatus + ", " + lastProgress + "%" : ""));

        } catch (Exception e) {
            // Ignorer les erreurs
        }
    }

    /**
     * Apply or remove a premium crown icon to a menu item title.
     */
    public final void setPremiumTitle(MenuItem item, int titleResId, boolean removePremiumMark) {
        // When removePremiumMark is true, the plain string is used. Otherwise a crown image is
        // appended to the title after a space.
        if (item == null) return;
        String title = getString(titleResId);
        if (removePremiumMark) {
            item.setTitle(title);
            return;
        }
        Drawable crown = ContextCompat.getDrawable(this, R.drawable.ic_premium);
        // If the crown drawable cannot be loaded, the title falls back to a trailing " *" text
        // mark.
        if (crown == null) {
            item.setTitle(title + " *");
            return;
        }
        // mutate gives this copy its own state, so the bounds and alpha set below do not change
        // other users of the same drawable resource.
        crown = crown.mutate();
        // 18 dp is converted to pixels and rounded. At density 2.0 this gives 36 px, and at 2.625
        // it gives 47.25, which rounds to 47.
        int targetSizePx = Math.round(getResources().getDisplayMetrics().density * 18.0F);
        crown.setBounds(0, 0, targetSizePx, targetSizePx);
        crown.setAlpha(255);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.append(' ');
        int iconStart = builder.length();
        // U+FFFC is the object replacement character. The ImageSpan over this one character draws
        // the crown in its place, aligned to the bottom of the line.
        builder.append('\uFFFC');
        builder.setSpan(new ImageSpan(crown, ImageSpan.ALIGN_BOTTOM),
                iconStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(builder);
    }

    public final void updatePremiumBadges(boolean isPremium) {
        try {
            // Nothing is done without a navigation view. Menu items that are not found are null
            // and are skipped by setPremiumTitle.
            if (navigationView == null) return;
            MenuItem itemGroups = navigationView.getMenu().findItem(R.id.nav_group_management);
            MenuItem itemGroupVisibility = navigationView.getMenu().findItem(R.id.nav_group_visibility);
            MenuItem itemChannelVisibility = navigationView.getMenu().findItem(R.id.nav_channel_visibility_management);
            MenuItem itemPreferences = navigationView.getMenu().findItem(R.id.nav_preferences);
            MenuItem itemMyWave = navigationView.getMenu().findItem(R.id.nav_my_wave_settings);
            MenuItem itemCloudSync = navigationView.getMenu().findItem(R.id.nav_cloud_sync);
            MenuItem itemRemoteMapping = navigationView.getMenu().findItem(R.id.nav_remote_mapping);

            // isPremium is passed as removePremiumMark, so premium users see plain titles and
            // everyone else sees the crowns on these seven items.
            setPremiumTitle(itemGroups, R.string.menu_gestion_des_groupes, isPremium);
            setPremiumTitle(itemGroupVisibility, R.string.menu_visibilit_des_groupes, isPremium);
            setPremiumTitle(itemChannelVisibility, R.string.menu_gestion_des_chaines, isPremium);
            setPremiumTitle(itemPreferences, R.string.menu_preferences, isPremium);
            setPremiumTitle(itemMyWave, R.string.prefs_my_wave_settings_title, isPremium);
            setPremiumTitle(itemCloudSync, R.string.menu_cloud_sync, isPremium);
            setPremiumTitle(itemRemoteMapping, R.string.menu_remote_mapping, isPremium);
        } catch (Exception e) {
            Log.e("FadeMove", "Erreur lors de la mise à jour des couronnes premium du menu", e);
        }
    }

    // LIFECYCLE METHODS
    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Only ACTION_DOWN events get custom handling; key-up events and unhandled keys go to
        // super. Returning true consumes the key, so the default focus search does not run.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            View currentFocus = getCurrentFocus();
            final FrameLayout localSettingsContainer = this.settingsContainer;
            final NavigationView localNav = navigationView;

            // ==================== TOUCHE DROITE ====================
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right from anywhere in the side menu always moves focus into the content and
                // consumes the key. Right inside the content falls through to the default
                // handling.
                lastKeyEventTime = 0; // Reset du timer(un clic = un focus)
                if (currentFocus != null && localNav != null
                        && isDescendantOf(currentFocus, localNav)) {
                    // Incremented before moving into the content, so selections posted earlier
                    // carry an older request number than the current one.
                    navRequestCounter++;

                    // Délégation à la méthode centralisée
                    scheduleFocusRestore();
                    return true;
                }
            }
            // ==================== TOUCHE GAUCHE ====================
            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left inside the content either steps back one tab in the tab lists or, at a left
                // edge, returns focus to the menu.
                lastKeyEventTime = 0;
                if (currentFocus != null && localSettingsContainer != null
                        && isDescendantOf(currentFocus, localSettingsContainer)) {
                    lastFocusedView = currentFocus;

                    // RecyclerView ancêtre de la vue focalisée (ou la vue elle-même)
                    RecyclerView rv = null;
                    View ancestor = currentFocus;
                    while (ancestor != null) {
                        if (ancestor instanceof RecyclerView) {
                            rv = (RecyclerView) ancestor;
                            break;
                        }
                        ancestor = (ancestor.getParent() instanceof View)
                                ? (View) ancestor.getParent() : null;
                    }
                    // The ancestor walk stops at the first RecyclerView, and only the three tab
                    // lists get the step-back-one-tab behaviour.
                    if (rv != null) {
                        int id = rv.getId();
                        if (id == R.id.tabsRecyclerView
                                || id == R.id.tabsRecyclerViewVisibility
                                || id == R.id.recyclerViewChannelTabs) {

                            View child = findDirectChildOf(currentFocus, rv);
                            if (child != null) {
                                // The focused view's direct child in the list carries
                                // RecyclerView.LayoutParams, which give the adapter position.
                                int pos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition();
                                // At position 0, or when the position is unknown (-1), the key
                                // falls through to the menu check below. From tab 3, for example,
                                // focus moves to tab 2.
                                if (pos > 0) {
                                    int newPos = pos - 1;
                                    RecyclerView.LayoutManager lm = rv.getLayoutManager();
                                    View targetChild = lm != null ? lm.findViewByPosition(newPos) : null;
                                    if (targetChild != null && targetChild.isFocusable()) {
                                        targetChild.requestFocus();
                                    } else {
                                        // When the previous tab has no bound view, or its view
                                        // cannot take focus, the list scrolls first and a
                                        // RecyclerScrollTask with code 3 is posted for the new
                                        // position.
                                        rv.scrollToPosition(newPos);
                                        rv.post(new RecyclerScrollTask(
                                                rv, newPos, 3));
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                    // Focus goes to the menu only if a left focus search finds nothing or lands
                    // outside the container. A left target inside the content is left to the
                    // default handling.
                    boolean goToMenu = false;
                    final FrameLayout localContainer = this.settingsContainer;
                    if (localContainer != null) {
                        View next = currentFocus.focusSearch(View.FOCUS_LEFT);
                        goToMenu = (next == null || !isDescendantOf(next, localContainer));
                    }
                    if (goToMenu) {
                        restoreNavFocus(currentFocus);
                        return true;
                    }
                }
            }
            // ==================== SYSTÈME DE SCROLL UNIFIÉ (HAUT/BAS) ====================
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Up and down are handled in two cases: focus in the side menu (case A) or focus
                // in the content (case B).
                int searchDir = (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                        ? View.FOCUS_UP : View.FOCUS_DOWN;
                boolean handled = false;

                // --- SCENARIO A : SUR LA NAVBAR(SIDEBAR) ---
                if (currentFocus != null && localNav != null
                        && isDescendantOf(currentFocus, localNav)) {
                    navRequestCounter++;
                    // On cherche le prochain item focusable
                    RecyclerView rv = getNavRecyclerView();

                    // Custom menu movement runs only when focus is inside the navigation view but
                    // not inside a row of its list. Focus on a list row skips case A, fails the
                    // content check of case B, and is handled by super.
                    if (rv != null && findDirectChildOf(currentFocus, rv) == null) {
                        int currentId = getCurrentMenuItemId();
                        // The current id goes through the same fallback chain as in
                        // selectCurrentMenuItem: tag mapping, checked item, last known id, first
                        // checkable item.
                        if (currentId == -1) {
                            MenuItem checked = navigationView != null
                                    ? navigationView.getCheckedItem() : null;
                            currentId = checked != null ? checked.getItemId() : -1;
                        }
                        if (currentId == -1) {
                            currentId = lastKnownMenuItemId;
                        }
                        if (currentId == -1) {
                            currentId = findFirstCheckableId();
                        }

                        if (currentId != -1) {
                            int direction = searchDir == View.FOCUS_DOWN ? 1 : -1;

                            // Recherche basée uniquement sur le menu
                            int nextId = -1;
                            if (navigationView != null) {
                                Menu menu = navigationView.getMenu();
                                if (menu != null) {
                                    // The next id comes from the flat list of checkable leaf
                                    // items, not from views on screen, so it works even for rows
                                    // that are not bound.
                                    ArrayList<Integer> checkableIds = new ArrayList<>();
                                    collectCheckableIds(menu, checkableIds);
                                    if (!checkableIds.isEmpty()) {
                                        int index = checkableIds.indexOf(currentId);
                                        if (index < 0) index = 0;
                                        // The index is clamped at both ends. With ids [A, B, C],
                                        // down from C stays on C, up from A stays on A, and an id
                                        // not found in the list is treated as index 0, so down
                                        // goes to B.
                                        int nextIndex = Math.max(0, Math.min(checkableIds.size() - 1, index + direction));
                                        nextId = checkableIds.get(nextIndex);
                                    }
                                }
                            }
                            if (nextId == -1) {
                                nextId = currentId;
                            }

                            // Tenter une sélection immédiate si la vue est déjà attachée
                            boolean focused = false;
                            if (nextId != -1) {
                                // A bound row gets focus at once. Otherwise the list is scrolled
                                // to it, and a SettingsFocusRunnable carrying the current request
                                // number, the target id and code 4 is posted to the list's queue.
                                View nextView = findViewForMenuId(nextId);
                                if (nextView != null) {
                                    makeFocusable(nextView);
                                    focused = nextView.requestFocus();
                                } else {
                                    // Scroller d'abord pour créer/mesurer la vue, puis donner le focus au prochain cycle
                                    scrollToMenuItem(nextId);
                                    View rvView = getNavRecyclerView();
                                    if (rvView != null) {
                                        final int req = navRequestCounter;
                                        final int targetId = nextId;
                                        rvView.post(new SettingsFocusRunnable(
                                                req, targetId, 4, this));
                                    }
                                }
                            }
                            // If the immediate focus did not happen, a selection of currentId (not
                            // nextId) is also posted. The key is consumed in both cases.
                            if (!focused) {
                                postMenuSelection(currentId);
                            }
                            handled = true;
                        }
                    }

                    if (handled) {
                        return true;
                    }
                }

                // --- SCENARIO B : SUR LE CONTENU(FRAGMENTS) ---
                if (currentFocus != null && localSettingsContainer != null
                        && isDescendantOf(currentFocus, localSettingsContainer)) {
                    // 1. Throttle
                    lastKeyEventTime = SystemClock.uptimeMillis();
                    // From here on, case B works only on focus inside settings_container.
                    lastFocusedView = currentFocus;

                    if (navigationView != null) {
                        final FrameLayout localContainer = this.settingsContainer;
                        // 2. Android cherche le prochain widget
                        View nextFocus = currentFocus.focusSearch(searchDir);
                        // When the next focus target is still inside the container, handled stays
                        // false and the default handling moves focus there.
                        boolean focusMoved = (nextFocus != null && localContainer != null
                                && isDescendantOf(nextFocus, localContainer));
                        if (!focusMoved) {
                            // 3. Le focus ne peut pas bouger dans le contenu
                            int scrollDir = (searchDir != View.FOCUS_UP)
                                    ? 1 : -1;
                            // Remonter tous les parents pour trouver qui peut scroller
                            View current = currentFocus;
                            final FrameLayout localScrollContainer = this.settingsContainer;
                            boolean hasScrollableParent = false;
                            // Each ancestor from the focused view up to the container is checked
                            // for room to scroll in the key's direction. scrollDir is 1 for down
                            // and -1 for up.
                            while (current != null && current != localScrollContainer) {
                                if (current.canScrollVertically(scrollDir)) {
                                    hasScrollableParent = true;
                                    break;
                                }
                                if (current.getParent() instanceof View) {
                                    current = (View) current.getParent();
                                } else {
                                    break;
                                }
                            }
                            // If an ancestor or the container can still scroll, the key goes to
                            // super so the scroll happens. Otherwise, at an edge, the key is
                            // consumed only when there is no next target or the next target lies
                            // in the navigation view, so up or down never jumps into the menu.
                            if (hasScrollableParent || (localScrollContainer != null && localScrollContainer.canScrollVertically(scrollDir))) {
                                // Il y a un conteneur scrollable, laisser Android faire le scroll
                                handled = false;
                            } else {
                                // Bord atteint sans conteneur défilable : consommer la touche
                                handled = (nextFocus == null
                                        || isDescendantOf(nextFocus, navigationView));
                            }
                        }
                    }

                    if (handled) {
                        // A consumed key resets the timestamp that was just set.
                        lastKeyEventTime = 0;
                        return true;
                    }
                }
            }
        }
        // Any key not consumed above gets the default Activity dispatch, including focus search
        // and onKeyDown.
        return super.dispatchKeyEvent(event);
    }

    /** Collecte récursivement tous les IDs checkables et visibles du menu principal */
    public static void collectCheckableIds(@NonNull Menu menu, @NonNull ArrayList<Integer> out) {
        // Depth-first, in menu order. Items with a submenu add only their sub-items, never
        // themselves, unlike findFirstCheckableId.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item == null) continue;

            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                if (subMenu != null) collectCheckableIds(subMenu, out);
            } else if (isCheckableVisible(item)) {
                out.add(item.getItemId());
            }
        }
    }

    /** Vérifie si un MenuItem est visible, actif et checkable */
    public static boolean isCheckableVisible(MenuItem item) {
        // All four conditions are required. A null item counts as not checkable.
        return item != null && item.isVisible()
                && item.isEnabled() && item.isCheckable();
    }

    /**
     * Indique si une vue est contenue dans le parent donné (ou est ce parent)
     */
    public static boolean isDescendantOf(View child, View parent) {
        // Counts parent itself as a match. A null child or null parent gives false, and the walk
        // stops when a parent is not a View.
        if (parent == null) return false;
        View v = child;
        while (v != null) {
            if (v == parent) return true;
            if (v.getParent() instanceof View) v = (View) v.getParent();
            else return false;
        }
        return false;
    }

    /**
     * INITIALIZATION
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The order matters: views are looked up before the action bar and listeners are set up,
        // and setSupportActionBar must run before getSupportActionBar is used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);

        // Initialisation APP DATABASE
        AppDatabase.getInstance(getApplicationContext());

         // Initialisation des vues
        navigationView = findViewById(R.id.nav_view);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        drawerLayout = findViewById(R.id.drawer_layout);
        settingsContainer  = findViewById(R.id.settings_container);
        // Only the custom toolbarTitle shows text, because the action bar's own title is turned
        // off.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
        navigationView.setNavigationItemSelectedListener(this);

        // Les séparateurs affichent leur titre dans leur vue personnalisée
        if (navigationView != null) {
            // The three separator items show their title inside their action view's section_title
            // TextView. The item's own title and icon are then cleared, so only the custom view is
            // drawn, and the text is kept as the content description.
            Menu sideMenu = navigationView.getMenu();
            int[] separatorIds = {R.id.menu_separator_general, R.id.menu_separator_management, R.id.menu_separator_support};
            
            for (int sepId : separatorIds) {
                MenuItem sepItem = sideMenu.findItem(sepId);
                if (sepItem == null) continue;

                CharSequence originalTitle = sepItem.getTitle();

                View separatorView = sepItem.getActionView();
                if (separatorView != null) {
                    TextView tvTitle = separatorView.findViewById(R.id.section_title);
                    if (tvTitle != null) {
                        tvTitle.setText(originalTitle);
                    }
                }

                // Le texte "brut" est retiré, il reste en description d'accessibilité
                if (!TextUtils.isEmpty(originalTitle)) {
                    sepItem.setContentDescription(originalTitle);
                }
                sepItem.setTitle(null);
                sepItem.setIcon(null);
            }
        }

        // Vérification de l'option Cloud Sync (sans effet)
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            if (menu == null || menu.findItem(R.id.nav_cloud_sync) != null) {
            }
        }

        if (navigationView != null) {
            // Posted to the navigation view's queue, so it runs after the current message, once
            // the view has been attached.
            navigationView.post(new SettingsStepRunnable(
                    this, 3));
        }

        if (drawerLayout != null) {
            // The drawer toggle is set up by hand. The arrow position is 1.0 when the drawer is
            // open and 0.0 when closed, and the content description is chosen to match.
            DrawerToggle toggle = new DrawerToggle(this, drawerLayout, toolbar);
            drawerLayout.addDrawerListener(toggle);
            // Synchroniser l'indicateur avec l'état du tiroir
            DrawerLayout toggleDrawer = toggle.drawerLayout;
            if (toggleDrawer.isOpen()) {
                toggle.setPosition(1.0F);
            } else {
                toggle.setPosition(0.0F);
            }
            int contentDescRes = toggleDrawer.isOpen() ? toggle.closeContentDescRes : toggle.openContentDescRes;
            ToggleDelegate delegate = toggle.delegate;
            // The warning about a hidden navigation icon is logged at most once for this toggle,
            // because warnedNoIndicator is set afterwards.
            if (!toggle.warnedNoIndicator && !delegate.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                toggle.warnedNoIndicator = true;
            }
            delegate.setActionBarUpIndicator(toggle.arrowDrawable, contentDescRes);
        } else {
            getSupportActionBar();
        }
        
        // Initialisation des fragments
        fragmentManager = getSupportFragmentManager();
        // Registered before any transaction below is committed, so the first fragment also passes
        // through the callbacks.
        fragmentManager.registerFragmentLifecycleCallbacks(backStackListener, true);

        // New instances are created on every onCreate, including recreation. The tag lookups in
        // getGeneralFragment and syncUpdateState find the restored fragments in that case.
        generalFragment = new PlaylistGeneralFragment();
        settingsFragment = new PlaylistSettingsFragment();
        int navMenuItem = R.id.nav_playlist_general;

        // Initialisation UI state...
        if (savedInstanceState == null) {
            // Vérifier si on doit ouvrir directement les sous-titres
            if (getIntent() != null && getIntent().getBooleanExtra("extra_open_subtitles_settings", false)) {
                // On a fresh start with the subtitles flag, that screen is shown without a back
                // stack entry, under the preferences menu item.
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.replace(R.id.settings_container, new OpenSubtitlesSettingsFragment(), "open_subtitles_settings");
                t.commit();
                setCheckedMenuItem(R.id.nav_preferences);
                toolbarTitle.setText(getString(R.string.opensubtitles_settings_title));
                currentFragmentTag = "open_subtitles_settings";
                // The flag is removed from the intent, so later reads of getIntent do not open the
                // subtitles screen again.
                getIntent().removeExtra("extra_open_subtitles_settings");
            } else {
            // The default fresh start shows the general fragment with the "general" tag and checks
            // nav_playlist_general.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.settings_container, generalFragment, "general");
            t.commit();
            setCheckedMenuItem(R.id.nav_playlist_general);
            toolbarTitle.setText(getString(R.string.text_parametres_general));
            currentFragmentTag = "general";
            }
        } else {
            // On recreation the FragmentManager restores the fragment itself, so only the tag, the
            // checked item and the title are rebuilt here.
            currentFragmentTag = savedInstanceState.getString("currentFragmentTag", "general");
            // Restaurer dernier menu ID connu
            lastKnownMenuItemId = savedInstanceState.getInt("lastKnownMenuItemId", -1);
            String toolbarTitleText = getString(R.string.text_parametres_general);

            // Migration des anciens tags
            if ("cloud_sync".equals(currentFragmentTag)) {
                // A saved "cloud_sync" tag is turned into "general", so it selects
                // nav_playlist_general like the default case.
                currentFragmentTag = "general";
            }

            // Restaurer l'état depuis savedInstanceState
            switch (currentFragmentTag) {
                case "general":
                    toolbarTitleText = getString(R.string.text_playlist_informations);
                    break;
                case "settings":
                    navMenuItem = R.id.nav_playlist_settings;
                    toolbarTitleText = getString(R.string.text_playlist_configuration);
                    break;
                case "my_wave_settings":
                    navMenuItem = R.id.nav_my_wave_settings;
                    toolbarTitleText = getString(R.string.prefs_my_wave_settings_title);
                    break;
                case "group_management":
                    navMenuItem = R.id.nav_group_management;
                    toolbarTitleText = getString(R.string.menu_gestion_des_groupes);
                    break;
                case "group_visibility":
                    navMenuItem = R.id.nav_group_visibility;
                    toolbarTitleText = getString(R.string.menu_visibilit_des_groupes);
                    break;
                case "channel_visibility_management":
                    navMenuItem = R.id.nav_channel_visibility_management;
                    toolbarTitleText = getString(R.string.menu_gestion_des_chaines);
                    break;
                case "connection_test":
                    navMenuItem = R.id.nav_connection_test;
                    toolbarTitleText = getString(R.string.menu_test_de_connexion);
                    break;
                case "open_subtitles_settings":
                    navMenuItem = R.id.nav_preferences;
                    toolbarTitleText =
                            getString(R.string.opensubtitles_settings_title);
                    break;
                case "static_menu_settings":
                    navMenuItem = R.id.nav_preferences;
                    toolbarTitleText = getString(R.string.prefs_static_menu_settings_title);
                    break;
                case "text_size_settings":
                    navMenuItem = R.id.nav_preferences;
                    toolbarTitleText = getString(R.string.prefs_text_size_title);
                    break;
                case "version":
                case "info_help":
                    navMenuItem = R.id.nav_version;
                    toolbarTitleText = getString(R.string.menu_info_aide);
                    break;
                case "preferences":
                    navMenuItem = R.id.nav_preferences;
                    toolbarTitleText = getString(R.string.menu_preferences);
                    break;
                case "remote_mapping":
                    navMenuItem = R.id.nav_remote_mapping;
                    toolbarTitleText = getString(R.string.menu_remote_mapping);
                    break;
                case "app_version":
                    navMenuItem = R.id.nav_app_version;
                    toolbarTitleText = getString(R.string.menu_app_version);
                    break;
                case "terms":
                    navMenuItem = R.id.nav_terms;
                    toolbarTitleText = getString(R.string.menu_conditions_dutilisation);
                    break;
                case "privacy":
                    navMenuItem = R.id.nav_privacy;
                    toolbarTitleText = getString(R.string.menu_politique_de_confidentialit);
                    break;
                // An unknown tag keeps nav_playlist_general and the general title that were set
                // before the switch.
                default:
                    break;
            }

            // The checked item and the title are set at once, and the selection is then posted
            // without replacing the fragment.
            setCheckedMenuItem(navMenuItem);
            toolbarTitle.setText(toolbarTitleText);

            // Sélectionner l'élément sans re-remplacer le fragment
            postMenuSelection(navMenuItem);
        }

        // Bound to this activity's lifecycle, so the observer stops receiving updates once the
        // activity is destroyed.
        SessionManager.getInstance(this).activationLiveData.observe(this,
                new SettingsObserver(this, 0));

        // BIND_AUTO_CREATE starts UpdateService if it is not already running. The result is
        // handled by serviceConnection.
        Intent intent = new Intent(this, UpdateService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        // Écouter les touches DPAD + configuration du focus
        if (navigationView != null) {
            // Three listeners are added: one key listener on the decor view, one on the navigation
            // view, and a focus listener on the navigation view.
            getWindow().getDecorView().setOnKeyListener(
                    new SettingsKeyListener(this, 0));
            
            // Listener pour les événements KeyDown sur le NavigationView
            navigationView.setOnKeyListener(
                    new SettingsKeyListener(this, 1));

            // Listener quand le focus entre dans le NavigationView
            navigationView.setOnFocusChangeListener(
                    new FocusListener(this, 12));
        }
        
        View root = getWindow().getDecorView();
        if (root != null) {
            // Watches focus changes across the whole window. It is removed in onDestroy.
            root.getViewTreeObserver().addOnGlobalFocusChangeListener(
                    focusChangeListener);
        }

        // Initialiser SubscriptionManager et observer LiveData
        try {
            settingsManager = SubscriptionManager.getInstance(this);
            if (settingsManager != null) {
                // Observer le statut premium pour mettre à jour l'UI
                settingsManager.premiumLiveData.observe(this,
                        new SettingsObserver(this, 1));
                // Badges are drawn once from the current value, with null counting as not premium,
                // and the premium observer above handles later changes.
                Boolean premium = (Boolean) settingsManager.premiumLiveData.getValue();
                boolean isPremium = premium != null && premium;
                updatePremiumBadges(isPremium);

                // Observer le chargement
                settingsManager.loadingLiveData.observe(this, new SettingsLoadObserver(1));
            }
        } catch (Exception e) {
            // Ignorer
        }
        
        // Écoute des changements du back stack
        try {
            // Back stack entries come only from the three show methods. Any failure to add the
            // listener is ignored.
            fragmentManager.addOnBackStackChangedListener(new SettingsTitleUpdater(this));
        } catch (Exception ignored) {}
        
        if (settingsManager != null) {
            // Runs 500 ms later on the main thread, and only when a SubscriptionManager was
            // obtained.
            new Handler(Looper.getMainLooper()).postDelayed(new SettingsStepRunnable(
                    this, 1), 500L);
        }

        try {
            // If the ViewModel cannot be created, the field stays null and syncUpdateState skips
            // that source.
            updateViewModel = (UpdateViewModel) new ViewModelProvider(this).get(UpdateViewModel.class);
            Log.d("SettingsActivity", "UpdateViewModel initialisé avec succès");
        } catch (Exception e) {
            Log.w("SettingsActivity", "UpdateViewModel non disponible: " + e.getMessage());
            updateViewModel = null;
        }

        // Posted last, so it runs after the step 3 runnable posted earlier to the same view's
        // queue.
        navigationView.post(new SettingsStepRunnable(
                this, 2));
    }

    /**
     * CLEANUP
     */
    @Override
    public final void onDestroy() {
        // Cleans up in reverse of onCreate: executor, fragment callbacks, service binding, then
        // the global focus listener.
        super.onDestroy();
        executor.shutdown();
        if (fragmentManager != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(backStackListener);
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        View root = getWindow().getDecorView();
        if (root != null) {
            ViewTreeObserver vto = root.getViewTreeObserver();
            // Removing a listener from a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, so the removal is skipped in that case.
            if (vto.isAlive()) {
                vto.removeOnGlobalFocusChangeListener(focusChangeListener);
            }
        }
    }

    /**
     * KEY HANDLERS
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a held Back key, with repeat count 1 or more, opens the exit dialog. A single press
        // goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK &&  event.getRepeatCount() >= 1) {
            View exitDialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            TextView exitTitle   = exitDialogView.findViewById(R.id.tvExitTitle);
            TextView exitMessage = exitDialogView.findViewById(R.id.tvExitMessage);
            Button btnCancel  = exitDialogView.findViewById(R.id.btnCancel);
            Button btnConfirm = exitDialogView.findViewById(R.id.btnConfirm);

            DialogBuilder builder = new DialogBuilder(this, R.style.TransparentDialogTheme);
            builder.setView(exitDialogView);
            // Cancelable is set on the builder's params before create, so the dialog can also be
            // closed with Back or an outside touch.
            builder.params.cancelable = true;

            AppDialog exitDialog = builder.create();

            if (btnCancel != null)  btnCancel.setOnClickListener(new DialogDismissListener(exitDialog, 10));
            // Each button is wired only if the inflated layout contains it. The confirm action
            // gets the activity and the dialog.
            if (btnConfirm != null) btnConfirm.setOnClickListener(new ActionClickListener(this, exitDialog, 18));

            // A DialogShowHandler holding the confirm button is attached before show.
            DialogUtils.setupAlertDialog(exitDialog,
                    new DialogShowHandler(exitDialog, btnConfirm, 6));

            exitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        // The subscription status is refreshed on every resume, so premium changes made elsewhere
        // reach the badges through the LiveData observer.
        super.onResume();
        if(settingsManager != null) {
            settingsManager.refreshStatus();
        }
        if (navigationView != null) {
            // The step 5 runnable is posted so it runs after the resume work already in the
            // navigation view's queue.
            navigationView.post(new SettingsStepRunnable(
                    this, 5));
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate with "general" and -1 as defaults.
        outState.putString("currentFragmentTag", currentFragmentTag);
        outState.putInt("lastKnownMenuItemId", lastKnownMenuItemId);
    }

    // UI & TEMA
    @Override
    public final void onAfterStart() {
        // Applies text size and font to the toolbar title, the navigation view and the settings
        // container.
        applyThemeColors();
    }

    /**
     * Applique la taille du texte et la police aux éléments de l'écran
     */
    public final void applyThemeColors() {
        // Taille du texte courante
        TextSize textSize = AppUtils.getUiTextSize(this);

        // Titre de la toolbar
        AppUtils.applyTextSizeWithConfig(toolbarTitle, textSize, 2);
        
        // Menu de navigation
        AppUtils.applyScaleToViews(navigationView, textSize);
        // Conteneur des écrans de paramètres
        View settingsView = findViewById(R.id.settings_container);
        // The current UI text size scales the navigation view and the whole settings container,
        // including fragment views already attached.
        AppUtils.applyScaleToViews(settingsView, textSize);
        
        // Appliquer la police
        int fontResId = AppUtils.getUiTextFont(this);
        FontApplier.applyFont(toolbarTitle, fontResId);
        // The font is applied to the toolbar title unconditionally. The recursive font pass over
        // the menu and the content runs only for a non-zero font resource id.
        if (navigationView != null && fontResId != 0) {
            FontApplier.applyFontRecursive(fontResId, navigationView);
        }
        if (settingsView != null && fontResId != 0) {
            FontApplier.applyFontRecursive(fontResId, settingsView);
        }
    }

    /**
     * Checks itemId, blocks menu clicks through isPending, and posts a selection of itemId, the
     * same steps navigateTo takes after a premium block.
     */
    public final void selectCurrentMenuItemAfterPremiumBlock(int itemId) {
        setCheckedMenuItem(itemId);
        isPending = true;
        postMenuSelection(itemId);
    }

    /**
     * HANDLEURS D'ÉVÉNEMENTS
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Clic ignoré pendant une restauration du focus
        if (isRestoring || isPending || isActivityGone()) {
            // Returning false tells NavigationView not to show the item as selected, so a click
            // during a restore or a pending selection changes nothing.
            return false;
        }

        // The whole back stack is popped first, discarding sub-screens opened by the show methods.
        // The pop and the replace below are both queued and run in that order.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The drawer is closed before the fragment switch, whatever item was chosen.
        int itemId = item.getItemId();

        if (drawerLayout != null) {
            drawerLayout.close();
        }

        // The general and playlist settings screens reuse the instances created in onCreate. The
        // other screens get a new fragment on each selection.
        if (itemId == R.id.nav_playlist_general) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, generalFragment, "general");
            t.commit();
            toolbarTitle.setText(getString(R.string.text_parametres_general));
            currentFragmentTag = "general";
            return true;
        } else if (itemId == R.id.nav_playlist_settings) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, settingsFragment, "settings");
            t.commit();
            toolbarTitle.setText(getString(R.string.text_playlist_configuration));
            currentFragmentTag = "settings";
            return true;
        } else if (itemId == R.id.nav_my_wave_settings) {
            // When navigateTo returns true, the premium prompt has taken over and no fragment is
            // replaced.
            if (navigateTo(item, getString(R.string.prefs_my_wave_settings_title))) return true;
            MyWaveSettingsFragment fragment = new MyWaveSettingsFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container,
                    fragment, "my_wave_settings");
            t.commit();
            toolbarTitle.setText(getString(R.string.prefs_my_wave_settings_title));
            currentFragmentTag = "my_wave_settings";
            return true;
        } else if (itemId == R.id.nav_group_management) {
            if (navigateTo(item, getString(R.string.menu_gestion_des_groupes))) return true;
            GroupManagementFragment fragment = new GroupManagementFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "group_management");
            t.commit();
            toolbarTitle.setText(getString(R.string.menu_gestion_des_groupes));
            currentFragmentTag = "group_management";
            return true;
        } else if (itemId == R.id.nav_group_visibility) {
            if (navigateTo(item, getString(R.string.menu_visibilit_des_groupes))) return true;
            GroupVisibilityFragment fragment = new GroupVisibilityFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "group_visibility");
            t.commit();
            toolbarTitle.setText(getString(R.string.menu_visibilit_des_groupes));
            currentFragmentTag = "group_visibility";
            return true;
        } else if (itemId == R.id.nav_channel_visibility_management) {
            if (navigateTo(item, getString(R.string.menu_gestion_des_chaines))) return true;
            ChannelVisibilityManagementFragment fragment = new ChannelVisibilityManagementFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "channel_visibility_management");
            t.commit();
            toolbarTitle.setText(getString(R.string.menu_gestion_des_chaines));
            currentFragmentTag = "channel_visibility_management";
            return true;
        } else if (itemId == R.id.nav_remote_mapping) {
            if (navigateTo(item, getString(R.string.menu_remote_mapping))) return true;
            remoteMappingFragment = new RemoteControlMappingFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, remoteMappingFragment, "remote_mapping");
            t.commit();
            toolbarTitle.setText(getString(R.string.menu_remote_mapping));
            currentFragmentTag = "remote_mapping";
            return true;
        } else if (itemId == R.id.nav_preferences) {
            if (navigateTo(item, getString(R.string.menu_preferences))) return true;
            PreferencesFragment fragment = new PreferencesFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "preferences");
            t.commit();
            toolbarTitle.setText(getString(R.string.menu_preferences));
            currentFragmentTag = "preferences";
            return true;
        } else if (itemId == R.id.nav_version) {
            // Uses the "info_help" tag, which getCurrentMenuItemId maps to nav_version, unlike the
            // "app_version" branch below.
            AppVersionFragment fragment = new AppVersionFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, fragment, "info_help");
            t.commit();
            toolbarTitle.setText(getString(R.string.menu_info_aide));
            currentFragmentTag = "info_help";
            return true;
        } else if (itemId == R.id.nav_app_version) {
            appVersionFragment = new AppVersionFragment();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.settings_container, appVersionFragment, "app_version");
            t.commit();
            toolbarTitle.setText(getString(R.string.menu_app_version));
            currentFragmentTag = "app_version";
            return true;
        }
        // Ids with no branch here, such as nav_terms, nav_privacy, nav_connection_test and
        // nav_cloud_sync, return false and leave the screen unchanged.
        return false;
    }

    /** Bloque l'accès à une section premium si l'utilisateur n'y a pas droit */
    public final boolean navigateTo(MenuItem item, String fallback) {
        // When isTunerAvailable is true, this returns false and the caller opens the fragment as
        // usual.
        if (AppUtils.isTunerAvailable(this)) {
            return false;
        }
        AppUtils.requirePremium(this, fallback,
                new PremiumCallback());
        // The checked item is set to the clicked item, or to the general item when item is null.
        int itemId = item != null
                ? item.getItemId() : R.id.nav_playlist_general;
        setCheckedMenuItem(itemId);
        // isPending blocks the selection event that the posted re-selection may fire, so it cannot
        // open the gated screen.
        isPending = true;
        postMenuSelection(itemId);
        if (drawerLayout != null) {
            drawerLayout.close();
        }
        // Returning true tells onNavigationItemSelected to stop before any fragment transaction.
        return true;
    }
}
