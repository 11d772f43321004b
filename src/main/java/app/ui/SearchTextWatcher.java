/*
 * TextWatcher for the playlist form. On each text change it copies the whole text of one field
 * into the matching view model input. Kinds 0 and 1 handle the title and URL fields. Every other
 * kind handles the username. The before and after callbacks do nothing.
 */
package app.ui;

/**
 * Forwards text typed in the playlist form fields to the view model;
 * {@code kind} selects the field.
 */
public final class SearchTextWatcher implements android.text.TextWatcher {
    public final int kind;
    public final com.albevo.wave_iptv.AddPlaylistActivity activity;

    public SearchTextWatcher(com.albevo.wave_iptv.AddPlaylistActivity a, int kind) {
        this.activity = a;
        this.kind = kind;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Kinds 0 and 1 also clear their field's error as the user types. The username field has
        // no error to clear here.
        switch (kind) {
            case 0:
                activity.viewModel.titleInput.setValue(s.toString());
                activity.nameLayout.setError(null);
                break;
            case 1:
                activity.viewModel.urlInput.setValue(s.toString());
                activity.serverUrlLayout.setError(null);
                break;
            default:
                activity.viewModel.usernameInput.setValue(s.toString());
                break;
        }
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void afterTextChanged(android.text.Editable s) {}
}
