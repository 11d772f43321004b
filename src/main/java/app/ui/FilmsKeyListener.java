/*
 * Routes D-pad presses on the films screen according to a mode fixed at construction. Only
 * ACTION_DOWN events are acted on; release events return false. Most branches move focus through
 * an ordered list of candidate views, skipping hidden or missing ones. They report the key as
 * handled only when some view took focus or an activity method ran. Returning false lets the
 * framework apply its default handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsKeyListener implements View.OnKeyListener {
    /**
     * Selects the branch in onKey; any value other than 0 to 3 uses the default branch.
     */
    public final int mode;
    public final FilmsActivity activity;

    public FilmsKeyListener(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (mode){
            case 0:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // UP jumps to the last group, so 12 items focus position 11. An empty or
                    // missing list still consumes the key, because handled is set after the
                    // branch.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Aller au dernier élément de la liste
                        if (activity.groupRecycler != null) {
                            RecyclerView.Adapter adapter = activity.groupRecycler.getAdapter();
                            int count = adapter != null ? adapter.getItemCount() : 0;
                            if (count > 0) {
                                activity.focusPosition((androidx.recyclerview.widget.LinearLayoutManager) activity.groupRecycler.getLayoutManager(), count - 1);
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT clears the pending focus-restore and scroll flags before scheduling
                        // FilmsActivityAction 14.
                        activity.focusRestoreRequested = false;
                        activity.scrollPending = false;
                        activity.scheduleAction(new FilmsActivityAction(activity, 14));
                    } else {
                        // Any other key returns false at once and is left to default handling.
                        return false;
                    }
                    handled = true;
                }
                break;
            case 1:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        RecyclerView list = activity.groupRecycler;
                        if (list != null) {
                            // UP is consumed even when the group list is null.
                            androidx.leanback.widget.k1_2.focusLast(list);
                        }
                        handled = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // RIGHT counts as handled only if handleNavigationKey says so; every other
                        // key in this mode passes through.
                        handled = activity.handleNavigationKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }
                break;
            case 2:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Se déplacer vers le bouton de recherche
                        View searchButton = activity.searchView.findViewById(R.id.search_button);
                        if (searchButton != null) {
                            searchButton.requestFocus();
                            handled = true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Se déplacer vers la position de catégorie si elle est focusable
                        View categoryPosition = activity.findViewById(R.id.tvCategoryPosition);
                        // LEFT moves to the category position only if that view is focusable.
                        if (categoryPosition != null && categoryPosition.isFocusable()) {
                            categoryPosition.requestFocus();
                            handled = true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Priorité au bouton sort, sinon filter, sinon header, sinon search
                        ImageButton btnSort = activity.findViewById(R.id.btnSort);
                        // Here the sort button must be visible, unlike in the default branch,
                        // which focuses a present sort button whatever its visibility.
                        if (btnSort != null && btnSort.getVisibility() == View.VISIBLE) {
                            btnSort.requestFocus();
                            handled = true;
                        } else {
                            View filterContainer = activity.findViewById(R.id.filterContainer);
                            ImageButton btnFilter = activity.findViewById(R.id.btnFilter);
                            // The filter button counts only when its container is visible.
                            if (filterContainer != null && filterContainer.getVisibility() == View.VISIBLE && btnFilter != null) {
                                btnFilter.requestFocus();
                                handled = true;
                            } else {
                                View header = activity.headerView;
                                if (header != null && header.getVisibility() == View.VISIBLE && header.isFocusable()) {
                                    header.requestFocus();
                                    handled = true;
                                } else {
                                    // Revenir vers le bouton search
                                    View searchButton = activity.searchView.findViewById(R.id.search_button);
                                    if (searchButton != null) {
                                        searchButton.requestFocus();
                                        handled = true;
                                    }
                                }
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // DOWN always consumes the key and hands it to restoreScrollPosition;
                        // modes 3 and default do the same.
                        activity.restoreScrollPosition();
                        handled = true;
                    }
                }
                break;
            case 3:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Se déplacer vers le bouton filter s'il est visible, sinon vers le header, sinon vers search
                        View filterContainer = activity.findViewById(R.id.filterContainer);
                        ImageButton btnFilter = activity.findViewById(R.id.btnFilter);

                        if (filterContainer != null && filterContainer.getVisibility() == View.VISIBLE && btnFilter != null) {
                            btnFilter.requestFocus();
                            handled = true;
                        } else {
                            View header = activity.headerView;
                            if (header != null && header.getVisibility() == View.VISIBLE && header.isFocusable()) {
                                header.requestFocus();
                                handled = true;
                            } else {
                                View searchButton = activity.searchView.findViewById(R.id.search_button);
                                if (searchButton != null) {
                                    searchButton.requestFocus();
                                    handled = true;
                                }
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        activity.restoreScrollPosition();
                        handled = true;
                    }
                }
                break;
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Se déplacer vers le bouton clear s'il est visible, sinon vers le bouton de retour
                        View clearButtonContainer = activity.findViewById(R.id.clearButtonContainer);
                        ImageButton btnClear = activity.findViewById(R.id.btnClearAll);

                        // The clear button needs both a visible container and the button itself;
                        // otherwise the back menu item takes focus.
                        if (clearButtonContainer != null && clearButtonContainer.getVisibility() == View.VISIBLE && btnClear != null) {
                            btnClear.requestFocus();
                            handled = true;
                        } else {
                            View menuBack = activity.findViewById(R.id.menuFilmsClickable);
                            if (menuBack != null) {
                                menuBack.requestFocus();
                                handled = true;
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Priorité au header, sinon vers le bouton filter, sinon vers le bouton sort
                        View header = activity.headerView;
                        // The header must be visible and focusable; the last fallback, sort,
                        // checks only that the button exists.
                        if (header != null && header.getVisibility() == View.VISIBLE && header.isFocusable()) {
                            header.requestFocus();
                            handled = true;
                        } else {
                            View filterContainer = activity.findViewById(R.id.filterContainer);
                            ImageButton btnFilter = activity.findViewById(R.id.btnFilter);

                            if (filterContainer != null && filterContainer.getVisibility() == View.VISIBLE && btnFilter != null) {
                                btnFilter.requestFocus();
                                handled = true;
                            } else {
                                ImageButton btnSort = activity.findViewById(R.id.btnSort);
                                if (btnSort != null) {
                                    btnSort.requestFocus();
                                    handled = true;
                                }
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        activity.restoreScrollPosition();
                        handled = true;
                    }
                }
                break;
        }
        // Any path that matched nothing returns false, so the framework still processes the key.
        return handled;
    }
}
