/*
 * Runs one films-screen step that takes a single string, and kind picks the step. Kinds 0 and 1
 * start a background load and kind 2 loads the initial content. Kind 3 sets the history label.
 * Kind 4 selects a matching group and restores scrolling. Any other kind loads a group.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runnable that runs a FilmsActivity step with the single String argument carried in
 * {@link #text}.
 */
public final class FilmsStringRunnable implements Runnable {

    public final int kind;
    public final FilmsActivity activity;
    public final String text;

    /** @param kind selects which FilmsActivity step to run. */
    public FilmsStringRunnable(FilmsActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        String text = this.text;
        switch (kind) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                activity.startBackgroundLoad(text);
                return;
            }
            case 1: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                activity.startBackgroundLoad(text);
                return;
            }
            case 2: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                activity.loadInitialContent(text);
                return;
            }
            case 3: {
                TextView textView = activity.historyIndicator;
                if (textView != null) {
                    // A null string clears the label rather than reaching setText as null. When
                    // there is no label view, nothing happens.
                    textView.setText(text != null ? text : "");
                    return;
                }
                return;
            }
            case 4: {
                if (text != null) {
                    FilmsGroupsAdapter groupsAdapter = activity.groupAdapter2;
                    if (groupsAdapter != null) {
                        ArrayList<GroupEntity> groups = groupsAdapter.groups;
                        if (groups != null && !groups.isEmpty()) {
                            Iterator it = groups.iterator();
                            while (it.hasNext()) {
                                GroupEntity group = (GroupEntity) it.next();
                                if (group != null) {
                                    // A group's custom name, when set, is used as its display
                                    // name. The original name is still accepted, and both checks
                                    // ignore case. For example, the text "drama" matches a group
                                    // with custom name "My Drama" and original name "Drama"
                                    // through its original name.
                                    String displayName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
                                    String original = group.getOriginalName();
                                    if (text.equalsIgnoreCase(displayName) || (original != null && text.equalsIgnoreCase(original))) {
                                        activity.groupAdapter2.setSelectedGroupById(group.getId());
                                        // Only the first matching group in list order is selected.
                                        break;
                                    }
                                }

                            }
                        }
                    }
                } else {
                    DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                }
                // The steps from here on run whether or not a group matched, and also when the
                // string is null.
                activity.restoreScrollPosition2();
                View groupView = activity.groupRecycler;
                if (groupView != null) {
                    // The kind 6 command is posted through the group list view when that view
                    // exists, and through the activity's main handler otherwise. Either way it
                    // runs in a later message instead of inside this run.
                    groupView.post(new FilmsCommand(activity, 6));
                } else {
                    activity.mainHandler.post(new FilmsCommand(activity, 6));
                }
                activity.postDelayedRefresh();
                return;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                activity.loadGroup(text);
                return;
            }
        }
    }
}
