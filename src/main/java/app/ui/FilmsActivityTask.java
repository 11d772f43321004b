/*
 * Runs one of the actions numbered 0 to 28 for FilmsActivity, or a default, chosen by mode, so one
 * Runnable class can be posted to the UI thread or to an executor. Some modes do database work,
 * such as the group lookup or loading watch history, and then pass the results back through
 * runOnUiThread or mainHandler inside another task. Other modes change views, focus or toasts, or
 * start reloads directly. Modes 2 and 8 clear caches, reset isCancelled and queue this class again
 * with modes 15 and 29. Every branch reads or writes fields of the same activity, so the code that
 * posts a mode decides which thread it runs on.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import app.auth.SessionManager;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FilmsActivityTask implements Runnable {
    /**
     * Activity that every branch acts on.
     */
    public final FilmsActivity activity;

    /**
     * Selects the branch in run. Values 0 to 28 have their own case, and any other value, such as
     * the 29 queued by mode 8, runs the default reset-and-reload.
     */
    public final int mode;

    public FilmsActivityTask(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                FilmsActivity instance = this.activity;
                DecelerateInterpolator sInterpolator = FilmsActivity.decelerateInterpolator;
                instance.loadInitialContent(null);
                break;

            case 1:
                FilmsActivity listener = this.activity;
                DecelerateInterpolator item = FilmsActivity.decelerateInterpolator;
                listener.getClass();
                try {
                    // Looks up the group named by currentGroupName within the active playlist. A
                    // group that is found is posted to the main thread as GroupEntityTask mode 0.
                    // A missing group or any exception leaves the screen unchanged.
                    AppDatabase database = AppDatabase.getInstance(listener);
                    long activePlaylistId = SessionManager.getInstance(listener).getActivePlaylistId();
                    GroupEntity group = database.getGroupDao().findByName(activePlaylistId, listener.currentGroupName);
                    if (group != null) {
                        listener.mainHandler.post(new GroupEntityTask(listener, group, 0));
                    }

                } catch (Exception e) {}

                break;

            case 2:
                final FilmsActivity finalActivity = this.activity;
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                // Caches are cleared and isCancelled is reset before mode 15 is queued on the UI
                // thread, so the group reload there starts with empty caches and cancellation off.
                CacheManager.clearCaches();
                finalActivity.isCancelled = false;
                finalActivity.runOnUiThread(new FilmsActivityTask(finalActivity, 15));
                break;

            case 3:
                FilmsActivity listener4 = this.activity;
                ArrayList itemA = new ArrayList();
                // Modes 3 and 4 empty the history adapter and the films adapter by handing each
                // one a fresh empty list.
                listener4.historyAdapter.setItems(itemA);
                break;

            case 4:
                FilmsActivity vm = this.activity;
                ArrayList itemAA = new ArrayList();
                vm.filmsAdapter.setItems(itemAA);
                break;

            case 5:
                FilmsActivity listener2 = this.activity;
                DecelerateInterpolator item2 = FilmsActivity.decelerateInterpolator;
                listener2.getClass();
                final long activeUserId = SessionManager.getInstance(listener2).getActiveUserId();
                final long activePlaylistId2 = SessionManager.getInstance(listener2).getActivePlaylistId();
                // A value of -1 marks no active user or no active playlist. If either is missing,
                // loading is skipped and FocusFallbackTask mode 2 is posted instead.
                if (activeUserId != -1 && activePlaylistId2 != -1) {
                    try {
                        AppDatabase database2 = AppDatabase.getInstance(listener2.getApplicationContext());
                        // Reads at most 100 recent history rows for this user and playlist.
                        ArrayList itemT = database2.getWatchHistoryDao().getRecentHistory(100, activeUserId, activePlaylistId2);
                        final ArrayList finalList = new ArrayList();
                        ArrayList movieIds = new ArrayList();
                        ArrayList serieIds = new ArrayList();
                        Iterator item3 = itemT.iterator();
                        while (item3.hasNext()) {
                            WatchHistoryEntity el = (WatchHistoryEntity) item3.next();
                            if (el.getContentType() != null) {
                                // Rows are split by content type and kept only when the active
                                // filter allows them. "all" keeps both types, "films" keeps only
                                // MOVIE and "series" keeps only SERIE, all compared ignoring case,
                                // and rows with a null type are dropped. For example, filter
                                // "films" with a SERIE row adds nothing.
                                if ("MOVIE".equalsIgnoreCase(el.getContentType()) && ("all".equalsIgnoreCase(listener2.activeFilter) || "films".equalsIgnoreCase(listener2.activeFilter))) {
                                    movieIds.add(el.getContentId());
                                } else if ("SERIE".equalsIgnoreCase(el.getContentType()) && ("all".equalsIgnoreCase(listener2.activeFilter) || "series".equalsIgnoreCase(listener2.activeFilter))) {
                                    serieIds.add(el.getContentId());
                                }
                            }
                        }

                        ArrayList intMovieIds = new ArrayList();
                        ArrayList intSerieIds = new ArrayList();
                        // Content ids are strings. Each one is parsed to an int and unparsable
                        // ones are skipped, so ids "12", "x", "7" give [12, 7], and toLongIds then
                        // turns these into longs for the film DAO.
                        if (!movieIds.isEmpty()) {
                            ArrayList intMovieIds1 = new ArrayList();
                            Iterator item7 = movieIds.iterator();
                            while (item7.hasNext()) {
                                String idS = (String) item7.next();

                                try {
                                    intMovieIds1.add(Integer.parseInt(idS));
                                } catch (NumberFormatException ignored) {}

                            }
                            intMovieIds = intMovieIds1;

                            if (!intMovieIds.isEmpty()) {
                                finalList.addAll(database2.getFilmDao().listByIdList(toLongIds(intMovieIds), activeUserId, activePlaylistId2));
                            }
                        }
                        if (!serieIds.isEmpty()) {
                            ArrayList intSerieIds1 = new ArrayList();
                            Iterator item8 = serieIds.iterator();
                            while (item8.hasNext()) {
                                String idS2 = (String) item8.next();

                                try {
                                    intSerieIds1.add(Integer.parseInt(idS2));
                                } catch (NumberFormatException ignored2) {}

                            }

                            intSerieIds = intSerieIds1;
                            if (!intSerieIds.isEmpty()) {
                                // Series ids go to their DAO as Integers, not longs as in the
                                // movie query, and their rows are appended after the movies.
                                finalList.addAll(database2.getSerieDao().getSeriesByIdsAndProfile(activeUserId, activePlaylistId2, intSerieIds));
                            }
                        }


                        // Watch timestamps are built from the history rows for the active filter,
                        // and the merged list is then sorted by the user's current sort preference
                        // using those timestamps.
                        Map finalWatchTimes = FilmsActivity.buildHistoryTimestamps(listener2.activeFilter, itemT);
                        listener2.sortItemsByCurrentPreference(finalList, (HashMap) finalWatchTimes);
                        // Fresh copies of the list and the map go to FilmsListUpdater mode 1 on
                        // the UI thread, so later changes to the originals on this thread do not
                        // reach what the UI receives.
                        ArrayList finalList2 = new ArrayList(finalList);
                        HashMap finalWatchTimes2 = new HashMap(finalWatchTimes);
                        FilmsListUpdater finalListener2 = new FilmsListUpdater(listener2, finalWatchTimes2, finalList2, 1);
                        listener2.runOnUiThread(finalListener2);
                    } catch (Exception e3) {
                        // Any exception while loading posts FocusFallbackTask mode 3, which is
                        // kept apart from the mode 2 used when there is no session.
                        FilmsActivity finalListener = listener2;
                        FocusFallbackTask runnable = new FocusFallbackTask(finalListener, 3);
                        listener2.runOnUiThread(runnable);
                    }
                } else {
                    FocusFallbackTask runnable2 = new FocusFallbackTask(listener2, 2);
                    listener2.runOnUiThread(runnable2);
                }
                break;

            case 6:
                final FilmsActivity filmsActivity = this.activity;
                SessionManager sm = filmsActivity.profileSession;
                // Needs a profile session with an active user; without one, nothing is scheduled.
                if (sm != null) {
                    final long userId = sm.getActiveUserId();
                    if (userId != -1) {
                        boolean shouldFallback2 = false;
                        final ExecutorService listener3;
                        // Reuses the activity's executor while it is not shut down. Otherwise it
                        // creates a single-thread executor and sets shouldFallback, and both the
                        // executor and the flag are handed to ExecutorTask.
                        if (filmsActivity.executor != null && !filmsActivity.executor.isShutdown()) {
                            listener3 = filmsActivity.executor;
                        } else {
                            listener3 = Executors.newSingleThreadExecutor();
                            shouldFallback2 = true;
                        }

                        Handler mainHandler2;
                        // Creates a main-looper Handler when the activity has none, so
                        // ExecutorTask always receives a handler bound to the main thread.
                        if (filmsActivity.mainHandler != null) {
                            mainHandler2 = filmsActivity.mainHandler;
                        } else {
                            mainHandler2 = new Handler(Looper.getMainLooper());
                        }
                        final Handler mainHandler3 = mainHandler2;
                        final boolean shouldFallback3 = shouldFallback2;
                        listener3.execute(new ExecutorTask(filmsActivity, userId, mainHandler3, shouldFallback3, listener3));
                    }
                }
                break;

            case 7:
                FilmsActivity vm2 = this.activity;
                DecelerateInterpolator item4 = FilmsActivity.decelerateInterpolator;
                vm2.loadGroup("films");
                break;

            case 8:
                FilmsActivity instance2 = this.activity;
                DecelerateInterpolator interpolator2 = FilmsActivity.decelerateInterpolator;
                CacheManager.clearCaches();
                instance2.isCancelled = false;
                instance2.runOnUiThread(new FilmsActivityTask(instance2, 29));
                break;

            case 9:
                FilmsActivity vm3 = this.activity;
                // The detail text is marked selected only while it is visible (0 is View.VISIBLE)
                // and not empty; a TextView's selected state is what lets a marquee scroll.
                if (vm3.detailText.getVisibility() == 0 && !TextUtils.isEmpty(vm3.detailText.getText())) {
                    vm3.detailText.setSelected(true);
                }

                break;

            case 10:
                FilmsActivity listener5 = this.activity;
                DecelerateInterpolator item9 = FilmsActivity.decelerateInterpolator;
                // Mode 10 shows the session error both as the empty-state text and as a toast.
                listener5.showEmptyState("Erreur de session");
                AppUtils.makeToast(listener5, listener5.getString(R.string.toast_session_invalide), Toast.LENGTH_SHORT).show();
                break;

            case 11:
                FilmsActivity vm4 = this.activity;
                DecelerateInterpolator item12 = FilmsActivity.decelerateInterpolator;
                AppUtils.makeToast(vm4, vm4.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
                vm4.updateFavoritesEmptyText();
                break;

            case 12:
                FilmsActivity vm5 = this.activity;
                DecelerateInterpolator item13 = FilmsActivity.decelerateInterpolator;
                androidx.media3.exoplayer.audio.m_2.q(vm5, R.string.toast_error_loading_favorites, vm5, 0);
                break;

            case 13:
                FilmsActivity finalListener3 = this.activity;
                app.history.FilmHistoryAdapter filmsAdapter = finalListener3.historyAdapter;
                // A null history adapter counts as zero items.
                int itemCount = 0;
                if (filmsAdapter != null) {
                    itemCount = filmsAdapter.items.size();
                }

                int loaded = itemCount;
                // Both counters take the history size, and dataLoadEnabled is cleared.
                finalListener3.loadedCount = loaded;
                finalListener3.fetchedCount = loaded;
                finalListener3.dataLoadEnabled = false;
                if (itemCount <= 0) {
                    finalListener3.updateFavoritesEmptyText();
                    finalListener3.updateCategoryIndicator(0);
                    finalListener3.updateClearAllButton();
                } else {
                    // dirtyCount is clamped into the valid index range. With 5 items, dirtyCount 7
                    // gives 4 and -2 gives 0.
                    int safePosition = Math.max(0, Math.min(finalListener3.dirtyCount, itemCount - 1));
                    finalListener3.updateCategoryIndicator(safePosition);
                    finalListener3.updateClearAllButton();
                    // After a removal (h_2 kind 2), as the grid's data change does (checkEmptyState): the focus, and
                    // with it the details, go to that film. History opened from the side menu leaves the focus there.
                    if (finalListener3.historyRowRemoved) finalListener3.recyclerView.post(new FilmsFocusTask(finalListener3, safePosition, 2));
                }
                // Cleared on every pass, whether or not the list is empty, so the focus move
                // applies only to the refresh that follows a removal.
                finalListener3.historyRowRemoved = false;

                break;

            case 14:
                FilmsActivity vm6 = this.activity;
                DecelerateInterpolator item14 = FilmsActivity.decelerateInterpolator;
                // Mode 14 only requests focus on the default view, if one exists.
                View defaultFocus = vm6.findDefaultFocusView();
                if (defaultFocus != null) {
                    defaultFocus.requestFocus();
                }

                break;

            case 15:
                FilmsActivity vm7 = this.activity;
                DecelerateInterpolator item15 = FilmsActivity.decelerateInterpolator;
                vm7.loadGroupContent();
                break;

            case 16:
                FilmsActivity vm8 = this.activity;
                DecelerateInterpolator item16 = FilmsActivity.decelerateInterpolator;
                AppUtils.makeToast(vm8, vm8.getString(R.string.toast_affichage_des_films_favoris), Toast.LENGTH_SHORT).show();
                vm8.showFavorites();
                break;

            case 17:
                FilmsActivity listener6 = this.activity;
                if (listener6.animationsEnabled) {
                    listener6.cancelAnimations();
                }

                break;

            case 18:
                FilmsActivity listener8 = this.activity;
                DecelerateInterpolator item18 = FilmsActivity.decelerateInterpolator;
                View defaultFocus2 = listener8.findDefaultFocusView();
                if (defaultFocus2 != null) {
                    defaultFocus2.requestFocus();
                    Handler handler = listener8.mainHandler;
                    // Unlike mode 14, a view that is found also gets ResumeCallback mode 1, run
                    // 100 ms later on mainHandler. Nothing is posted when no default view exists.
                    ResumeCallback runnable5 = new ResumeCallback(listener8, defaultFocus2, 1);
                    handler.postDelayed(runnable5, 100L);
                }

                break;

            case 19:
                FilmsActivity finalListener4 = this.activity;
                DecelerateInterpolator interpolator5 = FilmsActivity.decelerateInterpolator;
                AppUtils.makeToast(finalListener4, finalListener4.getString(R.string.toast_erreur_lors_du_chargement_des_groupes), Toast.LENGTH_SHORT).show();
                // After the error toast, the groups are applied as an empty map and an empty list.
                finalListener4.applyGroups(new HashMap(), new ArrayList());
                break;

            case 20:
                FilmsActivity vm10 = this.activity;
                DecelerateInterpolator item21 = FilmsActivity.decelerateInterpolator;
                vm10.loadInitialContent(null);
                break;

            case 21:
                FilmsActivity vm11 = this.activity;
                DecelerateInterpolator item22 = FilmsActivity.decelerateInterpolator;
                // Modes 21 and 22 reload only while the activity is neither finishing nor
                // destroyed, whereas modes 0, 20 and 24 reload unconditionally.
                if (!vm11.isFinishing() && !vm11.isDestroyed()) {
                    vm11.loadInitialContent(null);
                }
                break;

            case 22:
                final FilmsActivity vm12 = this.activity;
                DecelerateInterpolator interpolator3 = FilmsActivity.decelerateInterpolator;
                if (!vm12.isFinishing() && !vm12.isDestroyed()) {
                    vm12.loadInitialContent(null);
                }
                break;

            case 23:
                FilmsActivity vm14 = this.activity;
                DecelerateInterpolator item24 = FilmsActivity.decelerateInterpolator;
                AppUtils.makeToast(vm14, vm14.getString(R.string.toast_affichage_de_tous_les), Toast.LENGTH_SHORT).show();
                vm14.showFavorites();
                break;

            case 24:
                FilmsActivity vm13 = this.activity;
                DecelerateInterpolator item23 = FilmsActivity.decelerateInterpolator;
                vm13.loadInitialContent(null);
                break;

            case 25:
                FilmsActivity finalListener5 = this.activity;
                DecelerateInterpolator interpolator4 = FilmsActivity.decelerateInterpolator;
                AppUtils.makeToast(finalListener5, finalListener5.getString(R.string.toast_affichage_des_sries_favorites), Toast.LENGTH_SHORT).show();
                finalListener5.showFavorites();
                break;

            case 26:
                FilmsActivity vm15 = this.activity;
                // Focuses the first group row if its view is currently laid out; otherwise focus
                // goes to the group list itself.
                View firstGroupItem = vm15.groupRecycler.getLayoutManager().findViewByPosition(0);
                if (firstGroupItem != null) {
                    firstGroupItem.requestFocus();
                } else {
                    vm15.groupRecycler.requestFocus();
                }

                break;

            case 27:
                FilmsActivity vm16 = this.activity;
                // Sets filterActive and records the drawer toggle button as detailView before the
                // playlist management screen is opened.
                vm16.filterActive = true;
                vm16.detailView = vm16.drawerToggleButton;
                vm16.startActivity(new Intent(vm16, PlaylistManagementActivity.class));
                break;

            case 28:
                FilmsActivity vm17 = this.activity;
                DecelerateInterpolator item25 = FilmsActivity.decelerateInterpolator;
                AppUtils.makeToast(vm17, vm17.getString(R.string.toast_affichage_de_tout_lhistorique), Toast.LENGTH_SHORT).show();
                vm17.switchToHistory();
                break;

            default:
                // The default handles mode 29 from mode 8 and any value not listed. It resets the
                // focus state before reloading the group content.
                FilmsActivity activity = this.activity;
                DecelerateInterpolator interpolator6 = FilmsActivity.decelerateInterpolator;
                activity.resetFocusState();
                activity.loadGroupContent();
                return;
        }
    }

    /** Film ids as the DAO's id list takes them. */
    static java.util.List<Long> toLongIds(java.util.List<Integer> ids) {
        // Null entries are dropped, so the result can be shorter than the input. For example, [3,
        // null, 5] gives [3, 5].
        java.util.ArrayList<Long> result = new java.util.ArrayList<>(ids.size());
        for (Integer id : ids) {
            if (id != null) result.add(id.longValue());
        }
        return result;
    }
}
