package app.ui;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Follow-up of the films screen's parental check of a group (FilmsActivity.ensureFavoriteGroup),
 * chosen by kind. Kind 1: the group was allowed, so it opens under its shown title and section name.
 */
public final class FilmsGroupTask implements Runnable {
    public final FilmsActivity activity;
    public final GroupEntity group;
    public final String title;
    public final String sectionName;
    public final int kind;

    public FilmsGroupTask(FilmsActivity activity, GroupEntity group, String title, String sectionName, int kind) {
        this.activity = activity;
        this.group = group;
        this.title = title;
        this.sectionName = sectionName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                // kind 1: open the allowed group.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                activity.openCategory(group.getId(), title, sectionName);
                break;
            }
        }
    }
}
