/*
 * Checks cache housekeeping. Files are created in the app's cache directory with back-dated
 * modification times, runMaintenance runs once, and the test then checks which files survived. A
 * second call, sweepEpgCache, comes right after and relies on the state the first run left, so the
 * two calls must stay in this order.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Housekeeping: the EPG sweep deletes only stale EPG files, at most every 6 hours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageMaintenanceTest {

    /**
     * Creates an empty file, making its parent folders first, with a last-modified time ageHours
     * in the past. 3_600_000 ms is one hour, so an age of 3 sets the timestamp three hours back.
     */
    private static File file(File dir, String name, long ageHours) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(System.currentTimeMillis() - ageHours * 3_600_000L);
        return f;
    }

    @Test
    public void sweepDeletesStaleEpgFilesOncePerSixHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = app.getCacheDir();
        // Ages sit around the cut-off: epg_source1 at 3 hours is expected gone and epg_source2 at
        // 1 hour is expected kept, while poster.xml at 30 hours stays because of its name.
        File oldXml = file(cache, "epg_source1.xml", 3);
        File freshXml = file(cache, "epg_source2.xml", 1);
        File other = file(cache, "poster.xml", 30);
        File oldEntry = file(new File(cache, "epg_cache"), "guide.bin", 7);
        file(new File(cache, "backup_tmp"), "users.json", 0);

        StorageMaintenance.INSTANCE.runMaintenance(app);

        assertFalse(oldXml.exists());
        assertTrue(freshXml.exists());
        assertTrue("not an EPG file name", other.exists());
        assertFalse(oldEntry.exists());
        // The backup_tmp folder only holds a file of age 0, yet the whole folder is expected gone,
        // so this cleanup does not depend on age.
        assertFalse(new File(cache, "backup_tmp").exists());

        // within 6 hours of the last sweep nothing is touched
        File laterXml = file(cache, "epg_source3.xml", 5);
        // Called straight after runMaintenance, so this sweep falls inside the interval and a
        // 5-hour-old EPG file must survive it.
        StorageMaintenance.INSTANCE.sweepEpgCache(app);
        assertTrue(laterXml.exists());
    }
}
