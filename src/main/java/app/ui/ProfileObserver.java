/*
 * Observer whose mode decides which value it receives and how it updates the add/edit profile
 * screen. The modes cover the create-or-edit title, the name field, the avatar list and its
 * selection, the name error, toast messages, closing after a save, and launching onboarding for a
 * newly created user. Each mode casts the incoming value to the type it expects.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Observes values and updates the profile editing activity.
 */
public final class ProfileObserver implements Observer {
    public final AddEditProfileActivity activity;
    public final int mode;

    public ProfileObserver(AddEditProfileActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        switch (mode) {

            case 0 -> {
                // True picks the edit-profile title, false the create-profile title.
                Boolean isEdit = (Boolean) o;
                AddEditProfileActivity a = activity;
                a.titleText.setText(a.getString(isEdit ? R.string.ui_modifier_le_profil : R.string.ui_creer_un_profil));
            }

            case 1 -> {
                String name = (String) o;
                if (name != null) {
                    AddEditProfileActivity a = activity;
                    // The text is replaced only when it differs, so an update that echoes what the
                    // user typed does not move the cursor; after a replace, the cursor goes to the
                    // end.
                    if (!a.nameInput.getText().toString().equals(name)) {
                        a.nameInput.setText(name);
                        a.nameInput.setSelection(a.nameInput.length());
                    }
                }
            }
            case 2 -> {
                List list = (List) o;
                if (list != null) {
                    SelectableListAdapter adapter = activity.avatarAdapter;
                    // The adapter's list is replaced in place and the selection reset to -1, so an
                    // old avatar index cannot point at a different item after the refresh; mode 3
                    // sets the selection again.
                    ArrayList items = (ArrayList) adapter.items;
                    items.clear();
                    items.addAll(list);
                    int oldPosition = adapter.selectedPosition;
                    adapter.selectedPosition = -1;
                    adapter.notifyDataSetChanged();
                    if (oldPosition != -1) {
                        items.size();
                    }
                }
            }
            case 3 -> {
                Integer iconId = (Integer) o;
                if (iconId != null) {
                    SelectableListAdapter adapter = activity.avatarAdapter;
                    ArrayList items = (ArrayList) adapter.items;
                    // The icon id is found by equality in the avatar list, and ids not in the list
                    // are ignored. Only the old and new rows are redrawn: moving from 2 to 5
                    // notifies rows 2 and 5, and choosing the already selected row notifies
                    // nothing.
                    int pos = items.indexOf(iconId);
                    if (pos != -1) {
                        int old = adapter.selectedPosition;
                        if (pos != old) {
                            adapter.selectedPosition = pos;
                            if (old != -1) adapter.notifyItemChanged(old);
                            adapter.notifyItemChanged(adapter.selectedPosition);
                        }
                    }
                }
            }
            case 4 -> {
                String error = (String) o;
                activity.nameLayout.setError(error);
            }
            case 5 -> {
                String msg = (String) o;
                // A null or empty message shows no toast.
                if (msg != null && !msg.isEmpty()) {
                    AppUtils.makeToast(activity, msg, 0).show();
                }
            }
            case 6 -> {
                Void ignored = (Void) o;
                Log.d("AddEditProfileAct", "Sauvegarde r\u00e9ussie (mode \u00e9dition), fermeture.");
                // The save callback runs first, then RESULT_OK is set before finish, so the caller
                // receives OK.
                activity.onSaveSucceeded();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            default -> {
                Long userId = (Long) o;
                // Only positive ids start onboarding. The id is stored on the activity first, and
                // the intent marks this as a first playlist with the welcome slide skipped.
                if (userId != null && userId > 0) {
                    Log.d("AddEditProfileAct", "getString(R.string.log_navigation_vers_m3uloadingactivity_pour_nouveau_us) " + userId);
                    activity.editedUserId = userId;
                    Intent intent = new Intent(activity, AppIntroActivity.class);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("is_additional_playlist", false);
                    intent.putExtra("skip_welcome_slide", true);
                    activity.resultLauncher.launch(intent);
                }
            }
        }
    }
}
