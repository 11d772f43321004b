package com.albevo.wave_iptv;

import app.data.dao.AnimatorEndListener;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.y_2;
import app.auth.ActiveUserResolver;
import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.dao.UserDao;
import filter.ContentFilter;
import app.ui.FilmsListener;
import app.ui.FilmsAdapter;
import app.ui.TaskRunnable2;
import app.ui.FocusFallbackTask;
import app.ui.DismissListener2;
import app.ui.ChannelSelectTask;
import app.ui.DataSource;
import app.ui.FavoriteToggleTask;
import app.ui.GroupActionTask;
import app.ui.GroupData;
import app.ui.EntityListAdapter;
import app.ui.FilmsFilterDialogListener;
import app.ui.FilmsClickListener;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Screen listing films or series with a side menu, a detail panel and group filtering; focus
 * handling assumes D-pad navigation, so most paths end by giving some view focus.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public AnimatorSet animatorSet; // Pour les animations de fade du panneau de détail
    public String contentFilter;
    public TextView[] menuTextViews;
    public AlertDialog alertDialog;
    public AnimatorSet panelAnimatorSet;
    public String contentType;
    public View detailPanel;
    public EntityListAdapter groupAdapter;
    public TextView statusText;
    public GroupData contentAdapter;
    public DataSource listAdapter;
    public AppDatabase database;
    public FilmsAdapter filmsAdapter;
    public RecyclerView recyclerView;
    public ValueAnimator fadeAnimator;
    public View contentView;
    public AnimatorSet fadeAnimator2;
    public TextView detailText;
    public TextView durationText;
    public TextView castText;
    public ActiveUserResolver profileSwitcher;
    public UserDao userDao;
    public RatingBar ratingBar;
    public boolean contentLoaded2;
    public boolean isFiltered;
    public final ArrayList pendingItems;
    public int groupedPosition;
    public boolean isScrolling2;
    public boolean pendingReload;
    public boolean pendingRefresh;
    public int pendingPosition;
    public boolean firstLoad;
    public int retryCount;
    public boolean focusRestoreRequested;
    public String favoriteType; // Type de favori sélectionné ("all", "films", "series")
    public final ContentFilter cacheManager;
    public final ConcurrentHashMap itemCache;
    public final ExecutorService executor;
    public boolean focusPending;
    public long lastLoadTime;
    public long lastFocusTime;
    public String pendingQuery;
    public final AtomicLong requestCounter2;
    public volatile boolean isCancelled2;
    public boolean focusLocked;
    public boolean menuExpanded;
    public boolean dataLoaded;
    public final Handler mainHandler;
    public boolean isEnabled;

    /**
     * Favourites and history messages take priority. The history text depends on contentType. The
     * offline text only replaces the "no content" messages, for no category or a named group. The
     * list is hidden so only the message shows.
     */
    public final void showEmptyState(String category) {
        this.contentLoaded2 = false;
        String emptyMessage = "Favoris".equals(category) ? getString(R.string.btn_vous_navez_pas_de_favoris) : "Historique de lecture".equals(category) ? "series".equals(this.contentType) ? getString(R.string.btn_vous_navez_pas_encore_regarde_de_serie) : "films".equals(this.contentType) ? getString(R.string.btn_vous_navez_pas_encore_regarde_de_film) : getString(R.string.text_votre_historique_de_lecture) : category == null ? !this.isEnabled ? getString(R.string.btn_vous_netes_pas_connecte_a_internet) : getString(R.string.text_aucun_contenu_disponible) : !this.isEnabled ? getString(R.string.btn_vous_netes_pas_connecte_a_internet) : getString(R.string.btn_aucun_contenu_dans_le_groupe_format, category);
        this.durationText.setText(emptyMessage);
        this.durationText.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns silently if detailText is missing or its parent is not a ViewGroup; otherwise the
     * task is queued on that parent rather than run now.
     */
    public final void postLayoutFocus(View itemView) {
        View view = this.detailText;
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        group.post(new TaskRunnable2(this, group, itemView, 8));
    }

    /**
     * Does nothing unless the list has an adapter with at least one item and a layout manager.
     */
    public final void restoreFocus2() {
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() != 0) {
            int targetPosition;
            boolean shouldScroll;
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // GridLayoutManager is a LinearLayoutManager, so in filtered mode this branch also
            // wins for grids, and the grid branch must stay ahead of the plain linear one.
            if (this.isFiltered && this.groupAdapter != null && !this.pendingItems.isEmpty() && (layoutManager instanceof LinearLayoutManager)) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                GroupData targetGroup = this.contentAdapter;
                // When the remembered group is gone from pendingItems, the group at firstVisible
                // is used, or the first group when that index is out of range. groupedPosition is
                // reset because it indexed the old group.
                if (targetGroup == null || !this.pendingItems.contains(targetGroup)) {
                    int firstVisible = linearManager.findFirstVisibleItemPosition();
                    if (firstVisible < 0 || firstVisible >= this.pendingItems.size()) {
                        targetGroup = (GroupData) this.pendingItems.get(0);
                    } else {
                        targetGroup = (GroupData) this.pendingItems.get(firstVisible);
                    }
                    this.groupedPosition = 0;
                }
                int totalItems = targetGroup.items.size();
                // Clamps the index to the group, e.g. groupedPosition 5 with 3 items gives 2; an
                // empty group gives 0.
                this.recyclerView.post(new ChannelSelectTask(this, targetGroup.name, totalItems > 0 ? Math.max(0, Math.min(this.groupedPosition, totalItems - 1)) : 0, 0));
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                if (this.focusRestoreRequested) {
                    // Clamps retryCount to the last adapter index, e.g. 10 with 5 items gives 4.
                    targetPosition = Math.min(this.retryCount, Math.max(0, this.recyclerView.getAdapter().getItemCount() - 1));
                    this.focusRestoreRequested = false;
                    int firstVisibleItem = gridManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = gridManager.findLastVisibleItemPosition();
                    // A -1 from firstVisibleItem keeps the clamped target. A target outside the
                    // visible range is replaced by firstVisibleItem and then row-aligned.
                    if (firstVisibleItem != -1 && (targetPosition < firstVisibleItem || targetPosition > lastVisibleItem)) {
                        shouldScroll = true;
                        targetPosition = firstVisibleItem;
                    } else {
                        shouldScroll = false;
                    }
                } else {
                    shouldScroll = true;
                    targetPosition = gridManager.findFirstCompletelyVisibleItemPosition();
                    if (targetPosition == -1) {
                        targetPosition = gridManager.findFirstVisibleItemPosition();
                    }
                }
                // Makes sure the position handed on is never -1.
                if (targetPosition == -1) {
                    targetPosition = 0;
                }
                if (shouldScroll) {
                    // Aligne la position sur le début de sa ligne
                    int spanCount = gridManager.F;
                    if (spanCount > 1 && targetPosition > 0) {
                        // With spanCount 3, position 7 becomes 6, the first cell of its row.
                        targetPosition -= targetPosition % spanCount;
                    } else {
                        targetPosition = Math.max(0, targetPosition);
                    }
                }
                focusPosition(gridManager, targetPosition);
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager2 = (LinearLayoutManager) layoutManager;
                if (this.focusRestoreRequested) {
                    targetPosition = Math.min(this.retryCount, Math.max(0, this.recyclerView.getAdapter().getItemCount() - 1));
                    this.focusRestoreRequested = false;
                    int firstVisible2 = linearManager2.findFirstVisibleItemPosition();
                    int lastVisible2 = linearManager2.findLastVisibleItemPosition();
                    if (firstVisible2 != -1 && (targetPosition < firstVisible2 || targetPosition > lastVisible2)) {
                        targetPosition = firstVisible2;
                    }
                } else {
                    targetPosition = linearManager2.findFirstVisibleItemPosition();
                }
                int targetPosition2 = targetPosition != -1 ? targetPosition : 0;
                focusPosition(linearManager2, targetPosition2);
            } else {
                this.recyclerView.requestFocus();
            }
        }
    }

    /**
     * The background toggle needs both ids; if either is -1, only the UI-thread fallback task
     * runs.
     */
    public final void updateFavorite(Object item, boolean favorite) {
        long secondaryId = getSecondaryItemId(item);
        long itemId = getItemId(item);
        if (secondaryId != -1L && itemId != -1L) {
            runInBackground(new FavoriteToggleTask(this, item, favorite, secondaryId, itemId));
            return;
        }
        runOnUiThread(new FocusFallbackTask(this, 13));
    }

    public final void showExitDialog() {
        boolean exitWithoutConfirmation = false;
        try {
            // A missing key counts as true, so the app exits without asking. Only a read failure
            // leaves the flag false and shows the dialog.
            exitWithoutConfirmation = getSharedPreferences("IPTVPrefs", 0).getBoolean("exit_without_confirmation", true);
        } catch (Exception ignored) {
            // Unreadable preferences: ask for confirmation
        }
        if (exitWithoutConfirmation) {
            // An open dialog is dismissed before finishing so its window does not outlive the
            // activity.
            Dialog dialog = this.alertDialog;
            if (dialog != null && dialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            try {
                ((Set) ActiveUserResolver.getInstance(getApplicationContext()).entries).clear();
            } catch (Exception ignored) {
                // Exit anyway
            }
            finishAffinity();
            return;
        }
        // Never stacks a second exit dialog on one already showing.
        Dialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);
        TextView title = (TextView) dialogView.findViewById(R.id.tvExitTitle);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.ivExitIcon);
        TextView message = (TextView) dialogView.findViewById(R.id.tvExitMessage);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        Button confirmButton = (Button) dialogView.findViewById(R.id.btnConfirm);
        // Each view lookup is null-checked, so the layout may omit any of them.
        if (title != null) {
            title.setText(R.string.ui_quitter_lapplication);
        }
        if (message != null) {
            message.setText(R.string.dialog_etes_vous_sur_de_vouloir_quitter);
        }
        if (icon != null) {
            icon.setImageResource(android.R.drawable.ic_lock_power_off);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setView(dialogView);
        builder.setCancelable(true);
        this.alertDialog = builder.create();
        this.alertDialog.setOnDismissListener(new DismissListener2(this, 1));
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new FilmsClickListener(this, 9));
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new FilmsClickListener(this, 10));
        }
        this.alertDialog.show();
        // Focus goes to the confirm button only after show(), once the dialog's views are in a
        // window.
        if (confirmButton != null) {
            confirmButton.requestFocus();
        }
    }

    /**
     * onEnd always runs: after the fade starts when the panel is attached and has a size,
     * otherwise at once with alpha forced back to 1.
     */
    public final void animateFadeThen(Runnable onEnd) {
        View target = findViewById(R.id.rlSelectedFilmDetails);
        if (target != null && target.isAttachedToWindow() && target.getWidth() != 0 && target.getHeight() != 0) {
            // Cancels any earlier fade and view animation so two animators never drive the same
            // alpha.
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            target.animate().cancel();
            target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Starts from full opacity even when a cancelled fade left the panel dimmed.
            target.setAlpha(1f);
            // Dims to 0.65 over 120 ms, then returns to 1 over 180 ms, 300 ms in all.
            ObjectAnimator out = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0.65f);
            out.setDuration(120);
            out.setInterpolator(decelerateInterpolator);
            ObjectAnimator in = ObjectAnimator.ofFloat(target, View.ALPHA, 0.65f, 1f);
            in.setDuration(180);
            in.setInterpolator(decelerateInterpolator);
            AnimatorSet fadeSet = new AnimatorSet();
            fadeSet.playSequentially(out, in);
            // onEnd is attached to the fade-out half, not to the whole set.
            out.addListener(new y_2(onEnd, 1));
            fadeSet.addListener(new AnimatorEndListener(this, target, 5));
            animatorSet = fadeSet;
            fadeSet.start();
            return;
        }
        onEnd.run();
        if (target != null) {
            target.setAlpha(1f);
        }
    }

    /** Giv fokus til passende visning */
    public final void requestFocusOnContent() {
        View view = findDefaultFocusView();
        if (view != null) {
            // In filtered mode both focus flags are cleared before focus is requested.
            if (this.isFiltered) {
                this.focusLocked = false;
                this.focusPending = false;
            }
            if (!this.menuExpanded) {
                applyStaticMenuWidth();
            }
            view.requestFocus();
        }
    }

    /**
     * Returns without effect while detailPanel is null. Running fades are cancelled before the
     * side menu closes.
     */
    public final void loadGroup(String groupName) {
        if (this.detailPanel == null) return;
        if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
            this.fadeAnimator.cancel();
        }
        if (this.fadeAnimator2 != null && this.fadeAnimator2.isRunning()) {
            this.fadeAnimator2.cancel();
        }
        this.pendingQuery = groupName;
        this.isCancelled2 = true;
        // The uptime stamp is stored and handed to the task; a later call overwrites the stored
        // value, so only the newest request matches it.
        long counter = SystemClock.uptimeMillis();
        this.requestCounter2.set(counter);
        GroupActionTask callback = new GroupActionTask(this, groupName, counter);
        animateSideMenu(false, this.menuTextViews, callback);
    }

    public final void showFilterDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.favorites_filter_dialog, null);
        builder.setView(dialogView);
        TextView title = dialogView.findViewById(R.id.filterDialogTitle);
        if (title != null) {
            title.setText(R.string.dialog_filtrer_les_favoris);
        }
        View filterAll = dialogView.findViewById(R.id.filterAll);
        View filterMovies = dialogView.findViewById(R.id.filterMovies);
        View filterSeries = dialogView.findViewById(R.id.filterSeries);
        ArrayList<View> options = new ArrayList<>();
        options.add(filterAll);
        options.add(filterMovies);
        options.add(filterSeries);
        // Options are chained in the order all, movies, series.
        linkFocusChain(options);
        ImageView checkAll = dialogView.findViewById(R.id.checkAll);
        ImageView checkMovies = dialogView.findViewById(R.id.checkMovies);
        ImageView checkSeries = dialogView.findViewById(R.id.checkSeries);
        updateFilterChecks(checkAll, checkMovies, checkSeries, this.favoriteType);
        final AlertDialog dialog = builder.create();
        // The current favoriteType gets the selected background; it must be "all", "films" or
        // "series" to be marked.
        filterAll.setBackgroundResource(this.favoriteType.equals("all") ? R.drawable.dialog_item_selected_background : R.drawable.static_menu_item_selector);
        filterMovies.setBackgroundResource(this.favoriteType.equals("films") ? R.drawable.dialog_item_selected_background : R.drawable.static_menu_item_selector);
        filterSeries.setBackgroundResource(this.favoriteType.equals("series") ? R.drawable.dialog_item_selected_background : R.drawable.static_menu_item_selector);
        filterAll.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 5));
        filterMovies.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 6));
        filterSeries.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 7));
        dialog.show();
        if (dialog.getWindow() != null) {
            // The window is made transparent after show() and only if a window exists.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        if (this.favoriteType.equals("all")) {
            filterAll.requestFocus();
        } else if (this.favoriteType.equals("films")) {
            filterMovies.requestFocus();
        } else if (this.favoriteType.equals("series")) {
            filterSeries.requestFocus();
        } else {
            filterAll.requestFocus();
        }
    }

    public final void updateFilms(List newList, boolean restoreFocusAfter) {
        // No-op once the activity is finishing or destroyed, or before the list and adapter exist.
        if (this.recyclerView == null || this.filmsAdapter == null || isDestroyed() || isFinishing()) {
            return;
        }
        if (this.recyclerView != null) {
            clearRecyclerAnimations();
            // The layout animation is set before setItems and scheduled after it, so it plays on
            // the new items. It only happens while isScrolling2 is set and the list is not
            // filtered.
            if (this.isScrolling2 && !this.isFiltered) {
                try {
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
                    if (controller != null) {
                        this.recyclerView.setLayoutAnimation(controller);
                    }
                } catch (Exception exception) {
                    Log.w("FilmsActivity", "Erreur lors du chargement de l'animation layout", exception);
                    // On failure, animations are cleared so the items still display.
                    clearRecyclerAnimations();
                }
            }
        }
        if (this.filmsAdapter != null) {
            this.filmsAdapter.setItems(newList);
        }
        if (this.recyclerView != null && this.isScrolling2 && !this.isFiltered) {
            try {
                if (this.recyclerView.getLayoutAnimation() != null) {
                    this.recyclerView.scheduleLayoutAnimation();
                }
            } catch (Exception exception2) {
                Log.w("FilmsActivity", "Erreur lors du déclenchement de l'animation layout", exception2);
                clearRecyclerAnimations();
            }
        }
        if (restoreFocusAfter) {
            // Focus fallback runs 100 ms later on the main looper instead of right away.
            new Handler(Looper.getMainLooper()).postDelayed(new FocusFallbackTask(this, 18), 100L);
        }
    }

    /**
     * Tries the view at position, then the one at the position read into firstVisible, then the
     * list itself, so some view always gets the request.
     */
    public final void focusPosition(LinearLayoutManager layoutManager, int position) {
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView != null) {
            targetView.requestFocus();
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (firstVisible != -1) {
            View firstView = layoutManager.findViewByPosition(firstVisible);
            if (firstView != null) {
                firstView.requestFocus();
                return;
            }
        }
        this.recyclerView.requestFocus();
    }

    public final void setFilterVisible(boolean visible) {
        View container = findViewById(R.id.filterContainer);
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            ImageButton btnFilter = findViewById(R.id.btnFilter);
            if (btnFilter != null) {
                // The filter button's focusability follows the container's visibility so a hidden
                // button is not reachable. It is only changed when the container exists.
                btnFilter.setFocusable(visible);
                btnFilter.setFocusableInTouchMode(visible);
            }
        }
        // View-mode buttons are refreshed even when there is no filter container.
        updateViewModeButtons();
    }
}
