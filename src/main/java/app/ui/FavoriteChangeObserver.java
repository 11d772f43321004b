/*
 * Reacts to favorite-change events for films or series and patches the rows of a FilmsAdapter to
 * match. Each event first passes a short de-duplication step under pendingLock, then is applied to
 * mediaList under listLock. The two locks are taken one after the other and never nested. A
 * matching row normally gets a partial refresh carrying an isFavorite Bundle. In the favorites
 * view of FilmsActivity, an un-favorite instead removes the row, and an emptied list makes the
 * activity update its empty text.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class FavoriteChangeObserver implements Observer {

    /**
     * Zero handles films; any other value handles series.
     */
    public final int kind;
    public final FilmsAdapter adapter;

    public FavoriteChangeObserver(FilmsAdapter adapter, int kind) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object object) {
        // Folds every non-zero kind into the series branch.
        switch (kind == 0 ? 0 : 1) {
            case 0: {
                FilmsAdapter filmsAdapter = adapter;
                SeriesFavoriteEvent seriesFavoriteEvent = (SeriesFavoriteEvent) object;
                if (seriesFavoriteEvent == null) {
                    return;
                }
                // The key joins type, id and new state, for example film_42_true. Un-favoriting
                // the same film gives film_42_false, which is a different key and is not blocked
                // by it.
                String uniqueKey = "film_" + seriesFavoriteEvent.mediaId + "_" + seriesFavoriteEvent.isFavorite;
                synchronized (filmsAdapter.pendingLock) {
                    // A key already in pendingKeys means this exact change was already seen, so
                    // the event is dropped. Otherwise the key is registered and a CacheRemoveTask
                    // for it is posted 150 ms later.
                    if (filmsAdapter.pendingKeys.contains(uniqueKey)) return;
                    filmsAdapter.pendingKeys.add(uniqueKey);
                    filmsAdapter.handler.postDelayed(new CacheRemoveTask(filmsAdapter, uniqueKey, 0), 150L);
                }
                synchronized (filmsAdapter.listLock) {
                    // Returning here still leaves the key registered, so a repeat of the same
                    // event inside the window is skipped as well.
                    if (filmsAdapter.mediaList.isEmpty()) return;
                    boolean isFavAction = seriesFavoriteEvent.isFavorite;
                    // findPosition is called with false here and with true in the series branch;
                    // -1 means the id was not found in mediaList.
                    int position = filmsAdapter.findPosition(seriesFavoriteEvent.mediaId, false);
                    if (position == -1) {
                        Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] ID " + seriesFavoriteEvent.mediaId + " non trouvé dans mediaList.");
                        if (filmsAdapter.context instanceof FilmsActivity
                                && ((FilmsActivity) filmsAdapter.context).isFavoritesView
                                && !isFavAction
                                && filmsAdapter.mediaList.isEmpty()) {
                            ((FilmsActivity) filmsAdapter.context).updateFavoritesEmptyText();
                        }
                        return;
                    }
                    Context context = filmsAdapter.context;
                    // Removal applies only in the favorites view of FilmsActivity when the event
                    // un-favorites. Every other case, including a context that is not
                    // FilmsActivity, just refreshes the row.
                    if (!(context instanceof FilmsActivity
                            && ((FilmsActivity) context).isFavoritesView
                            && !isFavAction)) {
                        // The Bundle makes notifyItemChanged a partial update that carries only
                        // the new favorite flag.
                        Bundle payload = new Bundle();
                        payload.putBoolean("isFavorite", seriesFavoriteEvent.isFavorite);
                        filmsAdapter.notifyItemChanged(position, payload);
                    } else if (position < filmsAdapter.mediaList.size()
                            && filmsAdapter.mediaList.get(position) instanceof FilmEntity
                            && ((FilmEntity) filmsAdapter.mediaList.get(position)).localId == seriesFavoriteEvent.mediaId) {
                        filmsAdapter.mediaList.size();
                        filmsAdapter.mediaList.get(position);
                        // This runs only after the index has been checked to be in range and the
                        // row confirmed as the FilmEntity with the event's localId. The list
                        // change and notifyItemRemoved stay together under listLock.
                        filmsAdapter.mediaList.remove(position);
                        filmsAdapter.mediaList.size();
                        filmsAdapter.notifyItemRemoved(position);
                        filmsAdapter.getItemCount();
                        // A list emptied by this removal triggers the activity's empty-state text.
                        if (filmsAdapter.mediaList.isEmpty()) {
                            ((FilmsActivity) filmsAdapter.context).updateFavoritesEmptyText();
                        }
                    } else {
                        // If the row at that position does not match, nothing is removed and the
                        // row is refreshed instead.
                        Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] Incohérence lors de la suppression (Favoris) à pos: " + position);
                        Bundle payload = new Bundle();
                        payload.putBoolean("isFavorite", seriesFavoriteEvent.isFavorite);
                        filmsAdapter.notifyItemChanged(position, payload);
                    }
                }
                break;
            }
            case 1: {
                FilmsAdapter filmsAdapter = adapter;
                SeriesFavoriteEvent seriesFavoriteEvent = (SeriesFavoriteEvent) object;
                if (seriesFavoriteEvent == null) {
                    return;
                }
                // Follows the film flow, with keys prefixed serie_ and the CacheRemoveTask built
                // with kind 1.
                String uniqueKey = "serie_" + seriesFavoriteEvent.mediaId + "_" + seriesFavoriteEvent.isFavorite;
                synchronized (filmsAdapter.pendingLock) {
                    if (filmsAdapter.pendingKeys.contains(uniqueKey)) return;
                    filmsAdapter.pendingKeys.add(uniqueKey);
                    filmsAdapter.handler.postDelayed(new CacheRemoveTask(filmsAdapter, uniqueKey, 1), 150L);
                }
                synchronized (filmsAdapter.listLock) {
                    if (filmsAdapter.mediaList.isEmpty()) return;
                    boolean isFavAction = seriesFavoriteEvent.isFavorite;
                    int position = filmsAdapter.findPosition(seriesFavoriteEvent.mediaId, true);
                    if (position == -1) {
                        Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] ID " + seriesFavoriteEvent.mediaId + " non trouvé dans mediaList.");
                        if (filmsAdapter.context instanceof FilmsActivity
                                && ((FilmsActivity) filmsAdapter.context).isFavoritesView
                                && !isFavAction
                                && filmsAdapter.mediaList.isEmpty()) {
                            ((FilmsActivity) filmsAdapter.context).updateFavoritesEmptyText();
                        }
                        return;
                    }
                    Context context2 = filmsAdapter.context;
                    if (!(context2 instanceof FilmsActivity
                            && ((FilmsActivity) context2).isFavoritesView
                            && !isFavAction)) {
                        Bundle payload = new Bundle();
                        payload.putBoolean("isFavorite", seriesFavoriteEvent.isFavorite);
                        filmsAdapter.notifyItemChanged(position, payload);
                    } else if (position < filmsAdapter.mediaList.size()
                            && filmsAdapter.mediaList.get(position) instanceof SerieEntity
                            && ((SerieEntity) filmsAdapter.mediaList.get(position)).seriesId == seriesFavoriteEvent.mediaId) {
                        filmsAdapter.mediaList.size();
                        filmsAdapter.mediaList.get(position);
                        // Here the identity check compares SerieEntity.seriesId with the event id.
                        filmsAdapter.mediaList.remove(position);
                        filmsAdapter.mediaList.size();
                        filmsAdapter.notifyItemRemoved(position);
                        filmsAdapter.getItemCount();
                        if (filmsAdapter.mediaList.isEmpty()) {
                            ((FilmsActivity) filmsAdapter.context).updateFavoritesEmptyText();
                        }
                    } else {
                        Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] Incohérence lors de la suppression (Favoris) à pos: " + position);
                        Bundle payload = new Bundle();
                        payload.putBoolean("isFavorite", seriesFavoriteEvent.isFavorite);
                        filmsAdapter.notifyItemChanged(position, payload);
                    }
                }
                break;
            }
        }
    }
}
