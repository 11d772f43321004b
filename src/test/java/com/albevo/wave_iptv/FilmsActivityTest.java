/*
 * Robolectric tests drive FilmsActivity, the grid of films and series, with its group drawer, side
 * menu, favourites, history, sort dialog, poster options popup and TV layout. They run against an
 * IptvStandInServer started on stubs/iptv-data and imported before each test. Most tests build the
 * screen with setup() and call settle to let the main looper and background loads run. They then
 * measure and lay out the RecyclerView at 1920 by 1080, so its posters exist as views before they
 * are clicked. The static helpers at the end (settle, delivered, clickFirstPoster,
 * optionsOfFirstPoster, gridTitles, loadStandInPlaylist) are also used by FilmDetailsActivityTest.
 * Tests that point TmdbApi.baseUrl at the server put it back in finally.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.ui.PlaylistLoadTask;
import app.util.UrlValidationUtils;

import com.apollogroup.tvplayer.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** With the history, to continue watching: the films screen browses the films and series of the playlist loaded from the IPTV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilmsActivityTest {
    /**
     * Started fresh in every setUp; the tests build stream URLs from its baseUrl() instead of a
     * fixed address.
     */
    private IptvStandInServer server;

    @Before
    public void setUp() throws Exception {
        app.util.MultiHelper.instance = null; // the credentials of this test's application, not an earlier test's
        // Has to run before the import below, which loads the account from this server.
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        loadStandInPlaylist(server);
    }

    @After
    public void tearDown() {
        // Called by JUnit after each test, whether it passed or failed.
        server.stop();
    }

    /**
     * NATIVE graphics gives bitmaps real pixel data, which the avatar's pixel comparison below
     * needs.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void groupDrawerChoosesTheFilmsShownAndAPosterOpensTheFilmDetails() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();

        // The default grid shows two films, in this order.
        assertEquals(List.of("The Long Road", "Wild River"), gridTitles(activity));
        // The side menu's profile entry shows the profile's avatar (the import's profil1), not the placeholder.
        android.graphics.Bitmap avatar = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                activity.findViewById(R.id.ivMenuProfileAvatar)).getDrawable()).getBitmap();
        // The pixel at (8, 8) of the decoded profil1 drawable must equal the centre pixel of the
        // bitmap the menu shows.
        assertEquals(android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.profil1).getPixel(8, 8),
                avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
        // Index 1 of the drawer's groups is Comedy, the row clicked below.
        assertEquals("Comedy", activity.groupAdapter2.groups.get(1).getName());
        // The drawer is measured and placed at a known size so row 1 has a view;
        // findViewByPosition returns null for a row with no view. The raw 500 has no mode bits, so
        // it is a MeasureSpec of mode UNSPECIFIED and size 500.
        activity.groupRecycler.measure(500, 1080);
        activity.groupRecycler.layout(0, 0, 500, 1080);
        activity.groupRecycler.getLayoutManager().findViewByPosition(1).performClick();
        settle();
        // Comedy holds only Quiet Hours, film 202.
        assertEquals(List.of("Quiet Hours"), gridTitles(activity));
        clickFirstPoster(activity);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmDetailsActivity.class.getName(), details.getComponent().getClassName());
        // -1 comes back when the extra is missing, which would fail against 202.
        assertEquals(202, details.getIntExtra("filmId", -1));
    }

    /**
     * Preferences' "All" group (premium, here the trial) on: its row in the groups panel counts the playlist's two films,
     * it shows them, and the series menu then shows the series (not the selector of the group left).
     */
    @Test
    public void theAllGroupCountsAndShowsEveryFilmAndTheSeriesMenuThenShowsTheSeries() throws Exception {
        // The All group needs premium, so the trial is switched on first; both settings are
        // written before the screen is built and reads them.
        app.auth.SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).activateTrial();
        RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0)
                .edit().putBoolean("vod_all_group_enabled", true).commit();
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.groupRecycler.measure(500, 1080);
        activity.groupRecycler.layout(0, 0, 500, 1080);
        // Position 0 of the drawer is the All group.
        View all = activity.groupRecycler.getLayoutManager().findViewByPosition(0);
        assertEquals(activity.getString(R.string.vod_group_all), ((TextView) all.findViewById(R.id.tvGroupName)).getText().toString());
        // 3 counts films 201 and 203 from the first group plus 202 from Comedy.
        assertEquals("3", ((TextView) all.findViewById(R.id.tvGroupCount)).getText().toString());
        all.performClick();
        settle();
        // All three films are listed, not just the two of the first group.
        assertEquals(3, activity.filmsAdapter.getItemCount());
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        // Switching to Series after the All group lists the series, Harbour Lights alone.
        assertEquals(List.of("Harbour Lights"), gridTitles(activity));
    }

    @Test
    public void groupsOfASecondPlaylistAreListed() throws Exception {
        // Another playlist, then the account imported again: the active playlist's id is not its profile's.
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        app.auth.SessionManager session = app.auth.SessionManager.getInstance(RuntimeEnvironment.getApplication());
        com.albevo.wave_iptv.entity.PlaylistEntity other = new com.albevo.wave_iptv.entity.PlaylistEntity();
        other.setUserOwnerId(session.getActiveUserId());
        // Room checks DAO calls against the main thread by default, so the insert runs on a
        // one-off executor and get() waits for it to finish.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> db.playlistDao().insertPlaylist(other)).get();
        loadStandInPlaylist(server);
        // Read again after the import, so the ids checked are the ones the import left.
        session = app.auth.SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // The rest of the test only has meaning when the active playlist's id differs from the
        // user's id.
        assertTrue(session.getPlaylistId() != session.getActiveUserId());
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The film groups of the imported playlist: Comedy is at index 1, as with a single
        // playlist.
        assertEquals("Comedy", activity.groupAdapter2.groups.get(1).getName());
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        // The series groups: Drama first. The cast fails if the drawer holds any other item type.
        assertEquals("Drama", ((com.albevo.wave_iptv.entity.GroupEntity) activity.groupAdapter2.groups.get(0)).getName());
    }

    /** A series group named without an id lists the active playlist's series, not those another playlist files under that name. */
    @Test
    public void seriesOfAGroupNamedWithoutIdAreTheActivePlaylists() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        AppDatabase db = AppDatabase.getInstance(activity);
        // The playlist the screen shows; its series are copied into the other playlist below.
        long active = app.auth.SessionManager.getInstance(activity).getActivePlaylistId();
        com.albevo.wave_iptv.entity.PlaylistEntity other = new com.albevo.wave_iptv.entity.PlaylistEntity();
        other.setUserOwnerId(app.auth.SessionManager.getInstance(activity).getActiveUserId());
        // insertPlaylist returns the new row's id, which becomes the playlistId of the copied
        // series.
        long otherId = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> db.playlistDao().insertPlaylist(other)).get();
        // Filed by group name, as an M3U import files them, in the active playlist and in the other one.
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE series SET groupe = 'Drama'");
        // Each series of the active playlist is copied into the other playlist with the same id,
        // userId and group, under the name Other Shore, so group Drama now holds series from both
        // playlists.
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO series (id, userId, playlistId, nom, groupe, nomSerie) "
                + "SELECT id, userId, ?, 'Other Shore', groupe, 'Other Shore' FROM series WHERE playlistId = ?", new Object[]{otherId, active});
        // contentType is set directly rather than through the Series menu.
        activity.contentType = "series";
        List<?> series = (List<?>) java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(new androidx.media3.datasource.d_2(activity, "Drama", 7)).get();
        // A single series: the active playlist's Harbour Lights, with the Other Shore copy left
        // out.
        assertEquals(1, series.size());
        assertEquals("Harbour Lights", ((SerieEntity) series.get(0)).title);
    }

    @Test
    public void detailsPanelTitleNamesTheFilmAndThenTheSeriesShown() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The details panel's title above the grid, showing the first film once the grid has
        // loaded.
        android.widget.TextView title = activity.findViewById(R.id.tvFilmTitle);
        assertEquals("The Long Road", title.getText().toString());

        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        // What focusing the first poster does.
        activity.openItemDetails(activity.filmsAdapter.getItem(0));
        settle();
        // The same TextView now names the series.
        assertEquals("Harbour Lights", title.getText().toString());
    }

    @Test
    public void seriesMenuShowsTheSeriesAndAPosterOpensTheSerieDetails() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();

        assertEquals(List.of("Harbour Lights"), gridTitles(activity));
        // The group drawer now lists the series groups, not the films' ones.
        List<String> drawer = new ArrayList<>();
        // Every drawer item is cast to GroupEntity; any other type would throw here.
        for (Object group : activity.groupAdapter2.groups) {
            drawer.add(((com.albevo.wave_iptv.entity.GroupEntity) group).getName());
        }
        assertEquals(List.of("Drama"), drawer);
        clickFirstPoster(activity);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SerieDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The series arrives as a Parcelable extra under the key selected_serie.
        SerieEntity serie = details.getParcelableExtra("selected_serie");
        // The list's plot and rating (get_series) reach the details through the database, as their readers take them
        assertEquals("Life at the port.", serie.summary);
        // The list's rating, 8.0, is carried in SerieEntity's plot field, and its plot text in
        // summary.
        assertEquals("8.0", serie.plot);
    }

    @Test
    public void playedFilmStartsThePlayerWithItsStreamAndIsListedInTheHistoryUntilCleared() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // openItem on a film starts the player directly, not the details screen.
        activity.openItem(activity.filmsAdapter.getItem(0));
        settle();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Film 201's stream URL is the server's base URL plus its movie path.
        assertEquals(server.baseUrl() + "/movie/demo/secret/201.mp4", player.getStringExtra("videoUrl"));

        // The player leaves the film after 90 s: it saves the film's progress and history entry.
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        // 90_000 ms is 90 s of film 201, more than the minute of watching that a history entry
        // needs.
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 201, 90_000L, 0L, false, 90_000L));
        settle();
        activity.findViewById(R.id.menuHistoryClickable).performClick();
        settle();
        // One history entry: film 201.
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        TextView count = activity.findViewById(R.id.tvCategoryPosition);
        // 1 / 1 means the first of one entry.
        assertEquals("1 / 1", count.getText().toString());

        // The history's clear button, confirmed in its dialog, empties the history.
        assertTrue(activity.findViewById(R.id.btnClearAll).performClick());
        // Idling the main looper lets the confirmation dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm);
        // The Confirm button must be shown and laid out with a width, not merely present in the
        // view tree.
        assertTrue(confirm.isShown() && confirm.getWidth() > 0);
        confirm.performClick();
        settle();
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("", count.getText().toString()); // an empty list shows no count
    }

    @Test
    public void filmWatchedToTheEndGetsTheWatchedBadgeInTheGrid() throws Exception {
        // The badge preference is written before the screen is built, so its setup reads the
        // preference already on.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0)
                .edit().putBoolean("watched_movies_badge_enabled", true).commit();
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.openItem(activity.filmsAdapter.getItem(0));
        settle();

        // The player reaches the end of the film: it saves it as watched and tells the films screen.
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // 5_400_000 ms is 90 minutes; the position and the next value are equal and the flag is
        // true, the end-of-film case.
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 201, 5_400_000L, 5_400_000L, true, 5_400_000L));
        settle();
        // Laid out at 1920 by 1080 so that position 0 has a poster view to inspect.
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        View poster = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        // The badge shows on the grid's poster without the screen being opened again.
        assertEquals(View.VISIBLE, poster.findViewById(R.id.tvWatchedBadge).getVisibility());
    }

    @Test
    public void sortOptionsOrderTheFavouritesByNameOrRatingInEitherDirection() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The first film (Action) favourited on its details screen: back on the grid, its poster shows the favourite icon.
        clickFirstPoster(activity);
        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btnFavorite).performClick();
        settle();
        // Finishing the details screen returns to the grid, whose first poster must then show the
        // favourite icon.
        details.finish();
        settle();
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        assertEquals(View.VISIBLE, activity.recyclerView.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.ivFavoriteIcon).getVisibility());
        // The grid's favourite toggle on the other film (Comedy) and the series.
        activity.groupRecycler.measure(500, 1080);
        activity.groupRecycler.layout(0, 0, 500, 1080);
        // Drawer row 1 is Comedy, whose only item is Quiet Hours.
        activity.groupRecycler.getLayoutManager().findViewByPosition(1).performClick();
        settle();
        // updateFavorite is called directly for the grid's first item, without the popup.
        activity.updateFavorite(activity.filmsAdapter.getItem(0), true);
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        // The first item of the series grid is Harbour Lights.
        activity.updateFavorite(activity.filmsAdapter.getItem(0), true);
        settle();
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        // Three favourites: The Long Road, Quiet Hours and Harbour Lights.
        assertEquals(3, activity.filmsAdapter.getItemCount());

        // Rating, ascending, films and series together: 6.4, 7.1, 8.0.
        sortBy(activity, R.id.sortByRating, true);
        assertEquals(List.of("Quiet Hours", "The Long Road", "Harbour Lights"), gridTitles(activity));
        // Name, ascending (order switch on): Harbour Lights, Quiet Hours, The Long Road.
        sortBy(activity, R.id.sortByName, true);
        assertEquals(List.of("Harbour Lights", "Quiet Hours", "The Long Road"), gridTitles(activity));
        // Name, descending.
        sortBy(activity, R.id.sortByName, false);
        assertEquals(List.of("The Long Road", "Quiet Hours", "Harbour Lights"), gridTitles(activity));
        // The films only (favourites filter): the reload keeps the name order; then rating, ascending: 6.4, 7.1.
        activity.findViewById(R.id.btnFilter).performClick();
        // The filter dialog's Movies choice drops Harbour Lights and leaves the two films.
        ShadowDialog.getLatestDialog().findViewById(R.id.filterMovies).performClick();
        settle();
        assertEquals(List.of("The Long Road", "Quiet Hours"), gridTitles(activity));
        sortBy(activity, R.id.sortByRating, true);
        assertEquals(List.of("Quiet Hours", "The Long Road"), gridTitles(activity));
    }

    /** Favourites by release date, ascending: the dated series comes before the film that has no date, as within films or series. */
    @Test
    public void favouritesByReleaseDateListAFilmWithoutADateLast() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The first film, The Long Road, and then the first series, Harbour Lights, are made
        // favourites.
        activity.updateFavorite(activity.filmsAdapter.getItem(0), true);
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        activity.updateFavorite(activity.filmsAdapter.getItem(0), true);
        settle();
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        sortBy(activity, R.id.sortByReleaseDate, true);
        assertEquals(List.of("Harbour Lights", "The Long Road"), gridTitles(activity));
    }

    /** The sort button's dialog: its rows' text reads on the dialog's window (it was white on white). */
    @Test
    public void sortDialogsRowsReadOnItsWindow() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.btnSort).performClick();
        // The dialog the Sort click has just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.graphics.drawable.Drawable window = dialog.getWindow().getDecorView().getBackground();
        // InsetDrawable and similar wrappers are DrawableWrapper subclasses; the loop unwraps them
        // down to the drawable that holds the colour.
        while (window instanceof android.graphics.drawable.DrawableWrapper) {
            window = ((android.graphics.drawable.DrawableWrapper) window).getDrawable();
        }
        // The background must be a ColorDrawable or a GradientDrawable; any other class fails the
        // cast.
        int background = window instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) window).getColor()
                : ((android.graphics.drawable.GradientDrawable) window).getColor().getDefaultColor();
        // Child 1 of the sortByName row is its label TextView.
        TextView name = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.sortByName)).getChildAt(1);
        assertEquals(activity.getString(R.string.sort_by_name), name.getText().toString());
        // 4.5:1 is the WCAG contrast minimum for normal-size text; calculateContrast throws
        // IllegalArgumentException when the background colour is not opaque.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(name.getCurrentTextColor(), background) >= 4.5);
    }

    @Test
    public void aPostersOptionsPopupOpensTheDetailsStoresTheFavouriteAndPlays() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();

        // Each call long-clicks the poster again and returns the adapter's current popup content.
        optionsOfFirstPoster(activity).findViewById(R.id.llDetailsOption).performClick();
        settle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmDetailsActivity.class.getName(), details.getComponent().getClassName());
        // 201 is the film of the first poster.
        assertEquals(201, details.getIntExtra("filmId", -1));

        optionsOfFirstPoster(activity).findViewById(R.id.llFavoriteOption).performClick();
        settle();
        TextView favourite = optionsOfFirstPoster(activity).findViewById(R.id.tvFavoriteOption);
        // Reopened after the click, the favourite option now offers removal.
        assertEquals(activity.getString(R.string.text_retirer_des_favoris), favourite.getText().toString());

        optionsOfFirstPoster(activity).findViewById(R.id.llPlayOption).performClick();
        settle();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The play option starts the player with the film's id, skipping the details screen.
        assertEquals(201, player.getIntExtra("filmId", -1));
    }

    /** On a second playlist (its id not its user's), a film's and a series' options say "Remove from favorites" once added there, and remove them. */
    @Test
    public void postersOptionsRemoveTheFavouriteTheyAddedOnASecondPlaylist() throws Exception {
        // A second playlist for the active user, inserted before the import so the imported
        // playlist's id differs from the user's, as groupsOfASecondPlaylistAreListed checks.
        com.albevo.wave_iptv.entity.PlaylistEntity other = new com.albevo.wave_iptv.entity.PlaylistEntity();
        other.setUserOwnerId(app.auth.SessionManager.getInstance(RuntimeEnvironment.getApplication()).getActiveUserId());
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).playlistDao().insertPlaylist(other)).get();
        loadStandInPlaylist(server);
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The same add-then-remove runs on the films grid and then on the series grid.
        for (int menu : new int[]{R.id.menuFilmsClickable, R.id.menuSeriesClickable}) {
            activity.findViewById(menu).performClick();
            settle();
            optionsOfFirstPoster(activity).findViewById(R.id.llFavoriteOption).performClick();
            settle();
            // The popup is fetched again so its label reflects the stored favourite.
            View options = optionsOfFirstPoster(activity);
            assertEquals(activity.getString(R.string.text_retirer_des_favoris), ((TextView) options.findViewById(R.id.tvFavoriteOption)).getText().toString());
            // The same option, clicked again, now removes the favourite.
            options.findViewById(R.id.llFavoriteOption).performClick();
            settle();
        }
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        // Both removals held: Favourites is empty.
        assertEquals(0, activity.filmsAdapter.getItemCount());
    }

    /** On a second playlist (its id not its user's), a film watched a while is listed in History. */
    @Test
    public void aWatchedFilmIsListedInTheHistoryOfASecondPlaylist() throws Exception {
        com.albevo.wave_iptv.entity.PlaylistEntity other = new com.albevo.wave_iptv.entity.PlaylistEntity();
        other.setUserOwnerId(app.auth.SessionManager.getInstance(RuntimeEnvironment.getApplication()).getActiveUserId());
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).playlistDao().insertPlaylist(other)).get();
        loadStandInPlaylist(server);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        org.robolectric.android.controller.ActivityController<FilmsActivity> films = Robolectric.buildActivity(FilmsActivity.class).setup();
        settle();
        films.get().openItem(films.get().filmsAdapter.getItem(0));
        settle();
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(
                VideoPlayerActivity.class, shadowOf(films.get()).getNextStartedActivity()).setup();
        // 90 s of film 201 saved while the second playlist is active.
        player.get().executor.execute(new app.ui.SavePlaybackProgressTask(player.get(), 201, 90_000L, 0L, false, 90_000L));
        settle();
        films.get().findViewById(R.id.menuHistoryClickable).performClick();
        settle();
        assertEquals(1, films.get().recyclerView.getAdapter().getItemCount());
        // The player is destroyed first, then the grid is taken through pause, stop and destroy.
        player.stop().destroy();
        films.pause().stop().destroy();
    }

    /** The film player's Related panel lists the film's category; a film chosen there plays. */
    @Test
    public void aRelatedFilmChosenInThePlayerPlays() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The popup's play option starts the player for film 201.
        optionsOfFirstPoster(activity).findViewById(R.id.llPlayOption).performClick();
        settle();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        player.findViewById(R.id.btnRelated).performClick();
        // The Related panel fills with the two films of film 201's group, The Long Road and Wild
        // River.
        StandInPlaylistLoader.settle(10000, () -> player.episodeAdapter.getItemCount() == 2);
        androidx.recyclerview.widget.RecyclerView related = player.findViewById(R.id.relatedContentList);
        related.measure(1920, 1080);
        related.layout(0, 0, 1920, 1080);
        // findViewHolderForAdapterPosition needs the list laid out, which the two lines above do.
        View second = related.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Wild River", ((TextView) second.findViewById(R.id.relatedItemTitle)).getText().toString());
        second.performClick();
        // Wild River is film 203, so its stream path ends in 203.mp4.
        String url = server.baseUrl() + "/movie/demo/secret/203.mp4";
        // The player's videoUrl field changes to film 203's URL once the chosen film loads.
        StandInPlaylistLoader.settle(10000, () -> url.equals(player.videoUrl));
        // The media item the player holds must carry the new URL too, not just the field.
        assertEquals(url, player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Wild River", ((TextView) player.findViewById(R.id.textFilmTitle)).getText().toString());
    }

    /** The toolbar names the playlist, not the group shown: on a group, in Favourites and in History (both empty, without a count). */
    @Test
    public void toolbarNamesThePlaylistOnAGroupInFavouritesAndInHistory() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The groups panel's playlist label is the name the toolbar must match.
        String playlist = ((TextView) activity.findViewById(R.id.active_playlist_label)).getText().toString();
        TextView toolbar = activity.findViewById(R.id.tvToolbarPlaylistName);
        assertEquals(playlist, toolbar.getText().toString());
        // Favourites and History are both empty in this test.
        for (int menu : new int[]{R.id.menuFavorisClickable, R.id.menuHistoryClickable}) {
            activity.findViewById(menu).performClick();
            settle();
            assertEquals(playlist, toolbar.getText().toString());
            assertEquals("", ((TextView) activity.findViewById(R.id.tvCategoryPosition)).getText().toString()); // empty: no count
        }
    }

    /** Action sorted by name, Z to A, its first poster focused: the details show the poster focused after the sort; the focus shows. */
    @Test
    public void afterASortTheDetailsShowTheFocusedPosterAndTheFocusShows() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        // The first poster has the focus before the sort is applied.
        activity.recyclerView.getLayoutManager().findViewByPosition(0).requestFocus();
        settle();
        // Descending by name puts Wild River before The Long Road.
        sortBy(activity, R.id.sortByName, false);
        // The focused child is read after the sort; its adapter position maps back to the film it
        // shows.
        View poster = activity.recyclerView.getFocusedChild();
        Object film = activity.filmsAdapter.getItem(activity.recyclerView.getChildAdapterPosition(poster));
        assertEquals("Wild River", ((FilmEntity) film).title);
        assertEquals("Wild River", ((TextView) activity.findViewById(R.id.tvFilmTitle)).getText().toString());
        int focus = activity.getColor(R.color.Settings_focus_background);
        // getCurrent() on a state-list background gives the drawable for the view's present state,
        // focused here.
        assertEquals(focus, ((android.graphics.drawable.ColorDrawable) poster.getBackground().getCurrent()).getColor());
        // A side-menu entry in the focused state (what a D-pad's move onto it gives it).
        android.graphics.drawable.Drawable menu = activity.findViewById(R.id.menuSeriesClickable).getBackground();
        // setState on the drawable alone, with no focus move, selects its focused item.
        menu.setState(new int[]{android.R.attr.state_focused});
        assertEquals(focus, ((android.graphics.drawable.ColorDrawable) menu.getCurrent()).getColor());
    }

    /** On the TV screen the groups panel shows beside the content, and the toolbar's buttons stay on the screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void toolbarButtonsShowBesideTheGroupsPanelOnTheTvScreen() throws Exception {
        // With w960dp at xhdpi's 2x density the screen is 960 × 2 = 1920 px wide and 540 × 2 =
        // 1080 px tall, the bounds used here.
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        int[] panel = new int[2];
        View groups = activity.findViewById(R.id.integrated_films_menu_container);
        groups.getLocationOnScreen(panel);
        for (int id : new int[]{R.id.searchView, R.id.btnSort}) {
            int[] at = new int[2];
            View button = activity.findViewById(id);
            button.getLocationOnScreen(at);
            // Each button must start at or right of the panel's right edge and end within 1920 px.
            assertTrue(button.isShown() && at[0] >= panel[0] + groups.getWidth() && at[0] + button.getWidth() <= 1920);
        }
    }

    /** The collapsed side menu hides its labels: each entry still shows its icon. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void collapsedSideMenuShowsAnIconForEachEntry() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The Films label is hidden while the menu is collapsed.
        assertFalse(activity.findViewById(R.id.tvMenuFilmsText).isShown());
        for (int id : new int[]{R.id.tvMenuFilms, R.id.tvMenuSeries, R.id.tvMenuMyWave, R.id.tvMenuChaines,
                R.id.tvMenuFavoris, R.id.tvMenuHistory, R.id.tvMenuSearch, R.id.tvMenuSettings}) {
            android.widget.ImageView icon = activity.findViewById(id);
            // Every icon must be shown, have a drawable and have a width above 0.
            assertTrue(icon.isShown() && icon.getDrawable() != null && icon.getWidth() > 0);
        }
    }

    /** On the TV screen two titles in the grid are two posters side by side, not one over the other. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void twoTitlesOfTheGridShowAsTwoSeparatePosters() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        Object film = activity.filmsAdapter.getItem(0);
        activity.updateFavorite(film, true);
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        // The series grid counts as loaded once its first item is of a different class from the
        // film's.
        StandInPlaylistLoader.settle(10000, () -> activity.filmsAdapter.getItem(0) != null && activity.filmsAdapter.getItem(0).getClass() != film.getClass());
        activity.updateFavorite(activity.filmsAdapter.getItem(0), true);
        settle(); // the save runs on the screen's pool, Favourites' load on its own thread: a user's key presses leave it this time
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        // Waits until the grid has bound two children, the film and the series.
        StandInPlaylistLoader.settle(10000, () -> activity.recyclerView.getChildCount() == 2);
        assertEquals(2, activity.recyclerView.getChildCount());
        int[] first = new int[2];
        int[] second = new int[2];
        activity.recyclerView.getChildAt(0).getLocationOnScreen(first);
        activity.recyclerView.getChildAt(1).getLocationOnScreen(second);
        // The first poster's right edge must not pass the second's left edge, so the two sit side
        // by side.
        assertTrue(first[0] + activity.recyclerView.getChildAt(0).getWidth() <= second[0]);
    }

    /** Favourites from the side menu: the one favourite's poster shows beside the groups panel, not under it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void aFavouritesPosterShowsBesideTheGroupsPanel() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        optionsOfFirstPoster(activity).findViewById(R.id.llFavoriteOption).performClick();
        settle();
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        // The only favourite is the first film, so child 0 is its poster.
        View poster = activity.recyclerView.getChildAt(0);
        View groups = activity.findViewById(R.id.integrated_films_menu_container);
        int[] at = new int[2];
        int[] panel = new int[2];
        poster.getLocationOnScreen(at);
        groups.getLocationOnScreen(panel);
        assertTrue(poster.isShown() && groups.isShown());
        // The poster must start right of the groups panel and end within 1920 px.
        assertTrue(at[0] >= panel[0] + groups.getWidth() && at[0] + poster.getWidth() <= 1920);
    }

    /** Favourites holding a film and a series: the series' poster, focused first, titles the details panel with its name and shows its large poster. */
    @Test
    public void aFavouriteSeriesTitlesTheDetailsPanel() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The film's favourite is stored, then the series' favourite after the Series menu.
        optionsOfFirstPoster(activity).findViewById(R.id.llFavoriteOption).performClick();
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        optionsOfFirstPoster(activity).findViewById(R.id.llFavoriteOption).performClick();
        settle();
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        // The series comes first in Favourites, and the details panel follows that first item.
        assertEquals(List.of("Harbour Lights", "The Long Road"), gridTitles(activity));
        assertEquals("Harbour Lights", ((TextView) activity.findViewById(R.id.tvFilmTitle)).getText().toString());
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.ivMainFilm)).getDrawable() != null); // its large poster
    }

    /** A film watched for a while: its options offer "Remove from history", which takes it out of the history. */
    @Test
    public void aWatchedFilmsOptionsRemoveItFromTheHistory() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.openItem(activity.filmsAdapter.getItem(0));
        settle();
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 201, 90_000L, 0L, false, 90_000L));
        settle();

        // Polled until visible; the popup shows this option for a film that has a history entry.
        View remove = optionsOfFirstPoster(activity).findViewById(R.id.llWatchedOption);
        StandInPlaylistLoader.settle(10000, () -> remove.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        settle();
        activity.findViewById(R.id.menuHistoryClickable).performClick();
        settle();
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
    }

    /** A film with its stored TMDB id: the line under its rating in the screen's details doesn't show the id. */
    @Test
    public void filmDetailsOnTheScreenShowNoTmdbIdUnderTheRating() throws Exception {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE films SET tmdb_id = ? WHERE id = ?", new Object[]{"11", 201}); // as the intro's import keeps it
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        assertEquals("The Long Road", ((TextView) activity.findViewById(R.id.tvFilmTitle)).getText().toString());
        TextView underRating = activity.findViewById(R.id.tvFilmSummary);
        // Passes when the line is hidden or shows anything other than 11, the stored TMDB id.
        assertFalse(underRating.isShown() && "11".equals(underRating.getText().toString()));
    }

    /**
     * "Remove from history" chosen on History's own focused row: the row goes at once, History stays open; of two
     * films, the panel names the one now in its place, focused. History opened from the side menu leaves the focus there.
     */
    @Test
    public void removeFromHistoryInsideHistoryTakesTheRowOutAtOnce() throws Exception {
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV's remote
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.openItem(activity.filmsAdapter.getItem(0));
        settle();
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 201, 90_000L, 0L, false, 90_000L));
        // A second entry, film 203, so History holds two rows.
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 203, 90_000L, 0L, false, 90_000L));
        settle();
        View menuHistory = activity.findViewById(R.id.menuHistoryClickable);
        assertTrue(activity.openMenu() && menuHistory.requestFocus()); // LEFT into the side menu, DOWN to History
        menuHistory.performClick();
        settle();
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertTrue(menuHistory.hasFocus()); // opened from the side menu: the focus stays there

        // Removes the focused first row; History stays open with one row left.
        removeFirstHistoryRow(activity);
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        // The remaining film is read from the adapter, so the check holds whichever of the two
        // films was first.
        String stays = ((FilmEntity) activity.historyAdapter.getItem(0)).title;
        assertEquals(stays, ((TextView) activity.findViewById(R.id.tvFilmTitle)).getText().toString());
        // The focus lands on position 0, the row that took the removed one's place.
        assertEquals(0, activity.recyclerView.getChildAdapterPosition(activity.recyclerView.getFocusedChild()));
        // Removing the last row empties History, which must still be the view shown.
        removeFirstHistoryRow(activity);
        assertTrue(activity.isHistoryView);
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        // The details above the empty History no longer show the film; the groups panel keeps its title.
        TextView title = activity.findViewById(R.id.tvFilmTitle);
        assertFalse(title.isShown() && title.getText().length() > 0);
        assertFalse(activity.findViewById(R.id.noteContainer).isShown());
        // getCreatedFromResId gives the resource the drawable was loaded from; default_image means
        // the panel fell back to it.
        assertEquals(R.drawable.default_image, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.ivMainFilm)).getDrawable()).getCreatedFromResId()); // the plain placeholder
        assertTrue(((TextView) activity.findViewById(R.id.integrated_films_menu_title)).getText().length() > 0);
    }

    /** A History row rebound to another film before its old film's favourite check answers: the old answer shows no star on it. */
    @Test
    public void anOldFavouriteAnswerShowsNoStarOnARowReboundToAnotherFilm() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        activity.openItem(activity.filmsAdapter.getItem(0));
        settle();
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 201, 90_000L, 0L, false, 90_000L));
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 203, 90_000L, 0L, false, 90_000L));
        settle();
        activity.findViewById(R.id.menuHistoryClickable).performClick();
        settle();
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        // The row at position 0 and the id of the film it shows.
        app.history.FilmViewHolder row = (app.history.FilmViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(0);
        int shownId = ((FilmEntity) activity.historyAdapter.getItem(0)).localId;
        // The callback gets the other film's id (203 when the row shows 201, else 201) and the
        // answer true, as if that film were a favourite.
        new app.ui.FavoriteCallback(activity.historyAdapter, row, shownId == 201 ? 203 : 201, 2).accept(true);
        settle();
        // GONE: the answer for the other film was not applied to this row.
        assertEquals(View.GONE, row.favoriteIcon.getVisibility());
    }

    /** History's last row removed, a film watched again: History opened from the side menu leaves the focus there. */
    @Test
    public void historyFromTheSideMenuAfterItsLastRowWasRemovedKeepsTheFocusInTheMenu() throws Exception {
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV's remote
        org.robolectric.android.controller.ActivityController<FilmsActivity> films = Robolectric.buildActivity(FilmsActivity.class).setup();
        FilmsActivity activity = films.get();
        settle();
        activity.openItem(activity.filmsAdapter.getItem(0));
        settle();
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(
                VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        player.get().executor.execute(new app.ui.SavePlaybackProgressTask(player.get(), 201, 90_000L, 0L, false, 90_000L));
        settle();
        View menuHistory = activity.findViewById(R.id.menuHistoryClickable);
        menuHistory.performClick();
        settle();
        // History's only row is removed, leaving History empty.
        removeFirstHistoryRow(activity);
        // Film 201 is saved again, so History has one row when it is reopened.
        player.get().executor.execute(new app.ui.SavePlaybackProgressTask(player.get(), 201, 90_000L, 0L, false, 90_000L));
        settle();
        assertTrue(activity.openMenu() && menuHistory.requestFocus());
        menuHistory.performClick();
        settle();
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        // The focus stays on the History entry even though the list was refilled.
        assertTrue(menuHistory.hasFocus());
        player.stop().destroy();
        films.pause().stop().destroy();
    }

    /** After an empty History, the series focused in the grid shows its genres in the panel. */
    @Test
    public void afterAnEmptyHistoryTheFocusedSeriesShowsItsGenres() throws Exception {
        org.robolectric.android.controller.ActivityController<FilmsActivity> films = Robolectric.buildActivity(FilmsActivity.class).setup();
        FilmsActivity activity = films.get();
        settle();
        // History is empty here because nothing has been played yet.
        activity.findViewById(R.id.menuHistoryClickable).performClick();
        settle();
        assertTrue(activity.isHistoryView && activity.recyclerView.getAdapter().getItemCount() == 0);
        activity.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        // Focusing the series poster fills the details panel.
        activity.recyclerView.getLayoutManager().findViewByPosition(0).requestFocus();
        settle();
        TextView genres = activity.findViewById(R.id.tvFilmGenres);
        // Harbour Lights' genres, joined by a comma and a space.
        assertEquals("Drama, Mystery", genres.getText().toString());
        assertTrue(genres.isShown());
        films.pause().stop().destroy();
    }

    /**
     * A custom group made through the screen's custom-groups entry: a poster's "Add to group" lists it, on the TV
     * screen (above the poster when there is no room below it), and adds the film.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void addToGroupListsTheCustomGroupMadeThroughTheEntryAndAddsTheFilm() throws Exception {
        org.robolectric.android.controller.ActivityController<FilmsActivity> films = Robolectric.buildActivity(FilmsActivity.class).setup();
        FilmsActivity activity = films.get();
        settle();
        // The groups panel's entry for managing custom groups.
        View entry = activity.findViewById(R.id.group_action_manage_custom_groups);
        assertEquals(activity.getString(R.string.group_action_manage_custom_groups),
                ((TextView) entry.findViewById(R.id.custom_groups_label)).getText().toString());
        entry.performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        // The grid is paused and stopped while the management screen is in front.
        films.pause().stop();
        com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity screen = Robolectric.buildActivity(
                com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity.class, manage).setup().get();
        settle();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        // The tutorial is clicked through at most 3 times, stopping as soon as it closes.
        for (int i = 0; i < 3 && tutorial.isShowing(); i++) {
            tutorial.findViewById(R.id.btnTutorialNext).performClick();
        }
        screen.findViewById(R.id.btnCreateGroup).performClick();
        settle();
        // The create dialog is an androidx AlertDialog; its text field is filled before the
        // positive button is pressed.
        androidx.appcompat.app.AlertDialog create = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) create.findViewById(R.id.dialogInputEditText)).setText("Weekend");
        create.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The management screen finishes and the grid goes through restart, start and resume, as
        // on a return to it.
        screen.finish();
        films.restart().start().resume();
        settle();

        View addToGroup = optionsOfFirstPoster(activity).findViewById(R.id.llAddToGroupOption);
        // The grid where the screen lays it out: the poster ends near the screen's bottom edge.
        activity.recyclerView.requestLayout();
        settle();
        addToGroup.performClick();
        // Add to group opens the activity's own popupWindow, not the adapter's.
        assertTrue(activity.popupWindow != null && activity.popupWindow.isShowing());
        settle();
        View window = activity.popupWindow.getContentView().getRootView();
        android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        android.graphics.Rect at = new android.graphics.Rect();
        // Gravity.apply places a window of the measured size in a 1920 by 1080 frame from the
        // popup's gravity and x, y offsets, giving the rectangle it would take on screen.
        android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new android.graphics.Rect(0, 0, 1920, 1080),
                params.x, params.y, at);
        // The popup must have a height and lie wholly between 0 and 1080 px vertically.
        assertTrue(at.toString(), window.getHeight() > 0 && at.top >= 0 && at.bottom <= 1080);
        android.widget.ListView picker = findList(activity.popupWindow.getContentView());
        assertEquals("Weekend", ((TextView) picker.getAdapter().getView(0, null, picker)).getText().toString());
        // Clicking row 0, Weekend, adds the film to that group.
        picker.performItemClick(null, 0, 0);
        // Polls the latest toast for the success text; String.valueOf turns no toast into the
        // string null, so the comparison never throws.
        StandInPlaylistLoader.settle(10000, () -> activity.getString(R.string.custom_groups_add_to_group_success, "Weekend")
                .equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(activity.getString(R.string.custom_groups_add_to_group_success, "Weekend"),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search of a view tree: returns the view itself if it is a ListView, otherwise
     * the first ListView found among its children in index order, or null if there is none.
     */
    static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** A long press on the first poster: its options popup, once its favourite state is read. */
    static View optionsOfFirstPoster(FilmsActivity activity) throws Exception {
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        // performLongClick returns true only when a listener handled it, so the assert fails if
        // the poster has no long-press handler.
        assertTrue(activity.recyclerView.getLayoutManager().findViewByPosition(0).performLongClick());
        settle();
        // The popup belongs to the films adapter; the settle before it lets the favourite state be
        // read into it.
        return activity.filmsAdapter.popupWindow.getContentView();
    }

    /** The groups panel names the active playlist, and after "Set active" on another one in playlist management, that one. */
    @Test
    public void groupsPanelNamesTheActivePlaylistAlsoAfterASwitch() throws Exception {
        org.robolectric.android.controller.ActivityController<FilmsActivity> films = Robolectric.buildActivity(FilmsActivity.class).setup();
        FilmsActivity activity = films.get();
        settle();
        TextView label = activity.findViewById(R.id.active_playlist_label);
        AppDatabase db = AppDatabase.getInstance(activity);
        long active = app.auth.SessionManager.getInstance(activity).getActivePlaylistId();
        // The label must equal the stored name of the active playlist, read off the main thread.
        assertEquals(java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> db.getPlaylistDao().getPlaylist(active).getName()).get(), label.getText().toString());

        com.albevo.wave_iptv.entity.PlaylistEntity other = new com.albevo.wave_iptv.entity.PlaylistEntity();
        other.setUserOwnerId(app.auth.SessionManager.getInstance(activity).getActiveUserId());
        other.setName("Bedroom");
        // Bedroom gets display order 1; the row whose Set active is clicked below is at list
        // position 1.
        other.setDisplayOrder(1);
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> db.playlistDao().insertPlaylist(other)).get();
        activity.findViewById(R.id.group_action_switch_playlist).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        // The grid is paused and stopped while playlist management is in front.
        films.pause().stop();
        PlaylistManagementActivity playlists = Robolectric.buildActivity(PlaylistManagementActivity.class, manage).setup().get();
        settle();
        androidx.recyclerview.widget.RecyclerView list = playlists.findViewById(R.id.rvPlaylistsManagement);
        list.measure(1920, 1080);
        list.layout(0, 0, 1920, 1080);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.btnSetActive).performClick();
        settle();
        playlists.finish();
        // Restarting the grid lets it read the new active playlist into the same label view.
        films.restart().start().resume();
        settle();
        assertEquals("Bedroom", label.getText().toString());
    }

    @Test
    public void heldBackAsksBeforeLeavingTheAppAndOnlyTheConfirmLeaves() throws Exception {
        // Preferences ▸ "Exit without confirmation" switched off.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0)
                .edit().putBoolean("exit_without_confirmation", false).commit();
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();

        // KeyEvent(downTime 0, eventTime 0, ACTION_DOWN, KEYCODE_BACK, repeat 1): a repeat count
        // of 1 marks an auto-repeated, held key.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ui_quitter_lapplication),
                ((TextView) dialog.findViewById(R.id.tvExitTitle)).getText().toString());
        assertEquals(activity.getString(R.string.dialog_etes_vous_sur_de_vouloir_quitter),
                ((TextView) dialog.findViewById(R.id.tvExitMessage)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel closes the dialog and the screen stays open.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        // A second held Back followed by Confirm finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Unpaid, the side menu's My Wave shows the premium overlay, not the page; with the app's trial it opens the page.
     * Back from a film its Watch played leaves the focus on Watch (tabs and hero linked by UP/DOWN); the side menu's
     * Films, Series, Favourites and History leave My Wave for their list, and My Wave opens again after each.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void myWaveFromTheSideMenuIsBehindThePremiumGate() throws Exception {
        // Kept so finally can restore the static base URL for later tests.
        String official = app.tmdb.TmdbApi.baseUrl;
        app.tmdb.TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV's remote
        org.robolectric.android.controller.ActivityController<FilmsActivity> films = Robolectric.buildActivity(FilmsActivity.class).setup();
        try {
            FilmsActivity activity = films.get();
            settle();
            activity.findViewById(R.id.menuMyWaveClickable).performClick();
            settle();
            Dialog overlay = ShadowDialog.getLatestDialog();
            assertTrue(overlay.isShowing());
            // The overlay's message mentions My Wave.
            assertTrue(((android.widget.TextView) overlay.findViewById(android.R.id.message)).getText().toString().contains(activity.getString(R.string.ui_my_wave)));
            // While unpaid, no fragment is added under that tag.
            assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("MyWaveFragment"));
            overlay.dismiss();

            // With the trial active, the same click adds MyWaveFragment under the tag.
            app.auth.SubscriptionManager.getInstance(activity).activateTrial();
            activity.findViewById(R.id.menuMyWaveClickable).performClick();
            settle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MyWaveFragment") instanceof MyWaveFragment);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.my_wave_container).getVisibility());

            MyWaveFragment wave = (MyWaveFragment) activity.getSupportFragmentManager().findFragmentByTag("MyWaveFragment");
            wave.tabFilms.performClick();
            settle();
            wave.heroWatchButton.requestFocus();
            wave.heroWatchButton.performClick();
            settle();
            assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Pause, stop, restart, start and resume, as on the return from the player.
            films.pause().stop().restart().start().resume();
            settle();
            // The focus is back on the Watch button.
            assertTrue(wave.heroWatchButton.isFocused());
            // focusSearch DOWN from the Films tab must reach Watch, and UP from Watch must reach
            // the tab.
            assertTrue(wave.heroWatchButton == wave.tabFilms.focusSearch(View.FOCUS_DOWN)
                    && wave.tabFilms == wave.heroWatchButton.focusSearch(View.FOCUS_UP));

            // After each side-menu entry, My Wave's container must be gone and then shown again by
            // its own entry.
            for (int entry : new int[]{R.id.menuFilmsClickable, R.id.menuSeriesClickable, R.id.menuFavorisClickable, R.id.menuHistoryClickable}) {
                activity.findViewById(entry).performClick();
                settle();
                assertEquals(View.GONE, activity.findViewById(R.id.my_wave_container).getVisibility());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.default_content_container).getVisibility());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.integrated_films_menu_container).getVisibility());
                activity.findViewById(R.id.menuMyWaveClickable).performClick();
                settle();
                assertEquals(View.VISIBLE, activity.findViewById(R.id.my_wave_container).getVisibility());
            }
        } finally {
            app.tmdb.TmdbApi.baseUrl = official;
            films.pause().stop().destroy();
        }
    }

    /** The sort button's dialog: the order switch set, then a sort row clicked. */
    static void sortBy(FilmsActivity activity, int row, boolean ascending) throws Exception {
        // The switch is set before a row is clicked; true is ascending in these tests.
        activity.findViewById(R.id.btnSort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.widget.SwitchCompat) dialog.findViewById(R.id.switchSortOrder)).setChecked(ascending);
        dialog.findViewById(row).performClick();
        settle();
    }

    /** History's first row focused, then its options' "Remove from history". */
    static void removeFirstHistoryRow(FilmsActivity activity) throws Exception {
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        View row = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        row.requestFocus();
        // The long press opens the history adapter's popup, which holds the remove option.
        assertTrue(row.performLongClick());
        settle();
        View remove = activity.historyAdapter.popupWindow.getContentView().findViewById(R.id.llWatchedOption);
        // The option is polled until visible before it is clicked.
        StandInPlaylistLoader.settle(10000, () -> remove.getVisibility() == View.VISIBLE);
        remove.performClick();
        settle();
    }

    static void clickFirstPoster(FilmsActivity activity) throws Exception {
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        View poster = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        // performClick returns true only when the poster has a click listener.
        assertTrue(poster.performClick());
        settle();
    }

    /**
     * Reads titles from the adapter, not from views, so no layout is needed.
     */
    static List<String> gridTitles(FilmsActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.filmsAdapter.getItemCount(); i++) {
            Object item = activity.filmsAdapter.getItem(i);
            // Any item that is not a FilmEntity is cast to SerieEntity, so another item type
            // throws ClassCastException.
            titles.add(item instanceof FilmEntity ? ((FilmEntity) item).title : ((SerieEntity) item).title);
        }
        return titles;
    }

    /** A started screen's intent as a device hands it over: through a Parcel. */
    static android.content.Intent delivered(android.content.Intent intent) {
        // obtain takes a Parcel from the pool; recycle gives it back once the copy is made.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to 0 so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        android.content.Intent copy = android.content.Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Lets the main looper and the screens' background work run for a few seconds. */
    static void settle() throws Exception {
        // Each of the 50 steps moves the main looper's clock 100 ms (5 s in all) and sleeps 20 ms
        // of real time (1 s in all), so work on other threads can post results back between steps.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The start's import: the stand-in's Xtream account loaded through the loading screen; it leaves an active session. */
    static M3ULoadingActivity loadStandInPlaylist(IptvStandInServer server) throws Exception {
        // Returns the loading screen that ran the import.
        return StandInPlaylistLoader.loadXtream(server.baseUrl());
    }
}
