/*
 * Imports an IPTV playlist into the app database on an AsyncTask. doInBackground passes the first
 * PlaylistInfo to loadPlaylist, which resolves the owning user and may create a user and a
 * playlist row. For "id" playlists it then authenticates against an Xtream-style API and imports
 * categories, movies, series and live channels in that order; for "M3U" playlists it downloads and
 * parses the file. The import methods share currentUserId, currentPlaylistId, the volatile
 * cancelled flag and a per-run group map keyed by groupKey, and they write rows in batches of up
 * to 4000. Progress reaches onProgressUpdate through publishProgress, and onPostExecute uses the
 * counters and any "AUTH_ERROR:" prefix in playlistName to pick the follow-up UI.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.tmdb.ApiClient;
import app.tmdb.ProxyAuthException;
import app.auth.SessionManager;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.UrlValidationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Raw AsyncTask with Object parameters, so the caller must pass a PlaylistInfo[] to execute and
 * progress must be published as ProgressUpdate[]; the casts in doInBackground and onProgressUpdate
 * fail otherwise. doInBackground runs on a worker thread, while onProgressUpdate, onPostExecute
 * and onCancelled run on the UI thread. The fields below are the state those two sides share.
 */
public final class PlaylistLoadTask extends AsyncTask {
    /**
     * Created only in the "id" branch of loadPlaylist and left null for plain M3U imports, which
     * is why onCancelled null-checks it. The three stream importers call its URL builders, so they
     * may only run after it has been set.
     */
    public ApiClient xtreamApi;
    /**
     * loadingActivity is used for string lookups and the static M3U helpers; hostActivity is used
     * for the intent extras, view lookups and UI-thread posting.
     */
    public final M3ULoadingActivity loadingActivity;
    public final M3ULoadingActivity hostActivity;

    public final Context context;

    /**
     * Written by onCancelled on the UI thread and by the latch-interrupt handler, and read by the
     * worker loops between items. It is volatile so that the worker thread sees the change without
     * extra locking.
     */
    public volatile boolean cancelled = false;
    public final AppDatabase database;
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final ChaineTVDao chaineTVDao;
    public final EPGDao epgDao;
    public final ContentHashDao contentHashDao;
    public final ExecutorService executor;
    /**
     * Count of one. After the Xtream streams are imported, the worker thread blocks on it until it
     * is counted down, so loadPlaylist cannot return before that UI step has finished.
     */
    public final CountDownLatch contentLatch = new CountDownLatch(1);
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final SessionManager sessionManager;
    /**
     * These counters are increased only after a batch has been handed to the database, so they
     * count submitted rows and not JSON items. onPostExecute derives hasContent from them.
     */
    public int filmCount = 0;
    public int serieCount = 0;
    public int channelCount = 0;
    /**
     * Set to 0 in the constructor and final, so the EPG figure in every status message is 0.
     */
    public final int epgCount;
    /**
     * Holds the display name and also carries errors: an "AUTH_ERROR:" prefix followed by a user
     * message tells onPostExecute to take the authentication-failure path instead of using the
     * name.
     */
    public String playlistName;

    /**
     * -1 means "not resolved yet" for both ids. Several guards in loadPlaylist and onPostExecute
     * compare against that value.
     */
    public long currentPlaylistId;
    public long currentUserId;

    /**
     * Set when loadPlaylist inserted the default profile or fell back to an existing one. It then
     * drives session activation, session cleanup on failure, which SetupTask variant runs, and
     * whether hideLoadingDelayed offers a rename.
     */
    public boolean defaultUserCreated;

    /**
     * Fetches every DAO once so that the worker thread reuses the same instances. The Context
     * argument must be the M3ULoadingActivity itself, because it is cast to that type for
     * hostActivity and a different context would throw ClassCastException here.
     */
    public PlaylistLoadTask(M3ULoadingActivity m3ULoadingActivity, AppDatabase appDatabase, SessionManager sessionManager, ProgressBar progressBar, TextView textView,
           Context c, ExecutorService e) {
        this.loadingActivity = m3ULoadingActivity;
        this.epgCount = 0;
        this.currentUserId = -1L;
        this.currentPlaylistId = -1L;
        // A localized placeholder name that is replaced by the PlaylistInfo name as soon as
        // loadPlaylist starts.
        this.playlistName = m3ULoadingActivity.getString(R.string.text_nouvelle_playlist);
        this.defaultUserCreated = false;
        this.database = appDatabase;
        this.userDao = appDatabase.userDao();
        this.playlistDao = appDatabase.playlistDao();
        this.groupDao = appDatabase.groupDao();
        this.filmDao = appDatabase.filmDao();
        this.serieDao = appDatabase.serieDao();
        this.chaineTVDao = appDatabase.chaineTVDao();
        this.epgDao = appDatabase.epgDao();
        this.sessionManager = sessionManager;
        this.contentHashDao = appDatabase.contentHashDao();
        this.progressBar = progressBar;
        this.statusText = textView;
        this.context = c;
        this.hostActivity = (M3ULoadingActivity) c;
        this.executor = e;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // Casts the whole argument array, so an execute call made with any other array type fails
        // here before loading begins.
        return loadPlaylist((PlaylistInfo[]) objArr);
    }

