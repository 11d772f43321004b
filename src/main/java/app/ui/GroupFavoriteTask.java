package app.ui;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Follow-up of a group's parental check on the films screen (kind 0): the allowed group opens
 * under its title and section name, the same step as FilmsGroupTask kind 1.
 */
public final class GroupFavoriteTask implements Runnable {
    public final FilmsActivity activity;
    public final GroupEntity group;
    public final String title;
    public final String sectionName;
    public final int kind;

    public GroupFavoriteTask(FilmsActivity activity, GroupEntity group, String title, String sectionName, int kind) {
        this.activity = activity;
        this.group = group;
        this.title = title;
        this.sectionName = sectionName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                new FilmsGroupTask(activity, group, title, sectionName, 1).run();
                break;
        }
    }
}
