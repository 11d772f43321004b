/*
 * Performs one UI action on a FilmsActivity, chosen by an integer mode fixed at construction.
 * Modes 0 to 28 have their own branches and any other value calls restoreInitialFocus. The
 * branches cover toasts and empty states for session or loading errors, and placing focus in
 * groupRecycler, recyclerView or the MyWave fragment's sections list. They also handle reloading
 * the current group after history or favourites are deleted, and refreshing the films and series
 * group cache. Most branches touch views directly, so the task is meant to be posted to the UI
 * thread, and each run executes exactly one branch.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.FilmHistoryAdapter;
import app.scroll.ScrollTask;
import app.util.AppUtils;
import app.support2.HighlightTask;
import app.support2.ViewHolderItem;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.List;

public final class FocusFallbackTask implements Runnable {
    /**
     * Which branch run() takes; values outside 0 to 28 reach the default branch.
     */
    public final int mode;
    public final FilmsActivity activity;

    public FocusFallbackTask(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AppUtils.makeToast(activity, activity.getString(R.string.toast_affichage_des_films_de_lhistorique), Toast.LENGTH_SHORT).show();
                // Modes 0 and 1 differ only in the toast text, films versus series history; both
                // then call switchToHistory.
                activity.switchToHistory();
                break;
            case 1:
                AppUtils.makeToast(activity, activity.getString(R.string.toast_affichage_des_sries_de_lhistorique), Toast.LENGTH_SHORT).show();
                activity.switchToHistory();
                break;
            case 2:
                // Session failure shows an empty state with a fixed French message, plus a toast
                // from resources.
                activity.showEmptyState("Erreur de session");
                AppUtils.makeToast(activity, activity.getString(R.string.toast_user_session_error), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                activity.showEmptyState("Erreur chargement historique");
                AppUtils.makeToast(activity, activity.getString(R.string.toast_error_loading_history), Toast.LENGTH_SHORT).show();
                // After the items are emptied, the clear button flag is turned off.
                // notifyDataSetChanged is called only when that flag actually changed.
                if (activity.historyAdapter != null) {
                    activity.historyAdapter.setItems(new java.util.ArrayList<>());
                    FilmHistoryAdapter adapter = activity.historyAdapter;
        if (adapter.showClearButton) {
            adapter.showClearButton = false;
            adapter.notifyDataSetChanged();
        }
                }
                break;
            case 4:
                // Focus goes to the view at adapter position 0. If that view is not laid out and
                // the lookup returns null, the recycler itself takes focus.
                android.view.View firstChild = activity.groupRecycler.getLayoutManager().findViewByPosition(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                } else {
                    activity.groupRecycler.requestFocus();
                }
                break;
            case 5:
                // History selection happens only when the content adapter has at least one item.
                if (activity.recyclerView.getAdapter() != null && activity.recyclerView.getAdapter().getItemCount() > 0) {
                    FilmHistoryAdapter adapter = activity.historyAdapter;
        Object item = null;
        boolean hasClearButton = adapter.showClearButton;
        // Traced with the clear button shown: firstItemIndex is 1, isClearButtonSelected is false,
        // and targetIndex is 1 - 1 = 0. Without it, firstItemIndex is 0 and targetIndex is 0. So
        // item is items[0] whenever items is non-empty, and null otherwise.
        int firstItemIndex = hasClearButton ? 1 : 0;

        // Size check and get happen together under adapter.itemsLock, so writers that take the
        // same lock cannot change the list between them.
        synchronized (adapter.itemsLock) {
            boolean isClearButtonSelected = adapter.showClearButton && firstItemIndex == 0;
            boolean onlyHasClearButton = adapter.items.isEmpty();

            if (!isClearButtonSelected || onlyHasClearButton) {
                int targetIndex = adapter.showClearButton && !adapter.items.isEmpty() ? firstItemIndex - 1 : firstItemIndex;
                if (targetIndex >= 0 && targetIndex < adapter.items.size()) {
                    item = adapter.items.get(targetIndex);
                }
            }
        }

        // selectHistoryItem runs only when an item was found. The category indicator and the focus
        // request below run either way.
        if (item != null) {
            activity.selectHistoryItem(item);
        }
                    activity.updateCategoryIndicator(0);
                    android.view.View firstChild2 = activity.recyclerView.getLayoutManager().findViewByPosition(0);
                    if (firstChild2 != null) {
                        firstChild2.requestFocus();
                    }
                }
                break;
            case 6:
                android.view.View firstChild3 = activity.recyclerView.getLayoutManager().findViewByPosition(0);
                if (firstChild3 != null) {
                    firstChild3.requestFocus();
                }
                break;
            case 7:
                // An empty playlist is shown as a message in durationText, with the list hidden.
                activity.durationText.setText(activity.getString(R.string.btn_aucun_groupe_dans_cette_playlist));
                activity.durationText.setVisibility(android.view.View.VISIBLE);
                activity.recyclerView.setVisibility(android.view.View.GONE);
                break;
            case 8:
                // Modes 8, 9, 13, 14 and 17 all make this same call.
                m_2.q(activity, R.string.text_erreur_session_utilisateur, activity, Toast.LENGTH_SHORT);
                break;
            case 9:
                m_2.q(activity, R.string.text_erreur_session_utilisateur, activity, Toast.LENGTH_SHORT);
                break;
            case 10:
                AppUtils.makeToast(activity, activity.getString(R.string.toast_history_deleted), Toast.LENGTH_SHORT).show();
                // The history cache is cleared and isCancelled reset before any reload. The reload
                // runs only if the shown group matches the localized history title.
                CacheConfig.clearHistoryCache();
                activity.isCancelled = false;
                if (activity.currentGroupName != null && activity.currentGroupName.equals(activity.getString(R.string.text_historique_de_lecture))) {
                    activity.loadGroupContent();
                }
                activity.updateClearAllButton();
                break;
            case 11:
                // Toast erreur suppression historique
                m_2.q(activity, R.string.toast_error_deleting_history, activity, Toast.LENGTH_SHORT);
                break;
            case 12:
                // The recycler scrolls first, and the focus request is posted so it runs after the
                // scroll request is handled. If position 0 is still not laid out, nothing gets
                // focus.
                activity.recyclerView.scrollToPosition(0);
                activity.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        android.view.View firstChild4 = activity.recyclerView.getLayoutManager().findViewByPosition(0);
                        if (firstChild4 != null) {
                            firstChild4.requestFocus();
                        }
                    }
                });
                break;
            case 13:
                m_2.q(activity, R.string.text_erreur_session_utilisateur, activity, Toast.LENGTH_SHORT);
                break;
            case 14:
                m_2.q(activity, R.string.text_erreur_session_utilisateur, activity, Toast.LENGTH_SHORT);
                break;
            case 15:
                // Toast suppression de tous les favoris
                m_2.q(activity, R.string.toast_all_favorites_deleted, activity, Toast.LENGTH_SHORT);
                // The favourites group is recognised by the literal "Favoris", not by a string
                // resource.
                if (activity.currentGroupName != null && activity.currentGroupName.equals("Favoris")) {
                    activity.loadGroupContent();
                }
                activity.updateClearAllButton();
                break;
            case 16:
                // Toast erreur suppression favoris
                m_2.q(activity, R.string.toast_error_deleting_favorites, activity, Toast.LENGTH_SHORT);
                break;
            case 17:
                m_2.q(activity, R.string.text_erreur_session_utilisateur, activity, Toast.LENGTH_SHORT);
                break;
            case 18:
                // Runs only when the recycler does not already hold focus. If no item is
                // completely visible, findFirstCompletelyVisibleItemPosition returns -1 and focus
                // stays where it is.
                if (activity.recyclerView != null && !activity.recyclerView.hasFocus()) {
                    androidx.recyclerview.widget.LinearLayoutManager layoutManager = (androidx.recyclerview.widget.LinearLayoutManager) activity.recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (firstVisible != -1) {
                            android.view.View firstChild5 = layoutManager.findViewByPosition(firstVisible);
                            if (firstChild5 != null) {
                                firstChild5.requestFocus();
                            }
                        }
                    }
                }
                break;
            case 19:
                // Focus moves to the content first, and only then are hasSelection and
                // groupsChanged cleared.
                activity.requestFocusOnContent();
                activity.hasSelection = false;
                activity.groupsChanged = false;
                break;
            case 20:
                // Same fallback as mode 4, applied to recyclerView instead of groupRecycler.
                android.view.View firstChild6 = activity.recyclerView.getLayoutManager().findViewByPosition(0);
                if (firstChild6 != null) {
                    firstChild6.requestFocus();
                } else {
                    activity.recyclerView.requestFocus();
                }
                break;
            case 21:
                m_2.q(activity, R.string.toast_group_locked_press_ok, activity, Toast.LENGTH_SHORT);
                break;
            case 22:
                m_2.q(activity, R.string.error_insertion_base_donnees, activity, Toast.LENGTH_LONG);
                break;
            case 23:
                activity.drawerLayout.close();
                break;
            case 24:
                activity.showEmptyState("Erreur de session");
                AppUtils.makeToast(activity, activity.getString(R.string.toast_session_invalide), Toast.LENGTH_SHORT).show();
                break;
            case 25:
                // Focus sur la vue par défaut
                android.view.View defaultFocusView = activity.findDefaultFocusView();
                if (defaultFocusView != null) {
                    defaultFocusView.requestFocus();
                }
                break;
            case 26:
                // The films group list is loaded and cached, then series, then the counts are
                // preloaded. An exception at any step skips the remaining steps; for example, if
                // loading films fails, the series cache is not updated either.
                try {
                    List filmGroups = activity.loadGroups(activity.database, "films");
                    activity.cache.put("films", filmGroups);
                    List seriesGroups = activity.loadGroups(activity.database, "series");
                    activity.cache.put("series", seriesGroups);
                    activity.preloadMediaGroupCounts();
                } catch (Exception cacheError) {
                    // Silent cache update
                }
                break;
            case 27:
                // If the tagged fragment is absent, is not a MyWaveFragment, or has no sections,
                // control falls through to the hero button below.
                Fragment waveFragment =
                        activity.getSupportFragmentManager().findFragmentByTag("MyWaveFragment");
                if (waveFragment instanceof MyWaveFragment) {
                    MyWaveFragment mw = (MyWaveFragment) waveFragment;
                    if (mw.sectionsList != null && mw.sectionsAdapter != null && mw.sectionsAdapter.sections.size() != 0) {
                        int targetSection = mw.selectedSection;
                        int targetItem = mw.selectedItem;
                        // A saved position is used only when both indices are set. Only the
                        // section is clamped: selectedSection 7 with 5 sections highlights section 4.
                        if (targetSection != -1 && targetItem != -1) {
                            targetSection = Math.max(0, Math.min(targetSection, mw.sectionsAdapter.sections.size() - 1));
                            mw.sectionsAdapter.highlightItem(mw.sectionsList, targetSection, targetItem);
                        } else {
                            // Without a saved position, the target is the first completely visible
                            // section, then the first visible one, then 0. It stays 0 when the
                            // layout manager is not a LinearLayoutManager.
                            int currentFocus = 0;
                            RecyclerView.LayoutManager lm = mw.sectionsList.getLayoutManager();
                            if (lm instanceof LinearLayoutManager) {
                                int idx = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                                if (idx == -1) idx = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                                if (idx == -1) idx = 0;
                                currentFocus = idx;
                            }
                            int finalCurrentFocus = currentFocus;
                            // Only a position inside the sections list is acted on.
                            if (finalCurrentFocus >= 0 && finalCurrentFocus < mw.sectionsAdapter.sections.size()) {
                                // A holder that is already bound gets focus directly. Otherwise
                                // the list scrolls to the section and highlighting is deferred to
                                // posted tasks.
                                RecyclerView.ViewHolder vh = mw.sectionsList.findViewHolderForAdapterPosition(finalCurrentFocus);
                                if (vh instanceof ViewHolderItem) {
                                    ((ViewHolderItem) vh).focusItem();
                                } else {
                                    // Scroll vers la section puis focus
                                    RecyclerView.LayoutManager layoutManager = mw.sectionsList.getLayoutManager();
                                    if (layoutManager instanceof TopSnappingLinearLayoutManager) {
                                        TopSnappingLinearLayoutManager topSnapping = (TopSnappingLinearLayoutManager) layoutManager;
                                        // The offset equals the list's top padding, so the section
                                        // lands just below it; ScrollTask is queued right after.
                                        topSnapping.scrollToPositionWithOffset(finalCurrentFocus, mw.sectionsList.getPaddingTop());
                                        mw.sectionsList.post(new ScrollTask(topSnapping, mw.sectionsList, finalCurrentFocus, 0));
                                    } else {
                                        // Fallback standard
                                        mw.sectionsList.scrollToPosition(finalCurrentFocus);
                                    }

                                    final int finalCurrentFocusFinal = finalCurrentFocus;
                                    
                                    // HighlightTask is posted after whichever scroll was issued,
                                    // so it runs once that scroll request has been processed.
                                    mw.sectionsList.post(new HighlightTask(mw.sectionsList, finalCurrentFocusFinal, null, new int[]{0}));
                                }
                            }
                        }
                        // This break skips the hero fallback whenever sections exist, even if the
                        // target position was out of range and nothing got focus.
                        break;
                    }
                }
                // The hero watch button is looked up inside activity.container and is focused only
                // if it exists and is focusable.
                android.view.View defaultHero = activity.container.findViewById(R.id.btnMyWaveHeroWatch);
                if (defaultHero != null && defaultHero.isFocusable()) {
                    defaultHero.requestFocus();
                }
                break;
            case 28:
                // restoreFocus runs only while isFocusLocked is set.
                if (activity.isFocusLocked) {
                    activity.restoreFocus();
                }
                break;
            default:
                activity.restoreInitialFocus();
                break;
        }
    }
}