    /**
     * Runs the whole import on the worker thread and returns TRUE or FALSE. Any Exception is
     * caught by the outer handlers and turned into FALSE, so callers see no thrown exception.
     * Authentication and M3U validation problems are reported through playlistName with the
     * "AUTH_ERROR:" prefix; every other failure is left for onPostExecute to report as a generic
     * load error.
     */
    public final Boolean loadPlaylist(PlaylistInfo... playlistInfos) {
        // An empty varargs call returns FALSE without touching playlistName, so onPostExecute
        // shows the generic error instead of an authentication message.
        if (playlistInfos.length == 0) {
            return Boolean.FALSE;
        }
        PlaylistInfo playlistInfo = playlistInfos[0];
        Log.d("LoadM3UTask", "doInBackground - playlistInfo.targetUserId: " + playlistInfo.targetUserId + ", playlistInfo.name: " + playlistInfo.name + ", type: " + playlistInfo.type);
        this.playlistName = playlistInfo.name;
        String url = playlistInfo.url;

        long targetUserId = playlistInfo.targetUserId;

        boolean hasActiveSession = true;
        boolean needsDefaultUser = false;
        // An explicit target user wins. Otherwise the session supplies the user, and
        // needsDefaultUser becomes true when the session lacks either an active user or an active
        // playlist. Example: session user 4 with no active playlist gives needsDefaultUser true
        // and currentUserId 4, so the default-profile creation further down is skipped and the new
        // playlist belongs to user 4.
        if (targetUserId != -1) {
            this.currentUserId = targetUserId;
        } else {
            SessionManager session = this.sessionManager;
            if (session.getActiveUserId() == -1 || this.sessionManager.getActivePlaylistId() == -1) {
                hasActiveSession = false;
            }
            needsDefaultUser = !hasActiveSession;
            this.currentUserId = this.sessionManager.getActiveUserId();
        }

        boolean shouldCreateNewPlaylistEntry = false;
        try {
            if (playlistInfo.targetUserId == -1) {
                this.currentUserId = this.sessionManager.getActiveUserId();
            }

            // With this intent extra set, the content is loaded into the session's active playlist
            // and no new playlist row is created. A missing active playlist id raises an
            // IOException, which the outer catch turns into FALSE.
            boolean loadContentForActive = this.hostActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);

            if (loadContentForActive) {
                this.currentPlaylistId = this.sessionManager.getActivePlaylistId();
                if (this.currentPlaylistId == -1) {
                    throw new IOException(loadingActivity.getString(R.string.error_id_de_playlist_active_manquant_pour_le_rechargemen));
                }
            } else if (playlistInfo.targetUserId != -1 || needsDefaultUser) {
                shouldCreateNewPlaylistEntry = true;
            }

            // Progress checkpoints: 2 for the start and 5 for validation, then, for Xtream
            // imports, 10 for categories, 30–50 for films, 50–70 for series, 70–90 for channels,
            // and finally 100.
            publishProgress(new ProgressUpdate[]{new ProgressUpdate(2, this.context.getString(R.string.ui_chargement_de_la_playlist))});

            if (playlistInfo.type.equals("id")) {
                publishProgress(new ProgressUpdate[]{new ProgressUpdate(5, this.context.getString(R.string.ui_validation_credentials))});
            } else if (playlistInfo.type.equals("M3U")) {
                publishProgress(new ProgressUpdate[]{new ProgressUpdate(5, this.context.getString(R.string.ui_validation_url_m3u))});
                try {
                    // validateM3uUrl may return a rewritten URL, which is then used for storage
                    // and download. Its failures are reported with the "AUTH_ERROR:" prefix, so
                    // the user sees the same dialog path as for bad credentials, and nothing has
                    // been written to the database at this point.
                    url = M3ULoadingActivity.validateM3uUrl(this.loadingActivity, playlistInfo.url);
                    Log.d("LoadM3UTask", "URL M3U validée avec succès: " + url);
                } catch (M3uParseException parseError) {
                    Log.e("LoadM3UTask", "Échec de validation URL M3U: " + parseError.message);
                    this.playlistName = "AUTH_ERROR:" + parseError.message;
                    return Boolean.FALSE;
                } catch (Exception validationError) {
                    Log.e("LoadM3UTask", "Erreur inattendue lors de la validation M3U", validationError);
                    this.playlistName = "AUTH_ERROR:" + this.context.getString(R.string.text_erreur_technique_lors_de_la_validation, validationError.getMessage());
                    return Boolean.FALSE;
                }
            } else {
                // Only logged. The later branches compare against "id" and "M3U", so for any other
                // type neither import runs.
                Log.w("LoadM3UTask", "Type de playlist non supporté: " + playlistInfo.type);
            }

            if (playlistInfo.type.equals("id")) {
                // The client is built and checked before any user or playlist row is written, so
                // bad credentials leave the database untouched.
                this.xtreamApi = new ApiClient(playlistInfo.serverUrl, playlistInfo.username, playlistInfo.password);

                try {
                    authenticate(this.xtreamApi);

                    // After authentication the client may report a different server URL from the
                    // one typed in. When the normalized forms differ, playlistInfo is replaced by
                    // a copy that carries the client's host, so the stored serverUrl and the saved
                    // preferences use the address that answered.
                    String apiServerUrl = this.xtreamApi.serverUrl;

                    String apiHost = UrlValidationUtils.normalizeServerUrl(apiServerUrl);
                    String inputHost = UrlValidationUtils.normalizeServerUrl(playlistInfo.serverUrl);
                    if (apiHost != null && !apiHost.isEmpty() && inputHost != null && !inputHost.equalsIgnoreCase(apiHost)) {
                        String tempUrl = playlistInfo.url;
                        // When the working host is plain http, an https M3U URL is switched to
                        // http as well so that both addresses agree.
                        if (tempUrl != null && tempUrl.startsWith("https://") && apiHost.startsWith("http://")) {
                            tempUrl = UrlValidationUtils.toHttpUrl(tempUrl);
                        }
                        PlaylistInfo resolvedInfo = new PlaylistInfo(playlistInfo.name, playlistInfo.type, tempUrl, apiHost, playlistInfo.username, playlistInfo.password);
                        // The PlaylistInfo constructor used here does not take the target user, so
                        // it is copied by hand; without this the copy would lose the caller's
                        // explicit target.
                        resolvedInfo.targetUserId = playlistInfo.targetUserId;
                        playlistInfo = resolvedInfo;
                        Log.i("LoadM3UTask", "Xtream server URL resolved with HTTP fallback: " +
                                UrlValidationUtils.maskUrl(inputHost) + " -> " + UrlValidationUtils.maskUrl(apiHost));
                    }
                } catch (AuthException authError) {
                    // When isCloudflareBlock matches the technical message, the import continues
                    // as a raw M3U download of playlistInfo.url. The type is changed in place, so
                    // every later type check in this method takes the M3U path.
                    if (isCloudflareBlock(authError)) {
                        Log.w("LoadM3UTask", "Xtream authentication blocked (" + authError.getTechnicalMessage() + "), falling back to raw M3U import");
                        playlistInfo.type = "M3U";
                        publishProgress(new ProgressUpdate[]{new ProgressUpdate(5, this.context.getString(R.string.ui_validation_url_m3u))});

                        try {
                            url = M3ULoadingActivity.validateM3uUrl(this.loadingActivity, playlistInfo.url);
                            Log.d("LoadM3UTask", "URL M3U validée pour fallback: " + url);
                        } catch (M3uParseException fallbackParseError) {
                            Log.e("LoadM3UTask", "Échec de validation URL M3U (fallback): " + fallbackParseError.message);
                            this.playlistName = "AUTH_ERROR:" + fallbackParseError.message;
                            return Boolean.FALSE;
                        } catch (Exception validationError) {
                            Log.e("LoadM3UTask", "Erreur inattendue lors de la validation M3U (fallback)", validationError);
                            this.playlistName = "AUTH_ERROR:" + this.context.getString(R.string.text_erreur_technique_lors_de_la_validation, validationError.getMessage());
                            return Boolean.FALSE;
                        }
                    } else {
                        // Other authentication failures go to the outer AuthException handler,
                        // which records "AUTH_ERROR:" and returns FALSE before any row is created.
                        throw authError;
                    }
                }
            }

            if (shouldCreateNewPlaylistEntry) {
                // The default profile is inserted only when no user could be resolved at all. If
                // insertUser returns -1, the code adopts the profile found by that name, or else
                // user id 1, and still sets defaultUserCreated so the session is switched to it
                // below.
                if (needsDefaultUser && this.currentUserId == -1) {
                    String defaultUserName = this.context.getString(R.string.text_profil_principal_default);
                    UserEntity newUser = new UserEntity(defaultUserName, "profil1");
                    long newId = this.userDao.insertUser(newUser);
                    this.currentUserId = newId;
                    this.defaultUserCreated = newId != -1;
                    if (newId == -1) {
                        UserEntity existingUser = this.userDao.findByName(this.context.getString(R.string.text_profil_principal_default));
                        if (existingUser == null) {
                            existingUser = this.userDao.findById(1L);
                        }
                        if (existingUser == null) {
                            throw new IOException(this.context.getString(R.string.text_impossible_de_creer_trouver_un_utilisateur));
                        }
                        this.currentUserId = existingUser.getUserId();
                        this.defaultUserCreated = true;
                    }
                }

                // Counted before the insert, so 0 means the new row is the first one
                // countPlaylists reports. That value is passed to ensureAutoUpdateDefaults as
                // firstPlaylistForUser.
                int existingPlaylistCount = this.playlistDao.countPlaylists();

                PlaylistEntity newPlaylist = new PlaylistEntity();
                newPlaylist.setUserOwnerId(this.currentUserId);
                // The stored name is a timestamped placeholder; the real name stays in
                // playlistName for the rename dialog shown after loading.
                newPlaylist.setName(this.context.getString(R.string.text_playlist_en_chargement, System.currentTimeMillis()));
                newPlaylist.setType(playlistInfo.type);

                // Xtream rows keep the (possibly resolved) server base URL, while M3U rows keep
                // the validated playlist URL as their serverUrl.
                if (playlistInfo.type.equals("id")) {
                    newPlaylist.setServerUrl(playlistInfo.serverUrl);
                } else {
                    newPlaylist.setServerUrl(url);
                }

                newPlaylist.setUsername(playlistInfo.username);
                newPlaylist.setPassword(playlistInfo.password);
                // Called after username and password are set, so that the normalization can see
                // the credentials it depends on.
                newPlaylist.normalizeTypeFromCredentials();
                newPlaylist.setActive(false);
                // Uses the number of the user's entries before the insert, so the new playlist is
                // appended: with 3 existing entries it gets display order 3.
                newPlaylist.setDisplayOrder(this.playlistDao.countEntries(this.currentUserId));
                newPlaylist.setAddedDate(new Date());

                long newPlaylistId = this.playlistDao.insertPlaylist(newPlaylist);
                if (newPlaylistId == -1) {
                    throw new IOException(this.context.getString(R.string.error_echec_creation_nouvelle_playlist));
                }
                this.currentPlaylistId = newPlaylistId;
                this.playlistName = playlistInfo.name;
                boolean firstPlaylistForUser = (existingPlaylistCount == 0);
                Context ctx = this.context.getApplicationContext();
                // The auto-update job is scheduled only when ensureAutoUpdateDefaults reports
                // true, and it uses the application context so that it does not depend on this
                // activity.
                if (AppUtils.ensureAutoUpdateDefaults(this.currentPlaylistId, ctx, firstPlaylistForUser)) {
                    UpdateService.scheduleAutoUpdate(this.context.getApplicationContext());
                }
                // Only a freshly set-up default profile becomes the active session right away; for
                // an explicit target user the current session is left as it is.
                if (this.defaultUserCreated) {
                    this.sessionManager.setActiveUserAndPlaylist(this.currentUserId, this.currentPlaylistId);
                }
            } else {
                // Reached when no new row was wanted and no active playlist was given, so there is
                // nowhere to write content and the load fails.
                if (this.currentPlaylistId == -1 && !loadContentForActive) {
                    Log.e("LoadM3UTask", "Erreur critique : Aucune playlist à charger (currentPlaylistId est NO_ID et shouldCreateNewPlaylistEntry est false, et pas un chargement de playlist active).");
                    throw new IOException(this.context.getString(R.string.error_impossible_de_determiner_la_playlist_a_charger));
                }
            }

            // Categories are imported before the streams so that groupMap already holds every
            // known group when items look up their category. Each API call blocks on its future,
            // and the cancelled flag is checked between phases so that a stop takes effect at the
            // next phase boundary.
            if (playlistInfo.type.equals("id")) {
                HashMap<String, GroupEntity> groupMap = new HashMap<>();
                publishProgress(new ProgressUpdate[]{new ProgressUpdate(10, this.context.getString(R.string.text_chargement_des_categories))});
                importCategories((JSONArray) this.xtreamApi.getVodCategories().get(), "VOD", groupMap);
                if (this.cancelled) {
                    return Boolean.FALSE;
                }
                importCategories((JSONArray) this.xtreamApi.getSeriesCategories().get(), "SERIE", groupMap);

                if (this.cancelled) {
                    return Boolean.FALSE;
                }
                importCategories((JSONArray) this.xtreamApi.getLiveCategories().get(), "LIVE", groupMap);

                if (this.cancelled) {
                    return Boolean.FALSE;
                }
                // A collection hint between phases, made after the previous phase's large JSON
                // array is no longer referenced.
                System.gc();

                publishProgress(new ProgressUpdate[]{new ProgressUpdate(30, this.context.getString(R.string.text_traitement_des_films))});
                importMovies((JSONArray) this.xtreamApi.getVodStreams().get(), groupMap);
                if (this.cancelled) {
                    return Boolean.FALSE;
                }
                System.gc();

                publishProgress(new ProgressUpdate[]{new ProgressUpdate(50, this.context.getString(R.string.text_traitement_des_series))});
                importSeries((JSONArray) this.xtreamApi.getSeriesStreams().get(), groupMap);
                if (this.cancelled) {
                    return Boolean.FALSE;
                }
                System.gc();

                publishProgress(new ProgressUpdate[]{new ProgressUpdate(70, this.context.getString(R.string.text_traitement_des_chaines))});
                importLiveStreams((JSONArray) this.xtreamApi.getLiveStreams().get(), groupMap);

                if (this.cancelled) {
                    return Boolean.FALSE;
                }
                System.gc();

                // Posts a UI action and then blocks this worker thread on contentLatch until that
                // step releases it. An interrupt marks the task cancelled and restores the
                // thread's interrupt status, so onPostExecute then reports the load as stopped.
                if (!this.cancelled && playlistInfo.type.equals("id")) {
                    this.hostActivity.runOnUiThread(new TaskUiAction(this, 3));
                    try {
                        this.contentLatch.await();
                    } catch (InterruptedException interrupted) {
                        this.cancelled = true;
                        Thread.currentThread().interrupt();
                    }
                }
            } else if (playlistInfo.type.equals("M3U")) {
                Log.d("LoadM3UTask", "Début du traitement du contenu M3U direct.");

                // isM3uUrl may make network requests. A negative answer raises an IOException,
                // which the outer catch turns into FALSE with the generic error message.
                if (!isM3uUrl(url)) {
                    Log.w("LoadM3UTask", "URL ne semble pas pointer vers un fichier M3U valide: " + url);
                    throw new IOException("L'URL ne semble pas pointer vers un fichier M3U valide. Vérifiez que l'URL se termine par .m3u ou contient du contenu M3U.");
                }

                Log.i("LoadM3UTask", "Fichier M3U détecté, utilisation du parser M3U générique.");
                // Throws a RuntimeException on any download or parse failure, which the outer
                // catch Exception turns into FALSE.
                parseM3uPlaylist(url);
            }

            if (playlistInfo.type.equals("id")) {
                // Mode 0 is Context.MODE_PRIVATE. The credentials are saved only after the import
                // has run, and they use the server URL resolved during authentication.
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("IdPrefs", 0);
                sharedPreferences.edit().putString("serverUrl", playlistInfo.serverUrl).putString("username", playlistInfo.username).putString("password", playlistInfo.password).apply();
            }

            publishProgress(new ProgressUpdate[]{new ProgressUpdate(100, this.context.getString(R.string.text_finalisation))});
            return Boolean.TRUE;
        } catch (AuthException authFailure) {
            Log.i("LoadM3UTask", "Échec d'authentification - aucune donnée créée en base de données.");
            this.playlistName = "AUTH_ERROR:" + authFailure.getUserMessage();
            return Boolean.FALSE;
        } catch (Exception failure) {
            // Cleans up only when a default profile was set up and a new playlist was created: the
            // session is cleared on the session manager's own executor. The user and playlist rows
            // themselves are not deleted here. For an explicit target user, the partly filled
            // playlist is kept.
            if (this.currentPlaylistId != -1 && shouldCreateNewPlaylistEntry && this.defaultUserCreated) {
                Log.w("LoadM3UTask", "Erreur après création user/playlist (authentification était réussie), nettoyage session...");
                SessionManager session = this.sessionManager;
                Log.i("SessionManager", "Effacement de la session active");
                session.executor.execute(session::clearSession);
            } else if (this.currentPlaylistId != -1 && shouldCreateNewPlaylistEntry && playlistInfo.targetUserId != -1) {
                Log.w("LoadM3UTask", "Erreur après création playlist pour un nouveau profil (authentification était réussie). Le profil reste, la playlist aussi (incomplète).");
            }
            return Boolean.FALSE;
        }
    }

    /**
     * For each valid category, reuses a matching group (found by category id, then by name) or
     * queues a new one. New groups are inserted in one call, and existing groups are fixed up and
     * updated one by one. Every usable group ends up in groupMap under groupKey(categoryId, type).
     * Exceptions are caught and logged, so a failure leaves the map partly filled and the stream
     * importers fall back to a database lookup or the default group.
     */
    public final void importCategories(JSONArray jsonArray, final String type, HashMap<String, GroupEntity> groupMap) {
        if (jsonArray == null || this.cancelled) return;
        ArrayList<GroupEntity> newGroups = new ArrayList<>();
        ArrayList<GroupEntity> groupsToUpdate = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String categoryId = item.optString("category_id");
                final String categoryName = item.optString("category_name");

                // optString returns "" for missing keys, so absent ids and names are caught by the
                // isEmpty checks. A category id equal to "all" in any case is skipped as well.
                if (categoryId == null || categoryId.isEmpty() || categoryId.equalsIgnoreCase("all") || categoryName == null || categoryName.isEmpty()) {
                    Log.w("LoadM3UTask", "Catégorie invalide ou 'all' ignorée: ID API=" + categoryId + ", Nom=" + categoryName);
                } else {
                    GroupEntity groupEntity = findExistingGroup(this.currentPlaylistId, categoryId, categoryName, type);
                    if (groupEntity == null) {
                        GroupEntity newGroup = new GroupEntity();
                        newGroup.setPlaylistId(this.currentPlaylistId);
                        newGroup.setCategoryId(categoryId);
                        newGroup.setOriginalName(categoryName);
                        newGroup.setCustomName(categoryName);
                        // The order is the position in the API array, counting skipped entries, so
                        // orders can have gaps: if entry 0 is "all", the first real category gets
                        // order 1.
                        newGroup.setOrder(i);
                        newGroup.setVisible(true);
                        newGroup.setAddedOn(new Date());
                        newGroup.setType(type);
                        newGroup.userId = Long.valueOf(this.currentUserId);

                        newGroups.add(newGroup);
                        Log.v("LoadM3UTask", "Préparation insertion nouveau groupe: ID API=" + categoryId + ", Nom=" + categoryName + ", Type=" + type);

                    } else {
                        Log.v("LoadM3UTask", "Groupe existant trouvé: ID API=" + categoryId + ", Nom=" + categoryName + ", ID Room=" + groupEntity.getId());
                        // Existing groups go into the map at once because they already have an id.
                        // New groups are added only after their insert returns one.
                        groupMap.put(groupKey(categoryId, type), groupEntity);
                        boolean needsUpdate = false;
                        if (groupEntity.getCategoryId() == null || !groupEntity.getCategoryId().equals(categoryId)) {
                            groupEntity.setCategoryId(categoryId);
                            needsUpdate = true;
                        }

                        Long ownerId;
                        // The null check must come first, because comparing the Long field with
                        // the long currentUserId unboxes it and would throw on null.
                        if (groupEntity.userId == null || groupEntity.userId != this.currentUserId) {
                            ownerId = this.currentUserId;
                            groupEntity.userId = ownerId;
                            needsUpdate = true;
                        }

                        // Backfills a null accent color with "" so that older rows get a non-null
                        // value.
                        if (groupEntity.accentColor == null) {
                            groupEntity.setAccentColor("");
                            needsUpdate = true;
                        }

                        if (groupEntity.getType() == null || !groupEntity.getType().equals(type)) {
                            Log.d("LoadM3UTask", "Mise à jour du type pour groupe existant: ID Room=" + groupEntity.getId() + ", Ancien Type=" + groupEntity.getType() + ", Nouveau Type=" + type);
                            groupEntity.setType(type);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            groupsToUpdate.add(groupEntity);
                        }
                    }
                }
            }

            if (!newGroups.isEmpty()) {
                // Relies on the returned id list lining up index by index with newGroups. An id of
                // -1 means that row was not inserted, so the group is looked up again to fetch the
                // existing row.
                List<Long> ids = this.groupDao.mapEntities(newGroups);
                for (int i = 0; i < newGroups.size(); ++i) {
                    long id = ids.get(i);
                    if (id != -1) {
                        GroupEntity insertedGroup = newGroups.get(i);
                        insertedGroup.setId(id);
                        groupMap.put(groupKey(insertedGroup.getCategoryId(), insertedGroup.getType()), insertedGroup);
                        Log.v("LoadM3UTask", "Groupe inséré ajouté à la map: ID API=" + insertedGroup.getCategoryId() + ", ID Room=" + insertedGroup.getId());
                    } else {
                        GroupEntity existingAfterFailure = newGroups.get(i);
                        GroupEntity found = findExistingGroup(this.currentPlaylistId, existingAfterFailure.getCategoryId(), existingAfterFailure.getOriginalName(), existingAfterFailure.getType());
                        if (found != null) {
                            groupMap.put(groupKey(existingAfterFailure.getCategoryId(), existingAfterFailure.getType()), found);
                        }
                    }
                }
            }

            if (!groupsToUpdate.isEmpty()) {
                Log.d("LoadM3UTask", "Mise à jour du type/ordre pour " + groupsToUpdate.size() + " groupes existants.");
                // Updated one row at a time and outside any transaction; a failure partway through
                // leaves the earlier updates in place and is only logged.
                for (GroupEntity groupToUpdate : groupsToUpdate) {
                    this.groupDao.updateGroup(groupToUpdate);
                }
            }
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors de l'import des catégories (" + type + ")", e);
        }
    }

    /**
     * Builds one ChaineTVEntity and one "channel" hash row per JSON item and flushes both lists in
     * a transaction every 4000 items and at the last index. Each item finds its group in groupMap,
     * then in the database by category id, and finally falls back to the default group. A failing
     * item is logged and skipped without stopping the loop.
     */
    public final void importLiveStreams(JSONArray jsonArray, HashMap<String, GroupEntity> groupMap) {
        if (jsonArray != null && !this.cancelled) {
            Log.d("LoadM3UTask", "Traitement Live (Phase 4), Nombre: " + jsonArray.length());
            int total = jsonArray.length();
            ArrayList<ContentHashEntity> hashList = new ArrayList<>();
            ArrayList<ChaineTVEntity> channelList = new ArrayList<>();
            for (int index = 0; index < total && !this.cancelled; index++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(index);
                    // getInt throws when stream_id is missing or not numeric, so such items fall
                    // into the catch and are skipped.
                    int id = item.getInt("stream_id");
                    String catId = item.optString("category_id", "");
                    String name = item.optString("name", this.context.getString(R.string.text_inconnu));

                    Log.v("LoadM3UTask", "[Live Raw Data] ID: " + id + ", Nom: " + name + ", CatID: " + catId + ", JSON: " + item.toString().substring(0, Math.min(item.toString().length(), 150)) + "...");

                    String groupKey = groupKey(catId, "LIVE");
                    GroupEntity group = groupMap.get(groupKey);
                    if (group == null && catId != null && !catId.isEmpty()) {
                        Log.w("LoadM3UTask", "[LIVE] Groupe non trouvé dans map pour catID: " + catId + " (Item: " + name + "). Recherche DB...");
                        group = findExistingGroup(this.currentPlaylistId, catId, null, "LIVE");
                        if (group != null) {
                            groupMap.put(groupKey, group);
                            Log.d("LoadM3UTask", "[LIVE] Groupe trouvé en BDD pour catID: " + catId + " -> GroupID: " + group.getId());
                        }
                    }
                    if (group == null) {
                        Log.w("LoadM3UTask", "[LIVE] Assignation au groupe par défaut '[Autres]' pour item: " + name + " (Cat ID API: " + catId + ")");
                        group = getOrCreateDefaultGroup(this.database, this.currentPlaylistId, "LIVE");
                    }

                    Long finalGroupId = (group != null) ? Long.valueOf(group.getId()) : null;

                    ChaineTVEntity chaineTVEntity = new ChaineTVEntity();
                    chaineTVEntity.id = id;
                    chaineTVEntity.userId = this.currentUserId;
                    chaineTVEntity.playlistId = this.currentPlaylistId;
                    chaineTVEntity.groupId = finalGroupId;
                    chaineTVEntity.setName(name);

                    // The playback URL is built by the API client from the stream id, not read
                    // from the JSON.
                    chaineTVEntity.url = this.xtreamApi.buildLiveStreamUrl(id);

                    String rawTvgLogo = item.optString("stream_icon", "");
                    chaineTVEntity.setLogoUrl(rawTvgLogo);

                    // Passes epg_channel_id, tvg_id, the channel name and the stream id, in that
                    // order, as the candidates for the guide id.
                    chaineTVEntity.setTvgId(AppUtils.resolveTvgId(item.optString("epg_channel_id", null), item.optString("tvg_id", null), name, Integer.toString(id)));
                    chaineTVEntity.setCategoryId(catId);
                    chaineTVEntity.tvArchive = item.optInt("tv_archive", 0);
                    chaineTVEntity.tvArchiveDuration = item.optInt("tv_archive_duration", 0);
                    // Both numbers are the 0-based JSON index, so skipped items leave gaps in the
                    // numbering.
                    chaineTVEntity.channelNumber = index;
                    chaineTVEntity.position = index;

                    // The added date is tried first; when it parses to 0, last_modified is used
                    // instead.
                    String addedStr = item.optString("added", "");
                    int addedTimestamp = DateFormatter.parseTimestamp(addedStr);
                    if (addedTimestamp == 0) {
                        String lastModifiedStr = item.optString("last_modified", "");
                        addedTimestamp = DateFormatter.parseTimestamp(lastModifiedStr);
                    }
                    chaineTVEntity.dateAjout = addedTimestamp;

                    // 9999 matches the order given to the default group, which sorts ungrouped
                    // channels after the real categories.
                    chaineTVEntity.groupOrder = (group != null) ? group.getOrder() : 9999;
                    chaineTVEntity.favorite = 0;

                    Log.v("LoadM3UTask", "[Live URLs] ID: " + id + ", Logo: " + rawTvgLogo + ", Stream: " + chaineTVEntity.url);

                    channelList.add(chaineTVEntity);

                    String currentHashCode = AppUtils.computeChannelHash(item);
                    ContentHashEntity contentHashEntity = new ContentHashEntity();
                    contentHashEntity.contentType = "channel";
                    contentHashEntity.contentId = chaineTVEntity.id;
                    contentHashEntity.userId = this.currentUserId;
                    contentHashEntity.playlistId = this.currentPlaylistId;
                    contentHashEntity.hash = currentHashCode;
                    contentHashEntity.lastChecked = new Date();
                    hashList.add(contentHashEntity);

                    // Example with 9500 channels: flushes happen at index 3999 (4000 rows), at
                    // 7999 (4000 rows) and at 9499, the last index (1500 rows).
                    if (channelList.size() >= 4000 || index == total - 1) {
                        Log.d("LoadM3UTask", "Insertion Batch Chaînes (Taille: " + channelList.size() + ")");
                        // The trailing 1 selects the channel variant of BatchInsertTask; the film
                        // and series importers pass 0 and 2.
                        this.database.runInTransaction(new BatchInsertTask(this, channelList, hashList, 1));
                        this.channelCount += channelList.size();

                        if (index % 4000 < 4000 || index == total - 1) {
                            // Live progress runs from 70 to 90. Example: 9500 items at index 7999
                            // gives 8000/9500 ≈ 0.842, and 70 + 16.8 truncates to 86.
                            float percent = (float) (index + 1) / total;
                            int baseProgress = 70;
                            publishProgress(new ProgressUpdate[]{new ProgressUpdate(
                                    (int) (baseProgress + (percent * 20)),
                                    String.format(Locale.getDefault(), this.context.getString(R.string.text_chaines_traitees_progress), this.channelCount, total)
                            )});
                        }
                        channelList.clear();
                        hashList.clear();
                        if ((index % 4000) == 0) {
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    Log.e("LoadM3UTask", "Erreur lors du traitement Live (Phase 4)", e);
                    continue;
                }
            }
            // Catches rows left behind when the last item threw before its flush. Leftovers are
            // dropped when the load was cancelled.
            if (!channelList.isEmpty() && !this.cancelled) {
                this.database.runInTransaction(new BatchInsertTask(this, channelList, hashList, 1));
                this.channelCount += channelList.size();
            }
        }
    }

    /**
     * Same batching scheme as the live importer, for films: one FilmEntity and one "film" hash row
     * per item, flushed every 4000 items and at the last index, with progress moving from 30 to
     * 50. A missing or non-numeric stream_id makes getInt throw, so that item is skipped.
     */
    public final void importMovies(JSONArray jsonArray, HashMap<String, GroupEntity> groupMap) {
        if (jsonArray != null && !this.cancelled) {
            Log.d("LoadM3UTask", "Traitement VOD (Phase 4), Nombre: " + jsonArray.length());
            int total = jsonArray.length();
            ArrayList<ContentHashEntity> hashList = new ArrayList<>();
            ArrayList<FilmEntity> filmList = new ArrayList<>();
            for (int index = 0; index < total && !this.cancelled; index++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(index);
                    String catId = item.optString("category_id", "");
                    String name = item.optString("name", this.context.getString(R.string.text_inconnu));

                    String groupKey = groupKey(catId, "VOD");
                    GroupEntity group = groupMap.get(groupKey);

                    if (group == null && catId != null && !catId.isEmpty()) {
                        Log.w("LoadM3UTask", "[VOD] Groupe non trouvé dans map pour catID: " + catId + " (Item: " + name + "). Recherche DB...");
                        group = findExistingGroup(this.currentPlaylistId, catId, null, "VOD");
                        if (group != null) {
                            groupMap.put(groupKey, group);
                            Log.d("LoadM3UTask", "[VOD] Groupe trouvé en BDD pour catID: " + catId + " -> GroupID: " + group.getId());
                        }
                    }

                    if (group == null) {
                        Log.w("LoadM3UTask", "[VOD] Assignation au groupe par défaut '[Autres]' pour item: " + name + " (Cat ID API: " + catId + ")");
                        group = getOrCreateDefaultGroup(this.database, this.currentPlaylistId, "VOD");
                    }

                    Long finalGroupId = (group != null) ? Long.valueOf(group.getId()) : null;

                    FilmEntity filmEntity = new FilmEntity();
                    filmEntity.id = item.getInt("stream_id");
                    filmEntity.userId = this.currentUserId;
                    filmEntity.playlistId = this.currentPlaylistId;
                    filmEntity.groupId = finalGroupId;
                    // Search and the films table's groupe column read the group by name.
                    filmEntity.groupName = (group != null) ? group.getOriginalName() : null;
                    filmEntity.name = name;
                    // Uses the plot, then the description, and finally "" when neither key is
                    // present.
                    filmEntity.plot = item.optString("plot", item.optString("description", ""));

                    filmEntity.streamUrl = this.xtreamApi.buildVodStreamUrl(item.getInt("stream_id"));

                    filmEntity.logoUrl = item.optString("stream_icon", "");

                    // The rating is kept as the raw string, with "0" when it is absent.
                    filmEntity.rating = item.optString("rating", "0");
                    filmEntity.categoryId = catId;

                    String addedStr = item.optString("added", "");
                    int addedTimestamp = DateFormatter.parseTimestamp(addedStr);
                    if (addedTimestamp == 0) {
                        String lastModifiedStr = item.optString("last_modified", "");
                        addedTimestamp = DateFormatter.parseTimestamp(lastModifiedStr);
                    }
                    filmEntity.addedTimestamp = addedTimestamp;

                    filmEntity.containerExtension = item.optString("container_extension", "");
                    filmEntity.groupOrder = (group != null) ? group.getOrder() : 9999;

                    filmList.add(filmEntity);

                    // The hash is computed from the extracted hash fields together with the whole
                    // item, and it is stored so that later refreshes can compare it.
                    String currentHashCode = AppUtils.computeFilmHash(AppUtils.extractHashFields(item), item);
                    ContentHashEntity contentHashEntity = new ContentHashEntity();
                    contentHashEntity.contentType = "film";
                    contentHashEntity.contentId = filmEntity.id;
                    contentHashEntity.userId = this.currentUserId;
                    contentHashEntity.playlistId = this.currentPlaylistId;
                    contentHashEntity.hash = currentHashCode;
                    contentHashEntity.lastChecked = new Date();
                    hashList.add(contentHashEntity);

                    if (filmList.size() >= 4000 || index == total - 1) {
                        // The trailing 0 selects the film variant of BatchInsertTask.
                        this.database.runInTransaction(new BatchInsertTask(this, filmList, hashList, 0));
                        this.filmCount += filmList.size();

                        if (index % 4000 < 4000 || index == total - 1) {
                            // Film progress runs from 30 to 50. Example: 2000 films at index 999
                            // gives 0.5, so 30 + 10 = 40.
                            float percent = (float) (index + 1) / total;
                            int baseProgress = 30;
                            publishProgress(new ProgressUpdate[]{new ProgressUpdate(
                                    (int) (baseProgress + (percent * 20)),
                                    String.format(Locale.getDefault(), this.context.getString(R.string.text_films_traites_progress), this.filmCount, total)
                            )});
                        }
                        filmList.clear();
                        hashList.clear();
                        if ((index % 4000) == 0) {
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    Log.e("LoadM3UTask", "Erreur lors du traitement VOD (Phase 4)", e);
                    continue;
                }
            }
            // Catches leftovers when the last item failed before its flush; nothing is written
            // after a cancellation.
            if (!filmList.isEmpty() && !this.cancelled) {
                this.database.runInTransaction(new BatchInsertTask(this, filmList, hashList, 0));
                this.filmCount += filmList.size();
            }
        }
    }

    /**
     * Series version of the batching scheme: one SerieEntity and one "serie" hash row per item,
     * keyed by series_id, flushed every 4000 items and at the last index, with progress from 50 to
     * 70. Unlike films and channels, the date prefers last_modified and falls back to added.
     */
    public final void importSeries(JSONArray jsonArray, HashMap<String, GroupEntity> groupMap) {
        if (jsonArray != null && !this.cancelled) {
            Log.d("LoadM3UTask", "Traitement Séries (Phase 4), Nombre: " + jsonArray.length());
            int total = jsonArray.length();
            ArrayList<ContentHashEntity> hashList = new ArrayList<>();
            ArrayList<SerieEntity> serieList = new ArrayList<>();
            for (int index = 0; index < total && !this.cancelled; index++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(index);
                    int seriesId = item.getInt("series_id");
                    String catId = item.optString("category_id", "");
                    String name = item.optString("name", this.context.getString(R.string.text_inconnu));

                    Log.v("LoadM3UTask", "[Serie Raw Data] ID: " + seriesId + ", Nom: " + name + ", CatID: " + catId + ", JSON: " + item.toString().substring(0, Math.min(item.toString().length(), 150)) + "...");

                    String groupKey = groupKey(catId, "SERIE");
                    GroupEntity group = groupMap.get(groupKey);
                    if (group == null && catId != null && !catId.isEmpty()) {
                        Log.w("LoadM3UTask", "[SERIE] Groupe non trouvé dans map pour catID: " + catId + " (Item: " + name + "). Recherche DB...");
                        group = findExistingGroup(this.currentPlaylistId, catId, null, "SERIE");
                        if (group != null) {
                            groupMap.put(groupKey, group);
                            Log.d("LoadM3UTask", "[SERIE] Groupe trouvé en BDD pour catID: " + catId + " -> GroupID: " + group.getId());
                        }
                    }
                    if (group == null) {
                        Log.w("LoadM3UTask", "[SERIE] Assignation au groupe par défaut '[Autres]' pour item: " + name + " (Cat ID API: " + catId + ")");
                        group = getOrCreateDefaultGroup(this.database, this.currentPlaylistId, "SERIE");
                    }

                    Long finalGroupId = (group != null) ? Long.valueOf(group.getId()) : null;

                    SerieEntity serieEntity = new SerieEntity();
                    serieEntity.id = seriesId;
                    serieEntity.userId = this.currentUserId;
                    serieEntity.playlistId = this.currentPlaylistId;
                    serieEntity.groupId = finalGroupId;
                    serieEntity.title = name;
                    serieEntity.plot = item.optString("plot", "");

                    String seriesCoverUrl = item.optString("cover", "");
                    serieEntity.coverUrl = seriesCoverUrl;

                    String backdropPath = null;
                    // Only the first backdrop_path entry is kept. When the array is missing or
                    // empty, backdropUrl is not set at all.
                    JSONArray backdropPathArray = item.optJSONArray("backdrop_path");
                    if (backdropPathArray != null && backdropPathArray.length() > 0) {
                        backdropPath = backdropPathArray.getString(0);
                        serieEntity.backdropUrl = backdropPath;
                    }

                    Log.v("LoadM3UTask", "[Serie URLs] ID: " + seriesId + ", Logo: " + seriesCoverUrl + ", Backdrop: " + backdropPath);

                    serieEntity.categoryId = catId;
                    serieEntity.rating = item.optString("rating", "0");
                    serieEntity.dateSortie = item.optString("releaseDate", "");
                    serieEntity.cast = item.optString("cast", "");
                    serieEntity.director = item.optString("director", "");
                    serieEntity.genre = item.optString("genre", "");
                    serieEntity.trailerUrl = item.optString("youtube_trailer", "");

                    String lastModifiedStr = item.optString("last_modified", "");
                    int lastModifiedTimestamp = DateFormatter.parseTimestamp(lastModifiedStr);
                    if (lastModifiedTimestamp == 0) {  String addedStr = item.optString("added", "");
                        lastModifiedTimestamp = DateFormatter.parseTimestamp(addedStr);
                    }

                    serieEntity.dateAjout = lastModifiedTimestamp;
                    serieEntity.groupOrder = (group != null) ? group.getOrder() : 9999;
                    // nom repeats the title, so both fields hold the same value.
                    serieEntity.nom = serieEntity.title;

                    serieList.add(serieEntity);

                    String seriesMainHash = AppUtils.computeSeriesHash(AppUtils.extractHashFields(item), item);
                    ContentHashEntity contentHashEntity = new ContentHashEntity();
                    contentHashEntity.contentType = "serie";
                    contentHashEntity.contentId = serieEntity.id;
                    contentHashEntity.userId = this.currentUserId;
                    contentHashEntity.playlistId = this.currentPlaylistId;
                    contentHashEntity.hash = seriesMainHash;
                    contentHashEntity.lastChecked = new Date();
                    hashList.add(contentHashEntity);

                    if (serieList.size() >= 4000 || index == total - 1) {
                        Log.d("LoadM3UTask", "Insertion Batch Séries (Taille: " + serieList.size() + ")");
                        // The trailing 2 selects the series variant of BatchInsertTask.
                        this.database.runInTransaction(new BatchInsertTask(this, serieList, hashList, 2));
                        this.serieCount += serieList.size();
                        if (index % 4000 < 4000 || index == total - 1) {
                            float percent = (float) (index + 1) / total;
                            int baseProgress = 50;
                            publishProgress(new ProgressUpdate[]{new ProgressUpdate(
                                    (int) (baseProgress + (percent * 20)),
                                    String.format(Locale.getDefault(), this.context.getString(R.string.text_series_traitees_progress), this.serieCount, total)
                            )});
                        }
                        serieList.clear();
                        hashList.clear();
                        if ((index % 4000) == 0) {
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    Log.e("LoadM3UTask", "Erreur lors du traitement Séries (Phase 4)", e);
                    continue;
                }
            }
            // Catches leftovers when the last item failed before its flush; nothing is written
            // after a cancellation.
            if (!serieList.isEmpty() && !this.cancelled) {
                this.database.runInTransaction(new BatchInsertTask(this, serieList, hashList, 2));
                this.serieCount += serieList.size();
            }
        }
    }

    /**
     * The layout is inflated with the activity's root view for its layout parameters but is not
     * attached to it, because AlertDialog hosts the view. The input starts with playlistName and
     * the cursor at its end. The dialog cannot be dismissed by back or an outside tap, so the flow
     * only continues through the two button listeners, which receive the load-result flags.
     */
    public final void showRenameDialog(PlaylistEntity playlist, boolean success, boolean cancelled, boolean hasContent) {
        Context dialogContext = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        View dialogView = LayoutInflater.from(dialogContext)
                .inflate(R.layout.dialog_rename_playlist, (ViewGroup) this.hostActivity.getWindow().getDecorView().getRootView(), false);
        EditText nameInput = (EditText) dialogView.findViewById(R.id.etRenamePlaylistName);
        View btnCancel = (Button) dialogView.findViewById(R.id.btnCancelRename);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirmRename);
        builder.setView(dialogView);
        nameInput.setText(this.playlistName);
        nameInput.setSelection(nameInput.getText().length());
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        btnCancel.setOnClickListener(new RenameCancelListener(playlist, this, dialog, success, cancelled, hasContent));
        btnConfirm.setOnClickListener(new RenameConfirmListener(this, dialog, nameInput, playlist, success, cancelled, hasContent));
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogShowHandler(dialog, btnConfirm, 6));
        dialog.show();
    }

    public final void authenticate(ApiClient apiClient) throws AuthException {
        // Uses the task's own context for the message strings.
        authenticate(this.context, apiClient);
    }

    /** The Xtream login check; the intro's import (app.onboarding.BooleanFlag) runs it too. */
    public static void authenticate(Context context, ApiClient apiClient) throws AuthException {
        // Blocks on the auth future. A null or empty JSON object fails. A user_info status of
        // Banned, Disabled or Expired (any case) fails with a message for that status. Otherwise
        // user_info passes when it has a non-empty status or a username, and a non-null
        // server_info alone is also accepted. Example: {"user_info":{"status":"Active"}} passes,
        // while {"user_info":{}} fails as incomplete.
        try {
            JSONObject response = (JSONObject) apiClient.getAuthInfo().get();
            if (response != null) {
                Log.d("LoadM3UTask", "Contenu de la réponse (100 premiers caractères): " + response.toString().substring(0, Math.min(100, response.toString().length())));
            }
            if (response == null || response.length() == 0 || (response.length() == 2 && response.toString().equals("{}"))) {
                throw new AuthException(context.getString(R.string.text_impossible_de_se_connecter_au_serveur_id), context.getString(R.string.text_reponse_dauthentification_nulle_ou_vide));
            }
            if (response.has("user_info")) {
                JSONObject userInfo = response.getJSONObject("user_info");
                String status = userInfo.optString("status", "");
                if (status.equalsIgnoreCase("Banned")) {
                    throw new AuthException(context.getString(R.string.text_votre_compte_a_ete_suspendu), context.getString(R.string.text_statut_du_compte, status));
                }
                if (status.equalsIgnoreCase("Disabled")) {
                    throw new AuthException(context.getString(R.string.text_votre_compte_est_desactive), context.getString(R.string.text_statut_du_compte, status));
                }
                if (status.equalsIgnoreCase("Expired")) {
                    throw new AuthException(context.getString(R.string.text_votre_abonnement_a_expire), context.getString(R.string.text_statut_du_compte, status));
                }
                if (!status.isEmpty() || userInfo.has("username")) {
                    Log.d("LoadM3UTask", "Authentification réussie avec statut: " + status);
                } else {
                    throw new AuthException(context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect), context.getString(R.string.text_reponse_dauthentification_incomplete));
                }
            } else if (response.has("server_info") && !response.isNull("server_info")) {
                Log.d("LoadM3UTask", "Authentification acceptée avec server_info uniquement");
            } else {
                throw new AuthException(context.getString(R.string.text_reponse_du_serveur_invalide), context.getString(R.string.text_pas_de_section_user_info_ni_server_info, response.toString()));
            }
        } catch (AuthException authError) {
            // Rethrown as it is, so that the specific messages built above are not replaced by the
            // generic mapping in the next catch.
            throw authError;
        } catch (Exception error) {
            // Futures wrap failures in CompletionException, so its cause is unwrapped before
            // matching. The first matching rule wins: proxy, then the account and credential
            // markers, then the network cause types, then 401 and 403 as plain substrings.
            // Example: a message containing "401" and none of the earlier markers maps to the
            // wrong-credentials text.
            Throwable th = error;
            String message = error.getMessage();
            if (th instanceof CompletionException) {
                if (error.getCause() != null) {
                    th = error.getCause();
                    message = th.getMessage();
                }
            }
            String userMessage;
            if (th instanceof ProxyAuthException || (message != null && message.contains("HTTP_PROXY_AUTH"))) {
                userMessage = context.getString(R.string.text_connexion_bloquee_par_proxy_vpn);
            } else if (message != null && message.contains("EXPIRED_ACCOUNT")) {
                userMessage = context.getString(R.string.text_votre_abonnement_a_expire);
            } else if (message != null && message.contains("DISABLED_ACCOUNT")) {
                userMessage = context.getString(R.string.text_votre_compte_est_desactive);
            } else if (message != null && message.contains("INVALID_CREDENTIALS")) {
                userMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (message != null && message.contains("AUTHENTICATION_FAILED")) {
                userMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (th.getCause() instanceof UnknownHostException) {
                userMessage = context.getString(R.string.text_impossible_de_resoudre_ladresse_du_serveur);
            } else if (th.getCause() instanceof ConnectException) {
                userMessage = context.getString(R.string.text_impossible_de_se_connecter_au_serveur, th.getCause().getMessage());
            } else if (th.getCause() instanceof SocketTimeoutException) {
                userMessage = context.getString(R.string.text_delai_de_connexion_depasse, th.getCause().getMessage());
            } else if (message != null && message.contains("401")) {
                userMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (message != null && message.contains("403")) {
                userMessage = context.getString(R.string.text_acces_refuse_par_le_serveur);
            } else {
                userMessage = context.getString(R.string.text_erreur_de_connexion_au_serveur_id);
            }
            // The raw message goes into the technical text that isCloudflareBlock later inspects.
            throw new AuthException(userMessage, context.getString(R.string.text_erreur_technique, message));
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        this.cancelled = true;
        ApiClient api = this.xtreamApi;
        if (api != null) {
            api.cancel();
        }
        this.statusText.setText(this.context.getString(R.string.btn_chargement_annule));

        new Handler().postDelayed(new TaskUiAction(this, 2), 2000L);
    }

    @Override
    public final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        this.hostActivity.findViewById(R.id.loadingModal);
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
        View btnStopLoading = this.hostActivity.findViewById(R.id.btnStopLoading);
        if (btnStopLoading != null) {
            btnStopLoading.setVisibility(View.GONE);
        }

        boolean hasContent = (this.filmCount > 0 || this.serieCount > 0 || this.channelCount > 0 || this.epgCount > 0);
        // Detects the error code that loadPlaylist stores in playlistName.
        boolean isAuthError = this.playlistName != null && this.playlistName.startsWith("AUTH_ERROR:");

        String statusMessage;
        if (this.cancelled) {
            statusMessage = String.format(Locale.getDefault(),
                    this.context.getString(R.string.text_arrete_films_series_chaines_epg),
                    this.filmCount, this.serieCount, this.channelCount, this.epgCount);
        } else if (bool) {
            statusMessage = String.format(Locale.getDefault(),
                    this.context.getString(R.string.text_termine_films_series_chaines_epg),
                    this.filmCount, this.serieCount, this.channelCount, this.epgCount);
        } else {
            if (isAuthError) {
                // Strips the prefix so that only the user-facing message reaches the dialog
                // action.
                String authMessage = this.playlistName.substring("AUTH_ERROR:".length());
                statusMessage = this.context.getString(R.string.text_echec_de_lauthentification);
                this.hostActivity.runOnUiThread(new UiTask(this, authMessage, 17));
            } else {
                statusMessage = this.context.getString(R.string.text_erreur_lors_du_chargement);
                AppUtils.makeToast(this.context, this.loadingActivity.getString(R.string.toast_vrifiez_la_connexion_et), 1).show();
            }
        }
        if (this.statusText != null) {
            this.statusText.setText(statusMessage);
        }

        // Example: first launch with a created default profile runs SetupTask variant 0; adding a
        // playlist normally runs variant 1 on the executor; reloading the active playlist hides
        // the modal directly with the playlist id.
        if ((bool || (this.cancelled && hasContent)) && this.currentPlaylistId != -1 && !isAuthError) {
            boolean isLoadingActiveOnLaunch = this.hostActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
            if (this.defaultUserCreated && this.currentUserId != -1) {
                Log.d("LoadM3UTask", "Premier lancement détecté (utilisateur par défaut créé), lancement du setup initial.");
                this.executor.execute(new SetupTask(this, bool, hasContent, 0));
            } else if (!isLoadingActiveOnLaunch) {
                this.executor.execute(new SetupTask(this, bool, hasContent, 1));
            } else {
                hideLoadingDelayed(bool, this.cancelled, null, this.currentPlaylistId, hasContent);
            }
        } else if (isAuthError) {
            // On an authentication failure the modal is hidden and the load button re-enabled at
            // once, so the user can retry, and a UI action follows 500 ms later.
            M3ULoadingActivity activity = this.hostActivity;
            View loadingModal = activity.findViewById(R.id.loadingModal);
            if (loadingModal != null) {
                loadingModal.setVisibility(View.GONE);
            }
            Button btnLoad = (Button) activity.findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.setEnabled(true);
            }

            activity.handler.postDelayed(new TaskUiAction(this, 1), 500);
        } else {
            // Failures and empty cancellations pass -1, so no playlist is offered for renaming.
            hideLoadingDelayed(bool, this.cancelled, null, -1L, hasContent);
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        // Only the first update in the array is shown; both views are null-checked because they
        // are optional constructor arguments.
        ProgressUpdate[] progressUpdates = (ProgressUpdate[]) objArr;
        if (progressUpdates.length > 0) {
            ProgressUpdate progressUpdate = progressUpdates[0];
            Log.d("LoadM3UTask", "onProgressUpdate: [" + progressUpdate.percent + "%] " + progressUpdate.message);
            if (this.progressBar != null) {
                this.progressBar.setProgress(progressUpdate.percent);
            }
            if (this.statusText != null) {
                this.statusText.setText(progressUpdate.message);
            }
        }
    }

    public static boolean isCloudflareBlock(AuthException exception) {
        // The technical text is lowercased with Locale.ROOT so that matching does not depend on
        // the device language. Any 403 or 404 also counts as blocked. Example: "HTTP Error: 403
        // Forbidden" becomes "http error: 403 forbidden" and matches.
        String message = exception.technicalMessage;
        if (message == null) {
            return false;
        }
        String normalized = message.toLowerCase(Locale.ROOT);
        return normalized.contains("http error: 403")
                || normalized.contains("http error: 404")
                || normalized.contains("cloudflare")
                || normalized.contains("just a moment")
                || normalized.contains("__cf_chl");
    }

    /**
     * Génère une clé composite pour le cache des groupes, combinant l'ID de catégorie
     * de l'API (apiCategoryId) et le type de contenu du groupe (groupType).
     *
     * @param apiCategoryId L'identifiant de la catégorie fourni par l'API.
     * @param groupType     Le type de contenu (VOD, SERIE, LIVE) auquel appartient cette catégorie.
     * @return Une chaîne de caractères utilisée comme clé dans la map des groupes.
     */
    public static String groupKey(String apiCategoryId, String groupType) {
        // Utilise une chaîne vide si apiCategoryId est null
        String safeId = apiCategoryId != null ? apiCategoryId.trim() : "";
        // Type en majuscules avec Locale.US
        String safeType = groupType != null ? groupType.trim().toUpperCase(Locale.US) : "";
        // Example: groupKey(" 12 ", "vod") returns "VOD|12", and a null id with type "LIVE" gives
        // "LIVE|".
        return safeType + "|" + safeId;
    }

    /**
     * Searches within one playlist and one type: by API category id first, then by original name.
     * A blank type returns null without querying. Database errors are logged and also return null,
     * which callers treat as "not found" and answer by creating a group or using the default one.
     */
    public final GroupEntity findExistingGroup(long targetPlaylistId, String targetApiCategoryId, String originalNameToCheck, String groupType) {
        if (groupType == null || groupType.trim().isEmpty()) {
            return null;
        }

        try {
            GroupEntity foundGroup = null;
            if (targetApiCategoryId != null && !targetApiCategoryId.trim().isEmpty()) {
                foundGroup = this.groupDao.findByCategory(targetPlaylistId, targetApiCategoryId, groupType);
            }

            if (foundGroup == null && originalNameToCheck != null && !originalNameToCheck.trim().isEmpty()) {
                foundGroup = this.groupDao.findByNameAndType(targetPlaylistId, originalNameToCheck, groupType);
            }
            return foundGroup;

        } catch (Exception e) {
            Log.w("LoadM3UTask", "Erreur lors de la recherche typée d'un groupe existant", e);
            return null;
        }
    }

    /**
     * Returns the per-type catch-all group, looked up by its localized display name. If it is
     * absent, one is created with category id "default_" plus the lowercased type and order 9999.
     * If that insert returns -1, the row is looked up again. Null is returned on any failure, and
     * the stream importers then store a null group id for the item.
     */
    public final GroupEntity getOrCreateDefaultGroup(AppDatabase db, long currentPlId, String contentType) {
        String defDispName = this.context.getString(R.string.text_autres);
        GroupEntity groupEntity = null;

        try {
            groupEntity = db.groupDao().findByNameAndType(currentPlId, defDispName, contentType);

            if (groupEntity == null) {
                groupEntity = new GroupEntity();
                groupEntity.setPlaylistId(currentPlId);
                groupEntity.setOriginalName(defDispName);
                groupEntity.setCustomName(defDispName);
                String defCatId = "default_" + contentType.toLowerCase();
                groupEntity.setCategoryId(defCatId);
                groupEntity.setOrder(9999);
                groupEntity.setVisible(true);
                groupEntity.setAddedOn(new Date());
                groupEntity.userId = Long.valueOf(this.currentUserId);
                groupEntity.setType(contentType);
                groupEntity.setAccentColor("");

                long insertedId = db.groupDao().addGroup(groupEntity);

                if (insertedId != -1) {
                    groupEntity.setId(insertedId);
                } else {
                    groupEntity = db.groupDao().findByNameAndType(currentPlId, defDispName, contentType);
                    if (groupEntity == null) {
                        Log.e("LoadM3UTask", "Échec CRITIQUE de la création/recherche du groupe par défaut '" + defDispName + "'");
                        return null;
                    }
                }
            } else {
                boolean needsUpdate = false;
                // An existing default group only gets its null accent color backfilled; its other
                // fields are left as they are.
                if (groupEntity.accentColor == null) {
                    groupEntity.setAccentColor("");
                    needsUpdate = true;
                }
                if (needsUpdate) {
                    db.groupDao().updateGroup(groupEntity);
                }
            }

        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors de la recherche/création du groupe par défaut", e);
            return null;
        }
        return groupEntity;
    }

    /**
     * Streams the M3U text line by line. An #EXTINF line builds a pending channel, and the next
     * line starting with "http" supplies its URL and completes it. Groups come from group-title,
     * or "Undefined" when absent; they are taken from the local map, then the database, or created
     * on the spot. Channels go to chaineTVDao.insertAll in blocks of 4000 without hash rows. Every
     * failure is rethrown as a RuntimeException.
     */
    public final void parseM3uPlaylist(String playlistUrl) {
        if (this.cancelled) {
            return;
        }
        Log.d("LoadM3UTask", "Début du parsing M3U générique: " + playlistUrl);
        List<ChaineTVEntity> channelList = new ArrayList<>();
        HashMap<String, GroupEntity> groupMap = new HashMap<>();
        String currentUrlForM3U = playlistUrl;

        try {
            publishProgress(new ProgressUpdate[]{new ProgressUpdate(10, "Downloading M3U...")});
            // Appliquer le fallback HTTPS→HTTP pour les téléchargements M3U
            try {
                M3ULoadingActivity activity = this.loadingActivity;

                // applyHttpsFallback may return an http variant of the URL; if it throws, the
                // original URL is kept.
                currentUrlForM3U = activity.applyHttpsFallback(playlistUrl);

                if (!currentUrlForM3U.equals(playlistUrl)) {
                    Log.i("LoadM3UTask", "Fallback HTTPS→HTTP appliqué pour le téléchargement: " + playlistUrl + " → " + currentUrlForM3U);
                }
            } catch (Exception urlFallbackException) {
                Log.w("LoadM3UTask", "Erreur lors du test de fallback, utilisation de l'URL originale: " + urlFallbackException.getMessage());
                currentUrlForM3U = playlistUrl; // Fallback sur l'URL originale
            }

            URL url = new URL(currentUrlForM3U);
            // try-with-resources closes the reader and the underlying stream even when parsing
            // stops on an error.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(M3ULoadingActivity.openM3uStream(this.loadingActivity, url)))) {
                String currentLine;
                ChaineTVEntity currentChannel = null;
                int entryIndex = 0;
                int channelsProcessedInThisRun = 0;

                // The cancelled flag is checked before each line, so a stop ends the loop at once
                // and the leftover check below skips the final insert.
                while ((currentLine = reader.readLine()) != null && !this.cancelled) {
                    String trimmedLine = currentLine.trim();
                    if (trimmedLine.startsWith("#EXTINF:")) {
                        currentChannel = parseExtInfLine(trimmedLine);
                        if (currentChannel != null) {
                            currentChannel.userId = this.currentUserId;
                            currentChannel.playlistId = this.currentPlaylistId;
                            // position is 0-based and channelNumber 1-based. The counter advances
                            // for every EXTINF line that parses, even when no URL line follows it.
                            int nextIndex = entryIndex + 1;
                            currentChannel.position = entryIndex;
                            currentChannel.channelNumber = nextIndex;
                            // Stored as Unix seconds at parse time, because the M3U entry carries
                            // no added date.
                            currentChannel.dateAjout = (int) (System.currentTimeMillis() / 1000);
                            entryIndex = nextIndex;
                        }
                        continue;
                    }

                    // A URL line with no pending channel is ignored, as are comments and blank
                    // lines. "http" also covers https.
                    if (!trimmedLine.startsWith("http") || currentChannel == null) {
                        continue;
                    }
                    currentChannel.url = trimmedLine;
                    String groupName = currentChannel.groupName != null && !currentChannel.groupName.isEmpty() ? currentChannel.groupName : "Undefined";
                    String groupKey = groupKey(groupName, "LIVE");
                    GroupEntity group = groupMap.get(groupKey);
                    if (group == null) {
                        // Looking the group up by name lets a reload reuse the groups created by
                        // an earlier import of the same playlist.
                        group = this.groupDao.findByNameAndType(this.currentPlaylistId, groupName, "LIVE");
                    }
                    if (group == null) {
                        group = new GroupEntity();
                        group.setPlaylistId(this.currentPlaylistId);
                        // Example: group "News Sport" gets category id "iptv_org_news_sport". Its
                        // order is the number of groups already in the local map, so groups are
                        // ordered by first appearance.
                        group.setCategoryId("iptv_org_" + groupName.toLowerCase().replace(" ", "_"));
                        group.setOriginalName(groupName);
                        group.setCustomName(groupName);
                        group.setOrder(groupMap.size());
                        group.setVisible(true);
                        group.setAddedOn(new Date());
                        group.setType("LIVE");
                        group.userId = this.currentUserId;
                        group.setAccentColor("");
                        long insertedId = this.groupDao.addGroup(group);
                        if (insertedId != -1) {
                            group.setId(insertedId);
                        } else {
                            // When the insert returns -1, the existing row is fetched; if that
                            // also fails the channel is stored with a null group.
                            group = this.groupDao.findByNameAndType(this.currentPlaylistId, groupName, "LIVE");
                        }
                        Log.d("LoadM3UTask", "Nouveau groupe créé: " + groupName + " (ID: " + (group != null ? group.getId() : -1L) + ")");
                    }
                    if (group != null) {
                        groupMap.put(groupKey, group);
                    }
                    currentChannel.groupId = (group != null) ? Long.valueOf(group.getId()) : null;
                    currentChannel.setCategoryId((group != null) ? group.getCategoryId() : null);

                    // Identifiant dérivé du nom, de l'index et de l'horodatage
                    String uniqueKey = currentChannel.name + "_" + entryIndex + "_" + System.currentTimeMillis();
                    int hash = Math.abs(uniqueKey.hashCode());
                    currentChannel.id = hash;
                    channelList.add(currentChannel);
                    channelsProcessedInThisRun++;
                    if (channelList.size() >= 4000) {
                        this.chaineTVDao.insertAll(channelList);
                        this.channelCount += channelList.size();
                        // Example: the first flush comes at 4000 channels, so 20 + min(70, 280) =
                        // 90.
                        int progress = 20 + Math.min(70, channelsProcessedInThisRun * 70 / 1000);
                        publishProgress(new ProgressUpdate[]{new ProgressUpdate(progress, String.format(Locale.getDefault(), "TV channels processed... %d", this.channelCount))});
                        channelList.clear();
                        if (channelsProcessedInThisRun % 500 == 0) {
                            System.gc();
                        }
                    }
                    // The pending channel is cleared so that further URL lines are ignored until
                    // the next #EXTINF.
                    currentChannel = null;
                }

                // Writes the final partial block, which is skipped when the load was cancelled.
                if (!channelList.isEmpty() && !this.cancelled) {
                    this.chaineTVDao.insertAll(channelList);
                    this.channelCount += channelList.size();
                }

                Log.d("LoadM3UTask", "Parsing M3U générique terminé. Total chaînes: " + this.channelCount);
                publishProgress(new ProgressUpdate[]{new ProgressUpdate(100, "Loading complete. " + this.channelCount + " TV channels")});
            } catch (IOException ioError) {
                Log.e("LoadM3UTask", "Erreur lors du téléchargement/parsing du M3U", ioError);
                throw ioError;
            }
        } catch (Exception error) {
            Log.e("LoadM3UTask", "Erreur lors du traitement IPTV-org M3U", error);
            // Wrapping in a RuntimeException lets this method declare no checked exception;
            // loadPlaylist's catch Exception turns it into FALSE.
            throw new RuntimeException("Erreur lors du traitement du fichier M3U: " + error.getMessage(), error);
        }
    }


    /**
     * Returns null when the line has no comma or ends with one, because the display name is taken
     * from the text after the last comma. Attributes are matched as name=value, where the value is
     * double-quoted, single-quoted or bare, and only tvg-logo, tvg-id and group-title are used.
     * Example: #EXTINF:-1 tvg-id="x" group-title="News",Channel One gives name "Channel One" and
     * group "News".
     */
    public static ChaineTVEntity parseExtInfLine(String extInfLine) {
        String attrValue;
        try {
            ChaineTVEntity chaineTVEntity = new ChaineTVEntity();

            int infoEndIdx = extInfLine.lastIndexOf(',');
            if (infoEndIdx == -1 || infoEndIdx >= extInfLine.length() - 1) {
                return null;
            }
            String displayName = extInfLine.substring(infoEndIdx + 1).trim();
            chaineTVEntity.setName(displayName);

            // The name is word characters with at most one hyphenated part, which is enough for
            // tvg-logo, tvg-id and group-title. The prefix "#EXTINF:-1" has no "=" and never
            // matches.
            Pattern pattern = Pattern.compile("(\\w+(?:-\\w+)?)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s,]+))");
            Matcher matcher = pattern.matcher(extInfLine);

            String tvgId = null;
            while (matcher.find()) {
                String attrName = matcher.group(1);

                if (matcher.group(2) != null) {
                    attrValue = matcher.group(2);
                } else if (matcher.group(3) != null) {
                    attrValue = matcher.group(3);
                } else {
                    attrValue = matcher.group(4);
                }
                switch (attrName) {
                    case "tvg-logo" -> chaineTVEntity.setLogoUrl(attrValue);
                    case "tvg-id" -> tvgId = attrValue;
                    case "group-title" -> chaineTVEntity.groupName = attrValue;
                }

            }
            // The parsed tvg-id and the channel name are the only candidates here; the two extra
            // slots used by the Xtream path are null.
            chaineTVEntity.setTvgId(AppUtils.resolveTvgId(tvgId, null, chaineTVEntity.name, null));
            return chaineTVEntity;
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors du parsing de la ligne EXTINF: " + extInfLine, e);
            return null;
        }
    }

    /**
     * Three checks, in order: a URL suffix check, then a HEAD request whose content type is one of
     * four mpegurl types, then a GET that scans up to 10 lines for an M3U marker. Each request has
     * 5 s connect and read timeouts. If any step throws, the URL is accepted when it merely
     * contains "m3u" or "playlist". Example: an unreachable ".../get.php?type=m3u" is accepted
     * through that last rule.
     */
    public static boolean isM3uUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }

        String lowerUrl = url.toLowerCase();

        // ".m3u?" accepts URLs with a query string after the extension, and ".m3u8" matches
        // anywhere in the URL.
        if (lowerUrl.endsWith(".m3u") ||
            lowerUrl.contains(".m3u?") ||
            lowerUrl.contains(".m3u8")) {
            return true;
        }

        try {
            URL testUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) testUrl.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            // getContentType performs the HEAD request itself, so network failures here go
            // straight to the catch.
            String contentType = connection.getContentType();
            if (contentType != null) {
                String lowerContentType = contentType.toLowerCase();
                if (lowerContentType.contains("video/x-mpegurl") ||
                    lowerContentType.contains("application/x-mpegurl") ||
                    lowerContentType.contains("audio/x-mpegurl") ||
                    lowerContentType.contains("application/vnd.apple.mpegurl")) {
                    connection.disconnect();
                    return true;
                }
            }

            connection.disconnect();

            // A second connection is opened because the HEAD response has no body to scan.
            connection = (HttpURLConnection) testUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                int lineCount = 0;
                while (lineCount < 10 && (line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTM3U") ||
                        line.startsWith("#EXTINF:") ||
                        line.startsWith("#EXT-X-")) {
                        connection.disconnect();
                        return true;
                    }
                    lineCount++;
                }
            }

            connection.disconnect();
            return false;

        } catch (Exception e) {
            Log.w("LoadM3UTask", "Erreur lors de la vérification du type de fichier M3U: " + e.getMessage());
            // Without a network answer, this check relies only on the URL's wording.
            return lowerUrl.contains("m3u") || lowerUrl.contains("playlist");
        }
    }

    /**
     * Delays the load-finish step by 1000 ms after a success that was not cancelled, 500 ms after
     * a cancellation, and 3000 ms after a failure, so error messages stay visible longer. A rename
     * is offered for a freshly set-up default profile with a valid playlist, or when reloading the
     * active playlist. The runnable is posted on the main looper, so this works from any thread.
     */
    public final void hideLoadingDelayed(boolean success, boolean cancelled, String playlistNameForModal, long validPlaylistIdForModal, boolean hasContent) {
        long delay;
        if (success && !cancelled) {
            delay = 1000;
        } else if (cancelled) {
             delay = 500;
        } else {
            delay = 3000;
        }

        final boolean finalSuccess = success;
        final boolean finalCancelled = cancelled;
        final long finalValidPlaylistId = validPlaylistIdForModal;
        final boolean finalHasContent = hasContent;

        M3ULoadingActivity activity = this.hostActivity;
        View loadingModal = activity.findViewById(R.id.loadingModal);
        final boolean finalShouldOfferRename = (this.defaultUserCreated && finalValidPlaylistId != -1) || activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);

        new Handler(Looper.getMainLooper()).postDelayed(new LoadFinishRunnable(this, finalSuccess, finalCancelled, finalValidPlaylistId, finalShouldOfferRename, loadingModal, finalHasContent, playlistNameForModal), delay);
    }

    public static final int INITIAL_STATE = 0;
}
