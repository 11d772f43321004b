/*
 * Runs the app's onboarding screen on top of the AppIntro2 pager. It takes a playlist source (a QR
 * code URL, Xtream credentials, a direct M3U link or a backup file), validates and resolves the
 * URL over HTTP, then starts the playlist import task with a foreground service and leads into the
 * rename and first-profile dialogs. After import, the XMLTV guide is downloaded on a single
 * background executor, copied to a temp file, pull-parsed and written to Room in batches; progress
 * is saved in preferences and sent as local broadcasts. A remote activation job from the launching
 * intent is shown with the device MAC and acknowledged once. onCreate fills the database, session,
 * subscription and analytics fields that most other methods read.
 */
package com.albevo.wave_iptv.onboarding;

import xtream.XtreamCredentials;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.d_2;
import com.github.appintro.AppIntro2;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rtx.w.a.v.e.RTXSpinner;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.services.PlaylistImportForegroundService;

import actions.ValidationOkListener;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;

import api.EpgFailureHandler;
import api.IdApi;

import app.auth.SessionManager;
import app.auth.SubscriptionManager;

import app.mediator.TabMediator;

import app.onboarding.AckSuccessListener;
import app.onboarding.AppIntroTask;
import app.onboarding.BooleanFlag;
import app.onboarding.ContentCounts;
import app.onboarding.DialogClickListener;
import app.onboarding.DialogDismissHandler;
import app.onboarding.EpgStreamSupplier;
import app.onboarding.ErrorCallback;
import app.onboarding.FirstSetupConfirmListener;
import app.onboarding.M3UTaskParams;
import app.onboarding.PlaylistImportTask;
import app.onboarding.StopLoadingClickListener;
import app.onboarding.TaskListener;
import app.onboarding.UrlResolveSupplier;
import app.onboarding.ValidationDismissListener;
import app.onboarding.ValidationException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import checks.NullGuard;

import androidx.core.content.ContextCompat;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteDatabase;

import datetime.CurrentDate;

import diagnostics.ProgressLog;

import disposal.Handle;

import epg.ChannelMatcher;

import errors.ErrorReporter;

import androidx.activity.result.ActivityResultLauncher;

import handles.HandleSwap;
import handles.SerialHandle;

import app.customgroup.DismissClickListener;

import logging.LogHelper;

import mainthread.LooperScheduler;
import mainthread.MainThread;

import observers.ActionObserver;

import operators.BackgroundRun;
import operators.MainThreadRelay;

import reactive.CompletionListener;
import reactive.WorkScheduler;

import remote.AckCall;
import app.sync.RemoteApi;
import remote.TextBuilders;

import app.registry.HandleRegistry;

import app.ui.ButtonClickListener;
import app.ui.DialogCancelListener;
import app.ui.DialogShowHandler;
import app.ui.DispatchRunnable2;
import app.ui.ClickRunnable;
import app.ui.FocusOnShowListener;
import app.ui.FocusRunnable;
import app.ui.LoadResultConsumer;
import app.ui.PlaylistNameConfirmListener;
import app.ui.ResultConsumer2;
import app.ui.ResultConsumer4;
import ui.RunnableAction;
import app.ui.SelectableListAdapter;
import ui.SubscribeClickListener;
import app.ui.TextViewUpdater;

import app.util.AppUtils;
import util.ChannelRemapper;
import app.util.ContentType;
import app.util.EpgTimeUtils;
import app.util.HttpFetcher;
import app.util.SearchIndexManager;
import app.util.UrlValidationUtils;
import app.util.XtreamUrlParser;

import validation.UrlCheckResult;

import app.lookup.ActionTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import androidx.room.RoomDatabase;

/**
 * Helper objects built throughout take this activity plus a numeric kind (AppIntroTask,
 * TaskListener, DialogClickListener and others), and the behaviour of each kind lives in those
 * classes, so a call such as new AppIntroTask(this, 7) has to be read there to know what it runs.
 */
public class AppIntroActivity extends AppIntro2 {
    /**
     * Matches a standalone three-digit number from 100 to 599, bounded by word breaks on both
     * sides; validateUrlWithFallback uses it to spot an HTTP status in error details, e.g. it
     * finds 503 in "code 503" but nothing in "15034".
     */
    public static final Pattern HTTP_STATUS_PATTERN = Pattern.compile("\\b[1-5][0-9]{2}\\b");

    public static final String[] ACCEPTED_MIME_TYPES = new String[]{
            "application/zip",
            "application/x-zip-compressed",
            "application/json",
            "application/octet-stream",
            "text/plain",
            "*/*"
    };

    /**
     * Timeout runnable that requirePremium posts on timeoutHandler; kept so onDestroy can remove
     * it before it fires after the activity is gone.
     */
    public AppIntroTask pendingCloudSyncTimeout;
    /**
     * Footer views built once by addRemoteActivationFooter; remoteActivationMac holds the MAC that
     * updateRemoteActivationMacText resolved, and it is empty or null when none was found.
     */
    public View remoteActivationFooter;
    public TextView remoteActivationHintView;
    public TextView remoteActivationMacView;
    public String remoteActivationMac;
    /**
     * Playlist import task started by processXtreamConnection and run as an AsyncTask.
     * onBackPressed treats a non-null, not-cancelled value as loading in progress, and
     * resetQrCodeState cancels and clears it.
     */
    public BooleanFlag m3uLoadTask;
    /**
     * Rebuilt each time showFirstUserSetupDialog runs, so the selection lives only as long as one
     * dialog.
     */
    public SelectableListAdapter avatarAdapter; // Pour conserver la sélection
    /**
     * Setup dialog currently on screen, if any; showFirstUserSetupDialog dismisses the previous
     * one before storing a new one, so only one is tracked at a time.
     */
    public AppDialog firstUserSetupDialog;
    /**
     * Loading modal found in the layout or inflated by showLoadingDialog and added to the content
     * root; hideLoadingModal and updateLoadingMessage look it up again by id instead of reading
     * this field.
     */
    public FrameLayout loadingModal;
    /**
     * Guide status text inside loadingModal; showLoadingDialog looks it up and may leave it null
     * when the layout has no such view.
     */
    public TextView epgBackgroundMessage;
    public PlaylistDao playlistDao;
    /**
     * Remote activation payload copied from the launching intent's extras in onCreate; a non-empty
     * job id makes onCreate post the activation task once and lets sendRemoteActivationAck send
     * its answer.
     */
    public String remoteActivationJobId;
    public String remoteActivationMacAddress;
    public String remoteActivationSourceType;
    /**
     * Offered once as the default name by showRenamePlaylistDialog, which then sets it to null.
     */
    public String remoteActivationPlaylistName;
    /**
     * Created in onCreate; its analytics member is cast to FirebaseAnalytics and its
     * startTimestamp is the base for completion, slide and skip timings.
     */
    public TabMediator analyticsTracker;
    public String remoteActivationM3uUrl;
    /**
     * Wall-clock start of this activity, used by onDestroy to compute time spent before
     * abandonment.
     */
    public long startTime;
    public String remoteActivationServerUrl;
    public String remoteActivationUsername;
    public ConnectionMenuSlideFragment connectionMenuFragment;
    public String remoteActivationPassword;
    public String remoteActivationEpgUrl;
    /**
     * Set in onCreate and read without null checks by most methods; applyChannelRemaps is the one
     * shown that checks appDatabase for null first.
     */
    public AppDatabase appDatabase;
    public RemoteApi remoteActivationAcker;
    public SessionManager activeSession;
    public SubscriptionManager premiumManager;
    public androidx.leanback.widget.c0_2 leanbackHelper;

    // Overlay de chargement
    public FrameLayout loadingOverlayView;
    public View placeholderView;
    public ImageView logoImage;
    public TextView headerTextView;
    public TextView subtitleTextView;
    public ProgressBar loadingProgressBar;
    public AnimatorSet transitionAnimator;
    /**
     * Hide runnable posted by scheduleLoadingHide; replaced on each call so only the newest delay
     * applies.
     */
    public AppIntroTask pendingLoadingHideTask;
    /**
     * Progress dialog shown by requirePremium while the subscription refreshes;
     * dismissLoadingDialog dismisses it and sets it to null.
     */
    public AppDialog loadingDialog;

    public int epgBatchSize = 2000;
    /**
     * Written by onPageSelected and read by onBackPressed, which goes back a slide only when this
     * is 1.
     */
    public int currentSlide = 0;

