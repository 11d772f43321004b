/*
 * A Runnable that does one of two jobs, picked by mode, and keeps its inputs in untyped Object
 * slots whose meaning depends on which constructor was used. Mode 0 loads the program data for a
 * channel on whatever thread calls run. It then hands that data and the six views to an
 * EpgProgramUpdater posted with runOnUiThread. Mode 1 checks an edited playlist and writes it into
 * the view model's playlist, re-authenticating only when Xtream credentials changed. It saves only
 * real changes, refreshes the EPG, and reports the outcome through the view model's LiveData with
 * postValue.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.auth.SessionManager;
import app.sync.GroupDaoImpl;
import app.tmdb.ApiClient;
import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class BackgroundUpdateRunnable implements Runnable {
    /**
     * Slot meaning by mode. Mode 0: first to fourth are the now title, now description, next title
     * and next description views, fifth is the progress bar and sixth the next-info view. Mode 1:
     * first to fourth are server, user, password and M3U URL, fifth is the name and sixth the EPG
     * URL.
     */
    public final Object target, first, second, third, fourth, fifth;
    public final Object sixth;

    /**
     * Holds the ChaineTVEntity channel in mode 0 and the playlist type string in mode 1.
     */
    public final Serializable payload;

    // 0: load EPG info for a channel, 1: save an edited playlist
    public final int mode;

    /**
     * Builds a mode 0 instance, for showing the now and next programs of one channel.
     */
    public BackgroundUpdateRunnable (
            VideoPlayerActivity_TV activity,
            ChaineTVEntity safeChannel,
            TextView nowTitle,
            TextView nowDesc,
            TextView nextTitle,
            TextView nextDesc,
            ProgressBar progressBar,
            TextView nextInfo
    ) {
        this.mode = 0;

        this.target = activity;
        this.payload = safeChannel;

        this.first = nowTitle;
        this.second = nowDesc;
        this.third = nextTitle;
        this.fourth = nextDesc;
        this.fifth =progressBar;
        this.sixth = nextInfo;
    }

    /**
     * Builds a mode 1 instance. The EPG URL is stored in sixth and the name in fifth, which is not
     * the parameter order, so run reads them back the same way.
     */
    public BackgroundUpdateRunnable (
        EditPlaylistViewModel editPlaylistViewModel,
        String type,
        String safeServer,
        String safeUser,
        String safePassword,
        String safeM3uUrl,
        String safeEpgUrl,
        String safeName
    ) {
        this.mode = 1;

        this.target = editPlaylistViewModel;
        this.payload = type;

        this.first = safeServer;
        this.second = safeUser;
        this.third = safePassword;
        this.fourth = safeM3uUrl;
        this.fifth = safeName;
        this.sixth = safeEpgUrl;
    }

    @Override
    public void run() {
        // A mode other than 0 or 1 matches no case, so run does nothing.
        switch (mode) {
            case 0:
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) target;
                ChaineTVEntity safeChannel1 = (ChaineTVEntity) payload;
                ProgressBar progressBar = (ProgressBar) fifth;
                TextView nextInfo = (TextView) sixth;
                // Runs on the calling thread; only the view updates in EpgProgramUpdater are moved
                // to the UI thread.
                ChannelPrograms programs = activity.loadPrograms(safeChannel1);
                activity.runOnUiThread(new EpgProgramUpdater(
                        activity, safeChannel1, programs,
                        (TextView) first, (TextView) second, (TextView) third, (TextView) fourth,
                        progressBar, nextInfo
                ));
                break;
            case 1:
                String type = (String) payload;
                String safeName = (String) fifth;

                EditPlaylistViewModel viewModel = (EditPlaylistViewModel) target;

                // These LiveData and session references are taken before the try so that both
                // catch blocks can post to them.
                androidx.lifecycle.MutableLiveData toastEvent = viewModel.toastEvent;
                SessionManager sessionManager = viewModel.preferenceManager;
                androidx.lifecycle.MutableLiveData errorEvent = viewModel.errorEvent;
                androidx.lifecycle.MutableLiveData loadingState = viewModel.loadingState;
                try {
                    // The original playlist must be loaded. Otherwise the exception goes to the
                    // outer catch, which posts the save error and a false toast event.
                    if (viewModel.playlist == null)
                        throw new IllegalStateException(viewModel.getApplication().getString(R.string.error_playlist_originale_non_chargee));

                    // The type "id", in any letter case, takes the Xtream path, which keeps the
                    // server, user and password.
                    boolean isXtream = "id".equalsIgnoreCase(type);
                    String safeServerForEntity = (String) first;
                    String safeUsernameForEntity = (String) second;
                    String safePasswordForEntity = (String) third;
                    String safeOriginalM3uUrl = (String) fourth;
                    String finalEpgUrlForEntity = (String) sixth;

                    if (isXtream) {
                        // The server is contacted only if at least one of the three credentials
                        // differs from the stored ones. Unchanged credentials skip the network
                        // check entirely.
                        if (!TextUtils.equals(viewModel.playlist.getServerUrl(), safeServerForEntity) ||
                                !TextUtils.equals(viewModel.playlist.getUsername(), safeUsernameForEntity) ||
                                !TextUtils.equals(viewModel.playlist.getPassword(), safePasswordForEntity)) {
                            ApiClient apiClient = new ApiClient(safeServerForEntity, safeUsernameForEntity, safePasswordForEntity);
                            CompletableFuture<JSONObject> future = apiClient.authenticate();
                            try {
                                // Blocks for up to 15 seconds. A timeout, an interruption or a
                                // failed future throws, and the inner catch below handles it.
                                JSONObject response = future.get(15, TimeUnit.SECONDS);

                                // The client is closed on the success path here and again in the
                                // catch, so both outcomes close it.
                                apiClient.close();
                                // A null reply, or a reply with no "user_info" key, counts as a
                                // failed login.
                                if (response == null || !response.has("user_info"))
                                    throw new Exception(viewModel.getApplication().getString(R.string.error_echec_authentification_id_edit));

                            } catch (Exception e) {
                                apiClient.close();
                                // A failed check posts the formatted error, clears loading and
                                // returns. Nothing is saved and no toast event is sent.
                                errorEvent.postValue(String.format(viewModel.getApplication().getString(R.string.error_echec_verification_format), e.getMessage()));
                                loadingState.postValue(false);
                                return;
                            }
                        }
                    } else if ("M3U_URL".equalsIgnoreCase(type)
                            && TextUtils.equals(viewModel.playlist.getServerUrl(), safeOriginalM3uUrl)) {
                        TextUtils.equals(viewModel.playlist.getEpgUrl(), finalEpgUrlForEntity);
                    }

                    // Only Xtream playlists keep server credentials
                    if (!isXtream) {
                        // Playlists that are not Xtream store the M3U URL in the server URL field
                        // and drop both credentials.
                        safeServerForEntity = safeOriginalM3uUrl;
                        safeUsernameForEntity = null;
                        safePasswordForEntity = null;
                    }
                    // For every type except "M3U", an empty EPG URL becomes null. For example,
                    // type "id" with "" stores null, while type "M3U" keeps "".
                    if (!"M3U".equalsIgnoreCase(type) && TextUtils.isEmpty(finalEpgUrlForEntity)) {
                        finalEpgUrlForEntity = null;
                    }

                    PlaylistEntity playlistToUpdate = viewModel.playlist;
                    boolean hasChanges = false;
                    // The change flags compare against the old values, so they must be computed
                    // before the setters below. A null name throws here and is reported by the
                    // outer catch.
                    hasChanges |= !TextUtils.equals(playlistToUpdate.getName(), safeName.trim());
                    hasChanges |= !TextUtils.equals(playlistToUpdate.getType(), type);
                    hasChanges |= !TextUtils.equals(playlistToUpdate.getServerUrl(), safeServerForEntity);
                    hasChanges |= !TextUtils.equals(playlistToUpdate.getUsername(), safeUsernameForEntity);
                    hasChanges |= !TextUtils.equals(playlistToUpdate.getPassword(), safePasswordForEntity);
                    hasChanges |= !TextUtils.equals(playlistToUpdate.getEpgUrl(), finalEpgUrlForEntity);
                    // Kept separate from hasChanges because only an EPG URL change triggers the
                    // push request further down.
                    boolean epgChanged = !TextUtils.equals(playlistToUpdate.getEpgUrl(), finalEpgUrlForEntity);

                    playlistToUpdate.setName(safeName.trim());
                    playlistToUpdate.setType(type);
                    playlistToUpdate.setServerUrl(safeServerForEntity);
                    playlistToUpdate.setUsername(safeUsernameForEntity);
                    playlistToUpdate.setPassword(safePasswordForEntity);
                    playlistToUpdate.normalizeTypeFromCredentials();
                    playlistToUpdate.setEpgUrl(finalEpgUrlForEntity);

                    // The entity has been changed in memory either way. Only a real difference is
                    // written through the DAO.
                    if (hasChanges) {
                        viewModel.playlistDao.update(playlistToUpdate);
                    }

                    // The EPG is refreshed on every save, even when nothing changed, using the URL
                    // just set.
                    viewModel.playlistImporter.refreshEpg(
                            playlistToUpdate.getUserOwnerId(),
                            playlistToUpdate.getPlaylistId(),
                            playlistToUpdate.getEpgUrl()
                    );

                    // A push for this playlist is requested only when the EPG URL differs from the
                    // stored one.
                    if (epgChanged) {
                        GroupDaoImpl.getInstance(viewModel.getApplication().getApplicationContext())
                                .requestPushForPlaylist(playlistToUpdate.getUserOwnerId(), playlistToUpdate.getPlaylistId(), true);
                    }

                    // Mettre à jour le gestionnaire de session si la playlist éditée est celle qui était active.
                    if (playlistToUpdate.getPlaylistId() == sessionManager.getActivePlaylistId()) {
                        sessionManager.setActivePlaylistId(playlistToUpdate.getPlaylistId());
                    }

                    // On success, loading is cleared first and then a true toast event is posted.
                    // postValue lets this run off the main thread.
                    loadingState.postValue(false);
                    toastEvent.postValue(true);
                } catch (Exception e) {
                    // Any other failure, including the missing-playlist check, is logged and
                    // reported. Loading is cleared and a false toast event is posted.
                    Log.e("EditPlaylistVM", "Erreur lors de la sauvegarde de la playlist", e);
                    errorEvent.postValue(String.format(viewModel.getApplication().getString(R.string.error_sauvegarde_format), e.getMessage()));
                    loadingState.postValue(false);
                    toastEvent.postValue(false);
                }
                break;
        }
    }
}
