/*
 * Bundles the small steps of the series details screen into one Runnable, with kind choosing the
 * step. The steps cover entering the screen transition, loading playlist credentials and provider
 * metadata, toggling spotlight and read-more views, scrolling and focus, error toasts, and
 * displaying series info before resolving the TMDB id. Several steps check isFinishing and
 * isDestroyed first, so late posts do nothing on a closing activity. Kind 2 schedules kind 1
 * through the activity's mainHandler when metadata cannot be fetched.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import app.tmdb.ApiClient;
import app.util.AppUtils;

public final class SerieDetailsTask implements Runnable {

    public final int kind;
    public final SerieDetailsActivity activity;

    /**
     * Always yields kind 14, the step that refreshes the more-info view and resolves the TMDB id.
     */
    public SerieDetailsTask(SerieDetailsActivity activity, String apiIntent) {
        this.kind = 14;
        this.activity = activity;
    }

    public SerieDetailsTask(SerieDetailsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SerieDetailsActivity act = this.activity;
                // The guard keeps markTransitionReady from running once the transition has
                // started.
                if (!act.transitionStarted) {
                    act.markTransitionReady();
                }
                break;
            }

            case 1:
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                // Fallback step posted by kind 2 when provider metadata is unavailable.
                this.activity.applyDeferredBackdrop();
                break;

            case 2: {
                SerieDetailsActivity act = this.activity;
                Handler handler = act.mainHandler;
                try {
                    // Reads credentials synchronously on this thread and then calls loadMetadata
                    // directly, while the fallback is posted to mainHandler.
                    StringTriple credentials = act.loadPlaylistCredentialsFromDb();
                    if (credentials == null) {
                        // Three paths end in the kind-1 fallback, each only when tmdbAvailable: no
                        // stored credentials, no API client from them, or an exception.
                        if (act.tmdbAvailable) {
                            handler.post(new SerieDetailsTask(act, 1));
                        }
                    } else {
                        // first, second and third are passed in that order; kind 5 treats the same
                        // triple as server URL, username and password.
                        ApiClient idApi = SerieDetailsActivity.createIdApi(credentials.first, credentials.second, credentials.third);
                        if (idApi != null) {
                            act.loadMetadata(idApi);
                        } else if (act.tmdbAvailable) {
                            handler.post(new SerieDetailsTask(act, 1));
                        }
                    }
                } catch (Exception e) {
                    Log.w("SerieDetailsActivity", "maybeFetchProviderMetadata: erreur lors de la récupération des identifiants API", e);
                    if (act.tmdbAvailable) {
                        handler.post(new SerieDetailsTask(act, 1));
                    }
                }
                break;
            }

            case 3:
                this.activity.episodeSpotlightPanel.setVisibility(View.GONE);
                break;

            case 4: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                // Read more is shown, focusable and clickable only when the description is cut
                // off; readMoreVisible records the same state.
                boolean shouldShowReadMore = act.isDescriptionEllipsized();
                act.readMoreVisible = shouldShowReadMore;
                int visibility = shouldShowReadMore ? View.VISIBLE : View.GONE;

                View readMore = act.spotlightReadMore;
                if (readMore != null) {
                    readMore.setVisibility(visibility);
                    act.spotlightReadMore.setFocusable(shouldShowReadMore);
                    act.spotlightReadMore.setClickable(shouldShowReadMore);
                }

                View spotlightDesc = act.spotlightDescription;
                if (spotlightDesc != null) {
                    // The description stays focusable in both cases, so D-pad focus can land on
                    // it, but it accepts clicks only when it is ellipsized.
                    spotlightDesc.setFocusable(true);
                    act.spotlightDescription.setFocusableInTouchMode(true);
                    act.spotlightDescription.setClickable(shouldShowReadMore);
                }
                break;
            }

            case 5: {
                SerieDetailsActivity act = this.activity;
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                Intent intent = act.getIntent();
                // Writes the credentials into the activity's own intent; playlistCredentials must
                // be non-null here even when the intent is null.
                if (intent != null) {
                    intent.putExtra("serverUrl", act.playlistCredentials.first);
                    intent.putExtra("username", act.playlistCredentials.second);
                    intent.putExtra("password", act.playlistCredentials.third);
                }
                act.resolveTmdbIdAndLoadDetails();
                break;
            }

            case 6: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    if (act.detailsScrollView != null) {
                        act.detailsScrollView.scrollTo(0, 0);
                        Button btnStart = act.findViewById(R.id.btnStartResume);
                        // Focus moves to the start button only when it is on screen and enabled,
                        // so a hidden or disabled button never takes focus; the scroll to the top
                        // happens either way.
                        if (btnStart != null && btnStart.isShown() && btnStart.isEnabled()) {
                            btnStart.requestFocus();
                        }
                    }
                }
                break;
            }

            case 7: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                AppUtils.makeToast(act, act.getString(R.string.toast_erreur_chargement_asynchrone), Toast.LENGTH_SHORT).show();
                break;
            }

            case 8: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                AppUtils.makeToast(act, act.getString(R.string.toast_erreur_chargement_episodes_favoris), Toast.LENGTH_SHORT).show();
                break;
            }

            case 9: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    act.scrollToBottom();
                }
                break;
            }

            case 10: {
                SerieDetailsActivity act = this.activity;
                // finally clears credentialsLoadStarted whether loading succeeds or throws; the
                // loaded value itself is not used by this step.
                AtomicBoolean flag = act.credentialsLoadStarted;
                try {
                    act.loadPlaylistCredentialsFromDb();
                } finally {
                    flag.set(false);
                }
                break;
            }

            case 11: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                this.activity.scrollToBottom();
                break;
            }

            case 12: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                // serieInfo must be set, because both displaySerieInfo and the backdrop choice
                // below read it.
                if (!act.isFinishing() && !act.isDestroyed() && act.serieInfo != null) {
                    act.displaySerieInfo();

                    if (act.serieInfo != null &&
                        act.backdropImageView != null &&
                        !act.isFinishing() && !act.isDestroyed() &&
                        (!act.tmdbAvailable || !act.hasTmdbId())) {

                        // The activity's URLs are passed first and the series fields second.
                        String currentPoster = SerieDetailsActivity.firstValidValue(act.posterUrl, act.serieInfo.coverUrl);
                        String potentialBackdrop = SerieDetailsActivity.firstValidValue(act.backdropUrl, act.serieInfo.backdropUrl);

                        // The backdrop is loaded only when isDistinctImageUrl accepts it against
                        // the poster and imageLoadState is not 3; backdropUrl is updated before
                        // the load starts.
                        if (SerieDetailsActivity.isDistinctImageUrl(potentialBackdrop, currentPoster) &&
                            act.imageLoadState != 3) {
                            act.backdropUrl = potentialBackdrop;
                            act.loadBackdropImage(potentialBackdrop);
                        }
                    }
                    // Runs whether or not a backdrop was loaded, as long as the screen is alive
                    // and serieInfo is set.
                    act.resolveTmdbIdAndLoadDetails();
                }
                break;
            }

            case 13: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    act.resolveTmdbIdAndLoadDetails();
                }
                break;
            }

            case 14: {
                Pattern p = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity act = this.activity;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    // Visibility is refreshed before the TMDB lookup starts.
                    act.updateMoreInfoVisibility();
                    act.resolveTmdbIdAndLoadDetails();
                }
                break;
            }
        }
    }
}
