/*
 * Handles the playlist-type radio buttons on the add and edit screens; action 0 drives
 * AddPlaylistActivity and any other action drives EditPlaylistActivity. Each screen maps rbM3uUrl
 * and rbId to a type and writes it into its view model's LiveData. The add screen also shows the
 * input fields for the chosen type. The edit screen also sets its saving and can-save states.
 */
package app.ui;

import android.widget.RadioGroup;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

public final class PlaylistTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final int action;

    public final BaseActivity activity;

    public PlaylistTypeChangeListener(BaseActivity baseActivity, int n) {
        this.action = n;
        this.activity = baseActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        String idType = "id";
        BaseActivity baseActivity = this.activity;
        switch (this.action) {
            case 0: {
                int resultCode = AddPlaylistActivity.RESULT_CODE_CANCEL;
                AddPlaylistActivity addPlaylistActivity = (AddPlaylistActivity)baseActivity;
                // Starts empty, so a checked id other than the two known buttons posts "" as the
                // playlist type.
                String type = "";
                if (checkedId == R.id.rbM3uUrl) {
                    // 8 is View.GONE and 0 is View.VISIBLE: choosing M3U shows the URL field and
                    // hides the id fields, and choosing id does the reverse.
                    addPlaylistActivity.findViewById(R.id.IdFields).setVisibility(8);
                    addPlaylistActivity.m3uUrlLayout.setVisibility(0);
                    type = "M3U_URL";
                } else if (checkedId == R.id.rbId) {
                    addPlaylistActivity.findViewById(R.id.IdFields).setVisibility(0);
                    addPlaylistActivity.m3uUrlLayout.setVisibility(8);
                    // Switching to id empties the URL input, so an earlier URL does not stay in
                    // the hidden field.
                    addPlaylistActivity.m3uUrlInput.setText("");
                    type = idType;
                }

                AddPlaylistViewModel viewModel = addPlaylistActivity.viewModel;
                // The add screen stores "M3U_URL" for M3U, while the edit screen below stores
                // "M3U".
                viewModel.playlistType.setValue(type);
                // Any pending error event is cleared whenever the type changes.
                viewModel.errorEvent.setValue(null);
                return;
            }
            default: {
                EditPlaylistActivity editPlaylistActivity = (EditPlaylistActivity)baseActivity;

                    EditPlaylistViewModel viewModel = editPlaylistActivity.viewModel;
                    androidx.lifecycle.MutableLiveData canSaveState = viewModel.canSaveState;
                    androidx.lifecycle.MutableLiveData savingState = viewModel.savingState;
                    androidx.lifecycle.MutableLiveData idInput = viewModel.idInput;
                    // M3U sets idInput to "M3U", savingState to true and canSaveState to false; id
                    // sets "id", false and true. Any other checked id changes none of the three.
                    if (checkedId == R.id.rbM3uUrl) {
                        idInput.setValue("M3U");
                        savingState.setValue(Boolean.valueOf(true));
                        canSaveState.setValue(Boolean.valueOf(false));
                    } else if (checkedId == R.id.rbId) {
                        idInput.setValue(idType);
                        savingState.setValue(Boolean.valueOf(false));
                        canSaveState.setValue(Boolean.valueOf(true));
                    }

                    // Focus navigation is updated only while initialized is still false.
                    if (!editPlaylistActivity.initialized) {
                        editPlaylistActivity.updateFocusNavigation();
                    }

            }
        }
    }
}
