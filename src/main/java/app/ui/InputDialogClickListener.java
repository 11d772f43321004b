/*
 * Handles the confirm button of three text-input dialogs; mode picks the action. Mode 0 renames a
 * channel row and saves the name on the fragment's executor. Mode 1 renames a group on a fresh
 * single-thread executor. Mode 2 checks a whole number and stores it as a My Wave preference. The
 * shared fields change meaning by mode: target is a ChannelRow, the old group name, or a
 * VisibilityCallback, and position is an adapter position in modes 0 and 1 but the highest allowed
 * value in mode 2. Invalid input shows a toast and leaves the dialog open.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.dialog.AppDialog;
import app.support2.VisibilityCallback;
import app.util.AppUtils;
import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class InputDialogClickListener implements View.OnClickListener {
    // 0: rename a channel, 1: rename a group, 2: numeric My Wave setting
    public final int mode;

    public final Fragment fragment;
    public final EditText input;
    public final Object target;
    public final AppDialog dialog;
    /**
     * An adapter row in modes 0 and 1. In mode 2 it is the inclusive upper limit for the typed
     * number.
     */
    public final int position;

    /**
     * Used for modes 0 and 1; the mode comes from the caller.
     */
    public InputDialogClickListener(
            Fragment fragment,
            TextInputEditText input,
            AppDialog dialog,
            Object target,
            int position,
            int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
        this.target = target;
        this.position = position;
    }

    /**
     * Always builds mode 2, for the numeric My Wave settings.
     */
    public InputDialogClickListener(
            int position, EditText input, MyWaveSettingsFragment fragment, AppDialog dialog,
            VisibilityCallback target) {
        mode = 2;
        this.fragment = fragment;
        this.input = input;
        this.position = position;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) this.fragment;
                TextInputEditText inputEditText = (TextInputEditText) this.input;

                AppDialog dialog = this.dialog;
                // Without an input field, the dialog just closes.
                if (inputEditText == null) {
                    dialog.dismiss();
                    break;
                }

                String newName =
                        inputEditText.getText() != null
                                ? inputEditText.getText().toString().trim()
                                : "";
                // An empty or blank name shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(newName)) {
                    AppUtils.makeToastFromResource(fragment.requireContext(), R.string.toast_channel_name_empty, 0)
                            .show();
                    break;
                }

                ChannelRow channel = (ChannelRow) this.target;
                // An unchanged name closes the dialog without doing any work.
                if (newName.equals(channel.name)) {
                    dialog.dismiss();
                    break;
                }

                // The row is changed in memory and redrawn at once. Saving the new name is handed
                // to the fragment's executor.
                channel.name = newName;
                fragment.adapter.notifyItemChanged(this.position);
                fragment.resetHelp();
                fragment.executor.execute(new androidx.emoji2.text.l_2(fragment, channel, newName, 19));
                fragment.hideKeyboard(inputEditText);
                dialog.dismiss();
                break;
            }
            case 1: {
                GroupListFragment fragment = (GroupListFragment) this.fragment;
                TextInputEditText inputEditText = (TextInputEditText) this.input;

                AppDialog dialog = this.dialog;
                if (inputEditText == null) {
                    dialog.dismiss();
                    break;
                }

                String newName =
                        inputEditText.getText() != null
                                ? inputEditText.getText().toString().trim()
                                : "";
                // An empty name keeps the dialog open, with a toast.
                if (newName.isEmpty()) {
                    AppUtils.makeToast(fragment.getContext(), fragment.getString(R.string.toast_le_nom_ne_peut), 0)
                            .show();
                    break;
                }

                String text = (String) this.target;
                // Unlike mode 0, an unchanged group name shows a toast and keeps the dialog open.
                if (newName.equals(text)) {
                    AppUtils.makeToast(fragment.getContext(), fragment.getString(R.string.toast_le_nouveau_nom_est_identique_a_lancien),
                            0).show();
                    break;
                }

                int position = this.position;
                // A position outside the groups list skips the rename, but the dialog still closes
                // below.
                if (position >= 0) {
                    ArrayList groups = fragment.groups;
                    if (position < groups.size()) {
                        long groupId = ((ChannelGroupItem) groups.get(position)).id;
                        // Each rename gets its own single-thread executor. shutdown lets the
                        // queued task finish and then stops the thread.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(new GroupRenameTask(fragment, groupId, newName, position));
                        executorService.shutdown();
                    }
                }

                fragment.hideKeyboard(inputEditText);
                dialog.dismiss();
                break;
            }
            default: {
                MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) this.fragment;

                EditText inputEditText = this.input;
                // An empty string is used when the field or its text is null, which leads to the
                // invalid-value toast.
                String newValue =
                        inputEditText != null && inputEditText.getText() != null
                                ? androidx.media3.exoplayer.audio.m_2.g(inputEditText)
                                : "";
                boolean isInvalid = TextUtils.isEmpty(newValue);
                int value = this.position;
                if (isInvalid) {
                    fragment.showInvalidValueToast(value);
                    break;
                }

                int intValue;
                try {
                    // Non-numeric text or a number too large for an int, such as "abc" or
                    // "99999999999", is rejected with the same toast.
                    intValue = Integer.parseInt(newValue);
                } catch (NumberFormatException exception) {
                    fragment.showInvalidValueToast(value);
                    return;
                }

                // The accepted range is 1 to position, both inclusive. For example, with position
                // 20, typing 25 shows the toast.
                if (intValue < 1 || intValue > value) {
                    fragment.showInvalidValueToast(value);
                    break;
                }

                VisibilityCallback previewRequestCallback = (VisibilityCallback) this.target;
                // kind chooses the preference key. kind 2, and any kind not listed, falls to the
                // default, which stores the hero rotation.
                switch (previewRequestCallback.kind) {
                    case 0:
                        previewRequestCallback.fragment.saveIntPref(intValue, "my_wave_max_recent_releases");
                        break;
                    case 1:
                        previewRequestCallback.fragment.saveIntPref(intValue, "my_wave_hero_count");
                        break;
                    case 3:
                        previewRequestCallback.fragment.saveIntPref(intValue, "my_wave_max_top_rated");
                        break;
                    case 4:
                        previewRequestCallback.fragment.saveIntPref(intValue, "my_wave_max_trending");
                        break;
                    case 5:
                        previewRequestCallback.fragment.saveIntPref(intValue, "my_wave_max_popular");
                        break;
                    case 6:
                        previewRequestCallback.fragment.saveIntPref(intValue, "my_wave_max_last_added");
                        break;
                    case 7:
                        previewRequestCallback.fragment.saveIntPref(intValue, "my_wave_max_upcoming");
                        break;
                    default:
                        MyWaveSettingsFragment fragmentState = previewRequestCallback.fragment;
                        // The number is taken as seconds and stored in milliseconds; the cast to
                        // long keeps the product in long arithmetic. For example, 8 is stored as
                        // 8000.
                        fragmentState.prefs
                                .edit()
                                .putLong("my_wave_hero_rotation_ms", (long) intValue * 1000L)
                                .apply();
                        fragmentState.refreshData();
                        break;
                }

                // The dialog closes only after a value has been stored.
                this.dialog.dismiss();
                break;
            }
        }
    }
}
