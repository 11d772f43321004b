/*
 * Opens ActorDetailsActivity with an actor id and name in the intent, after a playlist has been
 * loaded from the local IPTV server serving stubs/iptv-data, and checks what the page shows. The
 * first test leaves TmdbApi.baseUrl as it is. The second points that static field at the server's
 * /tmdb path and restores it in finally, because the value would otherwise carry over to later
 * tests.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.FilmsActivityTest.loadStandInPlaylist;
import static com.albevo.wave_iptv.FilmsActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.iptv.IptvStandInServer;

/** Without a TMDB key the actor page keeps the name it was opened with and hides the empty details. */
@RunWith(RobolectricTestRunner.class)
public class ActorDetailsActivityTest {

    @Test
    public void actorPageWithoutTmdbKeyShowsTheGivenNameAndNoBiography() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            loadStandInPlaylist(server);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActorDetailsActivity.class)
                    .putExtra("extra_actor_id", "287").putExtra("extra_actor_name", "Jane Walker");
            ActorDetailsActivity actor = Robolectric.buildActivity(ActorDetailsActivity.class, intent).setup().get();
            settle();

            // With no details to show, the activity must stay open, keep the name it was given and
            // hide the bio view entirely rather than leave it empty.
            assertFalse(actor.isFinishing());
            assertEquals("Jane Walker", actor.nameText.getText().toString());
            assertEquals(View.GONE, actor.bioText.getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void actorPageListsTheFilmsOfTheActorsTmdbCredits() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // Saved so the finally block can put the static base URL back even when an assertion
        // fails.
        String official = app.tmdb.TmdbApi.baseUrl;
        try {
            app.tmdb.TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
            // Film 201 gets TMDB id 11 by direct SQL. This lets a credit from the server's actor
            // data match a film of the playlist, and exactly one listed film is expected.
            loadStandInPlaylist(server).database.getOpenHelper().getWritableDatabase()
                    .execSQL("UPDATE films SET tmdb_id = ? WHERE id = ?", new Object[]{"11", 201}); // as the intro's import keeps it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActorDetailsActivity.class)
                    .putExtra("extra_actor_id", "1001").putExtra("extra_actor_name", "Ava Stone");
            ActorDetailsActivity actor = Robolectric.buildActivity(ActorDetailsActivity.class, intent).setup().get();
            // Polls for up to 10 seconds until the adapter holds at least one credit; the exact
            // count and the list's visibility are checked afterwards.
            StandInPlaylistLoader.settle(10000, () -> actor.creditsAdapter.getItemCount() > 0);

            assertEquals(1, actor.creditsAdapter.getItemCount());
            assertEquals(View.VISIBLE, actor.creditsList.getVisibility());
        } finally {
            app.tmdb.TmdbApi.baseUrl = official;
            server.stop();
        }
    }
}
