package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start-up maintenance (MyApplication runs it): the cache sweep and its 6-hour gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageMaintenanceTest {

    @Test
    public void sweepDropsStaleEpgFilesAndTempFoldersThenWaitsSixHours() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cache = context.getCacheDir();
        File staleXml = touch(new File(cache, "epg_provider.xml"), 3);
        File freshXml = touch(new File(cache, "epg_fresh.xml"), 1);
        File other = touch(new File(cache, "notes.xml"), 3);
        File backupTmp = new File(cache, "backup_tmp");
        touch(new File(backupTmp, "part.json"), 0);

        StorageMaintenance.INSTANCE.sweepEpgCache(context);

        assertFalse(staleXml.exists());
        assertTrue(freshXml.exists());
        assertTrue(other.exists());
        assertFalse(backupTmp.exists());

        File laterStale = touch(new File(cache, "epg_late.xml"), 3);
        StorageMaintenance.INSTANCE.sweepEpgCache(context);
        assertTrue("second sweep within 6 h is skipped", laterStale.exists());
    }

    private static File touch(File file, int hoursOld) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - hoursOld * 3_600_000L);
        return file;
    }
}
