/*
 * Runs a playlist import as an AsyncTask. doInBackground resolves the owning profile, inserts the
 * playlist row and then fills it; onPostExecute, on the UI thread, sends the outcome to the rename
 * dialog or the error dialog. For an account import, categories are stored first, so the shared
 * map from type-qualified category key to saved group exists before any film, series or channel
 * looks up its group. The counters, the stop flag and the base class's loaded totals are volatile
 * because background threads write them while the UI reads them. halted() is checked between steps
 * and on each loop item, so a stop ends the loops early.
 */
package app.onboarding;

import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import api.IdApi;
import app.iptv.update.ChangeSelection;
import app.iptv.update.M3uPlaylistUpdater;
import app.iptv.update.ProgressListener;
import app.ui.PlaylistLoadTask;
import app.util.AppUtils;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LoadM3UTask of the onboarding: creates the playlist of the entered account and imports its
 * content. An Xtream ("id") account loads films and series in parallel (M3uLoadTask) while this
 * thread loads the live channels; an M3U URL goes through the M3U updater. When it ends the
 * rename dialog opens, or the validation error is shown.
 */
public final class BooleanFlag extends GroupItem {
    private static final String TAG = "LoadM3UTask";
    /**
     * Rows per insertAll call: with 4500 items a loop flushes at indexes 1999, 3999 and 4499,
     * inserting 2000, 2000 and then 500 rows.
     */
    private static final int BATCH = 2000;

    public final AppIntroActivity hostActivity;
    public final AppDatabase database;
    /**
     * Created only for an account import; onCancelled and onPostExecute release it through cleanup
     * when it is set.
     */
    public IdApi idApi;
    /** Where films and series are fetched from: the Xtream account. */
    public IdApi source;
    /** Set when the user stops the import. */
    public volatile boolean stopped;
    /** True while the import runs. */
    public volatile boolean value = true;
    /**
     * Rows inserted so far per content type, raised after each batch insert and passed to the
     * progress display.
     */
    public volatile int filmCount;
    public volatile int seriesCount;
    public volatile int channelCount;
    /**
     * -1 means no profile yet; resolveUser replaces it before any row is created.
     */
    public long userId = -1L;
    /**
     * -1 until createPlaylist stores the returned row id, which each group, channel, film and
     * series row then carries.
     */
    public long playlistId = -1L;
    /**
     * Kept so onPostExecute can tell the rename dialog whether this was an account import.
     */
    public String playlistType;
    /**
     * Left null for failures without a message; onPostExecute then falls back to the
     * invalid-playlist string.
     */
    public String errorMessage;
    /**
     * Set only after a full import that was not stopped; onPostExecute opens the rename dialog
     * only when it is present.
     */
    public PlaylistEntity importedPlaylist;

    public BooleanFlag(AppIntroActivity activity) {
        super(activity);
        this.hostActivity = activity;
        this.database = activity.appDatabase;
    }

    /**
     * Covers both a stop asked for through the stopped flag and AsyncTask cancellation.
     */
    private boolean halted() {
        return stopped || isCancelled();
    }

