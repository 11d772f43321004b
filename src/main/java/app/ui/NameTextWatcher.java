package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

/**
 * Text watcher of the form fields. Kind 0: profile name (clears the field's error while typing,
 * copied into the view model);
 * kind 1: a field of the playlist edit form, copied into the view model (PlaylistEditTarget
 * index: 0 name, 1 M3U URL, 2 EPG URL, 3 server, 4 user, 5 password); kind 2: the channel
 * search of the EPG assignment list.
 */
public final class NameTextWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public NameTextWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable != null ? editable.toString() : "";
        switch (kind) {
            case 1: {
                PlaylistEditTarget edit = (PlaylistEditTarget) target;
                EditPlaylistViewModel vm = edit.activity.viewModel;
                if (vm == null) {
                    return;
                }
                // The view model keeps server, user and password in usernameInput, passwordInput
                // and userAgentInput (the observers map them back to the same fields).
                switch (edit.index) {
                    case 0: setIfChanged(vm.nameInput, text); break;
                    case 1: setIfChanged(vm.urlInput, text); break;
                    case 2: setIfChanged(vm.epgUrlInput, text); break;
                    case 3: setIfChanged(vm.usernameInput, text); break;
                    case 4: setIfChanged(vm.passwordInput, text); break;
                    default: setIfChanged(vm.userAgentInput, text); break;
                }
                break;
            }
            case 2:
                ((EpgChannelAssignmentListFragment) target).applyFilter(text);
                break;
            default: {
                AddEditProfileActivity activity = (AddEditProfileActivity) target;
                if (activity.nameLayout != null && !text.trim().isEmpty()) {
                    activity.nameLayout.setError(null);
                }
                // The save reads the name from the view model.
                if (activity.viewModel != null) {
                    setIfChanged(activity.viewModel.nameInput, text);
                }
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void setIfChanged(androidx.lifecycle.MutableLiveData data, String text) {
        if (!text.equals(data.getValue())) {
            data.setValue(text);
        }
    }
}
