/*
 * Click handler for the add/edit profile screen, with kind chosen at construction. Kind 0 hides
 * the keyboard and closes the screen. Kind 1 focuses the clicked view and posts a deferred action
 * for it. Any other kind validates the name and avatar in the view model and saves the profile on
 * the view model's executor.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

import app.task.DeferredViewAction;

public final class ProfileActionListener implements View.OnClickListener {

    public final int kind;
    public final AddEditProfileActivity activity;
    public ProfileActionListener(AddEditProfileActivity addeditprofileactivity, int i) {
        kind = i;
        activity = addeditprofileactivity;
    }

    @Override
    public final void onClick(View view) {
        int i;
        AddEditProfileActivity addeditprofileactivity = activity;
        switch (kind) {
        case 1: // '\001'
            for (i = AddEditProfileActivity.DEFAULT_FLAG; true;) {
                if (view != null) {
                    view.requestFocus();
                    // The deferred action runs 50 ms after the focus request.
                    view.postDelayed(new DeferredViewAction(addeditprofileactivity, view, 28), 50L);
                }
                return;
            }

        case 0: // '\0'
            for (i = AddEditProfileActivity.DEFAULT_FLAG; true;) { addeditprofileactivity.hideKeyboard(); addeditprofileactivity.finish(); return; }
        }
        for (i = AddEditProfileActivity.DEFAULT_FLAG; true;) {
            addeditprofileactivity.hideKeyboard();
            AddEditProfileViewModel viewmodel = addeditprofileactivity.viewModel;
            // Validation order: the name must be non-blank after trimming, then the avatar
            // resource id must be non-null and non-zero. The missing-avatar message goes through
            // navigateBackEvent, and the empty-name message goes through showSuccessEvent.
            String s = (String)viewmodel.nameInput.getValue();
            Integer integer = (Integer)viewmodel.saveResult.getValue();
            if (s != null && !s.trim().isEmpty())
            {
                if (integer == null || integer.intValue() == 0)
                {
                    viewmodel.navigateBackEvent.setValue(addeditprofileactivity.getString(com.apollogroup.tvplayer.R.string.toast_veuillez_choisir_un_avatar));
                    return;
                }
                // The avatar is stored as the resource entry name, not as the numeric id.
                String s1 = viewmodel.getApplication().getResources().getResourceEntryName(integer.intValue());
                boolean flag;
                UserEntity userentity = (UserEntity)viewmodel.nameState.getValue();
                TaskRunnable taskrunnable;
                // With no user in nameState, a new UserEntity is created and flag is true. The
                // flag goes to TaskRunnable together with the user, whose name is trimmed.
                if (userentity == null)
                    flag = true;
                else
                    flag = false;
                if (flag)
                    userentity = new UserEntity();
                userentity.setName(s.trim());
                userentity.setAvatar(s1);
                taskrunnable = new TaskRunnable(viewmodel, flag, userentity, 18);
                viewmodel.executor.execute(taskrunnable);
                return;
            }
            viewmodel.showSuccessEvent.setValue(addeditprofileactivity.getString(com.apollogroup.tvplayer.R.string.toast_le_nom_ne_peut));
            return;
        }
    }
}