    @Override
    protected Boolean doInBackground(M3UTaskParams... params) {
        // This early exit records no errorMessage, so the UI shows the generic invalid-playlist
        // text.
        if (params == null || params.length == 0 || database == null) {
            return Boolean.FALSE;
        }
        // Only the first parameter set is used.
        M3UTaskParams p = params[0];
        playlistType = p.type;
        try {
            if ("id".equals(p.type)) {
                // Kept in idApi so onCancelled and onPostExecute can release it.
                idApi = new IdApi(p.serverUrl, p.username, p.password);
                // A refused login shows its message and creates nothing.
                PlaylistLoadTask.authenticate(activity, idApi.client);
            }
            // The order matters: createPlaylist needs the profile id, and each group and content
            // row inserted later needs playlistId.
            resolveUser();
            createPlaylist(p);
            if ("id".equals(p.type)) {
                // The content loops read from source rather than idApi, so both point at the same
                // account here.
                source = idApi;
                // Keyed by key(type, categoryId); filled by importCategories and read by the live
                // loop on this thread and by both workers.
                HashMap<String, GroupEntity> groups = new HashMap<>();
                // get() blocks this background thread until each category list arrives; a failed
                // request throws into the catch below.
                importCategories((JSONArray) idApi.getVodCategoriesJson().get(), "VOD", groups);
                importCategories((JSONArray) idApi.getSeriesCategoriesJson().get(), "SERIE", groups);
                // The live list is kept because processLiveChannels takes it again; that second
                // importCategories pass finds the keys already mapped and adds no new group.
                JSONArray liveCategories = (JSONArray) idApi.getLiveCategoriesJson().get();
                importCategories(liveCategories, "LIVE", groups);
                // Checked once after the category requests, so a stop here skips all content
                // downloads.
                if (halted()) {
                    return Boolean.FALSE;
                }
                // Two threads are enough, since the live import runs on this task's own thread.
                ExecutorService pool = Executors.newFixedThreadPool(2);
                try {
                    Future<?> vod = pool.submit(new M3uLoadTask(this, groups, 0));
                    Future<?> series = pool.submit(new M3uLoadTask(this, groups, 1));
                    Log.d(TAG, "PARALLEL: Début traitement live");
                    // Called before the waits below, so live channels are imported while the
                    // workers run.
                    processLiveChannels(liveCategories, groups);
                    // get() waits for each worker and rethrows its failure wrapped in an
                    // ExecutionException, which the catch below turns into errorMessage.
                    vod.get();
                    series.get();
                } finally {
                    // shutdown accepts no new tasks and lets submitted ones finish; being in
                    // finally, it also runs after a failure.
                    pool.shutdown();
                }
            } else {
                // The M3U path hands the same profile and playlist ids to the updater, which does
                // its own parsing and inserts.
                M3uPlaylistUpdater updater = new M3uPlaylistUpdater(activity, database, userId, playlistId);
                // A false result is the only M3U failure that gets the invalid-playlist message;
                // an exception keeps its own message.
                boolean ok = updater.updatePlaylistFromUrl(p.url, new ChangeSelection(true, true, true), new ImportProgress());
                if (!ok) {
                    errorMessage = activity.getString(R.string.update_error_invalid_playlist);
                    return Boolean.FALSE;
                }
            }
            // Checked again, so a stop during the content import ends with FALSE even though rows
            // were already written.
            if (halted()) {
                return Boolean.FALSE;
            }
            // The rename dialog receives the stored row as read back from the database.
            importedPlaylist = database.playlistDao().getById(playlistId);
            return Boolean.TRUE;
        } catch (Exception e) {
            Log.e(TAG, "Import failed", e);
            errorMessage = e.getMessage();
            return Boolean.FALSE;
        }
    }

    /** The profile the playlist goes to: the activity's, the session's, or a new default profile. */
    private void resolveUser() {
        // -1 is the no-user value at each step; the session is asked only when the activity has
        // none.
        userId = activity.userId;
        if (userId == -1L && activity.activeSession != null) {
            userId = activity.activeSession.getActiveUserId();
        }
        if (userId == -1L) {
            String name = activity.getString(R.string.text_profil_principal_default);
            // Last resort: a new profile with the default profile name, whose returned row id
            // becomes the owner.
            userId = database.userDao().insertUser(new UserEntity(name, "profil1"));
        }
    }

