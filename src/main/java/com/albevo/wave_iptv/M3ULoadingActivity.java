package com.albevo.wave_iptv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import app.QrHost;
import app.auth.SessionManager;
import app.ui.LoadFailureException;
import app.ui.M3uParseException;
import app.ui.PlaylistInfo;
import app.ui.PlaylistLoadTask;
import app.util.AppUtils;
import app.util.UrlValidationUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Legacy import screen: three tabs (QR, ID = Xtream account, direct URL) paged by M3UPagerAdapter,
 * the load and stop buttons, and a loading panel run by PlaylistLoadTask.
 */
public class M3ULoadingActivity extends BaseActivity implements QrHost {
    public static final Pattern PATTERN = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);
    public static final Pattern M3U_PATTERN = Pattern.compile("\\.m3u8?(\\?.*)?$", Pattern.CASE_INSENSITIVE);
    public static final Pattern INPUT_PATTERN = PATTERN;
    public static final Pattern URL_PATTERN = PATTERN;
    public static final String USER_AGENT = "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0";

    public volatile AppDatabase database;
    public SessionManager userSession;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public PlaylistLoadTask loadTask;
    public TabLayout tabLayout;
    public ViewPager2 tabPager;
    public ViewPager2 viewPager;
    public View progressOverlay;
    public View defaultFocusView;
    public Button stopButton;
    public long selectedUserId = -1L;
    public int selectedPosition;
    public QRConnectionFragment qrFragment;
    public IdFragment idFragment;
    public DirectUrlFragment directUrlFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3u_loading_screen);
        this.userSession = SessionManager.getInstance(this);
        this.tabLayout = findViewById(R.id.tabLayout);
        this.tabPager = findViewById(R.id.viewPager);
        this.viewPager = this.tabPager;
        this.progressOverlay = findViewById(R.id.loadingModal);
        this.stopButton = findViewById(R.id.btnStopLoading);
        Button btnLoad = findViewById(R.id.btnLoad);
        this.defaultFocusView = btnLoad;
        this.tabPager.setAdapter(new app.ui.M3UPagerAdapter(this, this));
        btnLoad.setOnClickListener(new app.ui.M3ULoadingClickListener2(this, 1));
        this.stopButton.setOnClickListener(new app.ui.M3ULoadingClickListener2(this, 0));
        String[] titles = {getString(R.string.btn_qr_code), getString(R.string.text_id_type), getString(R.string.btn_url_directe)};
        for (String title : titles) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(title));
        }
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The database is opened off the main thread; the loads run on the same executor after it.
        this.executor.execute(() -> this.database = AppDatabase.getInstance(getApplicationContext()));
        if (getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false)) {
            startLoading();
        }
    }

    /** Reloads the active playlist (type "id" through its get.php M3U URL). */
    public void startLoading() {
        final long playlistId = this.userSession.getActivePlaylistId();
        this.executor.execute(() -> {
            PlaylistEntity active = this.database.playlistDao().findById(playlistId);
            runOnUiThread(() -> {
                if (active == null) {
                    AppUtils.makeToast(this, getString(R.string.toast_erreur_playlist_active_introuvable), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                String url = "id".equals(active.getType())
                        ? active.getServerUrl() + "/get.php?username=" + encodeQueryValue(active.getUsername()) + "&password=" + encodeQueryValue(active.getPassword()) + "&type=m3u_plus&output=ts"
                        : active.getServerUrl();
                startLoading(url, active.getName(), active.getType(), active.getServerUrl(), active.getUsername(), active.getPassword(), active.getUserOwnerId());
            });
        });
    }

    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Shows the loading panel and runs a PlaylistLoadTask for one playlist (type "M3U" or "id"). */
    public void startLoading(String url, String name, String type, String serverUrl, String username, String password, long userId) {
        PlaylistInfo info = new PlaylistInfo(name, type, url, serverUrl, username, password);
        info.targetUserId = userId;
        this.progressOverlay.setVisibility(View.VISIBLE);
        this.stopButton.setVisibility(View.VISIBLE);
        findViewById(R.id.btnLoad).setEnabled(false);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        TextView loadingMessage = findViewById(R.id.loadingMessage);
        AppDatabase db = this.database;
        if (db == null) {
            db = AppDatabase.getInstance(getApplicationContext());
        }
        this.loadTask = new PlaylistLoadTask(this, db, this.userSession, progressBar, loadingMessage, this, this.executor);
        this.loadTask.executeOnExecutor(this.executor, (Object[]) new PlaylistInfo[]{info});
    }

    public void startLoad(String url, String name, String type, String serverUrl, String username, String password, long userId) {
        startLoading(url, name, type, serverUrl, username, password, userId);
    }

    public void cancelLoad() {
        PlaylistLoadTask task = this.loadTask;
        if (task != null) {
            task.cancelled = true;
            task.cancel(true);
            this.loadTask = null;
        }
    }

    public void showError(String message) {
        AppUtils.makeToast(this, message, Toast.LENGTH_LONG).show();
    }

    /** A direct URL must be http(s) with a host; the message of the exception is shown. */
    public void validateDirectUrl(String url) throws LoadFailureException {
        if (url == null || url.trim().isEmpty()) {
            throw new LoadFailureException(getString(R.string.text_url_ne_peut_pas_etre_vide), null);
        }
        if (!PATTERN.matcher(url.trim()).matches()) {
            throw new LoadFailureException(getString(R.string.text_url_doit_commencer_par_http_ou_https), url);
        }
        try {
            new URL(url.trim());
        } catch (MalformedURLException e) {
            throw new LoadFailureException(getString(R.string.text_format_url_invalide, e.getMessage()), url);
        }
    }

    /** Name of a direct playlist: the URL's host, or the default name. */
    public String buildPlaylistName(String url) {
        try {
            String host = new URL(url).getHost();
            if (host != null && !host.isEmpty()) {
                return host;
            }
        } catch (MalformedURLException ignored) {
        }
        return getString(R.string.text_nouvelle_playlist);
    }

    /** An https URL whose server cannot be reached over TLS is read over http. */
    public String applyHttpsFallback(String url) {
        if (!url.startsWith("https://")) {
            return url;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.getResponseCode();
            connection.disconnect();
            return url;
        } catch (IOException e) {
            String httpUrl = UrlValidationUtils.toHttpUrl(url);
            Log.w("M3ULoadingActivity", "HTTPS unreachable, using HTTP: " + UrlValidationUtils.maskUrl(httpUrl));
            return httpUrl != null ? httpUrl : url;
        }
    }

    /** Opens the playlist with the app's User-Agent, following redirects; an HTTP error throws. */
    public InputStream openM3uStream(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        return connection.getInputStream();
    }

    public static InputStream openM3uStream(M3ULoadingActivity activity, URL url) throws IOException {
        return activity.openM3uStream(url);
    }

    /**
     * Checks that the URL serves an M3U playlist (#EXTM3U or #EXTINF in its first lines) and
     * returns the URL to download, http when https is unreachable.
     */
    public String validateM3uUrl(String m3uUrl) throws M3uParseException {
        if (m3uUrl == null || m3uUrl.trim().isEmpty()) {
            throw new M3uParseException(getString(R.string.text_url_ne_peut_pas_etre_vide), "empty");
        }
        String url = m3uUrl.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new M3uParseException(getString(R.string.text_url_doit_commencer_par_http_ou_https), "scheme");
        }
        url = applyHttpsFallback(url);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openM3uStream(new URL(url))))) {
            String line;
            int read = 0;
            while (read < 10 && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("#EXTM3U") || line.startsWith("#EXTINF:")) {
                    return url;
                }
                read++;
            }
        } catch (MalformedURLException e) {
            throw new M3uParseException(getString(R.string.text_format_url_invalide, e.getMessage()), "format");
        } catch (IOException e) {
            throw new M3uParseException(getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage()), "io");
        }
        throw new M3uParseException(getString(R.string.text_url_invalide), "not_m3u");
    }

    public static String validateM3uUrl(M3ULoadingActivity activity, String m3uUrl) throws M3uParseException {
        return activity.validateM3uUrl(m3uUrl);
    }

    /**
     * First launch: the default profile was created by the import. Its set-up dialog (name and
     * avatar: dialog_first_user_setup, AvatarSaveClickListener, DefaultUserUpdater) joins when
     * that chain compiles; until then the profile keeps its default name and avatar and the
     * sequence goes on with the rename dialog, as DefaultUserUpdater does after saving.
     */
    public void showFirstUserSetupDialog(PlaylistLoadTask task, PlaylistEntity playlist, boolean success, boolean cancelled, boolean hasContent) {
        task.showRenameDialog(playlist, success, cancelled, hasContent);
    }

    @Override
    protected void onDestroy() {
        this.executor.shutdown();
        super.onDestroy();
    }

    /** Onboarding analytics of this screen (where the playlist came from), made on first use. */
    private app.mediator.TabMediator onboardingTracker;

    public app.mediator.TabMediator getOnboardingTracker() {
        if (onboardingTracker == null) {
            onboardingTracker = new app.mediator.TabMediator(this);
        }
        return onboardingTracker;
    }

    /** The QR pairing listener failed: the QR failure toast is shown on the UI thread. */
    public void onQrConnectionFailed(String error) {
        runOnUiThread(new app.ui.QrUrlRunnable(this, error, 0));
    }
    /** Analytics of the loads started here (QR code ...). */
    public final app.ui.LoadTracker loadTracker = new app.ui.LoadTracker(this);
    /** Group to open after a QR load; -1 = the session's default group. */
    public long requestedGroupId = -1L;
    /** Avatar picked in the first-user set-up dialog (drawable id), 0 = none yet. */
    public int selectedAvatarResId;

    /** The import step shown (tab of the page in the pager); redrawn from the pager callback. */
    public final StepView stepView = new StepView();
    /** The loading panel, shown with the stop button while a load runs. */
    public final ProgressView progressView = new ProgressView();

    public final class StepView {
        /** Selects the tab of the page the pager shows. */
        public void refresh() {
            if (tabLayout == null || tabPager == null) {
                return;
            }
            TabLayout.Tab tab = tabLayout.getTabAt(tabPager.getCurrentItem());
            if (tab != null && !tab.isSelected()) {
                tab.select();
            }
        }
    }

    public final class ProgressView {
        /** Shows the panel and the stop button while the load task runs, hides them after. */
        public void update() {
            boolean running = loadTask != null && !loadTask.cancelled && !loadTask.isCancelled()
                    && loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED;
            if (progressOverlay != null) {
                progressOverlay.setVisibility(running ? View.VISIBLE : View.GONE);
            }
            if (stopButton != null) {
                stopButton.setVisibility(running ? View.VISIBLE : View.GONE);
            }
            View load = findViewById(R.id.btnLoad);
            if (load != null) {
                load.setEnabled(!running);
            }
        }
    }
}
