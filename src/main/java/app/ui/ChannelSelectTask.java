/*
 * Runnable that, when run, asks the activity's group adapter to update its selection using the
 * stored index and position.
 */
package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Task that updates the group adapter of a FilmsActivity.
 */
public final class ChannelSelectTask implements Runnable {

    public final FilmsActivity activity;
    public final long position;
    public final int mode;

    public final int index;


    public ChannelSelectTask(FilmsActivity activity, long position, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
        this.index = index;
    }

    @Override
    public void run() {
        // Mode 0 and every other mode take the same path, so the stored mode does not change what
        // run does.
        switch (mode) {
            case 0 -> {
                FilmsActivity a = activity;
                a.groupAdapter.updateSelection(index, position);
            }

            default -> {
                FilmsActivity a = activity;
                a.groupAdapter.updateSelection(index, position);
            }
        }
    }
}