    private void createPlaylist(M3UTaskParams p) {
        // Counted before the insert, so with 3 playlists already stored the new one gets display
        // order 3.
        int existing = database.playlistDao().countPlaylists();
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName(p.name);
        playlist.setType(p.type);
        // An account stores its server URL, an M3U playlist its own URL.
        playlist.setServerUrl("id".equals(p.type) ? p.serverUrl : p.url);
        playlist.setUsername(p.username);
        playlist.setPassword(p.password);
        if (p.epgUrl != null && !p.epgUrl.isEmpty()) {
            playlist.setEpgUrl(p.epgUrl);
        }
        playlist.normalizeTypeFromCredentials();
        // Saved inactive; only the session call below may make it the current one.
        playlist.setActive(false);
        playlist.setDisplayOrder(existing);
        playlist.setAddedDate(new Date());
        playlistId = database.playlistDao().insertPlaylist(playlist);
        // Only on first onboarding, when the activity brought no user and this is not an added
        // playlist, do the new profile and playlist become the session's active pair.
        if (activity.userId == -1L && !activity.isAdditionalPlaylist && activity.activeSession != null) {
            activity.activeSession.setActiveUserAndPlaylist(userId, playlistId);
        }
    }

    /**
     * The type prefix keeps equal ids from different sections apart, e.g. LIVE:5 and VOD:5.
     */
    private static String key(String type, String categoryId) {
        return type + ":" + categoryId;
    }

