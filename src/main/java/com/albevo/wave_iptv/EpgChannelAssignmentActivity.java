/*
 * Hosts the EPG channel assignment flow for one playlist by swapping a list fragment and an editor
 * fragment in a single container. onCreate reads the user and playlist ids and the flow options
 * from the launching Intent, finishes at once if either id is not positive, and on first creation
 * shows either the editor for a target channel or the list. Back presses go through the current
 * fragment: a visible keyboard is dismissed first, and then the editor unwinds to the back stack,
 * the caller or the list. returnPlaylistResult is set by fragments through setAssignmentsChanged
 * and survives recreation; it decides whether the caller receives the playlist id with result code
 * -1 (RESULT_OK).
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.apollogroup.tvplayer.R;

import app.ui.ActivityFinishListener;
import app.ui.ActivityHost;
import app.ui.EpgAssignmentHost;

public class EpgChannelAssignmentActivity extends BaseActivity implements ActivityFinishListener, ActivityHost, EpgAssignmentHost {

    /**
     * -1 marks a missing id; onCreate finishes the activity when userId or playlistId is not
     * positive.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public String legacyEpgUrl;
    /**
     * The editor opens directly at launch only when autoOpenEditor is true and this id is above 0;
     * otherwise the list is shown.
     */
    public int targetLocalChannelId = -1;
    public boolean autoOpenEditor;
    /**
     * When true, Back in an editor with an empty back stack finishes the activity instead of
     * replacing it with the list.
     */
    public boolean returnToCallerOnRootBack;
    /**
     * This is the only field written by onSaveInstanceState; the Intent-derived fields are read
     * again from getIntent on recreation.
     */
    public boolean returnPlaylistResult = false;

    @Override
    public void finish() {
        super.finish();
        // The reverse slide is set after super.finish so the closing transition mirrors the enter
        // animation used in onCreate.
        overridePendingTransition(
                R.anim.fragment_slide_in_left,
                R.anim.fragment_slide_out_right
        );
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
        if (currentFragment instanceof EpgChannelAssignmentEditorFragment) {
            EpgChannelAssignmentEditorFragment editorFragment = (EpgChannelAssignmentEditorFragment) currentFragment;
            // If an EditText inside the editor holds focus, Back only hides the keyboard and
            // consumes the event.
            View focusedView = editorFragment.getView() != null ? editorFragment.getView().findFocus() : null;
            if (focusedView instanceof EditText) {
                editorFragment.hideKeyboard(focusedView, true);
                return;
            }

            // Back first dismisses a visible keyboard
            View rootView = editorFragment.getView();
            // The keyboard can be visible without a focused EditText, so the IME insets are
            // checked too; if the editor's editText is null, the press falls through to
            // navigation.
            if (rootView != null) {
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
                if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
                    EditText editText = editorFragment.editText;
                    if (editText != null) {
                        editorFragment.hideKeyboard(editText, true);
                        return;
                    }
                }
            }

            ActivityHost host = editorFragment.getActivityHost();
            if (host != null) {
                int localChannelId = editorFragment.localChannelId;
                // The host is cast to this class. Example: an editor added by showEditor(id, true)
                // leaves one back stack entry, so Back pops to the list; an editor opened at
                // launch has none, so Back finishes or shows the list focused on localChannelId.
                EpgChannelAssignmentActivity activity = (EpgChannelAssignmentActivity) host;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else if (activity.returnToCallerOnRootBack) {
                    if (activity.returnPlaylistResult) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_epg_playlist_id", activity.playlistId);
                        activity.setResult(-1, intent);
                    }
                    activity.finish();
                } else {
                    activity.showList(localChannelId, false);
                }
            }
            // Returning here keeps super.onBackPressed from running for the editor, so only the
            // branches above decide where Back leads.
            return;
        }

        if (currentFragment instanceof EpgChannelAssignmentListFragment) {
            EpgChannelAssignmentListFragment listFragment = (EpgChannelAssignmentListFragment) currentFragment;
            if (listFragment.inputView != null) {
                boolean keyboardVisible = false;
                View rootView = listFragment.getView();
                if (rootView != null) {
                    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
                    if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
                        keyboardVisible = true;
                    }
                }
                // For the list, Back first hides the keyboard if the input has focus or the IME is
                // visible.
                if (listFragment.inputView.hasFocus() || keyboardVisible) {
                    listFragment.hideKeyboard(listFragment.inputView, true);
                    return;
                }
            }
            // The result is set before super.onBackPressed so the caller receives the playlist id
            // if the default handling finishes the activity.
            if (returnPlaylistResult) {
                Intent intent = new Intent();
                intent.putExtra("extra_epg_playlist_id", playlistId);
                setResult(-1, intent);
            }
        }

        // Any other fragment type, and a list without a keyboard to hide, gets the default Back
        // handling.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left);

        setContentView(R.layout.activity_epg_channel_assignment);

        if (getWindow() != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the window show the soft keyboard for its
            // inputs, and ADJUST_PAN pans the window rather than resizing it; onResume applies
            // both again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if (getIntent() != null) {
            userId = getIntent().getLongExtra("extra_user_id", -1L);
            playlistId = getIntent().getLongExtra("extra_playlist_id", -1L);
            legacyEpgUrl = getIntent().getStringExtra("extra_legacy_epg_url");
            targetLocalChannelId = getIntent().getIntExtra("extra_target_local_channel_id", -1);
            autoOpenEditor = getIntent().getBooleanExtra("extra_auto_open_editor", false);
            returnToCallerOnRootBack = getIntent().getBooleanExtra("extra_return_to_caller_on_root_back", false);
        }

        if (userId <= 0L || playlistId <= 0L) {
            finish();
            return;
        }

        // After recreation the FragmentManager restores the shown fragment itself, so returning
        // here avoids adding a second one; only the result flag needs restoring.
        if (savedInstanceState != null) {
            returnPlaylistResult = savedInstanceState.getBoolean("state_return_playlist_result", false);
            return;
        }

        if (autoOpenEditor && targetLocalChannelId > 0) {
            showEditor(targetLocalChannelId, false);
        } else {
            showList(-1, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_return_playlist_result", returnPlaylistResult);
    }

    public void showList(int focusLocalChannelId, boolean clearBackStack) {
        if (clearBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so the list
            // becomes the root.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Fragment fragment = new EpgChannelAssignmentListFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_playlist_id", playlistId);
        args.putString("arg_legacy_epg_url", legacyEpgUrl);
        // -1 is passed when no channel should be focused in the list.
        args.putInt("arg_focus_channel_id", focusLocalChannelId);
        fragment.setArguments(args);

        FragmentTransaction tx = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_slide_in_left,
                        R.anim.fragment_slide_out_right,
                        R.anim.fragment_slide_in_left,
                        R.anim.fragment_slide_out_right
                )
                .replace(R.id.fragmentChannelAssignmentContainer, fragment, "epg_assignment_list");

        // commitAllowingStateLoss lets the swap run even after the state is saved, at the cost of
        // the change possibly not being restored.
        tx.commitAllowingStateLoss();
    }

    public void showEditor(int localChannelId, boolean addToBackStack) {
        Fragment fragment = new EpgChannelAssignmentEditorFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_playlist_id", playlistId);
        args.putString("arg_legacy_epg_url", legacyEpgUrl);
        args.putInt("arg_local_channel_id", localChannelId);
        fragment.setArguments(args);

        // The editor slides in from the right, and its pop animations slide it back out to the
        // right.
        FragmentTransaction tx = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_slide_in_right,
                        R.anim.fragment_slide_out_left,
                        R.anim.fragment_slide_in_left,
                        R.anim.fragment_slide_out_right
                )
                .replace(R.id.fragmentChannelAssignmentContainer, fragment, "epg_assignment_editor");

        if (addToBackStack) {
            // The entry name carries the channel id, for example "epg_assignment_editor_42" for
            // channel 42.
            tx.addToBackStack("epg_assignment_editor_" + localChannelId);
        }

        tx.commitAllowingStateLoss();
    }

    /** Assignments were changed in this visit; the caller then gets the playlist back as result. */
    public boolean getAssignmentsChanged() {
        return returnPlaylistResult;
    }

    public void setAssignmentsChanged(boolean changed) {
        // Fragments call this after changing assignments so that leaving returns the playlist id
        // to the caller.
        returnPlaylistResult = changed;
    }
}