    // Executor pour les opérations EPG en arrière-plan
    public ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler for the overlay hide; timeoutHandler, also on the main looper, carries
     * only the premium timeout, so removing callbacks on one never touches the other.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Uptime in milliseconds when the overlay was last shown; scheduleLoadingHide measures its 900
     * ms minimum from this value.
     */
    public long lastLoadingShownAt = 0L;
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public int selectedAvatarIndex = 0; // Pour la sélection actuelle de l'avatar
    /**
     * Both launchers are registered in field initializers, which run during construction, meeting
     * the AndroidX rule that registerForActivityResult be called before the activity is started.
     * GetContent and OpenDocument results both go to TaskListener kind 0.
     */
    public final ActivityResultLauncher documentLauncherHolder =
            registerForActivityResult(new ActivityResultContracts.GetContent(), new TaskListener(this, 0));
    public final ActivityResultLauncher contentLauncherHolder =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), new TaskListener(this, 0));
    /**
     * Set by markLoadingDismissed and set back to false by resetQrCodeState.
     */
    public boolean loadingDismissed = false;
    /**
     * Guide import flags, volatile so a value written on one thread is seen on any other without
     * locking; startEPGProcessingInBackground clears epgDone and epgFailed at the start of each
     * attempt.
     */
    public volatile boolean epgDone = false;
    public volatile boolean epgFailed = false;
    public volatile boolean epgUrlAttempted = false;
    public volatile boolean epgUrlFailed = false;
    public boolean isAdditionalPlaylist = false; // Ajout d'une playlist à un profil existant
    public long epgPlaylistId = -1L; // Playlist ajoutée dont le guide est importé (sinon la playlist active)
    /**
     * From the launching intent; when true, onBackPressed either ignores back or cancels the
     * activity instead of moving between slides.
     */
    public boolean skipWelcomeSlide = false;
    public long userId = -1L; // ID utilisateur fourni par l'Intent
    public boolean userSetupPending = false;
    public long lastProgressTimestamp = -1L;
    public long lastSyncTimestamp = -1L;
    /**
     * Reset to false by resetQrCodeState together with loadingDismissed.
     */
    public boolean xtreamFlowActive = false;
    /**
     * Guards onCreate so the remote activation task is posted at most once for this instance.
     */
    public boolean remoteActivationHandled = false;
    /**
     * Set just before the acknowledgement is sent, so sendRemoteActivationAck never sends a second
     * one.
     */
    public boolean remoteActivationAckSent = false;
    public String customEpgUrl = null; // URL EPG fournie pendant l'onboarding
    /**
     * Last progress value that broadcastUpdateStatus let through.
     */
    public int lastEpgProgress = 0;
    /**
     * Uptime in milliseconds of the last status that broadcastUpdateStatus accepted; a non-final
     * update less than 500 ms after it is dropped.
     */
    public long lastProgressUpdate = 0L;

    // Extrait l'identifiant de fichier d'une URL Google Drive (?id=, /file/d/<id> ou /d/<id>)
    public static String extractDriveFileId(Uri uri) {
        // The query id wins: with ?id=ABC the result is ABC even when the path holds another id.
        // Next, the first file/d pair decides, so /file/d/ABC/view gives ABC. A bare d segment is
        // used only when no such pair exists, so /d/XYZ gives XYZ. Segment names compare
        // case-insensitively.
        String fileId = null;
        if (uri == null) {
            return null;
        }
        String queryId = uri.getQueryParameter("id");
        String trimmedQueryId;
        // A query id that is only whitespace counts as absent, and the path is searched instead.
        if (queryId == null || (trimmedQueryId = queryId.trim()).isEmpty()) {
            trimmedQueryId = null;
        }
        if (trimmedQueryId != null) {
            return trimmedQueryId;
        }
        List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            // i + 2 < size keeps the id segment in range; the first file/d pair ends the search
            // even when its id is blank, which returns null.
            for (int i = 0; i + 2 < segments.size(); i++) {
                if ("file".equalsIgnoreCase(segments.get(i)) && "d".equalsIgnoreCase(segments.get(i + 1))) {
                    String candidate = segments.get(i + 2);
                    if (candidate != null) {
                        String trimmed = candidate.trim();
                        if (!trimmed.isEmpty()) {
                            fileId = trimmed;
                        }
                    }
                    return fileId;
                }
            }
            // Reached only when no file/d pair exists; e.g. segments [d, XYZ, edit] yield XYZ, and
            // a blank segment after d returns null.
            for (int i = 0; i + 1 < segments.size(); i++) {
                if ("d".equalsIgnoreCase(segments.get(i))) {
                    String candidate = segments.get(i + 1);
                    if (candidate != null) {
                        String trimmed = candidate.trim();
                        if (!trimmed.isEmpty()) {
                            fileId = trimmed;
                        }
                    }
                    return fileId;
                }
            }
            return null;
        }
        return null;
    }

    public static String getSelectedLanguage(Context context) {
        // 1) Préférence utilisateur
        SharedPreferences uiPrefs = context.getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
        // An empty stored value means no choice was made; any non-empty string, including
        // "sys_def" or a code outside the list below, is returned as is.
        String language = uiPrefs.getString("selected_language", "");
        if (!language.isEmpty()) {
            return language;
        }

        // 2) Fallback vers la langue système
        String deviceLang = Locale.getDefault().getLanguage();
        // Only these seven device languages are adopted; e.g. a device set to Dutch gets "en", one
        // set to German gets "de".
        if (deviceLang.equals("fr") || deviceLang.equals("en") || deviceLang.equals("es") || deviceLang.equals("it")
                || deviceLang.equals("pt") || deviceLang.equals("de") || deviceLang.equals("pl")) {
            return deviceLang;
        }

        return "en";
    }

    public static boolean isNotBlank(String value) {
        // Whitespace-only strings count as blank, so "   " gives false.
        return value != null && !value.trim().isEmpty();
    }

    // Erreurs liées à la compression ou au transfert par blocs dans la chaîne des causes
    public static boolean isTransferEncodingError(Throwable error) {
        // Walks the cause chain from the outermost error inward; e.g. an IOException whose cause
        // is a ZipException gives true. Message checks are case-insensitive, so "Unexpected end of
        // GZIP stream" matches, and a null message is skipped rather than matched.
        for (; error != null; error = error.getCause()) {
            if (error instanceof ZipException) {
                return true;
            }
            if (error instanceof ProtocolException) {
                return true;
            }
            String message = error.getMessage();
            if (message != null && message.toLowerCase(Locale.ROOT).contains("gzip")) {
                return true;
            }
            if (message != null && message.toLowerCase(Locale.ROOT).contains("chunk")) {
                return true;
            }
        }
        return false;
    }

    // Convertit les liens de partage (Drive, GitHub, Gist, Dropbox) en liens de téléchargement direct
    public static String normalizeDownloadUrl(String sourceUrl) {
        // Any failure, including a null or malformed URL, falls through to returning the input
        // unchanged; only recognised hosts are rewritten.
        try {
            URL url = new URL(sourceUrl);
            String host = url.getHost();
            String path = url.getPath();
            String query = url.getQuery();
            // The Drive id lookup runs for every URL but is used only for the four Drive and Docs
            // hosts below; a Drive link with no id found is returned unchanged.
            String driveFileId = extractDriveFileId(Uri.parse(sourceUrl));
            if (driveFileId != null && (host.equalsIgnoreCase("drive.usercontent.google.com")
                    || host.equalsIgnoreCase("drive.google.com") || host.equalsIgnoreCase("www.drive.google.com")
                    || host.equalsIgnoreCase("docs.google.com"))) {
                return "https://docs.google.com/uc?export=download&id=" + Uri.encode(driveFileId);
            }
            // For github.com only the first /blob/ is dropped from the path and the host becomes
            // raw.githubusercontent.com: /user/repo/blob/main/list.m3u becomes
            // /user/repo/main/list.m3u. The query string is not carried over.
            if (host.equalsIgnoreCase("github.com") && path.contains("/blob/")) {
                return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
            }
            if (host.equalsIgnoreCase("github.com") && query != null && query.contains("raw=1")
                    && path.contains("/blob/")) {
                return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
            }
            // Gist links keep their path and query; only the host text is swapped.
            if (host.equalsIgnoreCase("gist.github.com")) {
                return sourceUrl.replace("gist.github.com", "gist.githubusercontent.com");
            }
            // Both Dropbox host spellings become dl.dropboxusercontent.com, and a dl=0 flag
            // anywhere in the string becomes dl=1; a URL without dl=0 keeps its other parameters
            // as they were.
            if (host.equalsIgnoreCase("www.dropbox.com") || host.equalsIgnoreCase("dropbox.com")) {
                String dropboxUrl = sourceUrl.replace("www.dropbox.com", "dl.dropboxusercontent.com")
                        .replace("dropbox.com", "dl.dropboxusercontent.com");
                return dropboxUrl.contains("dl=0") ? dropboxUrl.replace("dl=0", "dl=1") : dropboxUrl;
            }
        } catch (Exception ignored) {
        }
        return sourceUrl;
    }

    public static HttpURLConnection openConfiguredConnection(URL url, String method, boolean rangeProbe) throws IOException {
        // Redirects are not followed, so validateUrlReachable can resolve and count each Location
        // itself. Connect and read timeouts are 5 s each. Accept-Encoding identity asks for an
        // uncompressed body, and rangeProbe asks for only the first byte, so a GET probe can be
        // answered with 206 and one byte. The connection opens when the caller first asks for the
        // status.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (rangeProbe) {
            connection.setRequestProperty("Range", "bytes=0-0");
        }
        return connection;
    }

    public static String readTextSafely(XmlPullParser parser, String tagName) throws IOException {
        try {
            // On malformed text the parser moves on one token and an empty string is returned, so
            // one bad title or description becomes empty instead of aborting the whole guide. A
            // second failure while skipping is ignored; IOException still propagates.
            return parser.nextText();
        } catch (XmlPullParserException e) {
            Log.w("AppIntroActivity", "EPG Parsing - Texte invalide dans <" + tagName + ">, contenu ignoré.", e);
            try {
                parser.nextToken();
            } catch (Exception ignored) {
            }
            return "";
        }
    }

    public static String trimToNull(String value) {
        // "  abc " gives "abc", while null, "" and "   " all give null.
        String result = null;
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return !trimmed.isEmpty() ? trimmed : result;
    }

    public static void setFocusableRecursive(View view, boolean focusable) {
        // Children are handled before their parent. The Dialog check looks at the simple class
        // name of each view alone, so a matching view keeps its focus settings while its
        // descendants are still changed.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setFocusableRecursive(viewGroup.getChildAt(i), focusable);
            }
        }
        // Ne pas modifier les dialogs
        if (!view.getClass().getSimpleName().contains("Dialog")) {
            view.setFocusable(focusable);
            view.setFocusableInTouchMode(focusable);
        }
    }

    public static String getCustomEpgUrl(AppIntroActivity activity) {
        return activity.customEpgUrl;
    }

    public static SessionManager getActiveSession(AppIntroActivity activity) {
        return activity.activeSession;
    }

    public static void markLoadingDismissed(AppIntroActivity activity) {
        // Only sets the flag; resetQrCodeState is where it is cleared again.
        activity.loadingDismissed = true;
    }

    // Insertion directe des films et des empreintes de contenu dans une seule transaction
    public static void insertFilmsAndHashes(AppIntroActivity activity, ArrayList films, ArrayList hashes) throws IOException {
        try {
            // Writes go straight to the writable SQLite handle with one compiled statement per
            // table instead of the DAOs, and all films and hashes commit or roll back together.
            SupportSQLiteDatabase db = activity.appDatabase.getOpenHelper().getWritableDatabase();
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("PRAGMA synchronous = OFF");
            db.beginTransaction();
            try {
                // 31 columns and 31 placeholders; each bind index below must follow this column
                // order. INSERT OR REPLACE means a film whose key already exists is overwritten,
                // not rejected.
                SupportSQLiteStatement filmStatement = db.compileStatement("INSERT OR REPLACE INTO films (id, idGroupe, nom, urlStream, logoUrl, description, note, groupe, category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, dateAjout, extension, film_progress, film_duration, is_watched, group_order, tmdb_id, userId, playlistId, groupId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                try {
                    // Every element must be a FilmEntity; anything else fails the cast, and the
                    // transaction rolls back.
                    for (Object item : films) {
                        // Null text fields are stored as empty strings, so these columns never get
                        // NULL; the exceptions are the rating (stored as "0"), the group name
                        // ("Autres"), and the year, tmdb id and group id, which can be NULL.
                        String extension = "";
                        FilmEntity film = (FilmEntity) item;
                        filmStatement.bindLong(1, film.id);
                        filmStatement.bindLong(2, film.idGroupe);
                        String nom = film.name;
                        if (nom == null) {
                            nom = "";
                        }
                        filmStatement.bindString(3, nom);
                        String urlStream = film.streamUrl;
                        if (urlStream == null) {
                            urlStream = "";
                        }
                        filmStatement.bindString(4, urlStream);
                        String logoUrl = film.logoUrl;
                        if (logoUrl == null) {
                            logoUrl = "";
                        }
                        filmStatement.bindString(5, logoUrl);
                        String description = film.plot;
                        if (description == null) {
                            description = "";
                        }
                        filmStatement.bindString(6, description);
                        String note = film.rating;
                        if (note == null) {
                            note = "0";
                        }
                        filmStatement.bindString(7, note);
                        filmStatement.bindString(8, film.getGroupName() != null ? film.getGroupName() : "Autres");
                        String categoryId = film.categoryId;
                        if (categoryId == null) {
                            categoryId = "";
                        }
                        filmStatement.bindString(9, categoryId);
                        String type = film.type;
                        if (type == null) {
                            type = "";
                        }
                        filmStatement.bindString(10, type);
                        String tvgId = film.tvgId;
                        if (tvgId == null) {
                            tvgId = "";
                        }
                        filmStatement.bindString(11, tvgId);
                        String qualite = film.quality;
                        if (qualite == null) {
                            qualite = "";
                        }
                        filmStatement.bindString(12, qualite);
                        String langue = film.language;
                        if (langue == null) {
                            langue = "";
                        }
                        filmStatement.bindString(13, langue);
                        Integer annee = film.year;
                        if (annee != null) {
                            filmStatement.bindLong(14, annee.intValue());
                        } else {
                            filmStatement.bindNull(14);
                        }
                        String backdropUrl = film.backdropUrl;
                        if (backdropUrl == null) {
                            backdropUrl = "";
                        }
                        filmStatement.bindString(15, backdropUrl);
                        String realisateur = film.director;
                        if (realisateur == null) {
                            realisateur = "";
                        }
                        filmStatement.bindString(16, realisateur);
                        String acteurs = film.cast;
                        if (acteurs == null) {
                            acteurs = "";
                        }
                        filmStatement.bindString(17, acteurs);
                        String genres = film.genre;
                        if (genres == null) {
                            genres = "";
                        }
                        filmStatement.bindString(18, genres);
                        String duree = film.duration;
                        if (duree == null) {
                            duree = "";
                        }
                        filmStatement.bindString(19, duree);
                        String dateSortie = film.releaseDate;
                        if (dateSortie == null) {
                            dateSortie = "";
                        }
                        filmStatement.bindString(20, dateSortie);
                        String trailerUrl = film.trailer;
                        if (trailerUrl == null) {
                            trailerUrl = "";
                        }
                        filmStatement.bindString(21, trailerUrl);
                        filmStatement.bindLong(22, film.addedTimestamp);
                        String filmExtension = film.containerExtension;
                        if (filmExtension != null) {
                            extension = filmExtension;
                        }
                        filmStatement.bindString(23, extension);
                        long watched = 0L;
                        // film_progress and film_duration always start at 0 for imported films,
                        // while is_watched copies the entity flag as 1 or 0.
                        filmStatement.bindLong(24, 0L);
                        filmStatement.bindLong(25, 0L);
                        if (film.isWatched) {
                            watched = 1L;
                        }
                        filmStatement.bindLong(26, watched);
                        filmStatement.bindLong(27, film.groupOrder);
                        String tmdbId = film.tmdbId;
                        // An empty tmdb id is stored as NULL, the same as a missing one.
                        if (tmdbId != null && !tmdbId.isEmpty()) {
                            filmStatement.bindString(28, film.tmdbId);
                        } else {
                            filmStatement.bindNull(28);
                        }
                        filmStatement.bindLong(29, film.userId);
                        filmStatement.bindLong(30, film.playlistId);
                        Long groupId = film.groupId;
                        if (groupId != null) {
                            filmStatement.bindLong(31, groupId);
                        } else {
                            filmStatement.bindNull(31);
                        }
                        filmStatement.executeInsert();
                        // clearBindings resets every parameter, so a value bound for one film
                        // cannot carry over into the next row.
                        filmStatement.clearBindings();
                    }
                } finally {
                    filmStatement.close();
                }
                // The hash statement is compiled only when there are hashes; with an empty list
                // the transaction holds the films alone.
                if (!hashes.isEmpty()) {
                    SupportSQLiteStatement hashStatement = db.compileStatement("INSERT OR REPLACE INTO content_hashes (content_type, content_id, user_id, playlist_id, hash, last_checked) VALUES (?,?,?,?,?,?)");
                    try {
                        for (ContentHashEntity entity : (ArrayList<ContentHashEntity>) hashes) {
                            String contentType = entity.contentType;
                            if (contentType == null) {
                                contentType = "";
                            }
                            hashStatement.bindString(1, contentType);
                            hashStatement.bindLong(2, entity.contentId);
                            hashStatement.bindLong(3, entity.userId);
                            hashStatement.bindLong(4, entity.playlistId);
                            String hash = entity.hash;
                            if (hash == null) {
                                hash = "";
                            }
                            hashStatement.bindString(5, hash);
                            Date lastChecked = entity.lastChecked;
                            // A missing lastChecked is stamped with the current time in epoch
                            // milliseconds, the same unit Date.getTime gives.
                            if (lastChecked != null) {
                                hashStatement.bindLong(6, lastChecked.getTime());
                            } else {
                                hashStatement.bindLong(6, System.currentTimeMillis());
                            }
                            hashStatement.executeInsert();
                            hashStatement.clearBindings();
                        }
                    } finally {
                        hashStatement.close();
                    }
                }
                // Marking success after both loops is what lets endTransaction commit; any
                // exception before this point makes endTransaction roll back instead.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.execSQL("PRAGMA foreign_keys = ON");
                db.execSQL("PRAGMA synchronous = NORMAL");
            }
        } catch (Throwable caught) {
            // Every failure, checked or not, leaves this method unwrapped through sneakyThrow, so
            // callers see the original SQLite or runtime exception.
            throw sneakyThrow(caught);
        }
    }

    public static void showFirstUserSetupDialog(long playlistId, PlaylistEntity importedPlaylist, AppIntroActivity activity,
                                                boolean isXtreamPlaylist, boolean autoProvisionEnabled, boolean checkForAdditionalUser) {
        // resolvedPlaylistId comes from the imported entity and is used only when the dialog
        // cannot be shown now; the confirm listener below receives the playlistId argument
        // instead.
        long resolvedPlaylistId = importedPlaylist != null ? importedPlaylist.getPlaylistId() : -1L;
        // Vérifier si l'Activity est encore valide
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w("AppIntroActivity", "Activity not ready to show first user setup dialog, finishing sequence directly");
            activity.scheduleFirstUserSetupDialog(isXtreamPlaylist, autoProvisionEnabled, importedPlaylist, resolvedPlaylistId, checkForAdditionalUser);
            return;
        }

        // Fermer tout dialog existant
        activity.dismissFirstUserSetupDialog();

        DialogBuilder builder = new DialogBuilder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_first_user_setup, null);
        builder.setView(dialogView);

        TextInputEditText etUserName = dialogView.findViewById(R.id.etFirstProfileName);
        TextInputLayout nameLayout = dialogView.findViewById(R.id.tilFirstProfileName);
        RecyclerView rvAvatars = dialogView.findViewById(R.id.rvFirstAvatars);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirmFirstSetup);

        // Profil par défaut
        etUserName.setText(activity.getString(R.string.btn_profil_principal));
        // The selection restarts at index 0, the first entry (profil6) of the list below, each
        // time the dialog is built.
        activity.selectedAvatarIndex = 0;

        // 32 avatars; Arrays.asList gives a fixed-size list, and the adapter receives a resizable
        // ArrayList copy of it.
        List<Integer> avatarResList = Arrays.asList(
                R.drawable.profil6, R.drawable.profil8,
                R.drawable.profil9,   R.drawable.profil10,  R.drawable.profil11, R.drawable.profil12,
                R.drawable.profil13,  R.drawable.profil14,
                R.drawable.profil15,  R.drawable.profil16,  R.drawable.profil17, R.drawable.profil18,
                R.drawable.profil20, R.drawable.profil21,
                R.drawable.profil22, R.drawable.profil23, R.drawable.profil24, R.drawable.profil25,
                R.drawable.profil26, R.drawable.profil27, R.drawable.profil28, R.drawable.profil29,
                R.drawable.profil30, R.drawable.profil31, R.drawable.profil32, R.drawable.profil33,
                R.drawable.profil34, R.drawable.profil1, R.drawable.profil2, R.drawable.profil3,
                R.drawable.profil4,  R.drawable.profil5
        );

        // A new adapter replaces any earlier one, so a selection from a previous dialog is not
        // kept.
        activity.avatarAdapter = new SelectableListAdapter(new ArrayList<>(avatarResList), new TaskListener(activity, 3));

        // Configuration RecyclerView
        rvAvatars.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        rvAvatars.setAdapter(activity.avatarAdapter);
        // Declares that item changes do not alter the RecyclerView's own size, so it need not
        // re-measure itself on updates.
        rvAvatars.setHasFixedSize(true);

        // Affichage du dialog
        AppDialog dialog = builder.create();
        // Stored before showing so dismissFirstUserSetupDialog and onDestroy can close it.
        activity.firstUserSetupDialog = dialog;

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The confirm listener receives the name field, its layout, the dialog and every argument
        // of this call; what confirmation does is decided in FirstSetupConfirmListener.
        btnConfirm.setOnClickListener(new FirstSetupConfirmListener(activity, etUserName, nameLayout, playlistId, dialog, importedPlaylist, isXtreamPlaylist, autoProvisionEnabled, checkForAdditionalUser));

        // Back presses and outside touches do not close the dialog.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogDismissHandler(activity, 1));
        dialog.show();
        etUserName.requestFocus();
    }

    // Mettre à jour la progression EPG
    public static void updateLoadingProgress(AppIntroActivity activity, String statusMessage, int currentProgress, int totalElements, boolean isCompleted) {
        // Acts only while the loading modal is visible; the view lookup happens on the calling
        // thread, and the update itself is posted to the UI thread with runOnUiThread.
        FrameLayout modal = (FrameLayout) activity.findViewById(R.id.loadingModal);
        if (modal != null && modal.getVisibility() == View.VISIBLE) {
            activity.runOnUiThread(new FocusRunnable(activity, statusMessage, modal, totalElements, currentProgress, isCompleted, 1));
        }
    }

    // Applique les correspondances tvgId trouvées dans le guide aux chaînes de la playlist
    public final void applyChannelRemaps(ChannelRemapper remapper, long playlistId) {
        // Nothing happens without a database or a positive playlist id.
        if (appDatabase != null && playlistId > 0L) {
            long ownerId;
            // The owner id is found in three steps: the session user, then the userId from the
            // launching intent, then the playlist's stored owner. A value of -1 after all three
            // means no owner, and the remaps are dropped.
            try {
                SessionManager session = activeSession;
                if (session != null) {
                    ownerId = session.getUserId();
                } else {
                    ownerId = -1L;
                }
            } catch (Exception e) {
                ownerId = -1L;
            }
            if (ownerId == -1L) {
                ownerId = userId;
            }
            if (ownerId == -1L) {
                try {
                    PlaylistEntity playlist = appDatabase.playlistDao().getById(playlistId);
                    if (playlist != null && playlist.getUserOwnerId() != -1L) {
                        ownerId = playlist.getUserOwnerId();
                    }
                } catch (Exception ignored) {
                }
            }
            if (ownerId == -1L) {
                return;
            }
            // An empty remap map returns before any transaction is opened.
            Map remaps = remapper.getRemaps();
            if (remaps.isEmpty()) {
                return;
            }
            // A one-element array lets the transaction task hand back how many remaps it applied,
            // which is read after runInTransaction returns.
            int[] appliedCount = {0};
            // runInTransaction applies all remaps for the playlist together or not at all.
            appDatabase.runInTransaction(new ActionTask(this, remaps, ownerId, playlistId, appliedCount, 4));
            if (appliedCount[0] > 0) {
                Log.d("AppIntroActivity",
                        "[EPG][Onboarding] Applied " + appliedCount[0] + " channel tvgId remaps for playlist=" + playlistId);
            }
        }
    }

    public final void dismissLoadingDialog() {
        // The field is set to null whether or not the dialog was showing.
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public final void dismissFirstUserSetupDialog() {
        // A dismiss error is only logged, and the field is cleared either way, so a broken dialog
        // is not kept.
        Dialog dialog = firstUserSetupDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    firstUserSetupDialog.dismiss();
                } catch (Exception e) {
                    Log.w("AppIntroActivity", "Unable to dismiss first user setup dialog cleanly", e);
                }
            }
            firstUserSetupDialog = null;
        }
    }

    // Diffuse les mises à jour de statut EPG via les broadcasts locaux
    public final void broadcastUpdateStatus(String message, int progress, int total, boolean isCompleted) {
        Context appContext = getApplicationContext();
        if (appContext == null) {
            return;
        }

        // Throttle: a non-final update less than 500 ms after the last accepted one is dropped;
        // e.g. updates at 0, 300 and 600 ms send only 0 and 600. A completed update always goes
        // through.
        long now = SystemClock.uptimeMillis();
        if (!isCompleted && (now - lastProgressUpdate) < 500L) {
            return;
        }

        lastProgressUpdate = now;
        lastEpgProgress = progress;

        // A total of 0 or less counts as unknown and is stored as -1.
        int totalForProgress = total > 0 ? total : -1;
        // The guide fills 80 to 100 of the progress bar. With a known total the ratio fills 80 to
        // 99: 500 of 1000 gives 80 + 10 = 90, and 1000 of 1000 is capped at 99. Without a total
        // each 5000 items add one point: 40000 gives 88, up to 99. Only completion reports 100.
        int computedPercent = isCompleted
                ? 100
                : totalForProgress > 0
                        ? 80 + Math.min(19, (int) ((progress * 20f) / totalForProgress))
                        : Math.min(99, 80 + (progress / 5000));

        // The same status is both stored in IPTVPrefs and broadcast; is_updating stays true until
        // a completed update arrives.
        SharedPreferences prefs = appContext.getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_updating", !isCompleted);
        editor.putString("last_update_status", message);
        editor.putInt("last_update_progress", computedPercent);
        editor.putString("last_update_content_type", "epg");
        editor.putInt("last_update_content_progress", computedPercent);
        editor.putInt("last_update_content_current", Math.max(0, progress));
        editor.putInt("last_update_content_total", totalForProgress);
        editor.putBoolean("last_update_content_completed", isCompleted);
        editor.putString("last_update_content_status", message);
        editor.apply();

        // content_total carries -1 when the total is unknown, and content_current never goes below
        // 0.
        Intent updateIntent = new Intent("com.albevo.wave_iptv.UPDATE_STATUS");
        updateIntent.putExtra("status", message);
        updateIntent.putExtra("progress", computedPercent);
        updateIntent.putExtra("content_type", "epg");
        updateIntent.putExtra("content_progress", computedPercent);
        updateIntent.putExtra("content_current", Math.max(0, progress));
        updateIntent.putExtra("content_total", totalForProgress);
        updateIntent.putExtra("content_completed", isCompleted);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(updateIntent);

        // Completion also sends UPDATE_COMPLETE and, when both the session user and the guide
        // playlist are known, reindexes search for guide content only. activeSession must be set
        // at this point.
        if (isCompleted) {
            Intent completeIntent = new Intent("com.albevo.wave_iptv.UPDATE_COMPLETE");
            completeIntent.putExtra("success", true);
            completeIntent.putExtra("message", message);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(completeIntent);
            long sessionUserId = activeSession.getUserId();
            long playlistId = getEpgPlaylistId();
            if (sessionUserId != -1L && playlistId != -1L) {
                SearchIndexManager.getInstance(appContext)
                        .reindex(sessionUserId, playlistId, EnumSet.of(ContentType.EPG), "onboarding_epg");
            }
        }
    }

    public final void addRemoteActivationFooter() {
        // Idempotent: once the footer is inflated, later calls return at once.
        if (remoteActivationFooter != null) {
            return;
        }

        View footer = getLayoutInflater().inflate(R.layout.onboarding_remote_activation_footer, null);
        remoteActivationFooter = footer;
        remoteActivationHintView = footer.findViewById(R.id.onboardingRemoteActivationHint);
        remoteActivationMacView = footer.findViewById(R.id.onboardingRemoteActivationMac);

        // If the content root is missing, the footer fields stay assigned but the view is not
        // attached, and later calls return at the check above.
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Bottom-right corner with 12 dp right and 18 dp bottom margins converted for the screen
        // density; e.g. at density 2.0 that is 24 and 36 px.
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.setMargins(
                0,
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics())
        );

        // Neither clickable nor focusable, so D-pad navigation passes over it.
        footer.setClickable(false);
        footer.setFocusable(false);
        content.addView(footer, layoutParams);
    }

    // Executor unique pour les tâches en arrière-plan, recréé s'il a été arrêté
    public final synchronized ExecutorService getExecutor() {
        // Synchronized so two threads cannot both see a shut-down executor and each create a
        // replacement. onDestroy shuts the executor down, and a later call here builds a new
        // single-thread one; tasks on one executor run one at a time in submission order.
        ExecutorService executor = backgroundExecutor;
        if (executor == null || executor.isShutdown() || backgroundExecutor.isTerminated()) {
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }
        return backgroundExecutor;
    }

    public final void executeInBackground(Runnable task) {
        getExecutor().execute(task);
    }

    public final void scheduleFirstUserSetupDialog(boolean isXtreamPlaylist, boolean autoProvisionEnabled, PlaylistEntity importedPlaylist, long playlistId, boolean checkForAdditionalUser) {
        // Xtream without auto provisioning waits 1000 ms, any auto-provisioned import 500 ms, and
        // everything else 3000 ms; e.g. (true, false) gives 1000, (true, true) gives 500, (false,
        // false) gives 3000.
        long delay = isXtreamPlaylist && !autoProvisionEnabled ? 1000L : autoProvisionEnabled ? 500L : 3000L;
        // A new main-looper Handler posts the task, and the runnable is not stored, so it cannot
        // be cancelled from here.
        new Handler(Looper.getMainLooper()).postDelayed(
                new PlaylistImportTask(playlistId, importedPlaylist, this, isXtreamPlaylist, autoProvisionEnabled, checkForAdditionalUser), delay);
    }

    public final void onQrCodeData(String url, String epgUrl) {
        Log.d("AppIntroActivity", "[QR CODE] ========== QR Code data received in AppIntroActivity ==========");
        Log.d("AppIntroActivity", "[QR CODE] URL received: " + UrlValidationUtils.maskUrl(url));
        Log.d("AppIntroActivity", "[QR CODE] URL is null: " + false);
        // url must not be null, since it is trimmed without a null check.
        Log.d("AppIntroActivity", "[QR CODE] URL is empty: " + url.trim().isEmpty());
        Log.d("AppIntroActivity", "[QR CODE] URL length: " + url.length());
        Log.d("AppIntroActivity", "[QR CODE] Current thread: " + Thread.currentThread().getName());
        Log.d("AppIntroActivity",
                "[QR CODE] Provided EPG URL: " + (epgUrl == null ? "null" : UrlValidationUtils.maskUrl(epgUrl)));
        // The custom guide URL is replaced before the URL check, so even a rejected call clears or
        // overwrites the guide URL from an earlier connection.
        String trimmedEpgUrl = customEpgUrl = trimToNull(epgUrl);
        if (url.trim().isEmpty()) {
            Log.e("AppIntroActivity", "[QR CODE] Invalid URL received - null or empty");
            showErrorDialog(getString(R.string.qr_code_error_title), getString(R.string.error_url_invalide_qr_code));
            return;
        }
        Log.d("AppIntroActivity", "[QR CODE] About to call processUrlConnection with: " + UrlValidationUtils.maskUrl(url));
        // Exceptions thrown synchronously by processUrlConnection become an error dialog; its
        // asynchronous steps report failures through their own callbacks.
        try {
            processUrlConnection(url, trimmedEpgUrl);
            Log.d("AppIntroActivity", "[QR CODE] processUrlConnection completed successfully");
        } catch (Exception e) {
            Log.e("AppIntroActivity", "[QR CODE] Error in processUrlConnection", e);
            String title = getString(R.string.qr_code_error_title);
            String format = getString(R.string.error_traitement_url);
            showErrorDialog(title, String.format(format, e.getMessage()));
        }
    }

    // Cache l'écran de chargement
    public final void hideLoadingModal() {
        // Looks the modal up by id each time and does nothing when it is not in the view tree.
        FrameLayout modal = (FrameLayout) findViewById(R.id.loadingModal);
        if (modal != null) {
            modal.setVisibility(View.GONE);
        }
    }

    // Mémorise le format de diffusion (hls ou ts) indiqué par le paramètre "output" de l'URL
    public final void applyStreamFormatFromUrl(String url) {
        // "ts" is the default. The preference is written only when an output parameter has a
        // non-blank value: output=m3u8 or output=hls gives hls, output=ts gives ts, and any other
        // value such as mpegts also writes ts. Without the parameter the stored preference is left
        // unchanged.
        String format = "ts";
        if (url != null && !url.trim().isEmpty()) {
            try {
                Uri uri = Uri.parse(url);
                String output = null;
                // Parameter names compare case-insensitively, and the first match wins.
                for (String name : uri.getQueryParameterNames()) {
                    if ("output".equalsIgnoreCase(name)) {
                        output = uri.getQueryParameter(name);
                        break;
                    }
                }
                if (output != null && !output.trim().isEmpty()) {
                    String normalized = output.trim().toLowerCase(Locale.ROOT);
                    if (normalized.startsWith("m3u8") || normalized.startsWith("hls")) {
                        format = "hls";
                    } else if (normalized.startsWith("ts")) {
                        format = "ts";
                    }
                    getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit().putString("stream_delivery_format", format).apply();
                    Log.d("AppIntroActivity", "Stream format preference set from URL output parameter: " + format);
                }
            } catch (Exception e) {
                Log.w("AppIntroActivity", "Unable to apply stream format from URL", e);
            }
        }
    }

    // Lance l'EPG puis exécute la navigation en arrière-plan et la suite sur le thread principal
    public final void navigateToNextScreen() {
        try {
            Log.d("AppIntroActivity", "navigateToNextScreen() appelée");
            // The guide import (attempt 1) starts first and runs on the executor independently of
            // the navigation work below.
            startEPGProcessingInBackground(1);
            // Navigation work (TaskListener kind 6) runs on the scheduler kept in
            // HandleRegistry.handle; its completion is relayed to the main looper, where kind 7
            // runs, and errors go to the handler built with 24.
            TaskListener navigationTask = new TaskListener(this, 6);
            RunnableAction backgroundAction = new RunnableAction(navigationTask, 29);
            WorkScheduler ioScheduler = HandleRegistry.handle;
            // A null scheduler fails here with NullPointerException, before anything is scheduled.
            NullGuard.requireNonNull(ioScheduler, "scheduler is null");
            LooperScheduler mainScheduler = MainThread.scheduler();
            com.google.firebase.functions.a_2 errorHandler = new com.google.firebase.functions.a_2(24);
            TaskListener completionTask = new TaskListener(this, 7);
            ActionObserver observer = new ActionObserver(completionTask, errorHandler);
            try {
                CompletionListener mainThreadRelay = new MainThreadRelay(observer, mainScheduler);
                try {
                    BackgroundRun backgroundRun = new BackgroundRun(mainThreadRelay, backgroundAction);
                    mainThreadRelay.onSubscribe(backgroundRun);
                    // scheduleDirect returns a handle for the queued work, and HandleSwap.replace
                    // stores it in the run's task slot.
                    Handle scheduled = ioScheduler.scheduleDirect(backgroundRun);
                    SerialHandle task = backgroundRun.task;
                    HandleSwap.replace(task, scheduled);
                    return;
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    d_2.z(e);
                    ErrorReporter.report(e);
                    NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                    wrapped.initCause(e);
                    throw wrapped;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                d_2.z(e);
                ErrorReporter.report(e);
                NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                wrapped.initCause(e);
                throw wrapped;
            }
        } catch (Throwable caught) {
            throw sneakyThrow(caught);
        }
    }

    public final void restoreBackup(Uri backupUri) {
        // A null URI does nothing: no loading screen and no background task.
        if (backupUri == null) {
            return;
        }

        try {
            // Persisting the read grant lets the URI be reopened later; providers that refuse it
            // throw, the error is ignored, and the restore continues with the one-time grant.
            getContentResolver().takePersistableUriPermission(
                    backupUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            );
        } catch (Exception ignored) {
            // Certains providers ne supportent pas les permissions persistantes
        }

        // Restauration dans un thread pour ne pas bloquer l'UI
        showLoadingDialog();
        updateLoadingMessage(getString(R.string.restore_loading_message));

        // The restore runs on the single background executor, queued behind any guide work already
        // there.
        executeInBackground(new DispatchRunnable2(this, backupUri, 16));
    }

    public final void showQrCodeError(String errorMessage) {
        Log.e("AppIntroActivity", "========== QR CODE ERROR RECEIVED ==========");
        Log.e("AppIntroActivity", "QR Code error: " + errorMessage);
        Log.e("AppIntroActivity", "connectionMenuFragment is null: " + (connectionMenuFragment == null));
        String title = getString(R.string.qr_code_error_title);
        // The positive button, negative button and cancel all lead to the same AppIntroTask kind
        // 11, wrapped with 0, 1 and 1; what differs between them is decided in DialogClickListener
        // and DialogCancelListener.
        AppIntroTask resetTask = new AppIntroTask(this, 11);
        new DialogBuilder(this).setTitle(title).setMessage(errorMessage)
                .setPositiveButton(getString(R.string.btn_corriger), new DialogClickListener(resetTask, 0))
                .setNegativeButton(getString(R.string.btn_annuler), new DialogClickListener(resetTask, 1))
                .setOnCancelListener(new DialogCancelListener(resetTask, 1)).show();
    }

    public final void parseEpgStreamWithNonExclusiveTransactions(PushbackInputStream stream, boolean hasExistingEpg) {
        try {
            Log.d("AppIntroActivity", "parseEpgStreamWithNonExclusiveTransactions - Configuration du parser XML");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace-aware pull parsing; relaxed mode is requested, and if the parser lacks it
            // the import goes on in strict mode.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            try {
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            } catch (Exception e) {
                Log.w("AppIntroActivity", "Parser relaxed feature not available, continuing with strict mode");
            }
            // Gzip layers are removed before parsing, and the input encoding is given as UTF-8.
            parser.setInput(HttpFetcher.unwrapGzipLayers(stream, "AppIntroActivity"), "UTF-8");
            // The batch size is half the configured guide batch size, never below 1200; e.g. a
            // setting of 5000 gives 2500, and one of 2000 gives 1200.
            int batchSize = AppUtils.getEpgBatchSize(this) / 2;
            if (batchSize < 1200) {
                batchSize = 1200;
            }
            ArrayList<EPGEntity> batch = new ArrayList<>(batchSize);
            long playlistId = getEpgPlaylistId();
            // Both are built for the guide's playlist: a programme's channel goes through the
            // remapper first and the matcher second.
            ChannelMatcher channelMatcher = ChannelMatcher.create(appDatabase, playlistId);
            ChannelRemapper remapper = ChannelRemapper.create(appDatabase, playlistId);
            Log.d("AppIntroActivity", "EPG Background - Parsing pour playlist ID: " + playlistId);
            int eventType = parser.getEventType();
            EPGEntity programme = null;
            String currentChannelId = null;
            int processedCount = 0;
            boolean insideChannel = false;
            // Pull loop: start tags open a channel or programme or fill the current programme, end
            // tags close them, and every branch except the subtree skip below advances with
            // parser.next() at the bottom.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (eventType != XmlPullParser.START_TAG) {
                    if (eventType == XmlPullParser.END_TAG) {
                        // Leaving a channel clears its id, so display names outside any channel
                        // are not recorded.
                        if ("channel".equals(name)) {
                            insideChannel = false;
                            currentChannelId = null;
                        } else if ("programme".equals(name) && programme != null) {
                            // The programme is tagged with the playlist and kept only if isValid
                            // says so; processedCount counts kept programmes only.
                            programme.playlistId = playlistId;
                            if (programme.isValid()) {
                                batch.add(programme);
                                processedCount++;
                                // Progress with an unknown total is broadcast every max(2000,
                                // batchSize) kept programmes; with a batch size of 2500 that is at
                                // 2500, 5000, 7500 and so on.
                                if (processedCount % Math.max(2000, batchSize) == 0) {
                                    broadcastUpdateStatus(getString(R.string.update_epg_processing_progress, Integer.valueOf(processedCount)), processedCount, -1,
                                            false);
                                }
                                if (batch.size() >= batchSize) {
                                    // A full batch is copied before the insert and the working
                                    // list cleared, so the list the parser keeps filling is never
                                    // the one being written.
                                    ArrayList<EPGEntity> batchCopy = new ArrayList<>(batch);
                                    if (!batchCopy.isEmpty()) {
                                        AppUtils.insertEpgBatch(appDatabase, batchCopy, hasExistingEpg, true);
                                    }
                                    batch.clear();
                                    // A 1 ms pause follows each batch write; an interrupt here
                                    // ends the parse through the outer catch.
                                    Thread.sleep(1L);
                                    if (processedCount % 5000 == 0) {
                                        Log.d("AppIntroActivity", "EPG Background - Programmes traités: " + processedCount);
                                    }
                                }
                            }
                            // programme is cleared after every programme end tag, valid or not, so
                            // the next programme's children cannot land in this one.
                            programme = null;
                        }
                    }
                } else if ("channel".equals(name)) {
                    // The channel's id attribute keys the display names that follow inside it.
                    currentChannelId = parser.getAttributeValue(null, "id");
                    insideChannel = true;
                } else if (insideChannel && "display-name".equals(name)) {
                    // Each display name goes to the remapper with the current channel id, which is
                    // null for a channel that has no id attribute.
                    remapper.addDisplayName(currentChannelId, readTextSafely(parser, "display-name"));
                } else if ("programme".equals(name)) {
                    // The remapper key: a blank attribute becomes the marker "__empty__", a
                    // non-blank one is normalised by AppUtils.normalizeChannelKey, and a missing
                    // attribute or one that normalises to empty means no remapper lookup.
                    String channelAttribute = parser.getAttributeValue(null, "channel");
                    String channelKey;
                    if (channelAttribute != null) {
                        String trimmed = channelAttribute.trim();
                        if (trimmed.isEmpty()) {
                            channelKey = "__empty__";
                        } else {
                            channelKey = AppUtils.normalizeChannelKey(trimmed);
                            if (channelKey.isEmpty()) {
                                channelKey = null;
                            }
                        }
                    } else {
                        channelKey = null;
                    }
                    String channelId;
                    // Keys marked as conflicting are never remapped, so an ambiguous name goes to
                    // the matcher with the raw attribute.
                    if (channelKey != null && !remapper.conflictingKeys.contains(channelKey)) {
                        channelId = (String) remapper.remapsByKey.get(channelKey);
                    } else {
                        channelId = null;
                    }
                    if (channelId == null) {
                        channelId = channelMatcher.resolveChannelId(channelAttribute);
                    }
                    if (channelId == null) {
                        // Chaîne inconnue : ignorer tout le sous-arbre du programme
                        int depth = 1;
                        // depth counts open elements inside the programme. The loop stops on the
                        // programme's own end tag, and the continue passes it to the loop head,
                        // where programme is null, so nothing is stored for it.
                        while (depth > 0 && eventType != XmlPullParser.END_DOCUMENT) {
                            eventType = parser.next();
                            if (eventType == XmlPullParser.START_TAG) {
                                depth++;
                                continue;
                            }
                            if (eventType == XmlPullParser.END_TAG) {
                                depth--;
                            }
                        }
                        continue;
                    }
                    programme = new EPGEntity();
                    programme.epgChannelId = channelId;
                    // start and stop are normalised; a programme missing either one is dropped,
                    // and its child elements are then ignored because programme is null.
                    programme.start = EpgTimeUtils.normalizeTimestamp(parser.getAttributeValue(null, "start"));
                    String stop = programme.stop = EpgTimeUtils.normalizeTimestamp(parser.getAttributeValue(null, "stop"));
                    if (programme.epgChannelId == null || programme.start == null || stop == null) {
                        programme = null;
                    }
                } else if (programme != null) {
                    if ("title".equals(name)) {
                        programme.title = readTextSafely(parser, "title");
                    } else if ("icon".equals(name)) {
                        // Only the first non-blank icon src is kept; later icon elements do not
                        // replace it.
                        String iconUrl = programme.icon;
                        if (iconUrl == null || iconUrl.isEmpty()) {
                            String src = parser.getAttributeValue(null, "src");
                            if (src != null && !src.trim().isEmpty()) {
                                programme.icon = src;
                            }
                        }
                    } else if ("desc".equals(name)) {
                        programme.description = readTextSafely(parser, "desc");
                    }
                }
                eventType = parser.next();
            }
            // Remaps are applied once the whole document has been read, and the last partial batch
            // is written after them.
            applyChannelRemaps(remapper, playlistId);
            if (!batch.isEmpty()) {
                AppUtils.insertEpgBatch(appDatabase, batch, hasExistingEpg, true);
            }
            Log.i("AppIntroActivity", "EPG Background - Traitement terminé. Total programmes: " + processedCount);
            // The final status passes processedCount as both progress and total with completed
            // true, which reports 100 and starts the search reindex.
            broadcastUpdateStatus(getString(R.string.update_epg_completed, Integer.valueOf(processedCount)), processedCount, processedCount, true);
            try {
                // The update broadcast carries the playlist id and the current date; a send
                // failure is logged and does not fail the import.
                long updatedPlaylistId = getEpgPlaylistId();
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
                intent.putExtra("extra_epg_playlist_id", updatedPlaylistId);
                intent.putExtra("extra_epg_date", CurrentDate.now().toString());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Log.d("AppIntroActivity", "EPG Background - Broadcast ACTION_EPG_UPDATED envoyé");
            } catch (Exception e) {
                Log.w("AppIntroActivity", "EPG Background - Impossible d'envoyer le broadcast ACTION_EPG_UPDATED", e);
            }
        } catch (Exception e) {
            Log.e("AppIntroActivity", "Erreur lors du parsing EPG avec transactions non-exclusives", e);
            // Any parse or database error is logged and rethrown without wrapping, so
            // processEPGInBackground sees the original exception.
            throw sneakyThrow(e);
        }
    }

    // Copie le flux EPG dans un fichier temporaire avant de le parser
    public final void processEPGInBackground(InputStream stream) throws IOException {
        try {
            // A null stream is a no-op, not an error.
            if (stream == null) {
                Log.w("AppIntroActivity", "processEPGInBackground - Stream EPG null");
                return;
            }
            long playlistId = getEpgPlaylistId();
            // When the playlist already has guide data, the staging area is cleared first, the
            // same flag goes down to each batch insert, and staging is committed only after a full
            // parse.
            boolean hasExistingEpg = playlistId > -1L && AppUtils.hasEpgData(appDatabase, playlistId);
            boolean stagingStarted = false;
            boolean stagingCommitted = false;
            InputStream parseStream = null;
            InputStream rawStream = null;
            File tempFile = null;
            try {
                if (hasExistingEpg) {
                    AppUtils.clearEpgStaging(appDatabase);
                    stagingStarted = true;
                }
                // The whole download is first copied to a temp file in the cache directory, so the
                // source stream is closed before parsing starts.
                tempFile = File.createTempFile("epg_cache_", ".xml", getCacheDir());
                Log.d("AppIntroActivity",
                        "processEPGInBackground - Stockage temporaire du flux EPG dans " + tempFile.getAbsolutePath());
                try {
                    try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile))) {
                        // 64 KiB copy buffer.
                        byte[] buffer = new byte[65536];
                        int read;
                        while ((read = stream.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    }
                } finally {
                    // The source stream is closed even when the copy fails; a close error is only
                    // logged.
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("AppIntroActivity",
                                "processEPGInBackground - Erreur lors de la fermeture du flux source EPG", e);
                    }
                }
                BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(tempFile));
                rawStream = fileInput;
                PushbackInputStream pushbackStream = HttpFetcher.unwrapGzipLayers(fileInput, "AppIntroActivity");
                parseStream = pushbackStream;
                // rawStream is cleared once the unwrapped stream exists, so the finally block
                // closes only one of the two.
                rawStream = null;
                Log.d("AppIntroActivity",
                        "processEPGInBackground - Début du parsing optimisé avec transactions non-exclusives");
                parseEpgStreamWithNonExclusiveTransactions(pushbackStream, hasExistingEpg);
                // The commit runs only after the parse returned normally; purgeStaleEpg then runs
                // for the playlist in both paths.
                if (hasExistingEpg) {
                    AppUtils.commitEpgStaging(appDatabase, playlistId, null);
                    stagingCommitted = true;
                }
                AppUtils.purgeStaleEpg(appDatabase, playlistId);
            } catch (Exception e) {
                Log.e("AppIntroActivity", "Erreur lors du traitement EPG en arrière-plan", e);
                throw e;
            } finally {
                // A staging area that was started but not committed is cleared on any failure.
                if (hasExistingEpg && stagingStarted && !stagingCommitted) {
                    AppUtils.clearEpgStaging(appDatabase);
                }
                if (parseStream != null) {
                    try {
                        parseStream.close();
                    } catch (IOException e) {
                        Log.w("AppIntroActivity", "Erreur lors de la fermeture du stream EPG", e);
                    }
                } else if (rawStream != null) {
                    try {
                        rawStream.close();
                    } catch (IOException e) {
                        Log.w("AppIntroActivity", "Erreur lors de la fermeture du flux EPG brut", e);
                    }
                }
                // The temp file is deleted whatever happened; a failed delete is only logged.
                if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
                    Log.w("AppIntroActivity",
                            "processEPGInBackground - Impossible de supprimer le fichier temporaire EPG: "
                            + tempFile.getAbsolutePath());
                }
            }
        } catch (Throwable caught) {
            throw sneakyThrow(caught);
        }
    }

    public final void processUrlConnection(String url, String epgUrl) {
        Log.d("AppIntroActivity", "[PROCESS URL] ========== Processing URL connection directly ==========");
        Log.d("AppIntroActivity", "[PROCESS URL] Input URL: " + UrlValidationUtils.maskUrl(url));
        String providedEpgUrl = trimToNull(epgUrl);
        Log.d("AppIntroActivity",
                "[PROCESS URL] Provided custom EPG URL: " + (providedEpgUrl == null ? "null" : UrlValidationUtils.maskUrl(providedEpgUrl)));
        // Error marks from a previous attempt are cleared before validating.
        resetConnectionErrorStates();
        // The first validation cleans the raw input; its cleanedUrl is what the short-URL pattern
        // and the second validation work on.
        UrlCheckResult check = UrlValidationUtils.validate(url);
        if (!check.valid) {
            String error = (String) check.error;
            Log.e("AppIntroActivity", "[PROCESS URL] URL validation failed: " + error);
            analyticsTracker.trackError("url", "validation_error", error);
            validationErrorDialog(error, true);
            return;
        }
        Pattern shortUrlPattern = UrlValidationUtils.SHORT_URL_PATTERN;
        String cleanedUrl = (String) check.cleanedUrl;
        // Short URLs are resolved on the executor (UrlResolveSupplier kind 0), and the result
        // continues in ResultConsumer4 with the provided guide URL; this method returns at once
        // with the loading screen up.
        if (shortUrlPattern.matcher(cleanedUrl).find()) {
            // URL courte : résolution des redirections en arrière-plan
            showLoadingDialog();
            updateLoadingMessage(getString(R.string.ui_resolving_short_url));
            CompletableFuture.supplyAsync(new UrlResolveSupplier(this, cleanedUrl, 0), getExecutor())
                    .thenAccept(new ResultConsumer4(this, providedEpgUrl, 4))
                    .exceptionally(new ErrorCallback(this, 0));
            return;
        }
        // The cleaned URL is validated again, and this second result's cleanedUrl and urlType
        // drive the rest.
        UrlCheckResult recheck = UrlValidationUtils.validate(cleanedUrl);
        if (!recheck.valid) {
            String error = (String) recheck.error;
            Log.e("AppIntroActivity", "[PROCESS URL] URL validation failed after resolution: " + error);
            analyticsTracker.trackError("url", "validation_error_post_resolution", error);
            validationErrorDialog(error, true);
            return;
        }
        String finalUrl = (String) recheck.cleanedUrl;
        Log.d("AppIntroActivity", "[PROCESS URL] Cleaned URL: " + UrlValidationUtils.maskUrl(finalUrl));
        // The output parameter is read before branching, so Xtream and direct URLs both set the
        // stream format.
        applyStreamFormatFromUrl(finalUrl);
        // urlType 1 is the branch logged as Xtream: credentials are parsed out of the URL and
        // passed on with fromQRCode set to true.
        if (recheck.urlType == 1) {
            Log.d("AppIntroActivity", "[PROCESS URL] URL detected as Xtream format");
            XtreamCredentials credentials = XtreamUrlParser.parseXtreamUrl(finalUrl);
            if (credentials.valid) {
                LogHelper.appendAndLog(new StringBuilder("[PROCESS URL] Valid Xtream URL parsed - Server: "), (String) credentials.serverUrl,
                        "AppIntroActivity");
                processXtreamConnection((String) credentials.serverUrl, (String) credentials.username, (String) credentials.password, providedEpgUrl, true);
                return;
            }
            String error = (String) credentials.error;
            Log.e("AppIntroActivity", "[PROCESS URL] Xtream URL parsing failed: " + error);
            analyticsTracker.trackError("xtream", "parsing_error", error);
            validationErrorDialog(error, true);
            return;
        }
        Log.d("AppIntroActivity", "[PROCESS URL] Processing as M3U direct URL");
        // Direct playlists get share links rewritten by normalizeDownloadUrl; then
        // UrlResolveSupplier kind 1 runs on the executor, ResultConsumer2 receives its result with
        // the URL and guide URL, and failures go to ErrorCallback kind 1.
        String normalizedUrl = normalizeDownloadUrl(finalUrl);
        if (!normalizedUrl.equals(finalUrl)) {
            Log.d("AppIntroActivity", "[PROCESS URL] Normalized direct URL: " + UrlValidationUtils.maskUrl(normalizedUrl));
        }
        String epgUrlForLoad = trimToNull(providedEpgUrl);
        CompletableFuture.supplyAsync(new UrlResolveSupplier(this, normalizedUrl, 1), getExecutor())
                .thenAccept(new ResultConsumer2(this, normalizedUrl, epgUrlForLoad, 12))
                .exceptionally(new ErrorCallback(this, 1));
    }

    public final void processXtreamConnection(String serverUrl, String username, String password, String epgUrl, boolean fromQRCode) {
        Log.d("AppIntroActivity", "Processing Xtream connection directly: " + serverUrl + " (fromQRCode: " + fromQRCode + ")");

        resetConnectionErrorStates();
        String epgUrlToPass = trimToNull(epgUrl);

        // Validation returns cleaned credentials; on failure fromQRCode goes to the error dialog,
        // whose listeners pick the follow-up.
        XtreamCredentials validation = XtreamUrlParser.validateCredentials(serverUrl, username, password);
        if (!validation.valid) {
            String errorMessage = (String) validation.error;
            analyticsTracker.trackError("xtream", "validation_error", errorMessage);
            validationErrorDialog(errorMessage, fromQRCode);
            return;
        }

        showLoadingDialog();

        // Without a guide URL argument, the one kept from the last QR code is used.
        if (epgUrlToPass == null) {
            epgUrlToPass = trimToNull(customEpgUrl);
        }
        String cleanServerUrl = (String) validation.serverUrl;
        // normalizeServerUrl may return null or empty, in which case the validated server URL is
        // used as is.
        String resolved = UrlValidationUtils.normalizeServerUrl(cleanServerUrl);
        if (resolved == null || resolved.isEmpty()) {
            resolved = cleanServerUrl;
        }
        String m3uUrl = UrlValidationUtils.buildM3uUrl(resolved, (String) validation.username, (String) validation.password);

        // The playlist name is the text_id_prefix string formatted with the resolved server.
        String playlistName = getString(R.string.text_id_prefix, resolved);
        // One parameter set: name, source type "id", the built M3U URL, server, username, password
        // and guide URL, in the order M3UTaskParams takes them.
        M3UTaskParams[] params = new M3UTaskParams[]{
                new M3UTaskParams(
                        playlistName,
                        "id",
                        m3uUrl,
                        resolved,
                        (String) validation.username,
                        (String) validation.password,
                        epgUrlToPass
                )
        };

        Log.d("AppIntroActivity", "[XTREAM] Starting LoadM3UTask...");
        try {
            // The task is stored before the service starts, so onBackPressed already sees a load
            // in progress; execute runs it as an AsyncTask.
            m3uLoadTask = new BooleanFlag(this);
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask instance created");
            startPlaylistImportService(playlistName);

            m3uLoadTask.execute(params);
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask.execute() called");
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask status: " + m3uLoadTask.getStatus());
        } catch (Exception e) {
            Log.e("AppIntroActivity", "[XTREAM] ERROR creating or executing LoadM3UTask", e);
        }
    }

    public final ContentCounts getContentCounts() {
        // Counts are scoped to the session's user and playlist when both are set, and are
        // whole-table counts otherwise. The DAOs are queried directly, and finishEpgLoad calls
        // this from a worker thread.
        ContentCounts counts = new ContentCounts();
        long sessionUserId = activeSession.getUserId();
        long playlistId = activeSession.getPlaylistId();
        if (sessionUserId != -1L && playlistId != -1L) {
            counts.channels = appDatabase.channelDao().countByPlaylist(sessionUserId, playlistId);
            counts.films = appDatabase.filmDao().countByPlaylist(playlistId, sessionUserId);
            counts.series = appDatabase.seriesDao().countSeries(sessionUserId, playlistId);
        } else {
            counts.channels = appDatabase.channelDao().getCount();
            counts.films = appDatabase.filmDao().getCount();
            counts.series = appDatabase.seriesDao().getCount();
        }
        return counts;
    }

    public final void resetQrCodeState() {
        Log.d("AppIntroActivity", "========== REACTIVATE QR CODE LISTENER AFTER ERROR ==========");
        Log.d("AppIntroActivity", "Cleaning up error state...");

        // Nettoyer l'état de la tâche précédente si elle existe
        AsyncTask task = m3uLoadTask;
        // A task that is already cancelled is only dropped; a running one is cancelled with
        // interruption, flagged stopped, and its IdApi cleaned up, with cleanup errors only
        // logged.
        if (task != null) {
            if (!task.isCancelled()) {
                m3uLoadTask.cancel(true);
                m3uLoadTask.stopped = true;
                IdApi idApi = m3uLoadTask.idApi;
                if (idApi != null) {
                    try {
                        idApi.cleanup();
                        Log.d("AppIntroActivity", "Previous IdAPI cleaned up");
                    } catch (Exception e) {
                        Log.w("AppIntroActivity", "Error cleaning up IdAPI", e);
                    }
                }
            }
            m3uLoadTask = null;
            Log.d("AppIntroActivity", "Previous LoadM3UTask cleaned up");
        }

        // Cacher le modal
        hideLoadingModal();

        // Réinitialiser les flags d'état
        loadingDismissed = false;
        xtreamFlowActive = false;

        Log.d("AppIntroActivity", "Error state cleanup completed");

        try {
            if (connectionMenuFragment != null) {
                Log.d("AppIntroActivity", "ConnectionMenuSlideFragment found - calling reactivateQRCodeListener()");
                connectionMenuFragment.reactivateQrListener();
                Log.d("AppIntroActivity", "QR code listener reactivated after error dialog");
            } else {
                Log.w("AppIntroActivity", "ConnectionMenuSlideFragment is null, cannot reactivate QR code listener");
            }
        } catch (Exception e) {
            Log.e("AppIntroActivity", "Error reactivating QR code listener after error", e);
        }
    }

    public final void updateRemoteActivationMacText() {
        // The device MAC wins, and the MAC from the activation intent is used only when none is
        // found. The result, possibly empty, is stored in remoteActivationMac, which onCreate
        // checks to schedule a retry and sendRemoteActivationAck falls back to.
        String mac = AppUtils.normalizeMacAddress(AppUtils.resolveDeviceMac(getApplicationContext()));
        if (TextUtils.isEmpty(mac)) {
            mac = AppUtils.normalizeMacAddress(remoteActivationMacAddress);
        }
        remoteActivationMac = mac;
        // An empty MAC shows the "unavailable" text in the same format string.
        String macValue = !TextUtils.isEmpty(mac)
                ? remoteActivationMac
                : getString(R.string.onboarding_remote_activation_mac_unavailable);
        TextView macView = remoteActivationMacView;
        if (macView != null) {
            macView.setText(getString(R.string.onboarding_remote_activation_mac, macValue));
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate: the base context is replaced by one carrying the chosen locale, so
        // every resource read later, including strings in onCreate, uses it; the process default
        // Locale is changed as well. A stored "sys_def" keeps the system configuration.
        String langCode = getSelectedLanguage(newBase);
        if (!langCode.equals("sys_def")) {
            Locale locale = new Locale(langCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(locale);
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    public final void requirePremium(Runnable onAuthorized) {
        // Uses the field set in onCreate, or else the singleton; a toast is shown only when both
        // are null.
        SubscriptionManager subRepo = premiumManager;
        if (subRepo == null) {
            subRepo = SubscriptionManager.getInstance(this);
        }
        if (subRepo == null) {
            AppUtils.makeToast(this, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show();
            return;
        }

        // If isPremium already says yes, the action runs at once with no dialog or refresh.
        if (subRepo.isPremium()) {
            onAuthorized.run();
            return;
        }

        Log.d("AppIntroActivity", "Cloud sync premium check: refreshing remote entitlement");
        // The progress dialog is shown only on a live activity and never twice, and it is kept in
        // loadingDialog so dismissLoadingDialog can close it.
        if (!isFinishing() && !isDestroyed()) {
            Dialog dialog = loadingDialog;
            if (dialog == null || !dialog.isShowing()) {
                ProgressBar indicator = new ProgressBar(this);
                indicator.setIndeterminate(true);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                indicator.setPadding(padding, padding, padding, padding);

                DialogBuilder loadingBuilder = new DialogBuilder(this, R.style.CustomDialogTheme);
                loadingBuilder.setTitle(R.string.cloud_sync_loading);
                (loadingDialog = loadingBuilder.setView(indicator).setCancelable(false).create()).show();
            }
        }

        // An 8 s timeout (AppIntroTask kind 7) is armed before the refresh starts and stored so
        // onDestroy can remove it. The refresh callback receives the repository and the action.
        AppIntroTask timeoutTask = pendingCloudSyncTimeout = new AppIntroTask(this, 7);
        timeoutHandler.postDelayed(timeoutTask, 8000L);

        subRepo.refresh(new ClickRunnable(this, subRepo, onAuthorized, 19));
    }

    // Masque l'overlay de chargement après un affichage minimal de 900 ms
    public final void scheduleLoadingHide() {
        // Works on loadingOverlayView, not loadingModal, and only while it is visible. The delay
        // keeps it on screen at least 900 ms after lastLoadingShownAt: shown 300 ms ago gives 600
        // ms, shown 2 s ago gives 0. An earlier pending hide is removed, so only the newest is
        // posted.
        View overlay = loadingOverlayView;
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            long delay = Math.max(0L, 900L - (SystemClock.uptimeMillis() - lastLoadingShownAt));
            AppIntroTask hideTask = pendingLoadingHideTask;
            Handler handler = mainHandler;
            if (hideTask != null) {
                handler.removeCallbacks(hideTask);
            }
            handler.postDelayed(pendingLoadingHideTask = new AppIntroTask(this, 10), delay);
        }
    }

    public final void resetConnectionErrorStates() {
        // Errors from the fragment are logged and swallowed, so a dialog callback never fails
        // here.
        try {
            ConnectionMenuSlideFragment fragment = connectionMenuFragment;
            if (fragment != null) {
                fragment.resetFieldErrors();
                Log.d("AppIntroActivity", "Field error states reset after dialog dismissal");
            } else {
                Log.w("AppIntroActivity", "ConnectionMenuSlideFragment is null, cannot reset error states");
            }
        } catch (Exception e) {
            Log.e("AppIntroActivity", "Error resetting field error states", e);
        }
    }

    // Suit les redirections (10 au maximum) d'une URL courte et renvoie l'URL finale
    public final String resolveShortUrl(String shortUrl) {
        // Each hop sends HEAD without automatic redirects, so every Location is seen and resolved
        // here; there are at most 10 hops, and a chain still redirecting after that fails with
        // "Too many redirects".
        try {
            try {
                String currentUrl = shortUrl;
                for (int i = 0; i < 10; i++) {
                    URL url = new URL(currentUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setInstanceFollowRedirects(false);
                    try {
                        // If HEAD cannot be set, the connection keeps its default method, GET.
                        connection.setRequestMethod("HEAD");
                    } catch (ProtocolException ignored) {
                    }
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile) WaveIPTV");
                    int responseCode = connection.getResponseCode();
                    // 300, 301, 302, 303, 307 and 308 count as redirects for HEAD; any other
                    // status ends the chain.
                    if (responseCode != 301 && responseCode != 302 && responseCode != 303 && responseCode != 307
                            && responseCode != 308 && responseCode != 300) {
                        // Any non-redirect status other than 400 or 405 returns the current URL as
                        // the final one, even 404 or 500.
                        if (responseCode != 405 && responseCode != 400) {
                            connection.disconnect();
                        } else {
                            // HEAD refusé : nouvel essai en GET
                            connection.disconnect();
                            HttpURLConnection getConnection = (HttpURLConnection) url.openConnection();
                            getConnection.setInstanceFollowRedirects(false);
                            getConnection.setRequestMethod("GET");
                            getConnection.setConnectTimeout(5000);
                            getConnection.setReadTimeout(5000);
                            getConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile) WaveIPTV");
                            int getResponseCode = getConnection.getResponseCode();
                            // The GET retry accepts 301, 302, 303, 307 and 308 but not 300; any
                            // other answer returns the current URL.
                            if (getResponseCode == 301 || getResponseCode == 302 || getResponseCode == 303
                                    || getResponseCode == 307 || getResponseCode == 308) {
                                String location = getConnection.getHeaderField("Location");
                                getConnection.disconnect();
                                if (location == null || location.trim().isEmpty()) {
                                    throw new ValidationException(getString(R.string.error_short_url_resolution_failed),
                                            "Missing Location header (GET)");
                                }
                                // A relative Location resolves against the URL just requested:
                                // Location /x/y from a short-link host becomes /x/y on that same
                                // host.
                                currentUrl = new URL(url, location).toString();
                                continue;
                            }
                            getConnection.disconnect();
                        }
                        return currentUrl;
                    }
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (location == null || location.trim().isEmpty()) {
                        throw new ValidationException(getString(R.string.error_short_url_resolution_failed), "Missing Location header");
                    }
                    currentUrl = new URL(url, location).toString();
                }
                throw new ValidationException(getString(R.string.error_short_url_resolution_failed), "Too many redirects");
            } catch (ValidationException e) {
                throw e;
            } catch (Exception e) {
                throw new ValidationException(getString(R.string.error_short_url_resolution_failed), e.getMessage());
            }
        } catch (Throwable caught) {
            throw sneakyThrow(caught);
        }
    }

    public final void showPremiumRequiredDialog() {
        DialogBuilder builder = new DialogBuilder(this, R.style.CustomDialogTheme);
        builder.setTitle(R.string.cloud_sync_premium_required_title);
        builder.setMessage(R.string.cloud_sync_premium_required_message);
        // The positive button goes to SubscribeClickListener kind 7; the negative button has no
        // listener and only closes the dialog.
        builder.setPositiveButton(R.string.cloud_sync_premium_required_action, new SubscribeClickListener(this, 7))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void showErrorDialog(String title, String message) {
        // One OK button, handled by DismissClickListener kind 1.
        new DialogBuilder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.ui_ok), new DismissClickListener(1)).show();
    }

    // Affiche l'écran de chargement
    public final void showLoadingDialog() {
        Log.d("AppIntroActivity", "[LOADING] ========== Showing loading dialog ==========");
        // A pending overlay hide is rescheduled first; that works on loadingOverlayView, a
        // different view from the modal handled below.
        scheduleLoadingHide();

        // Trouver le loadingModal s'il existe déjà
        if (loadingModal == null) {
            // Cached after the first lookup, so later calls reuse the field.
            loadingModal = (FrameLayout) findViewById(R.id.loadingModal);
            androidx.media3.exoplayer.audio.m_2.x(new StringBuilder("[LOADING] LoadingModal found in layout: "),
                    loadingModal != null, "AppIntroActivity");
        }

        // Sinon, le créer dynamiquement
        if (loadingModal == null) {
            Log.d("AppIntroActivity", "[LOADING] LoadingModal not found, creating dynamically...");

            // Fallback when the activity layout has no modal: the loading layout is inflated, and
            // only its loadingModal child is moved into the content root.
            View loadingView = getLayoutInflater().inflate(R.layout.m3u_loading_screen, null);
            Log.d("AppIntroActivity", "inflated has tvEpgBackgroundMessage = " + (loadingView.findViewById(R.id.tvEpgBackgroundMessage) != null));

            // The guide message view is looked up inside the inflated modal; it stays null if the
            // layout lacks it.
            epgBackgroundMessage = (TextView) (loadingModal = (FrameLayout) loadingView.findViewById(R.id.loadingModal))
                    .findViewById(R.id.tvEpgBackgroundMessage);
            androidx.media3.exoplayer.audio.m_2.x(new StringBuilder("tvEpgBackgroundMessage found in loadingModal = "),
                    epgBackgroundMessage != null, "AppIntroActivity");
            if (loadingModal == null) {
                Log.e("AppIntroActivity", "[LOADING] ERROR: Could not find loadingModal in m3u_loading_screen layout");
                return;
            }

            // Enlever le modal du parent actuel s'il en a un
            ViewGroup parent = (ViewGroup) loadingModal.getParent();
            // A view can have only one parent, so the modal is detached from the inflated tree
            // first; addView would throw IllegalStateException otherwise.
            if (parent != null) {
                parent.removeView(loadingModal);
                Log.d("AppIntroActivity", "[LOADING] Removed loadingModal from parent view");
            }

            // Ajouter le modal à la racine
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingModal);
            Log.d("AppIntroActivity", "[LOADING] Added loadingModal to root view");
        }

        // Covers the case where the modal came from the activity layout, where the inflation
        // branch above did not run.
        if (epgBackgroundMessage == null) {
            epgBackgroundMessage = (TextView) loadingModal.findViewById(R.id.tvEpgBackgroundMessage);
            androidx.media3.exoplayer.audio.m_2.x(new StringBuilder("tvEpgBackgroundMessage found (second try) = "),
                    epgBackgroundMessage != null, "AppIntroActivity");
        }

        // Each child lookup is null-checked, so a layout missing any of these views still shows
        // the modal.
        TextView title = (TextView) loadingModal.findViewById(R.id.loadingTitle);
        ProgressBar progressBar = (ProgressBar) loadingModal.findViewById(R.id.progressBar);
        TextView message = (TextView) loadingModal.findViewById(R.id.loadingMessage);
        Button stopButton = (Button) loadingModal.findViewById(R.id.btnStopLoading);

        androidx.media3.exoplayer.audio.m_2.x(new StringBuilder("[LOADING] Loading views found - Title: ")
                .append(title != null).append(", ProgressBar: ").append(progressBar != null).append(", Message: ")
                .append(message != null).append(", StopButton: "), stopButton != null, "AppIntroActivity");

        if (title != null) {
            title.setText(R.string.ui_loading_in_progress);
            Log.d("AppIntroActivity", "[LOADING] Loading title configured");
        }

        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            Log.d("AppIntroActivity", "[LOADING] Progress bar configured");
        }

        if (message != null) {
            message.setText(R.string.ui_retrieving_channels);
            Log.d("AppIntroActivity", "[LOADING] Loading message configured");
        }

        if (stopButton != null) {
            // The stop button's listener is built with 28; what it does is decided in that class.
            stopButton.setOnClickListener(new com.google.android.material.datepicker.l_2(this, 28));

            // Focus sur le bouton stop pour la télécommande
            stopButton.requestFocus();
            Log.d("AppIntroActivity", "[LOADING] Stop button configured and focused");
        }

        // The modal is made visible last, after its texts and listener are set.
        loadingModal.setVisibility(View.VISIBLE);
        Log.d("AppIntroActivity", "[LOADING] Loading dialog is now visible");
    }

    public final void showRenamePlaylistDialog(PlaylistEntity playlist, boolean isXtreamPlaylist, boolean autoProvisionEnabled, boolean checkForAdditionalUser) {
        DialogBuilder builder = new DialogBuilder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_playlist, null);
        EditText nameInput = (EditText) dialogView.findViewById(R.id.etRenamePlaylistName);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancelRename);
        Button confirmButton = (Button) dialogView.findViewById(R.id.btnConfirmRename);
        builder.setView(dialogView);
        playlist.getName();
        // A remote activation job's playlist name wins over the server picker's, which its list may set at any time.
        nameInput.setText(TextUtils.isEmpty(remoteActivationPlaylistName) ? RTXSpinner.SELECTED_PLAYLIST_NAME : remoteActivationPlaylistName);
        remoteActivationPlaylistName = null; // offered once: a playlist added by hand later in the intro gets the picker's name
        // The cursor goes to the end of the prefilled name, so typing appends to it.
        nameInput.setSelection(nameInput.getText().length());
        AppDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Both listeners receive the dialog, the playlist and the three flags given to this
        // method.
        cancelButton.setOnClickListener(new ButtonClickListener(this, dialog, isXtreamPlaylist, autoProvisionEnabled, playlist, checkForAdditionalUser));
        confirmButton.setOnClickListener(new PlaylistNameConfirmListener(this, nameInput, playlist, dialog, isXtreamPlaylist, autoProvisionEnabled, checkForAdditionalUser));
        // Back presses and outside touches do not close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        nameInput.requestFocus();
    }

    public final void showStopLoadingConfirmation() {
        DialogBuilder builder = new DialogBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_stop_loading_confirmation, null);
        builder.setView(dialogView);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        Button confirmButton = (Button) dialogView.findViewById(R.id.btnConfirm);
        AppDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // Cancel and confirm share one listener class, told apart by 2 and 3; when shown, the
        // confirm button is handed to DialogShowHandler.
        cancelButton.setOnClickListener(new StopLoadingClickListener(this, dialog, 2));
        confirmButton.setOnClickListener(new StopLoadingClickListener(this, dialog, 3));
        dialog.setOnShowListener(new DialogShowHandler(this, confirmButton, 13));
        dialog.setOnDismissListener(new DialogDismissHandler(this, 2));
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void validationErrorDialog(String errorMessage, boolean fromQRCode) {
        DialogBuilder builder = new DialogBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_validation_error, null);
        builder.setView(dialogView);
        TextView messageView = (TextView) dialogView.findViewById(R.id.tvErrorMessage);
        Button okButton = (Button) dialogView.findViewById(R.id.btnOk);
        // Both the OK button and the dismiss listener receive fromQRCode, so it reaches the
        // follow-up however the dialog closes.
        messageView.setText(errorMessage);
        AppDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        okButton.setOnClickListener(new ValidationOkListener(this, dialog, fromQRCode));
        dialog.setOnDismissListener(new ValidationDismissListener(this, fromQRCode));
        // The OK button is given focus when the dialog appears, for remote-control use.
        dialog.setOnShowListener(new FocusOnShowListener(okButton, 7));
        dialog.show();
    }

    // La playlist dont le guide est importé: celle qui vient d'être ajoutée, sinon la playlist active
    public final long getEpgPlaylistId() {
        // activeSession must be set whenever no playlist was added; -1 from both sources means no
        // guide target, which startEPGProcessingInBackground treats as nothing to do.
        return epgPlaylistId != -1L ? epgPlaylistId : activeSession.getPlaylistId();
    }

    public final void startEPGProcessingInBackground(int attempt) {
        ProgressLog.logAttempt(attempt,
                "startEPGProcessingInBackground() - Démarrage du traitement EPG en arrière-plan (tentative ",
                "/3)", "AppIntroActivity");
        // Done and failed flags are cleared at the start of each attempt, so a retry does not
        // inherit the previous outcome.
        epgDone = false;
        epgFailed = false;
        long playlistId = getEpgPlaylistId();
        if (playlistId == -1L) {
            Log.w("AppIntroActivity", "Aucune playlist active trouvée pour l'EPG");
            return;
        }
        // The downloading status goes out with progress 0 and unknown total, which is 80 %, unless
        // the 500 ms throttle drops it.
        broadcastUpdateStatus(getString(R.string.update_epg_downloading), 0, -1, false);
        // The stream is parsed on the background executor, also when it is ready before thenAccept is attached.
        CompletableFuture.supplyAsync(new EpgStreamSupplier(this, playlistId, attempt), getExecutor())
                .thenAcceptAsync(new LoadResultConsumer(this, attempt, 1), getExecutor())
                .exceptionally(new EpgFailureHandler(this, attempt));
    }

    @Override
    public final void onBackPressed() {
        // While an import task exists and is not cancelled, back only asks for confirmation.
        AsyncTask task = m3uLoadTask;
        if (task != null && !task.isCancelled()) {
            Log.d("AppIntroActivity", "Back button pressed during loading - triggering stop confirmation");
            showStopLoadingConfirmation();
            return;
        }
        int slide = currentSlide;
        // With skipWelcomeSlide, back is ignored for a first profile (no additional playlist and
        // no user id) and otherwise cancels the activity; e.g. additional false with userId 5
        // returns RESULT_CANCELED and finishes.
        if (skipWelcomeSlide) {
            boolean additional = isAdditionalPlaylist;
            if (!additional && (userId == -1L || additional)) {
                Log.d("AppIntroActivity", "Back button pressed but ignored on connection slide");
            } else {
                if (additional) {
                    Log.d("AppIntroActivity", "Back button: returning to previous activity (additional playlist)");
                } else {
                    Log.d("AppIntroActivity", "Back button: returning to previous activity (new profile)");
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (slide == 1) {
            // Slide 1 goes back one slide; any other index cancels and closes the onboarding.
            goToPreviousSlide();
            Log.d("AppIntroActivity", "Back button: returning to slide 1");
        } else {
            Log.d("AppIntroActivity", "Back button: closing onboarding from welcome slide");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the chosen locale to resources after each configuration change that this
        // activity receives.
        super.onConfigurationChanged(newConfig);
        applyLocaleConfiguration();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before any string is read, and the orientation is forced to
        // landscape.
        applyLocaleConfiguration();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        startTime = System.currentTimeMillis();

        analyticsTracker = new TabMediator(this);

        // The URL helpers keep the application context in static fields, set here before any URL
        // is validated.
        UrlValidationUtils.appContext = getApplicationContext();
        XtreamUrlParser.appContext = getApplicationContext();

        // Database, DAO, session and subscription fields are filled here; most later methods use
        // them without null checks, so they must not run before onCreate.
        playlistDao = (appDatabase = AppDatabase.getInstance(getApplicationContext())).playlistDao();
        activeSession = SessionManager.getInstance(this);
        premiumManager = SubscriptionManager.getInstance(this);
        leanbackHelper = new androidx.leanback.widget.c0_2(getApplicationContext());

        // Paramètres transmis par l'Intent
        Intent intent = getIntent();
        if (intent != null) {
            isAdditionalPlaylist = intent.getBooleanExtra("is_additional_playlist", false);
            skipWelcomeSlide = intent.getBooleanExtra("skip_welcome_slide", false);
            userId = intent.getLongExtra("user_id", -1L);
            remoteActivationJobId = intent.getStringExtra("remote_activation_job_id");
            // The activation MAC is normalised on arrival, so the footer fallback and the
            // acknowledgement use one format.
            remoteActivationMacAddress = AppUtils.normalizeMacAddress(intent.getStringExtra("remote_activation_mac_address"));
            remoteActivationSourceType = intent.getStringExtra("remote_activation_source_type");
            remoteActivationPlaylistName = intent.getStringExtra("remote_activation_playlist_name");
            remoteActivationM3uUrl = intent.getStringExtra("remote_activation_m3u_url");
            remoteActivationServerUrl = intent.getStringExtra("remote_activation_server_url");
            remoteActivationUsername = intent.getStringExtra("remote_activation_username");
            remoteActivationPassword = intent.getStringExtra("remote_activation_password");
            remoteActivationEpgUrl = intent.getStringExtra("remote_activation_epg_url");

            androidx.media3.exoplayer.audio.m_2.u(new StringBuilder("Intent parameters - isAdditionalPlaylist: ")
                    .append(isAdditionalPlaylist).append(", skipWelcomeSlide: ").append(skipWelcomeSlide).append(", providedUserId: "), userId,
                    "AppIntroActivity");
            if (!TextUtils.isEmpty(remoteActivationJobId)) {
                LogHelper.appendAndLog(new StringBuilder("Remote activation payload detected for jobId=").append(remoteActivationJobId)
                        .append(", sourceType=").append(remoteActivationSourceType).append(", playlistName="), remoteActivationPlaylistName, "AppIntroActivity");
            }
        }

        // Vérifier si l'onboarding a déjà été complété
        SharedPreferences onboardingPrefs = getSharedPreferences("wave_onboarding", MODE_PRIVATE);
        // Completion counts only when the flag is set and the stored version is at least 1; a flag
        // saved with version 0 does not count.
        boolean onboardingCompletedPref = onboardingPrefs.getBoolean("onboarding_completed", false);
        int savedVersion = onboardingPrefs.getInt("onboarding_version", 0);

        // Ne considérer l'onboarding terminé que si le flag ET la version correspondent
        boolean onboardingCompleted = onboardingCompletedPref && savedVersion >= 1;

        // Vérifier si la base de données a déjà des données
        boolean hasExistingData = onboardingPrefs.getBoolean("database_populated", false);
        long lastCheckTime = onboardingPrefs.getLong("database_last_check", 0L);
        boolean shouldCheckDatabase = System.currentTimeMillis() - lastCheckTime > 43200000L; // Re-vérifier toutes les 12h

        // The playlist count runs again when no data was recorded or the last check is older than
        // 12 h; e.g. a check 13 h ago reruns it, while a stored true checked 2 h ago is trusted.
        if (!hasExistingData || shouldCheckDatabase) {
            AppIntroTask backgroundCount = new AppIntroTask(this, 14);
            // On the main thread the count runs on Room's query executor, and the main thread
            // waits at most 400 ms; on timeout, interrupt or error AppIntroTask kind 14 repeats it
            // asynchronously, and this launch keeps the stored value.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    RoomDatabase countDb = AppDatabase.getInstance(this);
                    CountDownLatch latch = new CountDownLatch(1);
                    // The holder starts with the stored value, so a count task that leaves it
                    // unchanged keeps that answer.
                    AtomicBoolean resultHolder = new AtomicBoolean(hasExistingData);

                    countDb.getQueryExecutor().execute(new ClickRunnable(countDb, resultHolder, latch, 21));

                    // Attente courte du comptage, sinon relance asynchrone
                    if (latch.await(400L, TimeUnit.MILLISECONDS)) {
                        // A positive result records populated and the check time; a negative one
                        // only records the time, and the next launch checks again because no data
                        // is recorded.
                        hasExistingData = resultHolder.get();
                        if (hasExistingData) {
                            onboardingPrefs.edit()
                                    .putBoolean("database_populated", true)
                                    .putLong("database_last_check", System.currentTimeMillis())
                                    .apply();
                        } else {
                            onboardingPrefs.edit()
                                    .putLong("database_last_check", System.currentTimeMillis())
                                    .apply();
                        }
                    } else {
                        Log.w("OnboardingPreferences", "Playlist count timed out, scheduling async follow-up");
                        AppDatabase.getInstance(this).getQueryExecutor().execute(backgroundCount);
                    }
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored so code further up the thread can still see
                    // it.
                    Thread.currentThread().interrupt();
                    Log.w("OnboardingPreferences", "Playlist count interrupted", ie);
                    AppDatabase.getInstance(this).getQueryExecutor().execute(backgroundCount);
                } catch (Exception e) {
                    Log.w("OnboardingPreferences", "Unable to perform playlist count synchronously", e);
                    AppDatabase.getInstance(this).getQueryExecutor().execute(backgroundCount);
                }
            } else {
                // Off the main thread the count runs inline, and the populated flag is then read
                // back from preferences.
                backgroundCount.run();
                hasExistingData = getSharedPreferences("wave_onboarding", MODE_PRIVATE)
                        .getBoolean("database_populated", hasExistingData);
            }
        }

        // The skip decision only feeds the first-launch analytics property and the logs here; the
        // connection slide is added either way.
        boolean shouldSkipOnboarding = onboardingCompleted || hasExistingData;

        Log.d("OnboardingPreferences", "Onboarding decision: completed=" + onboardingCompletedPref + ", "
                + "version=" + savedVersion + "/1, "
                + "hasData=" + hasExistingData + ", shouldSkip=" + shouldSkipOnboarding);

        boolean isFirstLaunch = !shouldSkipOnboarding;

        // Initialiser le tracking analytics
        String currentLanguage = getResources().getConfiguration().getLocales().get(0).getLanguage();
        TabMediator tracker = analyticsTracker;
        String firstLaunchValue = String.valueOf(isFirstLaunch);
        // tracker.analytics is cast to FirebaseAnalytics; the start timestamp stored on the
        // tracker is what onDonePressed, onPageSelected and onSkipPressed measure against.
        FirebaseAnalytics analytics = (FirebaseAnalytics) tracker.analytics;
        analytics.setUserProperty("is_first_launch", firstLaunchValue);
        analytics.setUserProperty("app_language", currentLanguage);
        Log.d("OnboardingAnalytics", "User properties set: first_launch=" + isFirstLaunch + ", language=" + currentLanguage);
        TabMediator startTracker = analyticsTracker;
        startTracker.startTimestamp = System.currentTimeMillis();
        Bundle startBundle = new Bundle();
        startBundle.putLong("start_timestamp", startTracker.startTimestamp);
        ((FirebaseAnalytics) startTracker.analytics).logEvent("onboarding_started", startBundle);
        Log.d("OnboardingAnalytics", "Onboarding started");

        Log.d("AppIntroActivity", "AppIntro started - First launch: " + isFirstLaunch + ", Language: " + currentLanguage);

        // Menu de connexion uniquement
        ConnectionMenuSlideFragment connectionSlide = new ConnectionMenuSlideFragment();
        // The fragment gets a reference back to this activity and is kept in
        // connectionMenuFragment for error resets and QR reactivation.
        connectionMenuFragment = connectionSlide;
        connectionSlide.onboardingActivity = this;
        addSlide(connectionSlide);

        Log.d("AppIntroActivity",
                TextBuilders.numbered(skipWelcomeSlide ? 1 : 2, "Slides configured: ", " slides added (skipWelcomeSlide: ")
                        .append(skipWelcomeSlide).append(")").toString());

        setSwipeLock(false);
        setSystemBackButtonLocked(false);
        setVibrate(false); // Pas de vibration sur TV
        setSkipButtonEnabled(false);

        // Work on each button is posted to that view's queue, so it runs after the views are
        // attached; the tasks are AppIntroTask kinds 6, 4 and 5.
        findViewById(com.github.appintro.R.id.skip).post(new AppIntroTask(this, 6));

        setIndicatorColor(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.text_secondary)
        );

        findViewById(com.github.appintro.R.id.next).post(new AppIntroTask(this, 4));
        findViewById(com.github.appintro.R.id.done).post(new AppIntroTask(this, 5));

        Log.d("AppIntroActivity", "AppIntro configuration completed - TV optimized");

        // Footer setup failures are only logged, and onboarding continues without the footer.
        try {
            addRemoteActivationFooter();
            TextView hintView = remoteActivationHintView;
            if (hintView != null) {
                hintView.setText(R.string.onboarding_remote_activation_hint);
            }
            updateRemoteActivationMacText();

            // Adresse MAC pas encore disponible : nouvel essai plus tard
            if (TextUtils.isEmpty(remoteActivationMac)) {
                // One retry after 1200 ms through AppIntroTask kind 0.
                new Handler(Looper.getMainLooper()).postDelayed(new AppIntroTask(this, 0), 1200L);
            }
        } catch (Exception e) {
            Log.w("AppIntroActivity", "Unable to setup onboarding remote activation footer", e);
        }

        // Remote activation starts at most once per instance: the flag is set before the task is
        // posted, and an intent with no MAC of its own borrows the one just resolved.
        if (!remoteActivationHandled && !TextUtils.isEmpty(remoteActivationJobId)) {
            remoteActivationHandled = true;
            if (TextUtils.isEmpty(remoteActivationMacAddress)) {
                remoteActivationMacAddress = AppUtils.normalizeMacAddress(remoteActivationMac);
            }
            // Posted rather than run, so it starts after onCreate returns.
            new Handler(Looper.getMainLooper()).post(new AppIntroTask(this, 9));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dialogs and the pending premium timeout are cleared, so no queued callback reaches the
        // destroyed activity.
        dismissFirstUserSetupDialog();
        AppIntroTask timeoutTask = pendingCloudSyncTimeout;
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            pendingCloudSyncTimeout = null;
        }
        dismissLoadingDialog();
        // Shutdown lets queued tasks finish but refuses new ones; getExecutor creates a new
        // executor if called later.
        ExecutorService executor = backgroundExecutor;
        if (executor != null && !executor.isShutdown()) {
            backgroundExecutor.shutdown();
        }
        // Only destruction without finish() counts as abandonment; e.g. 90,500 ms is sent as 90.5
        // s and logged as 90 s.
        if (!isFinishing()) {
            long timeSpent = System.currentTimeMillis() - startTime;
            TabMediator tracker = analyticsTracker;
            Bundle bundle = new Bundle();
            bundle.putString("abandonment_screen", "onboarding");
            bundle.putLong("time_spent_ms", timeSpent);
            bundle.putDouble("time_spent_seconds", timeSpent / 1000.0);
            bundle.putString("last_user_action", "activity_destroyed");
            bundle.putLong("abandonment_timestamp", System.currentTimeMillis());
            ((FirebaseAnalytics) tracker.analytics).logEvent("user_abandoned", bundle);
            Log.w("OnboardingAnalytics",
                    "User ABANDONED at onboarding after " + timeSpent / 1000L + "s, last action: activity_destroyed");
            Log.w("AppIntroActivity", "Onboarding activity destroyed unexpectedly");
        }
    }

    @Override
    public final void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        TabMediator tracker = analyticsTracker;
        // Completion time runs from the tracker's start timestamp set in onCreate; e.g. 42,300 ms
        // is sent as 42.3 s and logged as 42 s.
        long completionTime = System.currentTimeMillis() - tracker.startTimestamp;
        Bundle bundle = new Bundle();
        bundle.putLong("completion_time_ms", completionTime);
        bundle.putDouble("completion_time_seconds", completionTime / 1000.0);
        bundle.putString("completion_status", "success");
        ((FirebaseAnalytics) tracker.analytics).logEvent("onboarding_completed", bundle);
        Log.d("OnboardingAnalytics", "Onboarding COMPLETED successfully in " + completionTime / 1000L + "s");
        d_2.v(this);
        Log.d("AppIntroActivity", "Onboarding COMPLETED successfully");
    }

    @Override
    public final void onPageSelected(int newCurrentSlideIndex) {
        super.onPageSelected(newCurrentSlideIndex);

        // Mettre à jour l'index du slide courant
        currentSlide = newCurrentSlideIndex;

        String slideName;
        // Seul le menu de connexion est ajouté dans onCreate, sans slide Welcome
        boolean hasWelcomeSlide = false;
        // hasWelcomeSlide is fixed to false, so only the first switch runs: index 0 is the
        // connection menu, and any other index is reported as unknown.
        if (!hasWelcomeSlide) {
            switch (newCurrentSlideIndex) {
                case 0:
                    slideName = getString(R.string.slide_connection_menu_name);
                    break;
                default:
                    slideName = getString(R.string.slide_unknown_name);
                    break;
            }
        } else {
            switch (newCurrentSlideIndex) {
                case 0:
                    slideName = getString(R.string.slide_welcome_name);
                    break;
                case 1:
                    slideName = getString(R.string.slide_connection_menu_name);
                    break;
                default:
                    slideName = getString(R.string.slide_unknown_name);
                    break;
            }
        }

        // Tracking analytics (numérotation 1-based)
        TabMediator tracker = analyticsTracker;
        // Analytics numbering is 1-based: index 0 is sent as slide 1, with the time since the
        // onboarding start.
        int slideNumber = newCurrentSlideIndex + 1;
        tracker.lastSlideTimestamp = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putInt("slide_number", slideNumber);
        bundle.putString("slide_name", slideName);
        bundle.putLong("time_since_start", tracker.lastSlideTimestamp - tracker.startTimestamp);
        ((FirebaseAnalytics) tracker.analytics).logEvent("slide_viewed", bundle);
        Log.d("OnboardingAnalytics", "Slide viewed: " + slideNumber + " (" + slideName + ")");

        // The skip button is switched off on every page change, and hidden below as well.
        setSkipButtonEnabled(false);

        View nextButton = findViewById(com.github.appintro.R.id.next);
        View doneButton = findViewById(com.github.appintro.R.id.done);
        View skipButton = findViewById(com.github.appintro.R.id.skip);

        // Masquer toujours le bouton SKIP
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }

        // With no welcome slide, index 0 is the connection menu, and its Done button is hidden.
        boolean isWelcomeSlide = (hasWelcomeSlide && newCurrentSlideIndex == 0);
        boolean isConnectionMenuSlide = (!hasWelcomeSlide && newCurrentSlideIndex == 0) || (hasWelcomeSlide && newCurrentSlideIndex == 1);

        if (isWelcomeSlide) {
            // Slide Welcome : focus sur le bouton Suivant
            if (nextButton != null) {
                nextButton.requestFocus();
            }
            if (doneButton != null) {
                doneButton.setVisibility(View.GONE);
            }
        } else if (isConnectionMenuSlide && doneButton != null) {
            // Menu de connexion : masquer le bouton Done
            doneButton.setVisibility(View.GONE);
        }

        Log.d("AppIntroActivity", "Slide viewed: " + slideNumber + " (" + slideName + ")");
    }

    @Override
    public final void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        TabMediator tracker = analyticsTracker;
        // The slide number 1 is fixed in the event and the preferences, not taken from the current
        // page.
        long timeSpent = System.currentTimeMillis() - tracker.startTimestamp;
        Bundle bundle = new Bundle();
        bundle.putInt("skipped_at_slide", 1);
        bundle.putString("skip_reason", "skip_button");
        bundle.putLong("time_spent_ms", timeSpent);
        bundle.putDouble("time_spent_seconds", timeSpent / 1000.0);
        ((FirebaseAnalytics) tracker.analytics).logEvent("onboarding_skipped", bundle);
        Log.w("OnboardingAnalytics", "Onboarding SKIPPED at slide 1 after " + timeSpent / 1000L + "s");
        SharedPreferences onboardingPrefs = getSharedPreferences("wave_onboarding", MODE_PRIVATE);
        // skip_count grows across launches; e.g. a stored 2 becomes 3.
        int skipCount = onboardingPrefs.getInt("skip_count", 0);
        SharedPreferences.Editor editor = onboardingPrefs.edit();
        int newSkipCount = skipCount + 1;
        editor.putInt("skip_count", newSkipCount);
        editor.putString("last_skip_at_slide", String.valueOf(1));
        editor.putLong("last_skip_timestamp", System.currentTimeMillis());
        editor.apply();
        Log.w("OnboardingPreferences", "Skip count incremented to: " + newSkipCount + " at slide: 1");
        Log.w("AppIntroActivity", "Onboarding SKIPPED at slide 1");
        analyticsTracker.logSkipNavigation();
        // Skipping opens M3ULoadingActivity and finishes this one with a fade.
        startActivity(new Intent(this, M3ULoadingActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public final void startPlaylistImportService(String playlistName) {
        Intent serviceIntent = new Intent(this, PlaylistImportForegroundService.class);
        serviceIntent.setAction("com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND");
        serviceIntent.putExtra("extra_playlist_name", playlistName);
        // ContextCompat uses startForegroundService on Android 8.0 and later and startService
        // before that; the service then has to enter the foreground itself.
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    // Vérifie que l'URL répond (HEAD, puis GET si besoin) en suivant au plus 5 redirections
    public final void validateUrlReachable(String m3uUrl) throws ValidationException {
        try {
            // host starts as the whole URL and is narrowed to the host part only for the
            // unknown-host message.
            String host = m3uUrl;
            try {
                URL url = new URL(m3uUrl);
                String urlHost = url.getHost();
                if (urlHost == null || urlHost.trim().isEmpty()) {
                    throw new ValidationException(
                            getString(R.string.text_url_invalide),
                            getString(R.string.text_nom_dhote_invalide)
                    );
                }

                // XMLTV URLs get one GET with automatic redirects instead of the probe loop below.
                if (HttpFetcher.isXmltvUrl(url)) {
                    verifyUrlResponse(url);
                    return;
                }

                // Up to 5 redirects are followed, so at most six requests are made; a sixth
                // redirect ends the loop with "Too many redirects".
                int redirectCount = 0;
                while (redirectCount <= 5) {
                    HttpURLConnection connection = null;
                    boolean redirected = false;
                    try {
                        connection = openConfiguredConnection(url, "HEAD", false);
                        int responseCode;
                        // A HEAD that fails with IOException is retried once as a one-byte GET on
                        // the same URL.
                        try {
                            responseCode = connection.getResponseCode();
                        } catch (IOException headFailure) {
                            Log.w("AppIntroActivity", "HEAD probe failed, retrying with GET: " + UrlValidationUtils.maskUrl(url.toString()), headFailure);
                            connection.disconnect();
                            connection = openConfiguredConnection(url, "GET", true);
                            responseCode = connection.getResponseCode();
                        }

                        // Servers that answer HEAD with 405 or 400 get the same one-byte GET, and
                        // its status replaces the HEAD status.
                        if (responseCode == 405 || responseCode == 400) {
                            connection.disconnect();
                            connection = openConfiguredConnection(url, "GET", true);
                            responseCode = connection.getResponseCode();
                        }

                        // Any 3xx needs a Location, which resolves against the current URL; the
                        // connection is then closed and the new URL probed.
                        if (responseCode >= 300 && responseCode < 400) {
                            String redirectLocation = connection.getHeaderField("Location");
                            if (redirectLocation == null || redirectLocation.trim().isEmpty()) {
                                throw new ValidationException(
                                        getString(R.string.text_erreur_de_connexion),
                                        getString(R.string.text_erreur_technique, "Redirect sans destination")
                                );
                            }
                            url = new URL(url, redirectLocation);
                            redirected = true;
                        } else {
                            // Status mapping, checked in order: 401 or 403 is access refused, 404
                            // an invalid URL, 500 and above server not found, and anything else
                            // outside 200–399 a generic connection error. The details text carries
                            // the code that validateUrlWithFallback reads.
                            if (responseCode < 200 || responseCode >= 400) {
                                if (responseCode == 401 || responseCode == 403) {
                                    throw new ValidationException(
                                            getString(R.string.text_acces_refuse_par_le_serveur),
                                            getString(R.string.text_erreur_technique, "401/403")
                                    );
                                }
                                if (responseCode == 404) {
                                    throw new ValidationException(
                                            getString(R.string.text_url_invalide),
                                            getString(R.string.text_erreur_technique, "404")
                                    );
                                }
                                if (responseCode >= 500) {
                                    throw new ValidationException(
                                            getString(R.string.text_serveur_introuvable),
                                            getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                                    );
                                }
                                throw new ValidationException(
                                        getString(R.string.text_erreur_de_connexion),
                                        getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                                );
                            }

                            // An unexpected content type only logs a warning; e.g. text/html
                            // passes silently because it contains "text", while image/png is
                            // logged.
                            String contentType = connection.getContentType();
                            String lowerContentType = null;
                            if (contentType != null) {
                                lowerContentType = contentType.toLowerCase(Locale.ROOT);
                            }
                            if (lowerContentType != null
                                    && !lowerContentType.contains("text")
                                    && !lowerContentType.contains("application/octet-stream")
                                    && !lowerContentType.contains("video/x-mpegurl")
                                    && !lowerContentType.contains("application/x-mpegurl")) {
                                Log.w("M3UValidation", "Type de contenu inattendu: " + contentType);
                            }
                        }
                    } catch (Throwable failure) {
                        // On any failure the open connection is closed before rethrowing.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        throw failure;
                    }
                    connection.disconnect();
                    if (!redirected) {
                        return;
                    }
                    redirectCount++;
                }

                throw new ValidationException(
                        getString(R.string.text_erreur_de_connexion),
                        getString(R.string.text_erreur_technique, "Too many redirects")
                );
            } catch (ValidationException e) {
                throw e;
            } catch (MalformedURLException e) {
                // Java URL and socket exceptions become user messages: malformed URL, unknown
                // host, refused connection, timeout, other IO errors, then anything else. The
                // IOException subclasses have to be caught before IOException itself, or they
                // would all get the generic message.
                throw new ValidationException(
                        getString(R.string.text_url_mal_formee),
                        getString(R.string.text_format_url_invalide, e.getMessage())
                );
            } catch (UnknownHostException e) {
                try {
                    // The host is taken from the original URL for the message, not from the last
                    // redirect target.
                    host = new URL(m3uUrl).getHost();
                } catch (Exception ignored) {
                    // On garde l'URL complète si l'extraction échoue
                }
                throw new ValidationException(
                        getString(R.string.text_serveur_introuvable),
                        getString(R.string.text_impossible_de_resoudre_le_nom_dhote, host)
                );
            } catch (ConnectException e) {
                throw new ValidationException(
                        getString(R.string.text_connexion_refusee),
                        getString(R.string.text_impossible_de_se_connecter_au_serveur, e.getMessage())
                );
            } catch (SocketTimeoutException e) {
                throw new ValidationException(
                        getString(R.string.text_delai_depasse),
                        getString(R.string.text_delai_de_connexion_depasse, e.getMessage())
                );
            } catch (IOException e) {
                throw new ValidationException(
                        getString(R.string.text_erreur_de_connexion),
                        getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage())
                );
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();
                // A blank exception message is replaced by the exception's simple class name.
                String details = exceptionMessage == null || exceptionMessage.trim().isEmpty()
                        ? e.getClass().getSimpleName() : exceptionMessage;
                throw new ValidationException(
                        getString(R.string.text_erreur_inattendue),
                        getString(R.string.text_erreur_technique_lors_de_la_validation, details)
                );
            }
        } catch (Throwable caught) {
            throw sneakyThrow(caught);
        }
    }

    // En cas d'échec HTTPS (hors erreurs HTTP explicites), nouvel essai en HTTP
    public final String validateUrlWithFallback(String m3uUrl) throws ValidationException {
        // Only http and https are accepted; a bare host or an ftp link fails here before any
        // network call.
        if (!m3uUrl.startsWith("http://") && !m3uUrl.startsWith("https://")) {
            throw new ValidationException(getString(R.string.text_url_invalide), getString(R.string.text_url_doit_commencer_par_http_ou_https));
        }

        try {
            String host = new URL(m3uUrl).getHost();
            if (host == null || host.trim().isEmpty()) {
                throw new ValidationException(getString(R.string.text_url_invalide), getString(R.string.text_nom_dhote_invalide));
            }

            validateUrlReachable(m3uUrl);
            return m3uUrl;
        } catch (ValidationException e) {
            if (!m3uUrl.startsWith("https://")) {
                throw e;
            }

            // The HTTP fallback is skipped for errors that are HTTP answers: details containing
            // "401/403" or "404", or details that are exactly the technical-error text built from
            // the 3-digit status found in them, such as a 500. Timeouts and refused connections do
            // retry over HTTP.
            String errorMessage = e.details;
            if (errorMessage != null) {
                String msgLower = errorMessage.toLowerCase(Locale.ROOT);
                Matcher statusMatcher = HTTP_STATUS_PATTERN.matcher(errorMessage);
                boolean httpStatus = statusMatcher.find()
                        && errorMessage.equals(getString(R.string.text_erreur_technique, statusMatcher.group()));
                if (msgLower.contains("401/403") || msgLower.contains("404") || httpStatus) {
                    throw e;
                }
            }

            // toHttpUrl gives the http form; a null or identical result means no fallback, and the
            // HTTPS error is thrown.
            String httpUrl = UrlValidationUtils.toHttpUrl(m3uUrl);
            if (httpUrl == null || httpUrl.equals(m3uUrl)) {
                throw e;
            }

            Log.w("AppIntroActivity", "HTTPS validation failed, retrying with HTTP: " + UrlValidationUtils.maskUrl(m3uUrl) + " -> " + UrlValidationUtils.maskUrl(httpUrl));

            try {
                // The fallback result replaces the HTTPS one: its own error is thrown, and on
                // success the http URL is returned for the caller to use.
                validateUrlReachable(httpUrl);
                Log.i("AppIntroActivity", "HTTP fallback validation successful for: " + UrlValidationUtils.maskUrl(httpUrl));
                return httpUrl;
            } catch (ValidationException httpException) {
                Log.w("AppIntroActivity", "HTTP fallback validation failed: " + httpException.details);
                throw httpException;
            }
        } catch (MalformedURLException e) {
            // Reached when the URL cannot be parsed at all, before any request.
            throw new ValidationException(getString(R.string.text_url_invalide), "Format d'URL invalide: " + e.getMessage());
        }
    }

    // Met à jour le message de chargement
    public final void updateLoadingMessage(String message) {
        // Ignored unless the modal exists and is visible; the text change is posted to the UI
        // thread through runOnUiThread, so worker threads can call this.
        FrameLayout modal = (FrameLayout) findViewById(R.id.loadingModal);
        if (modal != null && modal.getVisibility() == View.VISIBLE) {
            TextView messageView = (TextView) modal.findViewById(R.id.loadingMessage);
            if (messageView != null) {
                runOnUiThread(new TextViewUpdater(messageView, message, 6));
            }
        }
    }

    public final void verifyUrlResponse(URL url) throws ValidationException {
        try {
            // Unlike the probe loop, redirects are followed by HttpURLConnection itself, which
            // does not switch protocols, and no Range header is sent, so a full GET is started.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            int responseCode = connection.getResponseCode();

            // Any status from 200 to 399 passes, including a 3xx left unfollowed, such as a
            // redirect from https to http.
            if (responseCode >= 200 && responseCode < 400) {
                String contentType = connection.getContentType();
                // An unexpected content type only logs a warning; xml, text and octet-stream types
                // pass silently.
                if (contentType != null &&
                    !contentType.toLowerCase(Locale.ROOT).contains("xml") &&
                    !contentType.toLowerCase(Locale.ROOT).contains("text") &&
                    !contentType.toLowerCase(Locale.ROOT).contains("application/octet-stream")) {
                    Log.w("M3UValidation", "Type de contenu inattendu: " + contentType);
                }

                connection.disconnect();
                return;
            }

            connection.disconnect();

            // Same status mapping as validateUrlReachable, so validateUrlWithFallback reads both
            // kinds of error details alike.
            if (responseCode == 401 || responseCode == 403) {
                throw new ValidationException(
                        getString(R.string.text_acces_refuse_par_le_serveur),
                        getString(R.string.text_erreur_technique, "401/403")
                );
            }
            if (responseCode == 404) {
                throw new ValidationException(
                        getString(R.string.text_url_invalide),
                        getString(R.string.text_erreur_technique, "404")
                );
            }
            if (responseCode >= 500) {
                throw new ValidationException(
                        getString(R.string.text_serveur_introuvable),
                        getString(R.string.text_erreur_technique, String.valueOf(responseCode))
                );
            }
            throw new ValidationException(
                    getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_technique, String.valueOf(responseCode))
            );
        } catch (UnknownHostException e) {
            throw new ValidationException(
                    getString(R.string.text_serveur_introuvable),
                    getString(R.string.text_impossible_de_resoudre_le_nom_dhote, url.getHost())
            );
        } catch (SocketTimeoutException e) {
            throw new ValidationException(
                    getString(R.string.text_delai_depasse),
                    getString(R.string.text_delai_de_connexion_depasse, e.getMessage())
            );
        } catch (IOException e) {
            throw new ValidationException(
                    getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage())
            );
        }
    }

    // Validation d'une URL M3U avant le téléchargement ; renvoie l'URL exploitable
    public final String verifyM3uUrl(String m3uUrl) {
        try {
            // Checks run in order: empty, scheme, share-link rewrite, host, then reachability with
            // the HTTPS-to-HTTP fallback. The URL returned can differ from the input twice over: a
            // rewritten share link, then http in place of https.
            if (m3uUrl == null || m3uUrl.trim().isEmpty()) {
                throw new ValidationException(getString(R.string.text_url_vide), getString(R.string.text_url_ne_peut_pas_etre_vide));
            }

            if (!m3uUrl.startsWith("http://") && !m3uUrl.startsWith("https://")) {
                throw new ValidationException(getString(R.string.text_url_invalide), getString(R.string.text_url_doit_commencer_par_http_ou_https));
            }

            String normalizedUrl = normalizeDownloadUrl(m3uUrl);
            if (!normalizedUrl.equals(m3uUrl)) {
                Log.d("AppIntroActivity", "verifyM3uUrl - URL normalisée: " + UrlValidationUtils.maskUrl(m3uUrl) + " -> " + UrlValidationUtils.maskUrl(normalizedUrl));
            }

            try {
                String host = new URL(normalizedUrl).getHost();
                if (host == null || host.trim().isEmpty()) {
                    throw new ValidationException(getString(R.string.text_url_invalide), getString(R.string.text_nom_dhote_invalide));
                }

                String validatedUrl = validateUrlWithFallback(normalizedUrl);
                if (!validatedUrl.equals(normalizedUrl)) {
                    Log.i("AppIntroActivity", "Fallback HTTPS→HTTP appliqué: " + UrlValidationUtils.maskUrl(normalizedUrl) + " → " + UrlValidationUtils.maskUrl(validatedUrl));
                }
                return validatedUrl;
            } catch (ValidationException ve) {
                throw ve;
            } catch (Exception e) {
                throw new ValidationException(getString(R.string.text_erreur_inattendue), getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage()));
            }
        } catch (Throwable caught) {
            throw sneakyThrow(caught);
        }
    }

    // Confirme au serveur le résultat d'une activation à distance (une seule fois)
    public final void sendRemoteActivationAck(String errorMessage, boolean success) {
        // Sent at most once per activity, and only for a remote activation job;
        // remoteActivationAckSent is set before the call, so a failed send is not retried.
        if (!remoteActivationAckSent && !TextUtils.isEmpty(remoteActivationJobId)) {
            // The intent's MAC is preferred over the device MAC; with no MAC at all nothing is
            // sent and the flag stays unset, so a later call can still send.
            String mac = AppUtils.normalizeMacAddress(!TextUtils.isEmpty(remoteActivationMacAddress) ? remoteActivationMacAddress : remoteActivationMac);
            if (TextUtils.isEmpty(mac)) {
                Log.w("AppIntroActivity", "Remote activation ack skipped: MAC unavailable.");
                return;
            }
            if (remoteActivationAcker == null) {
                remoteActivationAcker = new RemoteApi(getApplicationContext());
            }
            remoteActivationAckSent = true;
            String message;
            if (success) {
                message = "Playlist imported successfully.";
            } else {
                message = "Playlist import failed on TV device.";
                // Error text is flattened to one line, trimmed and cut to 220 characters; a
                // 300-character message keeps its first 220, and a blank one keeps the default
                // failure text.
                if (errorMessage != null) {
                    String cleaned = errorMessage.replace('\n', ' ').replace('\r', ' ').trim();
                    if (cleaned.length() > 220) {
                        cleaned = cleaned.substring(0, 220);
                    }
                    if (!cleaned.isEmpty()) {
                        message = cleaned;
                    }
                }
            }
            RemoteApi acker = remoteActivationAcker;
            String jobId = remoteActivationJobId;
            AckCall ackCall = new AckCall(acker, mac, jobId, success, message);
            // The call runs on RemoteApi.EXECUTOR; its outcome goes to AckSuccessListener with the
            // success flag, or to the failure listener built with 22.
            Tasks.call(RemoteApi.EXECUTOR, ackCall).addOnSuccessListener(new AckSuccessListener(success))
                    .addOnFailureListener(new com.google.firebase.functions.a_2(22));
        }
    }

    public final void applyLocaleConfiguration() {
        // Same locale choice as attachBaseContext, but applied to this activity's existing
        // Resources in place, and the default Locale is changed too; "sys_def" leaves both alone.
        String langCode = getSelectedLanguage(this);
        if (langCode.equals("sys_def")) {
            return;
        }

        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // Relance une exception vérifiée sans la déclarer
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown as is, checked
        // or not, without wrapping. The method never returns; its RuntimeException return type
        // only lets callers write throw sneakyThrow(e), so the compiler sees that branch end.
        throw (T) thrown;
    }

    /**
     * The content summary was closed (OK or its 3 s timeout): the guide's import starts in the
     * background (as after an additional playlist), the counts are read off the main thread, then
     * the screen goes on to films, or to the guide when there are none.
     */
    public final void finishEpgLoad() {
        startEPGProcessingInBackground(1);
        // A plain thread rather than the executor, so the counts are not queued behind the guide
        // import just submitted to that single-thread executor.
        new Thread(() -> {
            ContentCounts counts = getContentCounts();
            runOnUiThread(new app.onboarding.ContentSummaryTask(this, counts, 1));
        }, "onboarding-finish").start();
    }

    /**
     * QR connection answer for this device (macAddress): the data is the playlist URL, handled like
     * any QR code URL (no EPG URL); empty data is ignored.
     */
    public final void handleQrCodeData(String macAddress, String qrCodeData) {
        // Passing null as the guide URL makes onQrCodeData clear any custom guide URL set earlier.
        if (qrCodeData == null || qrCodeData.trim().isEmpty()) {
            Log.w("AppIntroActivity", "[QR CODE] Empty data received for device " + macAddress);
            return;
        }
        onQrCodeData(qrCodeData.trim(), null);
    }

    /** Action put off until the screen can run it (AppIntroTask kind 13), null when none is pending. */
    public Runnable deferredAction;

    /** Runs the deferred action once and clears it; skipped while the screen is going away. */
    public final void performDeferredAction() {
        // The field is cleared before running and also when the run is skipped, so each action
        // runs at most once; an action that sets a new deferredAction while running leaves it for
        // the next call.
        Runnable action = deferredAction;
        deferredAction = null;
        if (action != null && !isFinishing() && !isDestroyed()) {
            action.run();
        }
    }

    /** Set once the cloud playlist sync answered (TaskRunnable kind 16). */
    public boolean cloudSyncDone;
    /** Whether the first-user setup dialog should follow the cloud import. */
    public boolean shouldPromptFirstUserSetup;

    /** QR payload held back while a dialog of the intro was open; null when none waits. */
    public String pendingTarget;

    /** A dialog of the intro was closed: the connection fields lose their error marks. */
    public final void onDialogDismissed() {
        resetConnectionErrorStates();
    }

    /** Processes the held-back QR payload once (with the guide URL of the last connection). */
    public final void proceedWithPending() {
        // Cleared before use, so a failure inside onQrCodeData does not replay the same payload;
        // the payload is dropped if the activity is going away.
        String url = pendingTarget;
        pendingTarget = null;
        if (url != null && !isFinishing() && !isDestroyed()) {
            onQrCodeData(url, customEpgUrl);
        }
    }
}
