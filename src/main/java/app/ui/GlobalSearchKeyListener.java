/*
 * A key listener whose mode picks the GlobalSearchActivity view it serves. Mode 0 moves focus
 * inside the results list, mode 1 opens the keyboard from the text field, and mode 3 runs the
 * confirm handler. Mode 2 and any other value pass the down key to the activity. Mode 0 has two
 * paths: in actor mode it hands moves to the actors adapter; otherwise it walks a
 * GridLayoutManager grid itself, leaving the first row upward for a filter button and keeping down
 * presses inside the list. Returning true consumes the key; false leaves it to the default focus
 * search.
 */
package app.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import json.JsonFieldUtils;
import app.sync.StringUtils;
import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * D-pad key handling for the views of GlobalSearchActivity; {@code mode} selects the handled view.
 */
public final class GlobalSearchKeyListener implements View.OnKeyListener {
    public final int mode;
    public final GlobalSearchActivity activity;

    public GlobalSearchKeyListener(GlobalSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.mode) {
            case 0:
                GlobalSearchActivity activity = this.activity;
                int initial = GlobalSearchActivity.INITIAL_VALUE;
                // Only action 0 (the key press) is handled; every other action goes to default
                // handling.
                if (event.getAction() != 0) {
                    return false;
                }
                if (activity.actorMode) {
                    RecyclerView recyclerView = activity.resultsRecycler;
                    // With an empty or unset list, or no actors adapter, there is nothing to move
                    // between, so the key is left to the system.
                    if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0 || activity.actorsAdapter == null) {
                        return false;
                    }
                    // Down (20) tries to move one section forward. If the adapter cannot move and
                    // nothing in the list has focus, the first section gets focus. The key is
                    // consumed either way.
                    if (keyCode == 20) {
                        if (!activity.actorsAdapter.handleFocusMove(recyclerView, 1) && recyclerView.findFocus() == null) {
                            activity.actorsAdapter.focusFirstSection(recyclerView);
                        }
                        return true;
                    }
                    if (keyCode != 19) {
                        return false;
                    }
                    // If the adapter cannot move one section back, focus goes up to the filters in
                    // two cases: something in the list already has focus (the top was reached), or
                    // focusing the first section fails. Otherwise the first section takes focus.
                    if (!activity.actorsAdapter.handleFocusMove(recyclerView, -1) && (recyclerView.findFocus() != null || !activity.actorsAdapter.focusFirstSection(recyclerView))) {
                        // The exit target is tried in order: the active mode button, then the
                        // default filter button, then the filterAll view found by id.
                        View view = activity.activeModeButton;
                        if (view != null) {
                            view.requestFocus();
                        } else if (activity.defaultFilterButton != null) {
                            activity.defaultFilterButton.requestFocus();
                        } else {
                            View findViewById = activity.findViewById(R.id.filterAll);
                            if (findViewById != null) {
                                findViewById.requestFocus();
                            }
                        }
                        return true;
                    }
                    return true;
                }
                RecyclerView recyclerView2 = activity.resultsRecycler;
                RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();
                // The manual walk needs the span count of a grid, so any other layout manager or
                // an empty list falls back to default handling.
                if (!(layoutManager instanceof GridLayoutManager) || recyclerView2.getAdapter() == null || recyclerView2.getAdapter().getItemCount() == 0) {
                    Log.w("GlobalSearchActivity", "handleRecyclerViewKeyDown: LayoutManager/Adapter invalide ou vide.");
                    return false;
                }
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                View focusedChild = recyclerView2.getFocusedChild();
                // When the list has focus but no child holds it, focus is first placed on the
                // first visible item, or else on the first attached child, and the move is
                // computed from there.
                if (focusedChild == null && recyclerView2.hasFocus() && gridLayoutManager.getChildCount() > 0) {
                    int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisible != -1) {
                        RecyclerView.ViewHolder holder = recyclerView2.findViewHolderForAdapterPosition(firstVisible);
                        if (holder != null) {
                            focusedChild = holder.itemView;
                        }
                    }
                    if (focusedChild == null) {
                        focusedChild = gridLayoutManager.getChildAt(0);
                    }
                    if (focusedChild == null) {
                        return false;
                    }
                    focusedChild.requestFocus();
                }
                if (focusedChild == null) {
                    return false;
                }
                // A position of -1 means the focused view is not bound to an adapter position
                // right now, so no move can be computed.
                int position = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                if (position == -1) {
                    return false;
                }
                int spanCount = gridLayoutManager.getSpanCount();
                int itemCount = recyclerView2.getAdapter().getItemCount();
                if (keyCode != 20) {
                    if (keyCode != 19) {
                        return false;
                    }
                    // Positions below spanCount form the first row. With 4 spans, positions 0 to 3
                    // exit upward to the filters, while position 5 is left to default handling to
                    // reach the cell above.
                    if (position < spanCount) {
                        StringUtils.debugLog(position, "handleRecyclerViewKeyDown (UP): Première ligne détectée (pos: ", "). Sortie vers les filtres.", "GlobalSearchActivity");
                        View view2 = activity.activeModeButton;
                        if (view2 != null) {
                            view2.requestFocus();
                        } else if (activity.defaultFilterButton != null) {
                            activity.defaultFilterButton.requestFocus();
                        } else {
                            activity.findViewById(R.id.filterAll).requestFocus();
                        }
                        return true;
                    }
                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (UP): Mouvement interne autorisé.");
                    return false;
                }
                // The cell below is in the same column one row down: position 6 with 4 spans
                // targets 10.
                int target = position + spanCount;
                // This compares row indices. With 4 spans, position 9 is row 2; if the last item is
                // 11 that is also row 2, so the row counts as the last.
                boolean isLastRow = position / spanCount >= (itemCount - 1) / spanCount;
                // Focus moves by hand when the target exists and this is not the last row. If the
                // target view is not laid out or is not focusable, false lets the system try
                // instead.
                if (target < itemCount && !isLastRow) {
                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Mouvement interne autorisé vers pos ~" + target);
                    View targetView = gridLayoutManager.findViewByPosition(target);
                    if (targetView == null || !targetView.isFocusable()) {
                        androidx.media3.exoplayer.audio.m_2.m(target, "handleRecyclerViewKeyDown (DOWN): Vue cible (", ") non trouvée ou non focusable. Laisse système gérer.", "GlobalSearchActivity");
                        return false;
                    }
                    targetView.requestFocus();
                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Focus manuel réussi sur pos: " + target);
                    return true;
                }
                if (target < itemCount) {
                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Dernière ligne ou cible hors limites. Blocage sortie.");
                    return true;
                }
                // The cell below does not exist because the last row is short. With 4 spans and 10
                // items, position 6 targets 10, which is past the end, so focus jumps to the last
                // item, 9.
                int lastPosition = itemCount - 1;
                if (position < lastPosition) {
                    View lastView = gridLayoutManager.findViewByPosition(lastPosition);
                    if (lastView != null && lastView.isFocusable()) {
                        lastView.requestFocus();
                        Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Forcé focus sur le dernier item (" + lastPosition + ")");
                    } else {
                        Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Dernière ligne ou cible hors limites. Blocage sortie.");
                    }
                } else {
                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Dernière ligne ou cible hors limites. Blocage sortie.");
                }
                // Every down press that reaches this point is consumed, even when no view received
                // focus, so focus does not leave the grid downward.
                return true;
            case 1:
                GlobalSearchActivity activity2 = this.activity;
                int initial1 = GlobalSearchActivity.INITIAL_VALUE;
                if (event.getAction() == 0) {
                    JsonFieldUtils.logWithValue(keyCode, "EditText onKeyDown keyCode=", "GlobalSearchActivity");
                }
                // Center (23) and Enter (66) presses on the text field open the soft keyboard;
                // every other key keeps the field's normal handling.
                if (event.getAction() != 0 || (keyCode != 23 && keyCode != 66)) {
                    return false;
                }
                Log.d("GlobalSearchActivity", "EditText DPAD_CENTER/ENTER détecté -> showKeyboard");
                activity2.showKeyboard();
                return true;
            case 2:
                GlobalSearchActivity activity3 = this.activity;
                int initial2 = GlobalSearchActivity.INITIAL_VALUE;
                // getClass() throws if the activity is null, before any key is examined.
                activity3.getClass();
                // The && chain calls handleDownKey only for a press of key 20, and its return
                // value decides whether the key is consumed.
                return event.getAction() == 0 && keyCode == 20 && activity3.handleDownKey();
            case 3:
                GlobalSearchActivity activity4 = this.activity;
                int initial3 = GlobalSearchActivity.INITIAL_VALUE;
                activity4.getClass();
                if (event.getAction() != 0 || (keyCode != 23 && keyCode != 66)) {
                    return false;
                }
                // The key is consumed once the confirm handler has run, whatever that handler did.
                activity4.handleConfirmKey();
                return true;
            default:
                GlobalSearchActivity activity5 = this.activity;
                int initial4 = GlobalSearchActivity.INITIAL_VALUE;
                activity5.getClass();
                // Same handling as mode 2.
                return event.getAction() == 0 && keyCode == 20 && activity5.handleDownKey();
        }
    }
}
