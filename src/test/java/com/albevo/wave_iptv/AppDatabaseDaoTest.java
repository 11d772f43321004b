/*
 * Exercises the app's Room database through its DAOs, opened with AppDatabase.getInstance. Each
 * test runs all its DAO calls and assertions inside one Callable on a single-thread executor and
 * waits with get(). Any AssertionError raised inside therefore comes back wrapped in an
 * ExecutionException and fails the test. The finally block shuts the worker down and closes the
 * database. The tests cover plain storage and reads, favourite removals kept as dirty rows,
 * episode deletion by series, EPG channel mappings, reminders, and rows removed with their user.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The database opened the way the app opens it, with a playlist, its channels, films and series stored and read back through the DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseDaoTest {

    @Test
    public void storesAndReadsAPlaylistWithItsChannelsFilmsAndSeries() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The app's DAOs refuse the main thread, so the job runs on a worker as the app's tasks do.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // Returning null makes the lambda a Callable, so get() both waits for the job and
            // rethrows anything thrown in it.
            worker.submit(() -> {
            UserEntity user = new UserEntity();
            user.name = "profil1";
            // The id returned by insertUser becomes the owner of the playlist and every row below.
            long userId = db.getUserDao().insertUser(user);

            PlaylistEntity playlist = new PlaylistEntity();
            playlist.userOwnerId = userId;
            playlist.name = "Maison";
            playlist.type = "xtream";
            playlist.serverUrl = "http://127.0.0.1:8080";
            long playlistId = db.getPlaylistDao().insertPlaylist(playlist);

            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = 101;
            channel.userId = userId;
            channel.playlistId = playlistId;
            channel.name = "Info 24";
            channel.url = "http://127.0.0.1:8080/live/101.ts";
            // The second channel has no URL, so insertAll must accept a channel without one; both
            // channels still count in the total of 2 checked below.
            ChaineTVEntity second = new ChaineTVEntity();
            second.id = 102;
            second.userId = userId;
            second.playlistId = playlistId;
            second.name = "Sport";
            db.getChaineTVDao().insertAll(Arrays.asList(channel, second));

            FilmEntity film = new FilmEntity();
            film.id = 7;
            film.userId = userId;
            film.playlistId = playlistId;
            film.name = "Le film";
            db.getFilmDao().insertAll(Arrays.asList(film));

            SerieEntity serie = new SerieEntity();
            serie.id = 9;
            serie.userId = userId;
            serie.playlistId = playlistId;
            serie.nom = "La serie";
            db.getSerieDao().insertAll(Arrays.asList(serie));

            assertEquals("Maison", db.getPlaylistDao().getPlaylist(playlistId).name);
            assertEquals("profil1", db.getUserDao().findById(userId).name);
            // countByPlaylist takes the user id first, then the playlist id.
            assertEquals(2, db.getChaineTVDao().countByPlaylist(userId, playlistId));
            List<FilmEntity> films = db.getFilmDao().listByPlaylist(playlistId);
            assertEquals(1, films.size());
            assertEquals("Le film", films.get(0).name);
            // Series are found by the id set by hand, 9, and expose their name through nom.
            assertEquals("La serie", db.getSerieDao().findById(9).nom);
            assertTrue(db.getPlaylistDao().getPlaylistsForUser(userId).size() == 1);
            return null;
            }).get();
        } finally {
            // The worker is shut down only after get() has returned, so the job has already
            // finished when the database is closed.
            worker.shutdown();
            db.close();
        }
    }

    @Test
    public void removingAPlaylistsFavouritesKeepsThemAsDirtyTombstones() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                UserEntity user = new UserEntity();
                user.name = "profil2";
                long userId = db.getUserDao().insertUser(user);
                PlaylistEntity playlist = new PlaylistEntity();
                playlist.userOwnerId = userId;
                long playlistId = db.getPlaylistDao().insertPlaylist(playlist);
                ChaineFavoriteDao favorites = db.getChaineFavoriteDao();
                // Channel 101 stays a favourite, while 102 is added then removed, so at this point
                // only 101 is a favourite.
                favorites.insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 101));
                assertTrue(favorites.isFavorite(101, userId, playlistId));
                favorites.insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102));
                favorites.removeFavorite(102, userId, playlistId);
                assertFalse(favorites.isFavorite(102, userId, playlistId));

                // Afterwards neither channel is a favourite, yet getDirtyFavorites still returns
                // two rows, 101 and 102. Removals are therefore kept as rows flagged dirty instead
                // of disappearing.
                favorites.deleteAllForPlaylist(userId, playlistId);

                assertFalse(favorites.isFavorite(101, userId, playlistId));
                assertEquals(2, favorites.getDirtyFavorites(userId, playlistId).size());
                return null;
            }).get();
        } finally {
            worker.shutdown();
            db.close();
        }
    }

    @Test
    public void deletingASeriesEpisodesRemovesThemAndKeepsTheOtherSeries() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                // Episode ids and series ids are strings. Episode 501 belongs to series "9" and
                // episode 601 to series "10".
                EpisodeDao episodes = db.getEpisodeDao();
                EpisodeEntity first = new EpisodeEntity();
                first.id = "501";
                first.seriesId = "9";
                EpisodeEntity second = new EpisodeEntity();
                second.id = "601";
                second.seriesId = "10";
                episodes.insertAll(new java.util.ArrayList<>(Arrays.asList(first, second)));

                // Only rows whose seriesId is "9" go, so series "10" keeps its one episode.
                episodes.deleteBySeries("9");

                assertTrue(episodes.listBySeries("9").isEmpty());
                assertEquals(1, episodes.listBySeries("10").size());
                return null;
            }).get();
        } finally {
            worker.shutdown();
            db.close();
        }
    }

    @Test
    public void removingOneSourcesMappingKeepsTheChannelsOtherSource() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                UserEntity user = new UserEntity();
                user.name = "profil3";
                long userId = db.getUserDao().insertUser(user);
                PlaylistEntity playlist = new PlaylistEntity();
                playlist.userOwnerId = userId;
                long playlistId = db.getPlaylistDao().insertPlaylist(playlist);
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = 101;
                channel.userId = userId;
                channel.playlistId = playlistId;
                db.getChaineTVDao().insertAll(Arrays.asList(channel));
                // Two EPG sources for one playlist, each with its own mapping of a source channel
                // id ("info0.tv", "info1.tv") to local channel 101. sources holds the ids the
                // inserts generated.
                long[] sources = new long[2];
                for (int i = 0; i < 2; i++) {
                    com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity source = new com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity();
                    source.userId = userId;
                    source.playlistId = playlistId;
                    source.url = "http://127.0.0.1:8080/guide" + i + ".xml";
                    sources[i] = db.getPlaylistEpgSourceDao().insertSource(source);
                    com.albevo.wave_iptv.entity.EpgManualChannelMapEntity mapping = new com.albevo.wave_iptv.entity.EpgManualChannelMapEntity();
                    mapping.userId = userId;
                    mapping.playlistId = playlistId;
                    mapping.sourceId = sources[i];
                    mapping.sourceChannelId = "info" + i + ".tv";
                    mapping.localChannelId = 101;
                    db.getEpgManualChannelMapDao().insertMapping(mapping);
                }

                // deleteMapping takes playlist, user, local channel and source id in that order;
                // naming sources[0] must remove only the first mapping.
                db.getEpgManualChannelMapDao().deleteMapping(playlistId, userId, 101, sources[0]);

                List<com.albevo.wave_iptv.entity.EpgManualChannelMapEntity> left =
                        db.getEpgManualChannelMapDao().getMappingsByType(101, userId, playlistId);
                // Exactly one mapping is left for channel 101, and it is the one pointing at the
                // second source.
                assertEquals(1, left.size());
                assertEquals(sources[1], left.get(0).sourceId);
                return null;
            }).get();
        } finally {
            worker.shutdown();
            db.close();
        }
    }

    @Test
    public void deletingAPlaylistsRemindersRemovesThem() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                UserEntity user = new UserEntity();
                user.name = "profil4";
                long userId = db.getUserDao().insertUser(user);
                PlaylistEntity playlist = new PlaylistEntity();
                // The playlist id is fixed at 40 so the reminder can name the playlist by that
                // number.
                playlist.playlistId = 40;
                playlist.userOwnerId = userId;
                db.getPlaylistDao().insertPlaylist(playlist);
                LocalDateTime evening = LocalDateTime.of(2030, 1, 1, 20, 0);
                ReminderEntity reminder = new ReminderEntity();
                reminder.id = 7;
                reminder.userId = userId;
                reminder.playlistId = 40;
                reminder.scheduledAt = evening;
                // The reminder is marked active, so the empty result below comes from
                // deleteByPlaylist(40) and not from an inactive flag.
                reminder.isActive = true;
                db.getReminderDao().insertReminder(reminder);
                db.getReminderDao().deleteByPlaylist(40);
                assertTrue(db.getReminderDao().findUpcoming(userId, evening.plusHours(1)).isEmpty());
                return null;
            }).get();
        } finally {
            worker.shutdown();
            db.close();
        }
    }

    @Test
    public void deletingAUserRemovesTheirChannelsAndFilms() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                UserEntity user = new UserEntity();
                user.name = "profil5";
                long userId = db.getUserDao().insertUser(user);
                PlaylistEntity playlist = new PlaylistEntity();
                playlist.userOwnerId = userId;
                long playlistId = db.getPlaylistDao().insertPlaylist(playlist);
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = 101;
                channel.userId = userId;
                channel.playlistId = playlistId;
                db.getChaineTVDao().insertAll(Arrays.asList(channel));
                FilmEntity film = new FilmEntity();
                film.id = 7;
                film.userId = userId;
                film.playlistId = playlistId;
                db.getFilmDao().insertAll(Arrays.asList(film));

                // Only the user row is deleted directly. A channel count of 0 and an empty film
                // list afterwards show that the database removes those rows along with the user.
                db.getUserDao().deleteById(userId);

                assertNull(db.getUserDao().findById(userId));
                assertEquals(0, db.getChaineTVDao().countByPlaylist(userId, playlistId));
                assertTrue(db.getFilmDao().listByPlaylist(playlistId).isEmpty());
                return null;
            }).get();
        } finally {
            worker.shutdown();
            db.close();
        }
    }
}
