package app.ui;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/** Follow-up of a films group selection. Kind 2: loads the group's content once the group is allowed. */
public final class GroupRunnable implements Runnable {
    private final FilmsActivity activity;
    private final GroupEntity group;
    private final int kind;

    public GroupRunnable(FilmsActivity activity, GroupEntity group, int kind) {
        this.activity = activity;
        this.group = group;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                activity.loadContent(activity.contentType, group.getId(), false, null);
                break;
            default:
                break;
        }
    }
}
