/*
 * Checks ratings fetched through a local server that answers from the files in stubs/iptv-data,
 * the conversion of one rating string into a display text and a 0 to 100 progress, and the folding
 * of search text. The proxy base URL is a static field, so it is pointed at the server before
 * fetching.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import app.common.ActivityHost;
import app.tmdb.RatingsApi;
import app.ui.ProgressValue;
import app.util.TextNormalizer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.iptv.IptvStandInServer;

/** More info: ratings through the proxy; rating display rules; search text folding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingsAndTextTest {

    @Test
    public void ratingsComeFromTheProxyAndUnknownIdsGiveNone() throws Exception {
        // start(0) asks for any free port; the finally stops the server even when an assertion
        // fails.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            RatingsApi.proxyBaseUrl = server.baseUrl();
            ActivityHost r = RatingsApi.fetchRatings("tt0133093");
            // A score of 8.7 out of 10 gives the text 8.7 and progress 87; an id the server does
            // not know gives null.
            assertEquals("8.7", ((ProgressValue) r.imdb).text);
            assertEquals(87, ((ProgressValue) r.imdb).progress);
            assertEquals("83%", ((ProgressValue) r.rotten).text);
            assertEquals("73%", ((ProgressValue) r.metacritic).text);
            assertNull(RatingsApi.fetchRatings("tt0000001"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void ratingScalesAndRefusals() {
        // A score out of 10 keeps its text, and 10 alone gives full progress; 64 alone reads as a
        // percentage; 30/50 is scaled to 60%. A value with a percent sign, N/A and a zero score
        // all give null.
        assertEquals("8.5", RatingsApi.parseRating("8.5/10").text);
        assertEquals(100, RatingsApi.parseRating("10").progress);
        assertEquals("64%", RatingsApi.parseRating("64").text);
        assertEquals("60%", RatingsApi.parseRating("30/50").text);
        assertNull(RatingsApi.parseRating("85.5%"));
        assertNull(RatingsApi.parseRating("N/A"));
        assertNull(RatingsApi.parseRating("0/10"));
    }

    @Test
    public void searchTextIsFoldedToPlainLowerCase() {
        // Accents are dropped, case lowered, runs of spaces and tabs joined into one space and the
        // ends trimmed; null gives empty text rather than an exception.
        assertEquals("amelie poulain", TextNormalizer.normalize("  Amélie \t POULAIN "));
        assertEquals("", TextNormalizer.normalize(null));
    }
}