    /** Adds a group per category not yet in the map. */
    public final void importCategories(JSONArray categories, String type, HashMap<String, GroupEntity> groups) {
        if (categories == null) {
            return;
        }
        ArrayList<GroupEntity> added = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject item = categories.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String categoryId = item.optString("category_id");
            String name = item.optString("category_name");
            // Entries without an id or a name are dropped, and a key already in the map is not
            // stored twice, so the same categories can be passed more than once.
            if (categoryId.isEmpty() || name.isEmpty() || groups.containsKey(key(type, categoryId))) {
                continue;
            }
            GroupEntity group = new GroupEntity();
            group.setPlaylistId(playlistId);
            group.setCategoryId(categoryId);
            group.setOriginalName(name);
            group.setCustomName(name);
            // The order is the index in the JSON array, skipped entries included, so entries 0, 2
            // and 3 keep orders 0, 2 and 3.
            group.setOrder(i);
            group.setVisible(true);
            group.setAddedOn(new Date());
            group.setType(type);
            group.userId = Long.valueOf(userId);
            added.add(group);
        }
        if (added.isEmpty()) {
            return;
        }
        // The loop below pairs the i-th returned id with the i-th group, so it relies on ids
        // coming back in insert order.
        java.util.List<Long> ids = database.groupDao().mapEntities(added);
        for (int i = 0; i < added.size(); i++) {
            GroupEntity group = added.get(i);
            group.setId(ids.get(i));
            // Groups enter the map only here, after they have ids.
            groups.put(key(type, group.getCategoryId()), group);
        }
    }

    private static int addedTime(JSONObject item) {
        int added = DateFormatter.parseTimestamp(item.optString("added", ""));
        // When the added field parses to 0, last_modified is tried instead.
        return added != 0 ? added : DateFormatter.parseTimestamp(item.optString("last_modified", ""));
    }

    /** Imports the live channels of the account into the groups of liveCategories. */
    public final void processLiveChannels(JSONArray liveCategories, HashMap favorisCategory) throws Exception {
        HashMap<String, GroupEntity> groups = (HashMap<String, GroupEntity>) favorisCategory;
        importCategories(liveCategories, "LIVE", groups);
        // Blocks until the whole live list is downloaded, then walks it once.
        JSONArray streams = (JSONArray) source.getLiveJson().get();
        int total = streams.length();
        ArrayList<ChaineTVEntity> batch = new ArrayList<>();
        for (int i = 0; i < total && !halted(); i++) {
            JSONObject item = streams.getJSONObject(i);
            // getInt throws when stream_id is missing or not a number, which fails the whole
            // import through doInBackground's catch.
            int id = item.getInt("stream_id");
            String name = item.optString("name", "");
            String categoryId = item.optString("category_id", "");
            // A channel whose category has no group is still stored, with a null groupId and no
            // group name.
            GroupEntity group = groups.get(key("LIVE", categoryId));
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = id;
            channel.userId = userId;
            channel.playlistId = playlistId;
            channel.groupId = group != null ? Long.valueOf(group.getId()) : null;
            channel.setName(name);
            channel.url = source.client.buildLiveStreamUrl(id);
            channel.setLogoUrl(item.optString("stream_icon", ""));
            channel.setTvgId(AppUtils.resolveTvgId(item.optString("epg_channel_id", null), item.optString("tvg_id", null), name, Integer.toString(id)));
            channel.setCategoryId(categoryId);
            if (group != null) {
                channel.groupName = group.getOriginalName();
            }
            channel.tvArchive = item.optInt("tv_archive", 0);
            channel.tvArchiveDuration = item.optInt("tv_archive_duration", 0);
            // Number and position both come from the list index, so the server's order is kept.
            channel.channelNumber = i;
            channel.position = i;
            channel.dateAjout = addedTime(item);
            channel.groupOrder = group != null ? group.getOrder() : 9999;
            batch.add(channel);
            // Flushes each full batch and the remainder at the last index; a list of 2500 inserts
            // 2000 and then 500.
            if (batch.size() >= BATCH || i == total - 1) {
                database.chaineTVDao().insertAll(batch);
                channelCount += batch.size();
                // A fresh list per batch leaves the one passed to insertAll unchanged.
                batch = new ArrayList<>();
                // The last argument becomes true once the inserted count reaches the list length.
                AppIntroActivity.updateLoadingProgress(activity, "live", channelCount, total, channelCount >= total);
            }
        }
    }

    /**
     * Blocks on the film list request and passes the result to the film loop; the series method
     * below does the same for series.
     */
    public final void processVodStreaming(HashMap categories) throws Exception {
        processVodFallback((JSONArray) source.getVodJson().get(), categories);
    }

    public final void processSeriesStreaming(HashMap categories) throws Exception {
        processSeriesFallback((JSONArray) source.getSeriesJson().get(), categories);
    }

    /** Imports the films of vodArray into the VOD groups of categories. */
    public final void processVodFallback(JSONArray vodArray, HashMap categories) throws Exception {
        HashMap<String, GroupEntity> groups = (HashMap<String, GroupEntity>) categories;
        int total = vodArray.length();
        ArrayList<FilmEntity> batch = new ArrayList<>();
        for (int i = 0; i < total && !halted(); i++) {
            JSONObject item = vodArray.getJSONObject(i);
            int id = item.getInt("stream_id");
            String categoryId = item.optString("category_id", "");
            // Films look up only VOD groups, so a live or series group with the same category id
            // is never matched.
            GroupEntity group = groups.get(key("VOD", categoryId));
            FilmEntity film = new FilmEntity();
            film.id = id;
            film.userId = userId;
            film.playlistId = playlistId;
            film.groupId = group != null ? Long.valueOf(group.getId()) : null;
            film.groupName = group != null ? group.getOriginalName() : null;
            film.name = item.optString("name", "");
            // Falls back to description when plot is absent.
            film.plot = item.optString("plot", item.optString("description", ""));
            film.streamUrl = source.client.buildVodStreamUrl(id);
            film.logoUrl = item.optString("stream_icon", "");
            film.rating = item.optString("rating", "0");
            film.categoryId = categoryId;
            film.addedTimestamp = addedTime(item);
            film.containerExtension = item.optString("container_extension", "");
            film.tmdbId = app.ui.AppRepositories.emptyToNull(item.optString("tmdb_id", null)); // the actor page's and My Wave's key
            film.groupOrder = group != null ? group.getOrder() : 9999;
            batch.add(film);
            if (batch.size() >= BATCH || i == total - 1) {
                database.filmDao().insertAll(batch);
                filmCount += batch.size();
                // Copies the count into the base-class field that the UI-thread reports read.
                filmsLoaded = filmCount;
                batch = new ArrayList<>();
                AppIntroActivity.updateLoadingProgress(activity, "films", filmCount, total, filmCount >= total);
            }
        }
    }

    /** Imports the series of seriesArray into the SERIE groups of categories. */
    public final void processSeriesFallback(JSONArray seriesArray, HashMap categories) throws Exception {
        HashMap<String, GroupEntity> groups = (HashMap<String, GroupEntity>) categories;
        int total = seriesArray.length();
        ArrayList<SerieEntity> batch = new ArrayList<>();
        for (int i = 0; i < total && !halted(); i++) {
            JSONObject item = seriesArray.getJSONObject(i);
            String categoryId = item.optString("category_id", "");
            GroupEntity group = groups.get(key("SERIE", categoryId));
            SerieEntity serie = new SerieEntity();
            // Series rows are keyed by series_id, not stream_id.
            serie.id = item.getInt("series_id");
            serie.userId = userId;
            serie.playlistId = playlistId;
            serie.groupId = group != null ? Long.valueOf(group.getId()) : null;
            serie.title = item.optString("name", "");
            serie.plot = item.optString("plot", "");
            serie.coverUrl = item.optString("cover", "");
            JSONArray backdrops = item.optJSONArray("backdrop_path");
            // Only the first backdrop is kept; an empty or missing array leaves the field unset.
            if (backdrops != null && backdrops.length() > 0) {
                serie.backdropUrl = backdrops.optString(0);
            }
            serie.categoryId = categoryId;
            serie.rating = item.optString("rating", "0");
            serie.cast = item.optString("cast", "");
            serie.director = item.optString("director", "");
            serie.genre = item.optString("genre", "");
            serie.trailerUrl = item.optString("youtube_trailer", "");
            batch.add(serie);
            if (batch.size() >= BATCH || i == total - 1) {
                database.serieDao().insertAll(batch);
                seriesCount += batch.size();
                seriesLoaded = seriesCount;
                batch = new ArrayList<>();
                AppIntroActivity.updateLoadingProgress(activity, "series", seriesCount, total, seriesCount >= total);
            }
        }
    }

    @Override
    protected void onCancelled() {
        value = false;
        // halted already sees isCancelled; setting stopped also makes onPostExecute return early.
        stopped = true;
        if (idApi != null) {
            idApi.cleanup();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        value = false;
        if (idApi != null) {
            idApi.cleanup();
        }
        // After a stop, no dialog is shown and no acknowledgement is sent.
        if (stopped) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.hideLoadingModal();
        // Success needs both a TRUE result and the playlist read back.
        if (Boolean.TRUE.equals(success) && importedPlaylist != null) {
            AppIntroActivity.markLoadingDismissed(activity);
            // A remote activation's job (if this import is one) is acknowledged once, with its outcome.
            activity.sendRemoteActivationAck(null, true);
            // The second argument is true for an account import; the last is true unless this is
            // an added playlist.
            activity.showRenamePlaylistDialog(importedPlaylist, "id".equals(playlistType), false, !activity.isAdditionalPlaylist);
        } else {
            String message = errorMessage != null ? errorMessage : activity.getString(R.string.update_error_invalid_playlist);
            // Sent before the error dialog, with the same message.
            activity.sendRemoteActivationAck(message, false);
            activity.validationErrorDialog(message, false);
        }
    }

    /** Progress of an M3U import, reported in the loading modal. */
    private final class ImportProgress implements ProgressListener {
        /** The updater reads this as "keep going": true until the import is stopped. */
        @Override
        public boolean isCancelled() {
            return !halted();
        }

        @Override
        public void reportProgress(int progress, String message) {
            // Only the message is shown; the numeric progress is not used.
            activity.updateLoadingMessage(message);
        }

        @Override
        public void onSectionDone(String sectionId, boolean success) {
            Log.d(TAG, "M3U section " + sectionId + " done: " + success);
        }

        @Override
        public void onItem(String sectionId, int done, int total, String title, int percent) {
            // Each section reports under its own id, and the last argument becomes true once done
            // reaches total.
            AppIntroActivity.updateLoadingProgress(activity, sectionId, done, total, done >= total);
        }
    }
}
