/*
 * Routes three content lists (movies, series, live) into one database transaction that runs a
 * ContentHashUpdateTask. The kind fixed at construction only chooses which mode code the task
 * gets. It serves both as a TripleListCallback and as an UpdateResultListener.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.ContentHashDao;

import app.iptv.update.UpdateResultListener;

import java.util.List;

public final class DbResultCallback implements TripleListCallback, UpdateResultListener {
    public final int kind;
    public final ContentHashDao contentHashDao;
    public final AppDatabase database;

    public DbResultCallback(AppDatabase database, ContentHashDao dao, int kind) {
        this.kind = kind;
        this.database = database;
        this.contentHashDao = dao;
    }

    @Override
    public final void accept(List movies, List series, List live) {
        // Kinds map to task modes in swapped pairs: 0 passes 1, 1 passes 0, 2 passes 3, and any
        // other kind passes 2.
        switch (this.kind) {
            case 0: {
                AppDatabase database = this.database;
                // Running the task inside runInTransaction means all of its hash writes for the
                // three lists commit or roll back together.
                database.runInTransaction(new ContentHashUpdateTask(movies, database, series, live, this.contentHashDao, 1));
                return;
            }
            case 1: {
                AppDatabase database = this.database;
                database.runInTransaction(new ContentHashUpdateTask(movies, database, series, live, this.contentHashDao, 0));
                return;
            }
            case 2: {
                AppDatabase database = this.database;
                database.runInTransaction(new ContentHashUpdateTask(movies, database, series, live, this.contentHashDao, 3));
                return;
            }
            default: {
                AppDatabase database = this.database;
                database.runInTransaction(new ContentHashUpdateTask(movies, database, series, live, this.contentHashDao, 2));
            }
        }
    }
}
