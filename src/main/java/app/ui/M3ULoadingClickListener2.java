/*
 * Handles clicks on the playlist-loading screen, with mode picking the action. Mode 1 either
 * regenerates the QR code or gathers input from the current tab and hands a URL to startLoad; any
 * other mode cancels a running load when loadTask is set. For mode 1 the pager page decides the
 * source: page 0 is the QR fragment, page 1 the Xtream credential form, page 2 a direct URL, and
 * any other page only shows a toast. All state lives on the M3ULoadingActivity, which this
 * listener reads and updates directly.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.dialog.DialogBuilder;
import xtream.XtreamCredentials;
import app.util.AppUtils;
import app.util.XtreamUrlParser;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;

import java.util.regex.Matcher;

public final class M3ULoadingClickListener2 implements View.OnClickListener
{
    /**
     * Chooses the branch in onClick and is fixed by the constructor.
     */
    public final int mode;
    public final M3ULoadingActivity activity;

    @Override
	public final void onClick(View view) {
        switch (this.mode) {
            case 0:

            {
                M3ULoadingActivity activity = this.activity;
                // The loadTask check means a click while nothing is loading does nothing.
                if(activity.loadTask != null) {
                    activity.cancelLoad();
                }
            }
            return;
            case 1:

            {
                M3ULoadingActivity activity = this.activity;
                if(activity.tabPager.getCurrentItem() == 0) {
                    QRConnectionFragment qrFragment = activity.qrFragment;
                    if (qrFragment != null) qrFragment.generateQRCode();
                } else {
                    // A running task is flagged cancelled and dropped before any input is read. It
                    // stays abandoned even if a check below later fails and no new load starts.
                    if(activity.loadTask != null) {
                        activity.loadTask.cancelled = true;
                        activity.loadTask = null;
                    }
                    // These are defaults. The Xtream paths replace both values, while a plain
                    // direct URL replaces only the name. The dialog path passes the default name
                    // on unchanged.
                    String playlistName = activity.getString(R.string.text_nouvelle_playlist);
                    String playlistType = activity.getString(R.string.text_m3u_type);
                    // selectedUserId takes priority. A value of -1 means none was chosen, so the
                    // session's active user is tried next.
                    long userIdToSave = activity.selectedUserId;
                    if (userIdToSave == -1) {
                        userIdToSave = activity.userSession.getActiveUserId();
                    }
                    // If both sources give -1, only a warning is logged and the -1 still reaches
                    // startLoad through finalUserIdForTask.
                    if (userIdToSave == -1 && activity.tabPager.getCurrentItem() != 0) {
                        Log.w("FadeMove", "Aucun utilisateur (ni nouveau profil, ni session active) pour associer la playlist. LoadM3UTask cr\u00e9era un user par d\u00e9faut.");
                    }
                    // This is a fixed copy of the user id, used on every path, including the
                    // listener given to the dialog below.
                    final long finalUserIdForTask = userIdToSave;
                    String currentUrl = "";
                    // Username and password are assigned on every path that reaches startLoad.
                    // Every path that leaves them unassigned returns first, which satisfies Java's
                    // definite-assignment rule.
                    String finalXtreamUsername;
                    String finalXtreamPassword;
                    String finalXtreamOrigin = null;
                    if (activity.tabPager.getCurrentItem() == 1) {
                        IdFragment currentIdFragment = activity.idFragment;
                        if (currentIdFragment == null) return;
                        final String originUrl = (currentIdFragment.editTextUrl != null) ? androidx.media3.exoplayer.audio.m_2.g(currentIdFragment.editTextUrl) : "";
                        final String username = (currentIdFragment.editTextUsername != null) ? androidx.media3.exoplayer.audio.m_2.g(currentIdFragment.editTextUsername) : "";
                        final String password = (currentIdFragment.editTextPassword != null) ? androidx.media3.exoplayer.audio.m_2.g(currentIdFragment.editTextPassword) : currentUrl;
                        // buildFromCredentials reports failure through attached. When attached is
                        // false, state holds the text shown to the user and no load starts.
                        XtreamCredentials creds = XtreamUrlParser.buildFromCredentials(originUrl, username, password);
                        if (!creds.valid) {
                            activity.showError((String) creds.error);
                            return;
                        }
                        // On success, the URL and playlist name come from the parsed credentials.
                        // owner, value and target are kept as origin, username and password for
                        // startLoad.
                        currentUrl = creds.buildUrl();
                        playlistName = activity.getString(R.string.text_id_prefix, creds.serverUrl);
                        playlistType = activity.getString(R.string.text_id_type);

                        finalXtreamOrigin = (String) creds.serverUrl;
                        finalXtreamUsername = (String) creds.username;
                        finalXtreamPassword = (String) creds.password;
                    }

                    // Cas 3 : URL Directe
                    else if (activity.tabPager.getCurrentItem() == 2) {
                        DirectUrlFragment currentDirectUrlFragment = activity.directUrlFragment;
                        if (currentDirectUrlFragment == null) return;
                        currentUrl = (currentDirectUrlFragment.urlEditText != null) ? androidx.media3.exoplayer.audio.m_2.g(currentDirectUrlFragment.urlEditText) : "";

                        // An empty field stops here with an error, before any Xtream detection.
                        if (currentUrl.isEmpty()) {
                            activity.showError(activity.getString(R.string.toast_veuillez_saisir_une_url));
                            return;
                        }
                        finalXtreamOrigin = null;
                        finalXtreamUsername = null;
                        finalXtreamPassword = null;
                        // Détecter si l'URL directe contient des credentials Xtream
                        boolean isXtreamFormat = XtreamUrlParser.looksLikeXtreamUrl(currentUrl);

                        if (isXtreamFormat) {
                            // This follows the same contract as the credential form: attached
                            // false means state carries the error text.
                            XtreamCredentials creds = XtreamUrlParser.parseXtreamUrl(currentUrl);
                            if (!creds.valid) {
                                activity.showError((String) creds.error);
                                return;
                            }
                            // Utiliser les credentials extraits
                            currentUrl = creds.buildUrl();
                            playlistType = activity.getString(R.string.text_id_type);
                            playlistName = activity.getString(R.string.text_id_prefix, creds.serverUrl);

                            // Conserver les credentials
                            finalXtreamOrigin = (String) creds.serverUrl;
                            finalXtreamUsername = (String) creds.username;
                            finalXtreamPassword = (String) creds.password;

                        } else {
                            // URL M3U directe : seul un port trouvé mais hors plage, sans chemin Xtream, évite la question
                            Matcher portMatcher = XtreamUrlParser.portPattern.matcher(currentUrl);
                            // The flag starts true, so a URL where portPattern finds nothing still
                            // triggers the question. Only a match that fails to parse or lies
                            // outside 1 to 65535 clears it; for example, a captured 70000 sets it
                            // false, while 8080 leaves it true.
                            boolean looksLikeIdServer = true;
                            if (portMatcher.find()) {
                                try {
                                    int port = Integer.parseInt(portMatcher.group(1));
                                    if (port < 1 || port > 65535) {
                                        looksLikeIdServer = false;
                                    }
                                } catch (NumberFormatException ignored) {
                                    looksLikeIdServer = false;
                                }
                            }

                            // Any of the three hints shows a yes/no dialog and returns, leaving
                            // the load to the button listeners. The negative one receives the
                            // still-default playlistName and the chosen user id.
                            if (looksLikeIdServer || currentUrl.contains("/c/") || currentUrl.contains("/player_api.php")) {
                                String finalCurrentUrl = currentUrl;
                                DialogBuilder alertBuilder = new DialogBuilder(activity);
                                alertBuilder.setTitle(activity.getString(R.string.dialog_url_potentiellement_id));
                                alertBuilder.params.message = activity.getString(R.string.dialog_cette_url_semble_etre_un_serveur_id_codes);
                                alertBuilder.setPositiveButton(activity.getString(R.string.btn_oui), new androidx.media3.ui.o_2(activity, finalCurrentUrl, 7));
                                alertBuilder.setNegativeButton(activity.getString(R.string.dialog_non_continuer_en_m3u), new DirectM3uConfirmListener(activity, finalCurrentUrl, playlistName, finalUserIdForTask));
                                alertBuilder.show();
                                return;
                            } else {
                                try {
                                    // validateDirectUrl signals a bad URL by throwing
                                    // LoadFailureException, whose message is shown. On success, a
                                    // long warning toast appears and the name is derived from the
                                    // URL.
                                    activity.validateDirectUrl(currentUrl);
                                    AppUtils.makeToast(activity, activity.getString(R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl), Toast.LENGTH_LONG).show();
                                    playlistName = activity.buildPlaylistName(currentUrl);
                                } catch (LoadFailureException validationException) {
                                    activity.showError(validationException.message);
                                    return;
                                }
                            }
                        }
                    } else {
                        // No page other than 1 or 2 can start a load from this button.
                        AppUtils.makeToast(activity, activity.getString(R.string.toast_veuillez_utiliser_longlet_url_ou_id), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only from the credential form, a parsed Xtream URL, or a validated
                    // plain URL. For a plain URL, the three Xtream values are null.
                    activity.startLoad(currentUrl, playlistName, playlistType, finalXtreamOrigin, finalXtreamUsername, finalXtreamPassword, finalUserIdForTask);
                }
            }
            return;
            default:

            {
                // Any mode other than 0 or 1 behaves exactly like mode 0.
                M3ULoadingActivity activity = this.activity;
                if(activity.loadTask != null) {
                    activity.cancelLoad();
                }
            }
            return;
        }
    }

    
    /**
     * Mode 1 makes this the connect button; any other value makes it a cancel button.
     */
    public M3ULoadingClickListener2(M3ULoadingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
