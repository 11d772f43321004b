/*
 * Click handler for the series details screen, with the action fixed at construction. Actions 0 to
 * 2 open the episode spotlight dialog, 3 shows the synopsis in a dialog with the series name and
 * poster, and 4 toggles the series as a favorite through FavoritesManager. Action 5 plays the
 * trailer, and any other value opens ContentMoreInfoActivity as TV content. The synopsis dialog
 * pauses the scrolling summary, sets summaryPausedForDialog, and gets a SerieDismissListener for
 * its dismissal.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;

import app.ui2.DialogUtils;
import app.util.AppUtils;

/**
 * Listener de clic génériques pour SerieDetailsActivity.
 */
public final class SerieDetailsClickListener implements View.OnClickListener {
    public final int action;
    public final SerieDetailsActivity activity;

    public SerieDetailsClickListener(SerieDetailsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SerieDetailsActivity activity = this.activity;
        switch (this.action) {

            
            case 0:
                activity.showEpisodeSpotlightDialog();
                break;
            case 1:
                activity.showEpisodeSpotlightDialog();
                break;
            case 2:
                activity.showEpisodeSpotlightDialog();
                break;
            case 3:
                View summaryHost = activity.summaryView;
                // The dialog opens only while the summary view is visible and has base text;
                // otherwise the click does nothing.
                if (summaryHost != null && summaryHost.getVisibility() == View.VISIBLE) {
                    CharSequence baseText = activity.summaryView.getBaseText();
                    if (!TextUtils.isEmpty(baseText)) {
                        final AutoScrollTextView summary = activity.summaryView;
                        if (summary != null) {
                            // The scrolling is paused and summaryPausedForDialog set before the
                            // dialog is built; a SerieDismissListener of kind 1 is attached to the
                            // dialog further down.
                            summary.pauseScroll();
                            activity.summaryPausedForDialog = true;
                        }

                        // The actor biography layout is reused for the synopsis: its title shows
                        // ui_synopsis, the name slot shows the series title and the body shows the
                        // summary text.
                        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_actor_biography, null);
                        TextView txtTitle = dialogView.findViewById(R.id.tvDialogBiographyTitle);
                        TextView txtName = dialogView.findViewById(R.id.tvDialogActorName);
                        TextView txtBio = dialogView.findViewById(R.id.tvDialogBiographyBody);
                        ImageView imgPoster = dialogView.findViewById(R.id.ivDialogPoster);
                        View scrollBio = dialogView.findViewById(R.id.scrollDialogBiography);
                        Button btnClose = dialogView.findViewById(R.id.btnDialogBiographyClose);

                        // Each view lookup is null-checked, so the layout may lack any of these
                        // views without a crash.
                        if (txtTitle != null) {
                            txtTitle.setText(activity.getString(R.string.ui_synopsis));
                        }
                        if (txtName != null) {
                            String serieName = activity.titleView != null
                                    ? activity.titleView.getText().toString() : "";
                            // Without a series title, the name line is hidden instead of being
                            // left empty.
                            if (TextUtils.isEmpty(serieName)) {
                                txtName.setVisibility(View.GONE);
                            } else {
                                txtName.setText(serieName);
                            }
                        }
                        if (txtBio != null) {
                            txtBio.setText(baseText.toString());
                        }
                        if (imgPoster != null) {
                            String posterUrlToShow = activity.posterUrl;
                            // The poster comes from activity.posterUrl, or from serieInfo.tvgId
                            // when posterUrl is empty; the value then passes through firstUrlOf,
                            // and if nothing remains the poster view is hidden.
                            if (TextUtils.isEmpty(posterUrlToShow) && activity.serieInfo != null) {
                                posterUrlToShow = activity.serieInfo.tvgId; // poster série
                            }
                            if (!TextUtils.isEmpty(posterUrlToShow)) {
                                posterUrlToShow = SerieDetailsActivity.firstUrlOf(posterUrlToShow);
                            }
                            if (TextUtils.isEmpty(posterUrlToShow)) {
                                imgPoster.setVisibility(View.GONE);
                            } else {
                                imgPoster.setVisibility(View.VISIBLE);
                                // The poster is center-cropped, with ic_tv as both placeholder and
                                // error image and automatic disk caching.
                                com.bumptech.glide.request.RequestOptions narrowRequest =
                                        new com.bumptech.glide.request.RequestOptions()
                                                .centerCrop()
                                                .placeholder(R.drawable.ic_tv)
                                                .error(R.drawable.ic_tv)
                                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                                com.bumptech.glide.Glide.with(activity).load(posterUrlToShow).apply(narrowRequest).into(imgPoster);
                            }
                        }

                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                        builder.setView(dialogView);
                        // DialogShowHandler of kind 5 receives the biography scroll view and is
                        // installed through DialogUtils.setupDialog before the dialog is shown.
                        DialogShowHandler showHandler =
                                new DialogShowHandler(activity, scrollBio, 5);
                        androidx.appcompat.app.AlertDialog biogDialog = builder.create();
                        DialogUtils.setupDialog(biogDialog, showHandler);
                        biogDialog.setOnDismissListener(new SerieDismissListener(activity, 1));
                        if (btnClose != null) {
                            btnClose.setOnClickListener(new DialogDismissListener(biogDialog, 9));
                        }
                        biogDialog.show();
                    }
                }
                break;
            case 4:
                String favoriteTag = "SerieDetailsActivity";
                Log.d(favoriteTag, "[FAVORI] Clic sur le bouton Favori détecté");
                Log.d(favoriteTag, "[FAVORI] toggleFavorite() appelé");

                // Without serieInfo there is no series id, so the toggle is skipped and a toast
                // reports the missing information.
                if (activity.serieInfo != null) {
                    final int serieId = activity.serieInfo.seriesId;
                    final FavoritesManager manager = FavoritesManager.getInstance(activity);

                    // The callback is built with the activity, the series id and the manager
                    // fetched above.
                    FavoritesManager.getInstance(activity).toggleFavorite(
                        activity.userId,
                        activity.playlistId,
                        serieId,
                        new FavoriteToggleCallback(
                                activity,
                                serieId,
                                manager)
                    );
                } else {
                    Log.e(favoriteTag, "[FAVORI] toggleFavorite: serieInfo null");
                    AppUtils.makeToast(
                        activity,
                        activity.getString(R.string.toast_impossible_de_modifier_les_favoris_info_manquante),
                        Toast.LENGTH_SHORT
                    ).show();
                }
                break;
            case 5:
                // Bande-annonce
                String trailerTag = "SerieDetailsActivity";
                Log.d(trailerTag, "Clic sur le bouton bande-annonce détecté");
                if (activity.serieInfo != null) {
                    // serieInfo.country is what is passed as the trailer reference; nothing
                    // happens when serieInfo is null.
                    activity.playTrailer(activity.serieInfo.country);
                }
                break;
            default:
                // Ouvre ContentMoreInfoActivity (type TV)
                activity.resolveTmdbIdFromSerie();
                if (activity.hasTmdbId()) {
                    // Rating, release date and genres each use the activity's override when it is
                    // non-empty, otherwise a serieInfo field (plot, studio and originalTitle
                    // respectively), otherwise null.
                    String rating = !TextUtils.isEmpty(activity.tmdbRatingOverride) ? activity.tmdbRatingOverride : (activity.serieInfo != null ? activity.serieInfo.plot : null);
                    String releaseDate = !TextUtils.isEmpty(activity.releaseDateOverride) ? activity.releaseDateOverride : (activity.serieInfo != null ? activity.serieInfo.studio : null);
                    String genres = !TextUtils.isEmpty(activity.genresOverride) ? activity.genresOverride : (activity.serieInfo != null ? activity.serieInfo.originalTitle : null);
                    // Poster and backdrop use the same three sources in opposite order. The poster
                    // prefers serieInfo.tvgId, then serieInfo.rating, then fallbackBackdropUrl.
                    // The backdrop prefers fallbackBackdropUrl, then rating, then tvgId. For
                    // example, with only tvgId set, both extras get tvgId.
                    String posterUrl = activity.serieInfo != null && !TextUtils.isEmpty(activity.serieInfo.tvgId) ? activity.serieInfo.tvgId : (activity.serieInfo != null && !TextUtils.isEmpty(activity.serieInfo.rating) ? activity.serieInfo.rating : activity.fallbackBackdropUrl);
                    String backdropUrl = !TextUtils.isEmpty(activity.fallbackBackdropUrl) ? activity.fallbackBackdropUrl : (activity.serieInfo != null && !TextUtils.isEmpty(activity.serieInfo.rating) ? activity.serieInfo.rating : (activity.serieInfo != null && !TextUtils.isEmpty(activity.serieInfo.tvgId) ? activity.serieInfo.tvgId : null));
                    // The title prefers serieInfo.imdbId when it is non-empty, otherwise
                    // serieInfo.title, and is null without serieInfo.
                    String titleForIntent = activity.serieInfo != null
                            ? (!TextUtils.isEmpty(activity.serieInfo.imdbId)
                            ? activity.serieInfo.imdbId : activity.serieInfo.title)
                            : null;
                    Intent intent = new Intent(activity, ContentMoreInfoActivity.class);
                    intent.putExtra("extra_content_type", "TV");
                    intent.putExtra("extra_tmdb_id", activity.tmdbId);
                    intent.putExtra("extra_title", (String) titleForIntent);
                    intent.putExtra("extra_poster_url", (String) posterUrl);
                    intent.putExtra("extra_backdrop_url", (String) backdropUrl);
                    intent.putExtra("extra_rating", (String) rating);
                    intent.putExtra("extra_release_date", (String) releaseDate);
                    intent.putExtra("extra_genres", (String) genres);
                    intent.putExtra("extra_user_id", activity.userId);
                    intent.putExtra("extra_playlist_id", activity.playlistId);
                    // The source content id is sent only for a positive serieId, so for zero or
                    // negative ids the extra is absent.
                    if (activity.serieId > 0) {
                        intent.putExtra("extra_source_content_id", activity.serieId);
                    }
                    activity.startActivity(intent);
                    // Replaces the default activity transition with a cross-fade.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

        }
    }
}
