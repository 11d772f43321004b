/*
 * Backs an add-playlist screen with text inputs, a playlist type that starts at "M3U_URL", a
 * loading flag and one-shot events. savePlaylist does the work: it raises the flags on the calling
 * thread, then on a single-thread executor builds a playlist row for the owning profile, places it
 * after that profile's existing playlists and inserts it. The new id or an error message comes
 * back through events. A finally block lowers the flags on success and on failure, and onCleared
 * shuts the executor down.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SingleLiveEvent;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import app.lookup.EpgMatchRepository;
import app.auth.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddPlaylistViewModel extends AndroidViewModel {

    public final UserDao userDao;

    public final PlaylistDao playlistDao;

    public final ExecutorService executor;

    public final SessionManager preferenceManager;

    public final EpgMatchRepository playlistImporter;

    public long playlistId = -1L;

    /** Profile the new playlist belongs to; -1 means the active profile. */
    public long userId = -1L;
    
    public final MutableLiveData titleInput = new MutableLiveData("");

    public final MutableLiveData urlInput = new MutableLiveData("");

    public final MutableLiveData usernameInput = new MutableLiveData("");

    public final MutableLiveData passwordInput = new MutableLiveData("");

    public final MutableLiveData epgUrlInput = new MutableLiveData("");

    /**
     * savePlaylist stores a username and password only when its type argument is exactly "id", so
     * a save using this default type stores neither.
     */
    public final MutableLiveData playlistType = new MutableLiveData("M3U_URL");

    public final MutableLiveData isLoading = new MutableLiveData(Boolean.FALSE);

    public final SingleLiveEvent saveEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent errorEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent successEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent closeEvent = new SingleLiveEvent(1);

    public final SingleLiveEvent toastEvent = new SingleLiveEvent(1);


    public AddPlaylistViewModel(Application application) {
        super(application);
        new SingleLiveEvent(1);
        new MutableLiveData();
        new SingleLiveEvent(1);
        new SingleLiveEvent(1);
        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.getUserDao();
        playlistDao = database.getPlaylistDao();
        preferenceManager = SessionManager.getInstance(application);
        playlistImporter = new EpgMatchRepository(application);
        executor = Executors.newSingleThreadExecutor();
    }
    

    /**
     * Stores a new playlist for the profile (at the end of its order) in the background. saveEvent
     * carries true while it runs, errorEvent the message of a failure, successEvent the new id.
     */
    public final void savePlaylist(String name, String type, String url, String username, String password, String epgUrl) {
        // setValue works only on the main thread and throws otherwise, so savePlaylist must be
        // called from there. The background part reports through postValue instead.
        saveEvent.setValue(Boolean.TRUE);
        isLoading.setValue(Boolean.TRUE);
        executor.execute(() -> {
            try {
                // userId is read when the task runs, not when savePlaylist is called, so a change
                // made in between is used. At -1 it falls back to the active profile from the
                // session manager.
                long owner = userId != -1L ? userId : preferenceManager.getActiveUserId();
                com.albevo.wave_iptv.entity.PlaylistEntity playlist = new com.albevo.wave_iptv.entity.PlaylistEntity();
                playlist.userOwnerId = owner;
                playlist.name = name;
                playlist.type = type;
                playlist.serverUrl = url;
                // Credentials are kept only for the "id" type and are set to null for any other
                // type, even if they were passed in. Calling equals on the literal also copes with
                // a null type.
                playlist.username = "id".equals(type) ? username : null;
                playlist.password = "id".equals(type) ? password : null;
                // Null and "" are both stored as null. A value of whitespace, such as " ", is kept
                // as it is.
                playlist.epgUrl = epgUrl == null || epgUrl.isEmpty() ? null : epgUrl;
                playlist.addedDate = new java.util.Date();
                // The next order value is read first and the insert follows it. Because every save
                // from this view model runs on the same single thread, two quick saves cannot read
                // the same value. For example, if the first gets 3, the second reads only after
                // the first insert.
                playlist.displayOrder = playlistDao.nextDisplayOrder(owner);
                long id = playlistDao.insertPlaylist(playlist);
                successEvent.postValue(id);
            } catch (Exception e) {
                // Failures without a message fall back to a string resource, so errorEvent does
                // not carry null from this path.
                errorEvent.postValue(e.getMessage() != null ? e.getMessage() : getApplication().getString(com.apollogroup.tvplayer.R.string.error_url_empty));
            } finally {
                // These run after both the success and the error path, so the loading flags are
                // cleared even when the insert throws.
                saveEvent.postValue(Boolean.FALSE);
                isLoading.postValue(Boolean.FALSE);
            }
        });
    }

    @Override
    public final void onCleared() {
        executor.shutdown();
    }

}
