/*
 * Drives GlobalSearchActivity under Robolectric against a playlist that
 * StandInPlaylistLoader.loadXtream imports from an IptvStandInServer, covering result sections,
 * saved keywords, the Actors, channel and programme filters, parental PIN gating and the held-Back
 * exit dialog. Most tests reindex the imported playlist with SearchIndexManager and settle until
 * each content type is ready, then submit a query and settle again until results show. Result rows
 * are nested RecyclerViews that create no view holders until measured and laid out, so each test
 * lays them out at 1920 by 1080 before it reads or clicks a card. DAO work goes through the
 * single-thread io executor and is awaited with get(). Each search screen is recorded in screens
 * so that endScreens can tear it down.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.SessionManager;
import app.ui.GlobalSearchSectionViewHolder;
import app.ui.SearchEntry;
import app.util.ContentType;
import app.util.SearchIndexManager;
import java.io.File;
import java.util.EnumSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.iptv.IptvStandInServer;

/** Global search of the active playlist, section by section, and opening a result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlobalSearchActivityTest {
    /** The search screens and executors a test started: they end with it, so a later class's night mode recreates none of them. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();
    /**
     * One worker thread, so submitted DAO calls run one after another and off the test's main
     * thread; get() on each future blocks until the call ends and rethrows its failure wrapped in
     * an ExecutionException.
     */
    private final java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Runs after every test, passed or failed, so no screen or worker thread outlives it.
     */
    @After
    public void endScreens() {
        // The loading screen that loadXtream leaves in the static field is ended along with the
        // search screens.
        screens.add(StandInPlaylistLoader.loading);
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            // The static field is null when a test loaded no playlist, as in the keyword and Back
            // tests, so null entries are skipped.
            if (screen != null) {
                // Pause, stop, destroy is the reverse of the lifecycle that setup() drives an
                // activity through, ending it from its resumed state.
                screen.pause().stop().destroy();
            }
        }
        // Cleared so that the next test cannot end this screen a second time.
        StandInPlaylistLoader.loading = null;
        // Interrupts any DAO task still running and refuses new ones; the next test instance gets
        // a fresh executor through its field initialiser.
        io.shutdownNow();
    }

    /**
     * Builds the search screen and runs it through create, start, resume and visible, then records
     * its controller so endScreens destroys it.
     */
    private GlobalSearchActivity openSearch() {
        org.robolectric.android.controller.ActivityController<GlobalSearchActivity> screen = Robolectric.buildActivity(GlobalSearchActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Checks that a title query fills only the films section, and that the film's card shows its
     * group and opens FilmDetailsActivity for the active playlist.
     */
    @Test
    public void searchFillsTheFilmSectionAndAResultOpensItsDetails() throws Exception {
        // Each test starts its own server and stops it in finally, so a failed assertion does not
        // leave it running.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            // Raw SQL on Room's open helper, with bound arguments, gives film 201 the TMDB id
            // "11", which the last assertion then expects from the details intent.
            loading.database.getOpenHelper().getWritableDatabase()
                    .execSQL("UPDATE films SET tmdb_id = ? WHERE id = ?", new Object[]{"11", 201}); // as the intro's import keeps it
            SessionManager session = SessionManager.getInstance(loading);
            long playlistId = session.getActivePlaylistId();
            // The import indexes the new playlist for search (PlaylistImportTask does the same).
            SearchIndexManager index = SearchIndexManager.getInstance(loading);
            // Indexes films, series and channels of the active user and playlist; the assertions
            // below need all three sections built, including the two that must stay empty.
            index.reindex(session.getActiveUserId(), playlistId, EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS), "import");
            // Waits with a limit of 10000 until the index reports each of the three types ready;
            // querying before that could find nothing.
            StandInPlaylistLoader.settle(10000, () -> index.isReady(playlistId, ContentType.FILMS)
                    && index.isReady(playlistId, ContentType.SERIES) && index.isReady(playlistId, ContentType.CHANNELS));

            GlobalSearchActivity search = openSearch();
            // The second argument submits the query, as pressing enter would.
            search.searchView.setQuery("long road", true);
            StandInPlaylistLoader.settle(10000, () -> search.resultsRecycler.getVisibility() == View.VISIBLE);

            assertEquals(View.VISIBLE, search.resultsRecycler.getVisibility());
            // Section 0 is the films row, the one whose card is clicked below; sections 1 and 2
            // must find nothing for this title.
            assertEquals(1, search.sections.get(0).results.size());
            assertEquals(0, search.sections.get(1).results.size());
            assertEquals(0, search.sections.get(2).results.size());

            // The film's card opens the film details of the active playlist.
            RecyclerView results = search.resultsRecycler;
            // Without an explicit measure and layout the RecyclerView has no bound view holders,
            // and findViewHolderForAdapterPosition returns null.
            results.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 1920, 1080);
            // Adapter position 0 of the outer list is the films section, whose holder carries its
            // own horizontal row of cards.
            GlobalSearchSectionViewHolder movies = (GlobalSearchSectionViewHolder) results.findViewHolderForAdapterPosition(0);
            RecyclerView row = movies.itemsView;
            // The inner row is laid out on its own at 1920 by 400 so its first card gets a holder.
            row.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1920, 400);
            // The card names the film's group (the import's VOD category), not the "Autres" fallback.
            assertEquals("Action", ((app.ui.SearchResultViewHolder) row.findViewHolderForAdapterPosition(0)).group.getText().toString());
            // A click on the first card's item view is what opens the film.
            row.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The condition never holds, so this call just waits out its 500 limit, giving the
            // click's work time to start the activity.
            StandInPlaylistLoader.settle(500, () -> false);
            // getNextStartedActivity consumes the recorded intent, so a later call returns the
            // next one or null.
            Intent opened = shadowOf(search).getNextStartedActivity();
            assertEquals(FilmDetailsActivity.class.getName(), opened.getComponent().getClassName());
            // -1 is only the default for a missing extra; a match shows the intent carries the
            // active playlist id.
            assertEquals(playlistId, opened.getLongExtra("playlistId", -1));
            // The details get the film's TMDB id from the intent.
            assertEquals("11", FilmDetailsActivity.getTmdbIdFromIntent(opened));
        } finally {
            // In finally, so the server stops whether the assertions pass or fail.
            server.stop();
        }
    }

    /** The saved keywords: most recent first, also once the app starts again, and a 31st drops the oldest. */
    @Test
    public void savedKeywordsKeepTheMostRecentFirstAndDropTheOldest() {
        // Keywords live in the application context's settings, which a new MultiHelper instance
        // reads when created.
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Dropping the static instance forces getInstance to build a new one for this test's
        // application.
        app.util.MultiHelper.instance = null; // the settings of this test's application
        java.util.List<String> expected = new java.util.ArrayList<>();
        // 31 keywords, one over the limit of 30 this test expects.
        for (int i = 1; i <= 31; i++) {
            app.util.MultiHelper.getInstance(context).addSearchKeyword("keyword " + i);
            // Inserting at index 0 builds the expected list newest first: after the loop it runs
            // keyword 31, keyword 30, down to keyword 1.
            expected.add(0, "keyword " + i);
        }
        // A second reset makes the next getInstance read the stored keywords from scratch, as a
        // fresh process would.
        app.util.MultiHelper.instance = null; // the app starts again
        // The field named second is read as LiveData; getValue returns its current list without an
        // observer.
        Object saved = ((androidx.lifecycle.LiveData<?>) app.util.MultiHelper.getInstance(context).second).getValue();
        // subList(0, 30) holds keyword 31 down to keyword 2, so keyword 1, the oldest, must be
        // gone; List.equals compares element by element whatever the list class.
        assertEquals(expected.subList(0, 30), saved);
    }

    /** The Actors filter: TMDB's people search answers the query, no one for "qqqq" (the empty message), Ava Stone for "Ava". */
    @Test
    public void actorSearchListsThePeopleTmdbFindsForTheQuery() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // The static TMDB base URL is saved so finally can restore it; otherwise later tests would
        // call a stopped server.
        String official = app.tmdb.TmdbApi.baseUrl;
        try {
            // Points TMDB calls at the server's /tmdb path, which answers the people search.
            app.tmdb.TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
            StandInPlaylistLoader.loadXtream(server.baseUrl());
            GlobalSearchActivity search = openSearch();
            // Switches the search to the Actors filter before any query is submitted.
            search.filterActors.performClick();
            search.searchView.setQuery("qqqq", true);
            // A query matching no one shows the empty-state container; the test waits for it with
            // a limit of 10000.
            StandInPlaylistLoader.settle(10000, () -> search.emptyStateContainer.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, search.emptyStateContainer.getVisibility());
            assertEquals("No results found", search.emptyMessageView.getText().toString());

            // The same screen is reused, so this query replaces the empty result with TMDB's
            // answer for "Ava".
            search.searchView.setQuery("Ava", true);
            StandInPlaylistLoader.settle(10000, () -> search.resultsRecycler.getVisibility() == View.VISIBLE);
            RecyclerView results = search.resultsRecycler;
            results.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 1920, 1080);
            // Exactly one card is laid out, so TMDB's answer holds one person.
            assertEquals(1, results.getChildCount());
            assertEquals("Ava Stone", ((android.widget.TextView) results.getChildAt(0)
                    .findViewById(com.apollogroup.tvplayer.R.id.tvSearchResultTitle)).getText().toString());
        } finally {
            // Restored in finally so a failure above still leaves the official URL for later
            // tests.
            app.tmdb.TmdbApi.baseUrl = official;
            server.stop();
        }
    }

    /** Searching all playlists, a channel's card names the playlist it comes from. */
    @Test
    public void searchOfAllPlaylistsNamesTheChannelsPlaylist() throws Exception {
        // Checks that with two playlists in the profile, a channel card names the playlist it was
        // found in.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            SessionManager session = SessionManager.getInstance(loading);
            long playlistId = session.getActivePlaylistId();
            SearchIndexManager index = SearchIndexManager.getInstance(loading);
            // Only channels are indexed here, as the query below only reads the channels section.
            index.reindex(session.getActiveUserId(), playlistId, EnumSet.of(ContentType.CHANNELS), "import");
            StandInPlaylistLoader.settle(10000, () -> index.isReady(playlistId, ContentType.CHANNELS));
            // A second playlist of the profile: the search covers all playlists and names each result's.
            com.albevo.wave_iptv.entity.PlaylistEntity other = new com.albevo.wave_iptv.entity.PlaylistEntity();
            // The new playlist belongs to the active user, so the search counts it among the
            // profile's playlists.
            other.userOwnerId = session.getActiveUserId();
            other.name = "Other";
            other.type = "M3U";
            // Room insert run on io and awaited, so the row exists before the screen opens.
            io.submit(() -> loading.database.getPlaylistDao().insertPlaylist(other)).get();

            GlobalSearchActivity search = openSearch();
            // Waits until the screen has switched to searching all playlists and has loaded both
            // of them.
            StandInPlaylistLoader.settle(10000, () -> search.allPlaylists && search.playlists.size() == 2);
            search.searchView.setQuery("news", true);
            // Waits both for visible results and for a non-empty channels section, since the
            // results could show before that section fills.
            StandInPlaylistLoader.settle(10000, () -> search.resultsRecycler.getVisibility() == View.VISIBLE && search.sections.get(2).results.size() > 0);

            RecyclerView results = search.resultsRecycler;
            results.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 1920, 1080);
            // Adapter position 2 of the outer list is the channels section.
            RecyclerView row = ((GlobalSearchSectionViewHolder) results.findViewHolderForAdapterPosition(2)).itemsView;
            row.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1920, 400);
            app.ui.SearchResultViewHolder channel = (app.ui.SearchResultViewHolder) row.findViewHolderForAdapterPosition(0);
            assertEquals("News One", channel.title.getText().toString());
            // The active playlist's name is read through the DAO on io; the channel card must show
            // that name rather than "Other".
            String name = io.submit(() -> loading.database.getPlaylistDao().getPlaylist(playlistId).getName()).get();
            assertEquals(name, channel.playlist.getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * A channel played from the Channels results gets its group, whose list the player shows (Sport Two after Sport One).
     * Once Sport is locked behind the parental PIN, the result asks the group's PIN first: 0000 refused, 1234 plays.
     */
    @Test
    public void channelResultPlaysWithItsGroup() throws Exception {
        // Checks that a channel result passes its group to the player, and that once the group is
        // locked the result asks the PIN before playing.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            SessionManager session = SessionManager.getInstance(loading);
            long playlistId = session.getActivePlaylistId();
            SearchIndexManager index = SearchIndexManager.getInstance(loading);
            index.reindex(session.getActiveUserId(), playlistId, EnumSet.of(ContentType.CHANNELS), "import");
            StandInPlaylistLoader.settle(10000, () -> index.isReady(playlistId, ContentType.CHANNELS));

            GlobalSearchActivity search = openSearch();
            // The filter button named filterEpg limits results to channels, as the player's
            // channelName extra then shows.
            search.filterEpg.performClick();
            search.searchView.setQuery("sport", true);
            // Lays out the results, clicks the first card and returns the intent it started.
            Intent player = openFirstResult(search);
            assertEquals("Sport One", player.getStringExtra("channelName"));
            // groupChannels joins the player's channel list with a trailing comma: three channels
            // of Sport, Sport One first.
            assertEquals("Sport One,Sport Two,Sport One HD,", groupChannels(loading, player));

            // Creates an active PIN 1234 for the user and locks the group the player was just
            // started with, whose id comes from the actualGroupId extra.
            io.submit(() -> {
                com.albevo.wave_iptv.entity.ParentalCodeEntity code = new com.albevo.wave_iptv.entity.ParentalCodeEntity();
                code.userId = session.getActiveUserId();
                code.pinCode = "1234";
                code.isActive = true;
                loading.database.getParentalCodeDao().saveCode(code);
                loading.database.getGroupLockDao().insertLock(new com.albevo.wave_iptv.entity.GroupLockEntity(code.userId, playlistId, player.getLongExtra("actualGroupId", -1L), true));
            }).get();
            // The results are still laid out from openFirstResult, so child 0 is the same Sport
            // One card.
            search.resultsRecycler.getChildAt(0).performClick();
            // Waits until a showing dialog holds the PIN field, which tells it apart from any
            // other dialog.
            StandInPlaylistLoader.settle(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(com.apollogroup.tvplayer.R.id.editTextPin) != null);
            // Nothing may start while the PIN is asked; a null here shows the lock held back the
            // player.
            assertNull(shadowOf(search).getNextStartedActivity());
            androidx.appcompat.app.AlertDialog pin = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            android.widget.EditText field = pin.findViewById(com.apollogroup.tvplayer.R.id.editTextPin);
            field.setText("0000");
            pin.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // A wrong PIN sets an error on the field; the test waits for that before reading the
            // toast.
            StandInPlaylistLoader.settle(10000, () -> field.getError() != null);
            assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
            // After a refused PIN the player still must not have started.
            assertNull(shadowOf(search).getNextStartedActivity());
            field.setText("1234");
            pin.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // peekNextStartedActivity leaves the intent in place, so the assertion below can still
            // consume it.
            StandInPlaylistLoader.settle(10000, () -> shadowOf(search).peekNextStartedActivity() != null);
            assertEquals("Sport One", shadowOf(search).getNextStartedActivity().getStringExtra("channelName"));
        } finally {
            server.stop();
        }
    }

    /** The Channels results star each favourite of the searched playlist (the guide's rows), in a new process too, and no other channel. */
    @Test
    public void channelResultsStarEachFavouriteOfThePlaylist() throws Exception {
        // Checks that channel cards show the favourite star for each favourite of the searched
        // playlist and for no other channel.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            SessionManager session = SessionManager.getInstance(loading);
            long userId = session.getActiveUserId();
            long playlistId = session.getActivePlaylistId();
            SearchIndexManager index = SearchIndexManager.getInstance(loading);
            index.reindex(userId, playlistId, EnumSet.of(ContentType.CHANNELS), "import");
            StandInPlaylistLoader.settle(10000, () -> index.isReady(playlistId, ContentType.CHANNELS));
            // Favourites are inserted directly in the database after indexing, so the screen must
            // read them from storage rather than from any earlier session.
            io.submit(() -> { // News One and Sport Two, favourites made in the guide before this process
                loading.database.getChaineFavoriteDao().insertFavorite(new com.albevo.wave_iptv.entity.ChaineFavoriteEntity(userId, playlistId, 101));
                loading.database.getChaineFavoriteDao().insertFavorite(new com.albevo.wave_iptv.entity.ChaineFavoriteEntity(userId, playlistId, 103));
            }).get();

            GlobalSearchActivity search = openSearch();
            search.filterEpg.performClick();
            search.searchView.setQuery("sport", true);
            RecyclerView results = search.resultsRecycler;
            // Waits for the three Sport channels; News One, the other favourite, does not match
            // "sport" and so never shows.
            StandInPlaylistLoader.settle(10000, () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 3);
            results.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 1920, 1080);
            StringBuilder starred = new StringBuilder();
            // Collects the title of each laid-out card whose favourite icon is visible, each
            // followed by a comma.
            for (int i = 0; i < results.getChildCount(); i++) {
                View card = results.getChildAt(i);
                if (card.findViewById(com.apollogroup.tvplayer.R.id.ivSearchResultFavorite).getVisibility() == View.VISIBLE) {
                    starred.append(((android.widget.TextView) card.findViewById(com.apollogroup.tvplayer.R.id.tvSearchResultTitle)).getText()).append(',');
                }
            }
            // Only Sport Two is starred: Sport One and Sport One HD are not favourites, and News
            // One is not in the results.
            assertEquals("Sport Two,", starred.toString());
        } finally {
            server.stop();
        }
    }

    /** OK on a TV-programs result plays its channel live, with its group; one whose channel isn't found says so. */
    @Test
    public void programmeResultPlaysItsChannel() throws Exception {
        // Checks that a programme result plays its channel with that channel's group, and that one
        // whose channel id matches no channel shows a toast instead.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            SessionManager session = SessionManager.getInstance(loading);
            long playlistId = session.getActivePlaylistId();
            // An EPG row for the channel id news1.tv; start and stop use the XMLTV timestamp form
            // with a UTC offset.
            EPGEntity program = new EPGEntity();
            program.playlistId = playlistId;
            program.epgChannelId = "news1.tv";
            program.title = "Afternoon News";
            program.start = "20250101120000 +0000";
            program.stop = "20250101180000 +0000";
            // A second programme with the same times but a channel id no channel of the playlist
            // carries.
            EPGEntity lost = new EPGEntity();
            lost.playlistId = playlistId;
            lost.epgChannelId = "gone.tv"; // no channel carries it
            lost.title = "Lost Match";
            lost.start = program.start;
            lost.stop = program.stop;
            // Both programmes are stored in one batch on io and awaited; the list is passed as a
            // mutable ArrayList.
            io.submit(() -> app.util.AppUtils.insertEpgBatch(
                    loading.database, new java.util.ArrayList<>(java.util.List.of(program, lost)), false, false)).get();
            SearchIndexManager index = SearchIndexManager.getInstance(loading);
            // Only EPG is indexed here, since the programmes filter searches nothing else.
            index.reindex(session.getActiveUserId(), playlistId, EnumSet.of(ContentType.EPG), "import");
            StandInPlaylistLoader.settle(10000, () -> index.isReady(playlistId, ContentType.EPG));

            GlobalSearchActivity search = openSearch();
            // Switches the search to TV-programme results.
            search.filterPrograms.performClick();
            search.searchView.setQuery("afternoon", true);
            Intent player = openFirstResult(search);
            // A programme result starts the live TV player, not a details screen.
            assertEquals(VideoPlayerActivity_TV.class.getName(), player.getComponent().getClassName());
            assertEquals("News One", player.getStringExtra("channelName"));
            // The player lists only News One, the sole channel of the programme channel's group.
            assertEquals("News One,", groupChannels(loading, player));

            search.searchView.setQuery("lost match", true);
            // Waits until the adapter holds exactly the "Lost Match" programme, so the click below
            // cannot hit the previous query's card; unwrap returns the entity behind the adapter
            // item.
            StandInPlaylistLoader.settle(10000, () -> search.resultsAdapter.getItemCount() == 1
                    && "Lost Match".equals(((EPGEntity) app.ui.AppRepositories.unwrap(search.resultsAdapter.items.get(0))).title));
            // Nothing starts within openFirstResult's 5000 limit, so getNextStartedActivity
            // returns null.
            assertNull(openFirstResult(search));
            assertEquals("Could not find the channel", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    /** A held Back opens the exit dialog; Cancel keeps the screen, Confirm (ClickDispatcher kind 20) ends the app. */
    @Test
    public void heldBackAsksAndConfirmEndsTheApp() throws Exception {
        // Needs no playlist: the exit dialog only depends on the key handling.
        GlobalSearchActivity search = openSearch();
        // KeyEvent with a repeat count of 1 is a repeat of a held key, not a first press.
        search.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 1));
        // getLatestDialog returns the most recently created dialog, here the exit dialog the held
        // Back opened.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.apollogroup.tvplayer.R.id.btnCancel).performClick();
        // Cancel closes the dialog and the screen keeps running.
        assertTrue(!dialog.isShowing() && !search.isFinishing());
        // A second held Back opens a new dialog, so the variable is read again before Confirm.
        search.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 1));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.apollogroup.tvplayer.R.id.btnConfirm).performClick();
        // isFinishing becomes true once finish has been called on the screen.
        assertTrue(!dialog.isShowing() && search.isFinishing());
    }

    /** Lays the filtered results out and clicks the first card: the activity it starts. */
    private static Intent openFirstResult(GlobalSearchActivity search) throws Exception {
        // Used by the channel and programme tests, whose filtered results are single cards rather
        // than section rows.
        RecyclerView results = search.resultsRecycler;
        // Waits until the adapter is set and holds at least one item; without that, child 0 would
        // not exist after layout.
        StandInPlaylistLoader.settle(10000, () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        results.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1920, 1080);
        // Clicks the first laid-out card, which is adapter position 0.
        results.getChildAt(0).performClick();
        // Peeking leaves the intent in place; if nothing starts within 5000 the wait ends anyway.
        StandInPlaylistLoader.settle(5000, () -> shadowOf(search).peekNextStartedActivity() != null);
        // Consumes and returns the intent, or null when the click started nothing.
        return shadowOf(search).getNextStartedActivity();
    }

    /** The channels the player lists for the group it was started with (its own load). */
    private String groupChannels(M3ULoadingActivity loading, Intent player) throws Exception {
        // Runs the player's own channel query on io, since Room by default refuses queries on the
        // main thread.
        return io.submit(() -> {
            StringBuilder names = new StringBuilder();
            // The extras are read with -1 defaults, so a missing extra makes the query look up ids
            // that match nothing.
            for (ChaineTVEntity channel : VideoPlayerActivity_TV.loadChannels(loading.database, player.getLongExtra("userId", -1L),
                    player.getLongExtra("playlistId", -1L), player.getLongExtra("actualGroupId", -1L))) {
                // Each name is followed by a comma, so one channel gives "News One," and none
                // gives an empty string.
                names.append(channel.name).append(',');
            }
            return names.toString();
        }).get();
    }
}
