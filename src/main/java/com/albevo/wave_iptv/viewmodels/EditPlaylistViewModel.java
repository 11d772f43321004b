/*
 * Holds the state of a playlist edit screen: the loaded playlist, text inputs for name, type,
 * URLs, credentials, user agent and EPG URL, loading, saving and can-save flags, and one-shot
 * events. The constructor takes the playlist DAO, the session manager, an EpgMatchRepository and a
 * single-thread executor for background work, which onCleared shuts down. m3uUrlInput is not a
 * separate LiveData but the same object as urlInput.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SingleLiveEvent;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.lookup.EpgMatchRepository;

import app.auth.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditPlaylistViewModel extends AndroidViewModel {

    public final PlaylistDao playlistDao;

    public final SessionManager      preferenceManager;

    public final EpgMatchRepository playlistImporter;

    public final ExecutorService executor;

    public final MutableLiveData playlistLive = new MutableLiveData();

    public final MutableLiveData nameInput = new MutableLiveData("");

    /**
     * Starts at "id", the same type value AddPlaylistViewModel checks before it keeps credentials.
     */
    public final MutableLiveData idInput = new MutableLiveData("id");

    public final MutableLiveData urlInput  = new MutableLiveData("");

    public final MutableLiveData usernameInput = new MutableLiveData("");

    public final MutableLiveData passwordInput = new MutableLiveData("");

    public final MutableLiveData userAgentInput = new MutableLiveData("");

    public final MutableLiveData epgUrlInput = new MutableLiveData("");

    public final MutableLiveData loadingState = new MutableLiveData(Boolean.FALSE);

    public final MutableLiveData savingState = new MutableLiveData(Boolean.FALSE);

    /**
     * Starts as TRUE, so saving is allowed until something lowers the flag.
     */
    public final MutableLiveData canSaveState = new MutableLiveData(Boolean.TRUE);

    public final SingleLiveEvent saveEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent errorEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent successEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent closeEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent toastEvent = new SingleLiveEvent(1);


    /**
     * Stays null until something assigns the loaded playlist.
     */
    public PlaylistEntity playlist;


    public EditPlaylistViewModel(Application application) {
        super(application);
        new SingleLiveEvent(1);
        new SingleLiveEvent(1);
        new SingleLiveEvent(1);

        playlistDao = AppDatabase.getInstance(application).getPlaylistDao();
        preferenceManager = SessionManager.getInstance(application);
        playlistImporter = new EpgMatchRepository(application);
        executor = Executors.newSingleThreadExecutor();

    }



    @Override
    public final void onCleared() {
        // Tasks already queued still finish, but new ones are rejected.
        executor.shutdown();
    }

    /** Server URL of an "id" (Xtream) playlist; "" for an M3U playlist. */
    public final MutableLiveData serverUrlInput = new MutableLiveData("");

    /** URL of an M3U playlist; "" for an "id" playlist (the screen's M3U field observes urlInput). */
    public final MutableLiveData m3uUrlInput = urlInput;
}
