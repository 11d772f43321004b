/*
 * Reads one user by id from the view model's userDao and posts its entity, name and avatar
 * resource into the view model's LiveData, setting isLoading to true before the work and back to
 * false after it.
 */
package app.profile;

import android.app.Application;
import android.util.Log;

import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

/**
 * Loads the profile being edited into AddEditProfileViewModel (kind 0: when the screen opens;
 * kind 1: again after returning from another screen): the user, its name and its avatar.
 */
public final class ProfileLoadTask implements Runnable {
    public final AddEditProfileViewModel viewModel;
    public final long userId;
    public final int kind;

    public ProfileLoadTask(AddEditProfileViewModel viewModel, long userId, int kind) {
        this.viewModel = viewModel;
        this.userId = userId;
        this.kind = kind;
    }

    @Override
    public void run() {
        // postValue may be called from any thread; the value reaches observers later, on the main
        // thread.
        viewModel.isLoading.postValue(Boolean.TRUE);
        try {
            UserEntity user = viewModel.userDao.findById(userId);
            if (user == null) {
                Log.w("AddEditProfileVM", "Profile " + userId + " not found");
                // The return still runs the finally block, so isLoading goes back to false even
                // when no user is found.
                return;
            }
            viewModel.nameState.postValue(user);
            viewModel.nameInput.postValue(user.getName());
            String avatar = user.avatar;
            if (avatar != null && !avatar.isEmpty()) {
                Application app = viewModel.getApplication();
                int resId = app.getResources().getIdentifier(avatar, "drawable", app.getPackageName());
                // An avatar name with no matching drawable gives 0 and posts nothing, so
                // saveResult keeps its previous value.
                if (resId != 0) {
                    viewModel.saveResult.postValue(resId);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; values already posted stay posted.
            Log.e("AddEditProfileVM", "Loading profile " + userId + " failed", e);
        } finally {
            viewModel.isLoading.postValue(Boolean.FALSE);
        }
    }
}
