package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import app.lookup.EpgMatchRepository;
import app.auth.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form state for adding a playlist. Every text input starts as an empty string rather than null.
 */
public class AddPlaylistViewModel extends AndroidViewModel {

    public final UserDao userDao;

    public final PlaylistDao playlistDao;

    public final ExecutorService executor;

    public final SessionManager preferenceManager;

    public final EpgMatchRepository playlistImporter;

    /**
     * Stays -1 until an id is set.
     */
    public long playlistId = -1L;
    
    public final MutableLiveData titleInput = new MutableLiveData("");

    public final MutableLiveData urlInput = new MutableLiveData("");

    public final MutableLiveData usernameInput = new MutableLiveData("");

    public final MutableLiveData passwordInput = new MutableLiveData("");

    public final MutableLiveData epgUrlInput = new MutableLiveData("");

    /**
     * A new playlist is of type "M3U_URL" unless another type is chosen.
     */
    public final MutableLiveData playlistType = new MutableLiveData("M3U_URL");

    public final MutableLiveData isLoading = new MutableLiveData(Boolean.FALSE);

    public final d0 saveEvent = new d0(1);

    public final d0 errorEvent = new d0(1);

    public final d0 successEvent = new d0(1);

    public final d0 closeEvent = new d0(1);

    public final d0 toastEvent = new d0(1);


    public AddPlaylistViewModel(Application application) {
        super(application);
        new d0(1);
        new MutableLiveData();
        new d0(1);
        new d0(1);
        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.getUserDao();
        playlistDao = database.getPlaylistDao();
        preferenceManager = SessionManager.getInstance(application);
        playlistImporter = new EpgMatchRepository(application);
        // A single thread runs database and import tasks one at a time, in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor();
    }
    

    @Override
    public final void onCleared() {
        // Queued tasks still run, but new submissions are rejected.
        executor.shutdown();
    }

}
