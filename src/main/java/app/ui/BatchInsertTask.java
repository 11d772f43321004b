/*
 * Runnable that writes two lists through DAOs reached from the holder. The action code picks the
 * DAO for the first list: 0 uses filmDao, 1 uses chaineTVDao, and any other value uses serieDao.
 * In each branch the second list then goes to contentHashDao.
 */
package app.ui;

import java.util.ArrayList;

public final class BatchInsertTask implements Runnable {

    public final int action;

    public final ArrayList firstList;

    public final PlaylistLoadTask holder;

    public final ArrayList secondList;

    public BatchInsertTask(PlaylistLoadTask playlistLoadTask, ArrayList arrayList, ArrayList arrayList2, int i) {
        this.action = i;
        this.holder = playlistLoadTask;
        this.firstList = arrayList;
        this.secondList = arrayList2;
    }

    @Override
    public final void run() {
        // The entity insert runs before the contentHashDao insert in every branch. If the first
        // insert throws, the second list is not written.
        switch (this.action) {
            case 0:
                PlaylistLoadTask playlistLoadTask = this.holder;
                playlistLoadTask.filmDao.insertAll(this.firstList);
                playlistLoadTask.contentHashDao.insertAll(this.secondList);
                return;
            case 1:
                PlaylistLoadTask playlistLoadTask2 = this.holder;
                playlistLoadTask2.chaineTVDao.insertAll(this.firstList);
                playlistLoadTask2.contentHashDao.insertAll(this.secondList);
                return;
            default:
                PlaylistLoadTask playlistLoadTask3 = this.holder;
                playlistLoadTask3.serieDao.insertAll(this.firstList);
                playlistLoadTask3.contentHashDao.insertAll(this.secondList);
                return;
        }
    }
}
