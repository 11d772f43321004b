/*
 * Performs one group-related job for a FilmsActivity, chosen by mode: looking up a group by id,
 * renaming a group, or reloading a group's content. The lookup and rename branches do their work
 * on the calling thread, then post the outcome to the UI thread as a ProfileUpdateTask or an
 * ActivityTask. The reload branch calls loadContent directly and passes it a PlaylistNameTask.
 */
package app.ui;

import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;
import java.util.Map;

public final class GroupActionTask implements Runnable {
    /**
     * 0 looks up, 1 renames, and any other value reloads content.
     */
    public final int mode;
    public final FilmsActivity activity;
    public final long groupId;
    public final String name;

    public GroupActionTask(FilmsActivity filmsActivity, long groupId, String name, int mode) {
        this.mode = mode;
        this.activity = filmsActivity;
        this.groupId = groupId;
        this.name = name;
    }

    /** Reloads the content of the given group. */
    public GroupActionTask(FilmsActivity filmsActivity, String name, long groupId) {
        // This overload fixes the mode at 2 and takes the name before the id, which is what
        // separates it from the four-argument form.
        this.mode = 2;
        this.activity = filmsActivity;
        this.name = name;
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                long lookupGroupId = this.groupId;
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                FilmsActivity filmsActivity = this.activity;
                GroupEntity groupEntity;
                try {
                    // A database failure is logged and treated as not found. ProfileUpdateTask
                    // still runs with a null group, so the UI always gets an answer.
                    groupEntity = AppDatabase.getInstance(filmsActivity.getApplicationContext()).getGroupDao().getGroupById(lookupGroupId);
                } catch (Exception e) {
                    Log.e("FadeMove", "Erreur lors de la r\u00e9cup\u00e9ration du groupe pour le contr\u00f4le PIN", e);
                    groupEntity = null;
                }
                // The id and name travel with the entity, so the UI step still knows which group
                // was meant when the entity is null.
                filmsActivity.runOnUiThread(new ProfileUpdateTask(filmsActivity, groupEntity, lookupGroupId, this.name, 2));
                break;
            case 1:
                long renameGroupId = this.groupId;
                String newName = this.name;
                DecelerateInterpolator interpolator2 = FilmsActivity.decelerateInterpolator;
                FilmsActivity filmsActivity2 = this.activity;
                boolean renamed = true;
                try {
                    // The store is renamed before the in-memory copies, so if it throws, the
                    // cached groups keep their old name and renamed becomes false. A failure
                    // partway through the loop below also reports false, even though the store was
                    // already updated.
                    filmsActivity2.groupStore.renameGroup(renameGroupId, newName);
                    // Mirror the new name on the groups already held in memory
                    for (Object entryObject : filmsActivity2.groupsBySection.entrySet()) {
                        Map.Entry entry = (Map.Entry) entryObject;
                        List value = (List) entry.getValue();
                        if (value == null) {
                            continue;
                        }
                        for (GroupEntity group : (List<GroupEntity>) value) {
                            // Every matching group in every section is renamed, so a group listed
                            // under several sections gets the same name in each.
                            if (group != null && group.getId() == renameGroupId) {
                                group.setCustomName(newName);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("FadeMove", "renameIntegratedMenuGroup: unable to rename group", e);
                    renamed = false;
                }
                filmsActivity2.runOnUiThread(new ActivityTask(filmsActivity2, renamed, renameGroupId, newName));
                break;
            default:
                DecelerateInterpolator interpolator3 = FilmsActivity.decelerateInterpolator;
                FilmsActivity filmsActivity3 = this.activity;
                filmsActivity3.loadContent(this.name, this.groupId, true, new PlaylistNameTask(filmsActivity3, this.groupId, 1));
                break;
        }
    }
}
