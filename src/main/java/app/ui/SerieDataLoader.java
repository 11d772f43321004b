/*
 * Supplies series data for the series details screen, chosen by kind. Kind 0 answers whether the
 * series is a favorite for the activity's user and playlist. Any other kind builds a map from
 * season to its episodes, first from the database and, if that gives nothing, from the activity's
 * cache-or-API loader. Along the way, that kind fills the activity's episodeProgressMap and may
 * start one follow-up task. No exception escapes: kind 0 falls back to false, and the other kind
 * returns whatever map it built.
 */
package app.ui;

import android.util.Log;

import app.lookup.ErrorMapper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class SerieDataLoader implements Supplier {
    public final int kind;
    public final SerieDetailsActivity activity;

    public SerieDataLoader(SerieDetailsActivity serieDetailsActivity, int kind) {
        this.kind = kind;
        this.activity = serieDetailsActivity;
    }

    @Override
    public final Object get() {
        SerieDetailsActivity serieDetailsActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                Boolean favorite;
                try {
                    SerieFavoriteDao dao = serieDetailsActivity.database.serieFavoriteDao();
                    favorite = dao.isFavorite(serieDetailsActivity.serieId, serieDetailsActivity.userId, serieDetailsActivity.playlistId);
                } catch (Exception e) {
                    // Any DAO failure is reported as not a favorite instead of being thrown.
                    favorite = Boolean.FALSE;
                }
                return favorite;
            }
            default: {
                Pattern pattern2 = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                HashMap hashMap = new HashMap();
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    Log.d("SerieDetailsActivity", "loadEpisodesAndProgressAsync (BG) - Début chargement épisodes/prog. User=" + serieDetailsActivity.userId + " Playlist=" + serieDetailsActivity.playlistId + " Serie=" + serieDetailsActivity.serieId);
                    AppDatabase appDatabase = serieDetailsActivity.database;
                    ArrayList<EpisodeEntity> episodes = appDatabase.episodeDao().listBySeries(String.valueOf(serieDetailsActivity.serieId));
                    Log.d("SerieDetailsActivity", "[PERF BG] DAO getEpisodesForSerie: " + (System.currentTimeMillis() - currentTimeMillis) + " ms. Count: " + episodes.size());
                    if (!episodes.isEmpty()) {
                        // computeIfAbsent uses ErrorMapper(15) to supply the list for a season not
                        // yet in the map; later episodes of the same season are added to that
                        // list.
                        for (EpisodeEntity episode : episodes) {
                            ((List) hashMap.computeIfAbsent(episode.season, new ErrorMapper(15))).add(episode);
                        }
                        com.bumptech.glide.d_2.s(serieDetailsActivity.getApplicationContext(), serieDetailsActivity.userId, serieDetailsActivity.playlistId, String.valueOf(serieDetailsActivity.serieId));
                        long currentTimeMillis2 = System.currentTimeMillis();
                        ArrayList<EpisodeProgressEntity> progressList = appDatabase.episodeProgressDao().getAllProgressForSerie(serieDetailsActivity.userId, serieDetailsActivity.playlistId, String.valueOf(serieDetailsActivity.serieId));
                        Log.d("SerieDetailsActivity", "[PERF BG] DAO getAllProgressForSerie (pour épisodes DB): " + (System.currentTimeMillis() - currentTimeMillis2) + " ms. Count: " + progressList.size());
                        // Progress is written into the activity's episodeProgressMap from this
                        // supplier, keyed by episode ID.
                        for (EpisodeProgressEntity progress : progressList) {
                            serieDetailsActivity.episodeProgressMap.put(progress.getEpisodeId(), progress);
                        }
                        Log.d("SerieDetailsActivity", "loadEpisodesAndProgressAsync (BG) - " + serieDetailsActivity.episodeProgressMap.size() + " progressions chargées depuis DB dans episodeProgressMap.");
                        int serieId = serieDetailsActivity.serieId;
                        // The checks run left to right, so seasonSelectionFlag is tested last and
                        // is switched only when the series ID is positive and the activity is
                        // alive. compareAndSet lets only the caller that flips the flag from false
                        // to true queue SerieDetailsTask2.
                        if (serieId > 0 && !serieDetailsActivity.isFinishing() && !serieDetailsActivity.isDestroyed() && serieDetailsActivity.seasonSelectionFlag.compareAndSet(false, true)) {
                            serieDetailsActivity.ioExecutor.execute(new SerieDetailsTask2(serieDetailsActivity, serieId, 2));
                        }
                    }
                    // The cache-or-API fallback runs synchronously on the calling thread, and only
                    // when the database gave no episodes. An exception thrown mid-load skips it
                    // and leaves the map partly filled.
                    if (hashMap.isEmpty()) {
                        HashMap cached = serieDetailsActivity.loadEpisodesFromCacheOrApiSync(serieDetailsActivity.serieId, false);
                        if (!cached.isEmpty()) {
                            hashMap.putAll(cached);
                        }
                    }
                } catch (Exception e) {
                    // The error is logged, and the map built so far, possibly empty, is returned.
                    Log.e("SerieDetailsActivity", "Erreur chargement épisodes (Async)", e);
                }
                return hashMap;
            }
        }
    }
}
