/*
 * A text watcher shared by two fields of the EPG channel assignment editor, with the kind choosing
 * what it does. Only afterTextChanged does any work. Kind 0 sanitizes the typed text and shows it
 * in the fragment's tvgId view through a format string. Every other kind asks the fragment to
 * refresh its state with both flags false.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

import app.util.AppUtils;

public final class TvgIdTextWatcher implements TextWatcher {

    public final int kind;
    public final EpgChannelAssignmentEditorFragment fragment;

    public TvgIdTextWatcher(EpgChannelAssignmentEditorFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                // A null editable becomes null text, which is passed to sanitizeOrEmpty.
                String text = editable != null ? editable.toString() : null;
                EpgChannelAssignmentEditorFragment fragment = this.fragment;
                String tvgId = AppUtils.sanitizeOrEmpty(text);
                // When the sanitized text is empty, "-" fills the format instead. For example,
                // blank input shows the format with "-".
                fragment.tvgIdView.setText(fragment.getString(R.string.epg_channel_assignment_row_tvgid_format, TextUtils.isEmpty(tvgId) ? "-" : tvgId));
                return;
            default:
                // Runs after each edit of the field this instance watches.
                this.fragment.refreshState(false, false);
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
