package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;
import java.util.List;

/**
 * After a content update (run inside the database transaction of DbResultCallback): the content
 * hashes of rows the update no longer delivered are deleted, so the next update compares against
 * the current catalogue only. kind picks the content kinds: 0 films, 1 series, 2 live channels,
 * 3 all three. A kind whose list is empty is left alone (nothing tells which playlist it was).
 */
public final class ContentHashUpdateTask implements Runnable {
    public final List movies;
    public final AppDatabase database;
    public final List series;
    public final List live;
    public final ContentHashDao contentHashDao;
    public final int kind;

    public ContentHashUpdateTask(List movies, AppDatabase database, List series, List live, ContentHashDao contentHashDao, int kind) {
        this.movies = movies;
        this.database = database;
        this.series = series;
        this.live = live;
        this.contentHashDao = contentHashDao;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                pruneFilms();
                break;
            case 1:
                pruneSeries();
                break;
            case 2:
                pruneChannels();
                break;
            default:
                pruneFilms();
                pruneSeries();
                pruneChannels();
                break;
        }
    }

    private void pruneFilms() {
        if (movies == null || movies.isEmpty()) return;
        ArrayList<Integer> ids = new ArrayList<>();
        FilmEntity first = null;
        for (Object o : movies) {
            if (o instanceof FilmEntity) {
                if (first == null) first = (FilmEntity) o;
                ids.add(((FilmEntity) o).id);
            }
        }
        if (first != null) contentHashDao.deleteHashesExcept(first.userId, first.playlistId, "film", ids);
    }

    private void pruneSeries() {
        if (series == null || series.isEmpty()) return;
        ArrayList<Integer> ids = new ArrayList<>();
        SerieEntity first = null;
        for (Object o : series) {
            if (o instanceof SerieEntity) {
                if (first == null) first = (SerieEntity) o;
                ids.add(((SerieEntity) o).id);
            }
        }
        if (first != null) contentHashDao.deleteHashesExcept(first.userId, first.playlistId, "serie", ids);
    }

    private void pruneChannels() {
        if (live == null || live.isEmpty()) return;
        ArrayList<Integer> ids = new ArrayList<>();
        ChaineTVEntity first = null;
        for (Object o : live) {
            if (o instanceof ChaineTVEntity) {
                if (first == null) first = (ChaineTVEntity) o;
                ids.add(((ChaineTVEntity) o).id);
            }
        }
        if (first != null) contentHashDao.deleteHashesExcept(first.userId, first.playlistId, "channel", ids);
    }
}
