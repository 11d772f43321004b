/*
 * Handles clicks on the film details screen according to a mode fixed at construction, reading and
 * writing the activity's fields directly. Mode 3 runs a FilmIdTask for the current film on the
 * activity's executor. Mode 0 shows the synopsis in a dialog and pauses the summary auto-scroll
 * while the dialog is open. Mode 1 produces a value in the background and passes it to a consumer
 * on the main thread, and mode 2 plays the trailer. Every other mode opens the more-info screen
 * with poster and backdrop URLs chosen through fallback chains.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;

import app.tmdb.TmdbApi;
import app.ui2.DialogUtils;
import androidx.core.content.ContextCompat;
import app.dialog.AppDialog;
import app.dialog.DialogBuilder;

import java.util.concurrent.CompletableFuture;

public final class FilmDetailsClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any mode outside 0 to 3 opens the more-info screen.
     */
    public final int MODE;
    public final FilmDetailsActivity activity;

    public FilmDetailsClickListener(FilmDetailsActivity activity, int mode) {
        this.MODE = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (MODE) {
            case 3:
                // Does nothing unless a film is loaded and both the user id and the playlist id
                // differ from -1.
                if (activity.filmEntity != null && activity.userId != -1 && activity.playlistId != -1) {
                    int filmId = activity.filmEntity.localId;
                    java.util.concurrent.CompletableFuture.runAsync(new app.ui.FilmIdTask(activity, filmId, 1), activity.executor);
                }
                break;
            case 0: {
                // Nothing happens unless the summary view is visible and its base text is
                // non-empty.
                if (activity.summaryView != null && activity.summaryView.getVisibility() == View.VISIBLE) {
                    CharSequence summary = activity.summaryView.getBaseText();

                    if (!TextUtils.isEmpty(summary)) {
                        // Pause auto-scroll if it was running
                        if (activity.summaryView != null) {
                            activity.summaryView.pauseScroll();
                            // Sets the flag that the dismiss listener below checks before it
                            // resumes scrolling.
                            activity.autoScrollEnabled = true;
                        }

                        // Inflate dialog layout
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.dialog_actor_biography, null);

                        // Populate views from dialog layout
                        TextView tvTitle = dialogLayout.findViewById(R.id.tvDialogBiographyTitle);
                        TextView tvName = dialogLayout.findViewById(R.id.tvDialogActorName);
                        TextView tvBiography = dialogLayout.findViewById(R.id.tvDialogBiographyBody);
                        ImageView ivPoster = dialogLayout.findViewById(R.id.ivDialogPoster);
                        View scrollView = dialogLayout.findViewById(R.id.scrollDialogBiography);
                        Button btnClose = dialogLayout.findViewById(R.id.btnDialogBiographyClose);

                        // Set title
                        if (tvTitle != null) {
                            tvTitle.setText(activity.getString(R.string.ui_synopsis));
                        }

                        // Set film name
                        if (tvName != null) {
                            // The name comes from the title field first and then from the title
                            // view's text; the name row is hidden when both are empty.
                            String filmName = activity.title;
                            if (TextUtils.isEmpty(filmName) && activity.titleView != null) {
                                filmName = activity.titleView.getText().toString();
                            }
                            if (TextUtils.isEmpty(filmName)) {
                                tvName.setVisibility(View.GONE);
                            } else {
                                tvName.setText(filmName);
                            }
                        }

                        // Set synopsis content
                        if (tvBiography != null) {
                            tvBiography.setText(summary.toString());
                        }

                        // Set poster image
                        if (ivPoster != null) {
                            // Poster source order: coverUrl loaded by Glide, with ic_movie as
                            // placeholder and on error, then the cached posterDrawable; otherwise
                            // the image is hidden.
                            if (!TextUtils.isEmpty(activity.coverUrl)) {
                                com.bumptech.glide.request.RequestOptions posterOptions = new com.bumptech.glide.request.RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.ic_movie)
                                        .error(R.drawable.ic_movie)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                                com.bumptech.glide.Glide.with(activity)
                                        .load(activity.coverUrl)
                                        .apply(posterOptions)
                                        .into(ivPoster);
                                ivPoster.setVisibility(View.VISIBLE);
                            } else if (activity.posterDrawable != null) {
                                ivPoster.setImageDrawable(activity.posterDrawable);
                                ivPoster.setVisibility(View.VISIBLE);
                            } else {
                                ivPoster.setVisibility(View.GONE);
                            }
                        }

                        // Build and show dialog
                        DialogBuilder dialogBuilder = new DialogBuilder(activity, R.style.AlertDialogTheme);
                        dialogBuilder.setView(dialogLayout);

                        DialogScrollHelper scrollHelper = new DialogScrollHelper(activity, scrollView, 1);

                        AppDialog biographyDialog = dialogBuilder.create();
                        // Use DialogUtils.applyDialogStyle for consistent styling
                        DialogUtils.setupAlertDialog(biographyDialog, scrollHelper);

                        // Resume auto-scroll when dialog is dismissed
                        biographyDialog.setOnDismissListener(dialog -> {
                            // Scrolling resumes only when the flag set above is still true and the
                            // summary view exists.
                            if (activity.autoScrollEnabled && activity.summaryView != null) {
                                // Resume auto-scroll if it was enabled before dialog opened
                                activity.summaryView.resumeScroll();
                            }
                        });

                        // Close button
                        if (btnClose != null) {
                            // The button closes the dialog with cancel rather than with a direct
                            // dismiss call.
                            btnClose.setOnClickListener(v1 -> biographyDialog.cancel());
                        }

                        // Show
                        biographyDialog.show();
                    }
                }
                break;
            }
            case 1: {
                // The value is produced on the activity's executor and the consumer runs on the
                // main executor, so the consumer can update views. If the supplier throws, the
                // consumer is skipped, because thenAcceptAsync runs only on normal completion.
                CompletableFuture
                        .supplyAsync(new app.ui.DeferredValue(activity, 1), activity.executor)
                        .thenAcceptAsync(new app.ui.MetadataConsumer(activity, 2), ContextCompat.getMainExecutor(activity));
                break;
            }
            case 2:
                activity.playTrailer(activity.trailerUrl);
                break;
            default: {
                // Opens the more-info screen only when TMDB needs no API key and the activity
                // holds a valid TMDB id; otherwise the click does nothing.
                if (TmdbApi.hasNoApiKeyRequirement() && activity.hasValidTmdbId()) {
                    Intent i = new Intent(activity, ContentMoreInfoActivity.class);
                    i.putExtra("extra_content_type", "MOVIE");
                    i.putExtra("extra_tmdb_id", activity.tmdbId);
                    i.putExtra("extra_title", activity.title);
                    // The poster falls back from the entity's resolved cover to coverUrl, and to
                    // logoUrl when coverUrl is blank.
                    String poster = activity.filmEntity != null ? activity.resolveCoverUrl(activity.filmEntity) : null;
                    if (FilmDetailsActivity.isBlank(poster))
                        poster = FilmDetailsActivity.isBlank(activity.coverUrl) ? activity.logoUrl : activity.coverUrl;
                    i.putExtra("extra_poster_url", poster);
                    String backdrop = activity.filmEntity != null ? activity.resolveBackdropUrl(activity.filmEntity) : null;
                    // The backdrop tries the entity's resolved backdrop, then posterUrl, then
                    // fallbackImageUrl, and last the same cover chain as the poster. So when only
                    // logoUrl is set, both extras carry the logo URL.
                    if (FilmDetailsActivity.isBlank(backdrop)) {
                        if (!FilmDetailsActivity.isBlank(activity.posterUrl))
                            backdrop = activity.posterUrl;
                        else if (!FilmDetailsActivity.isBlank(activity.fallbackImageUrl))
                            backdrop = activity.fallbackImageUrl;
                        else {
                            backdrop = activity.filmEntity != null ? activity.resolveCoverUrl(activity.filmEntity) : null;
                            if (FilmDetailsActivity.isBlank(backdrop))
                                backdrop = FilmDetailsActivity.isBlank(activity.coverUrl) ? activity.logoUrl : activity.coverUrl;
                        }
                    }
                    i.putExtra("extra_backdrop_url", backdrop);
                    i.putExtra("extra_rating", activity.rating);
                    i.putExtra("extra_release_date", activity.releaseDate);
                    i.putExtra("extra_genres", activity.genres);
                    i.putExtra("extra_duration", activity.duration);
                    i.putExtra("extra_user_id", activity.userId);
                    i.putExtra("extra_playlist_id", activity.playlistId);
                    // The source content id is sent only for a positive local id, so a receiver
                    // finds the extra missing rather than set to 0.
                    if (activity.filmEntity != null && activity.filmEntity.localId > 0)
                        i.putExtra("extra_source_content_id", activity.filmEntity.localId);
                    activity.startActivity(i);
                    // Replaces the default activity transition with a fade in and fade out.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            }
        }
    }
}
