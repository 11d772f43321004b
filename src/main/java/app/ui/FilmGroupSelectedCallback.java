/*
 * Kotlin callback run when a group is picked for a film or series. It reads the active user and
 * playlist from the session. When both are known, it submits a GroupItemAdder with the item's id
 * to the background executor; otherwise it posts a FocusFallbackTask to the UI thread.
 */
package app.ui;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.auth.SessionManager;

public final class FilmGroupSelectedCallback implements Function1 {
    public final FilmsActivity activity;
    public final Object item;
    public final String query;

    public FilmGroupSelectedCallback(FilmsActivity activity, Object item, String query) {
        this.activity = activity;
        this.item = item;
        this.query = query;
    }

    @Override
    public final Object invoke(Object obj) {
        GroupEntity selectedGroup = (GroupEntity) obj;
        FilmsActivity activity = this.activity;
        SessionManager session2 = activity.profileSession;
        // A missing session gives -1 for both ids, which sends control to the fallback branch.
        long userId = session2 != null ? session2.getActiveUserId() : -1L;
        SessionManager session3 = activity.profileSession;
        long playlistId = session3 != null ? session3.getActivePlaylistId() : -1L;
        if (userId != -1 && playlistId != -1) {
            Object item = this.item;
            long mediaId;
            // Films use localId and series use seriesId. Any other item type returns without
            // adding anything and without the fallback.
            if (item instanceof FilmEntity) {
                mediaId = ((FilmEntity) item).localId;
            } else if (item instanceof SerieEntity) {
                mediaId = ((SerieEntity) item).seriesId;
            } else {
                return Unit.INSTANCE;
            }
            GroupItemAdder task = new GroupItemAdder(activity, selectedGroup, userId, playlistId, this.query, mediaId);
            activity.backgroundExecutor.execute(task);
        } else {
            activity.runOnUiThread(new FocusFallbackTask(activity, 8));
        }
        return Unit.INSTANCE;
    }
}
