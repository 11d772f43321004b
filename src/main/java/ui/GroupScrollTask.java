package ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

import app.ui.GroupData;

/**
 * Grouped list of the films screen; kind 3 brings the section of a group to the top of the list
 * (used for an empty group, which has no item to focus).
 */
public final class GroupScrollTask implements Runnable {
    public final FilmsActivity activity;
    public final long groupId;
    public final int kind;

    public GroupScrollTask(FilmsActivity activity, long groupId, int kind) {
        this.activity = activity;
        this.groupId = groupId;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView list = activity.recyclerView;
        if (list == null) return;
        ArrayList sections = activity.pendingItems;
        for (int i = 0; i < sections.size(); i++) {
            Object section = sections.get(i);
            if (section instanceof GroupData && ((GroupData) section).groupId == groupId) {
                RecyclerView.LayoutManager lm = list.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, 0);
                } else {
                    list.scrollToPosition(i);
                }
                list.requestFocus();
                return;
            }
        }
    }
}
