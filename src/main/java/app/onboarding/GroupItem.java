package app.onboarding;

import android.os.AsyncTask;

import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the onboarding import's UI-thread reports read: the activity, the film and series totals
 * loaded so far, the fetched items and where their content hashes go.
 */
public abstract class GroupItem extends AsyncTask<M3UTaskParams, Void, Boolean> {
    public final AppIntroActivity activity;
    public volatile int filmsLoaded;
    public volatile int seriesLoaded;
    public final ArrayList<Object> filmStore = new ArrayList<>();
    public final ArrayList<Object> seriesStore = new ArrayList<>();
    public final HashStore hashStore;

    protected GroupItem(AppIntroActivity activity) {
        this.activity = activity;
        this.hashStore = new HashStore(activity.appDatabase != null ? activity.appDatabase.contentHashDao() : null);
    }

    /** Saves content hashes off the UI thread. */
    public static final class HashStore {
        public final ContentHashDao dao;

        public HashStore(ContentHashDao dao) {
            this.dao = dao;
        }

        public void saveHashes(List hashes) {
            if (dao == null || hashes == null || hashes.isEmpty()) {
                return;
            }
            final ArrayList<ContentHashEntity> copy = new ArrayList<>(hashes);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dao.insertAll(copy));
        }
    }
}
