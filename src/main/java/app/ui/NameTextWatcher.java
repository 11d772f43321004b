package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.albevo.wave_iptv.AddEditProfileActivity;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kind 0: the profile name field of AddEditProfileActivity; the typed name goes to the view model
// and a shown name error is cleared. Kind 1 (playlist edit fields) comes with its screen.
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
    public void afterTextChanged(Editable s) {
        if (kind == 0) {
            AddEditProfileActivity activity = (AddEditProfileActivity) target;
            activity.viewModel.nameInput.setValue(s != null ? s.toString() : "");
            if (activity.nameLayout != null && activity.nameLayout.getError() != null) {
                activity.nameLayout.setError(null);
            }
        }
    }
}
