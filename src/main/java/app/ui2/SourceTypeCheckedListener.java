/*
 * Responds to the radio group changing source type by showing one panel and hiding the other.
 * Focus work is posted as runnables, so it runs after this callback returns and after the
 * visibility change has been applied.
 */
package app.ui2;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

import app.ui.PlaylistOrderTask;

// Switches between the existing-source panel and the new-source panel.
public final class SourceTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final EditEpgSourceDialogFragment fragment;
    public final boolean existingSelected;
    public final View existingPanel;
    public final View newPanel;
    public final EditText urlInput;
    public final EditText nameInput;
    public final RecyclerView playlistList;
    public SourceTypeCheckedListener(EditEpgSourceDialogFragment fragment, boolean isExisting, View existingSourcePanel, View newSourcePanel, EditText etUrl, EditText etName, RecyclerView rvList) {
        this.fragment = fragment;
        this.existingSelected = isExisting;
        this.existingPanel = existingSourcePanel;
        this.newPanel = newSourcePanel;
        this.urlInput = etUrl;
        this.nameInput = etName;
        this.playlistList = rvList;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        EditEpgSourceDialogFragment fragment = this.fragment;
        EditText urlInput = this.urlInput;
        View existingPanel = this.existingPanel;
        View newPanel = this.newPanel;
        // The existing panel appears only when existingSelected is true and the checked id is the
        // existing-source radio. Any other id, or existingSelected false, shows the new-source
        // panel.
        if(this.existingSelected && id== R.id.rbDialogExistingSource){
            existingPanel.setVisibility(View.VISIBLE);
            newPanel.setVisibility(View.GONE);
            // Leaving the new-source panel clears the URL error and reports both text fields as
            // unfocused. It also nulls focusedInput, so the back-key fallback in DialogKeyListener
            // no longer finds a hidden field.
            urlInput.setError(null);
            fragment.onFieldFocusChanged(urlInput, false);
            fragment.onFieldFocusChanged(this.nameInput, false);
            fragment.focusedInput = null;
            this.playlistList.post(new ScrollToSelectedRunnable(fragment, this.playlistList, 1));

        }else {
            existingPanel.setVisibility(View.GONE);
            newPanel.setVisibility(View.VISIBLE);
            // focusedInput points at the URL field at once, before the posted PlaylistOrderTask
            // runs.
            fragment.focusedInput = urlInput;
            urlInput.post(new PlaylistOrderTask(fragment, urlInput, 5));
        }

    }
}
