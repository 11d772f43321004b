/*
 * Lifecycle observer with two modes chosen by type. Mode 0 watches the active playlist for a
 * PlaylistSettingsFragment owner. Any other value forwards a single pending event from a
 * SingleLiveEvent owner to a delegate observer.
 */
package app.ui;

import android.util.Log;

import app.auth.AsyncTask2;
import app.auth.SessionManager;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * Réceptionne l'entité de playlist active : si elle est présente, réarme l'indicateur de
 * récupération, sinon déclenche une tentative unique de récupération de session via
 * {@link SessionManager}. Le second mode ne relaie la valeur à l'observateur délégué que si
 * l'événement est encore en attente.
 */
public final class PlaylistCredentialsObserver implements androidx.lifecycle.Observer {

    public final int type;
    public final Object owner;
    public final Object delegate;

    public PlaylistCredentialsObserver(Object owner, Object delegate, int type) {
        this.type = type;
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onChanged(Object value) {
        int i = this.type;
        Object delegate = this.delegate;
        Object owner = this.owner;
        switch (i) {
            case 0:
                PlaylistEntity playlistActive = (PlaylistEntity) value;
                PlaylistSettingsFragment playlistSettingsFragment = (PlaylistSettingsFragment) owner;
                // pendingFlag limits recovery to one attempt per gap. For the sequence null, null,
                // playlist, only the first null starts recovery; the playlist then resets the
                // flag, so a later null can try again.
                if (playlistActive != null) {
                    playlistSettingsFragment.pendingFlag = false;
                    playlistActive.getServerUrl();
                    playlistActive.getUsername();
                    playlistActive.getPassword();
                    Log.d("PlaylistSettings", "Chargement des credentials depuis SessionManager/DB :");
                    return;
                }
                if (!playlistSettingsFragment.pendingFlag) {
                    playlistSettingsFragment.pendingFlag = true;
                    Log.w("PlaylistSettings", "Aucune session active d\u00e9t\u00e9ct\u00e9e, tentative de r\u00e9cup\u00e9ration via SessionManager.recoverSessionIfPossible()");
                    SessionManager sessionManager = (SessionManager) delegate;
                    AsyncTask2 asyncTask2 = new AsyncTask2(sessionManager, 1);
                    Executor executorService = sessionManager.executor;
                    // Recovery runs as AsyncTask2 mode 1 on the session manager's own executor,
                    // off the observer's thread, and SessionRecoveryCallback receives its result.
                    CompletableFuture.supplyAsync(asyncTask2, executorService).thenAccept(new SessionRecoveryCallback());
                    return;
                }
                return;
            default:
                // compareAndSet lets exactly one call claim a pending value; a repeated delivery
                // sees false and the value is dropped.
                if (((androidx.lifecycle.SingleLiveEvent) owner).pending.compareAndSet(true, false)) {
                    ((androidx.lifecycle.Observer) delegate).onChanged(value);
                    return;
                }
                return;
        }
    }
}
