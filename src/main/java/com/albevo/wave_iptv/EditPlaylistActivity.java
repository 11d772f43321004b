/*
 * Edits one stored playlist, chosen by the playlist_id extra, through EditPlaylistViewModel. Each
 * text field reports edits through a NameTextWatcher around a PlaylistEditTarget with its own
 * index, and EditPlaylistObserver instances watch the view model's LiveData for the playlist, each
 * field, saving, loading and save and toast events. Without an id the activity shows a toast and
 * finishes; with one, loadingState is set and the load runs on the view model's executor. The
 * other methods handle keyboard hiding, D-pad focus order, Back while typing, and the EPG URL
 * returned by onActivityResult.
 */
package com.albevo.wave_iptv;

import app.task.ActionRunnable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.media3.exoplayer.audio.c_2;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

import app.ui.EditPlaylistClickListener;
import app.ui.EditPlaylistObserver;
import app.ui.EditorActionListener;
import app.ui.FocusListener;
import app.ui.KeyEventHandler;
import app.ui.NameTextWatcher;
import app.ui.PlaylistEditTarget;
import app.ui.PlaylistTypeChangeListener;

import androidx.lifecycle.ViewModelProvider;

import app.util.AppUtils;

public class EditPlaylistActivity extends BaseActivity {
    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity and kept across
     * configuration changes.
     */
    public EditPlaylistViewModel viewModel;

    public TextInputEditText nameInput;
    public RadioGroup playlistTypeGroup;
    public View m3uUrlContainer;
    public View idFieldsContainer;
    public TextInputEditText m3uUrlInput;
    public TextInputEditText epgUrlInput;
    public TextInputEditText serverUrlInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public Button saveButton;
    public Button cancelButton;
    public Button advancedEpgButton;

    /**
     * When true, Back only hides the keyboard; onCreate and hideKeyboard reset it to false.
     */
    public boolean inputFocused;
    /**
     * Copied from AppUtils.dataLoaded once in onCreate, and false if reading it throws.
     */
    public boolean softInputFlag;
    public static final int DEFAULT_FLAG = 0;
    public long lastPlaylistId = -1;
    public long lastEpgId = -1;
    public boolean initialized = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_edit_playlist);

        viewModel = (EditPlaylistViewModel) new ViewModelProvider(this).get(EditPlaylistViewModel.class);

        try {
            // Any exception while reading the flag falls back to false, which leaves the window's
            // soft-input settings untouched.
            softInputFlag = AppUtils.dataLoaded;
        } catch (Exception e){
            softInputFlag = false;
        }
        inputFocused = false;

        // Initialize views
        TextInputLayout tilPlaylistName = findViewById(R.id.tilPlaylistName);
        nameInput = (TextInputEditText) findViewById(R.id.etPlaylistName);
        playlistTypeGroup = findViewById(R.id.rgPlaylistType);
        m3uUrlContainer = findViewById(R.id.m3uUrlFieldContainer);
        idFieldsContainer = findViewById(R.id.IdFieldsContainer);
        TextInputLayout tilM3uUrl = findViewById(R.id.tilM3uUrl);
        m3uUrlInput = (TextInputEditText) findViewById(R.id.etM3uUrl);
        TextInputLayout tilEpgUrl = findViewById(R.id.tilEpgUrl);
        epgUrlInput = (TextInputEditText) findViewById(R.id.etEpgUrl);
        TextInputLayout tilServerUrl = findViewById(R.id.tilServerUrl);
        serverUrlInput = (TextInputEditText) findViewById(R.id.etServerUrl);
        TextInputLayout tilUsername = findViewById(R.id.tilUsername);
        usernameInput = (TextInputEditText) findViewById(R.id.etUsername);
        TextInputLayout tilPassword = findViewById(R.id.tilPassword);
        passwordInput = (TextInputEditText) findViewById(R.id.etPassword);

        saveButton = (Button) findViewById(R.id.btnSave);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        advancedEpgButton = findViewById(R.id.btnAdvancedEpgSources);

        // Initialize listeners
        playlistTypeGroup.setOnCheckedChangeListener(new PlaylistTypeChangeListener(this, 1));

        // TextWatchers
        nameInput.addTextChangedListener(
                new NameTextWatcher(new PlaylistEditTarget(this, 0), 1)
        );
        // The PlaylistEditTarget indexes 0 to 5 follow the field order name, M3U URL, EPG URL,
        // server URL, username, password, so each field has its own index.
        m3uUrlInput.addTextChangedListener(
                new NameTextWatcher(new PlaylistEditTarget(this, 1), 1)
        );
        epgUrlInput.addTextChangedListener(
                new NameTextWatcher(new PlaylistEditTarget(this, 2), 1)
        );
        serverUrlInput.addTextChangedListener(
                new NameTextWatcher(new PlaylistEditTarget(this, 3), 1)
        );
        usernameInput.addTextChangedListener(
                new NameTextWatcher(new PlaylistEditTarget(this, 4), 1)
        );
        passwordInput.addTextChangedListener(
                new NameTextWatcher(new PlaylistEditTarget(this, 5), 1)
        );

        // Click listener indexes: 1 for save, 2 for cancel, 3 for the optional advanced EPG
        // button; index 0 goes to the text fields in configureTextInput.
        saveButton.setOnClickListener(new EditPlaylistClickListener(this, 1));
        cancelButton.setOnClickListener(new EditPlaylistClickListener(this, 2));
        if (advancedEpgButton != null) {
            advancedEpgButton.setOnClickListener(new EditPlaylistClickListener(this, 3));
        }
        // All six fields get the same focus, click, editor-action and key handlers;
        // updateFocusNavigation then runs with whatever radio button the layout has checked at
        // this point.
        configureTextInput(nameInput);
        configureTextInput(m3uUrlInput);
        configureTextInput(serverUrlInput);
        configureTextInput(usernameInput);
        configureTextInput(passwordInput);
        configureTextInput(epgUrlInput);
        updateFocusNavigation();

        // Observe UI state
        viewModel.playlistLive.observe(this, new EditPlaylistObserver(this, 0));
        viewModel.nameInput.observe(this, new EditPlaylistObserver(this, 3));
        viewModel.urlInput.observe(this, new EditPlaylistObserver(this, 4));
        viewModel.epgUrlInput.observe(this, new EditPlaylistObserver(this, 5));
        viewModel.serverUrlInput.observe(this, new EditPlaylistObserver(this, 6));
        viewModel.usernameInput.observe(this, new EditPlaylistObserver(this, 7));
        viewModel.passwordInput.observe(this, new EditPlaylistObserver(this, 8));
        viewModel.savingState.observe(this, new EditPlaylistObserver(this, 9));
        viewModel.canSaveState.observe(this, new EditPlaylistObserver(this, 10));
        viewModel.loadingState.observe(this, new EditPlaylistObserver(this, 11));
        viewModel.saveEvent.observe(this, new EditPlaylistObserver(this, 1));
        viewModel.toastEvent.observe(this, new EditPlaylistObserver(this, 2));

        // Let the input method show and pan the window when enabled
        if (softInputFlag) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            );
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }

        // Load playlist if ID passed
        long playlistId = getIntent().getLongExtra("playlist_id", -1);
        if (playlistId != -1) {
            // loadingState is set on the main thread before the background load is queued.
            viewModel.loadingState.setValue(Boolean.TRUE);
            c_2 loadTask = new c_2(viewModel, playlistId, 11);
            viewModel.executor.execute(loadTask);
        } else {
            // Missing playlist id
            AppUtils.makeToast(this, getString(R.string.toast_erreur_id_de_playlist), 1).show();
            // finish() does not end onCreate early, so the post below is still queued.
            finish();
        }

        if (nameInput != null) {
            // Deferred to the name field's message queue, so it runs after onCreate has returned.
            nameInput.post(new ActionRunnable(this, 28));
        }
    }

    public final void configureTextInput(TextInputEditText editText) {
        // A null field is skipped, so a layout without one of these views does not throw here.
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setOnFocusChangeListener(new FocusListener(this, 5));
        editText.setOnClickListener(new EditPlaylistClickListener(this, 0));
        editText.setOnEditorActionListener(new EditorActionListener(this, 1));
        editText.setOnKeyListener(new KeyEventHandler(this, 6));
    }

    public final void updateFocusNavigation() {
        if (nameInput != null && playlistTypeGroup != null) {
            int checkedId = playlistTypeGroup.getCheckedRadioButtonId();
            int nextFocusId = checkedId;
            // Trace: the ID button checked gives rbId; rbM3uUrl checked gives rbM3uUrl; nothing
            // checked (-1) or any other id also gives rbM3uUrl.
            if (nextFocusId != R.id.rbId) {
                nextFocusId = (nextFocusId != R.id.rbM3uUrl) ? R.id.rbM3uUrl : checkedId;
            }
            nameInput.setNextFocusDownId(nextFocusId);
        }

        if (epgUrlInput == null) {
            return;
        }

        // Moving up from the EPG URL goes to the M3U field when its container is visible, else to
        // the password field when the ID fields are visible, else back to the type radio group.
        if (m3uUrlContainer != null && m3uUrlContainer.getVisibility() == View.VISIBLE) {
            epgUrlInput.setNextFocusUpId(R.id.etM3uUrl);
        } else if (idFieldsContainer == null || idFieldsContainer.getVisibility() != View.VISIBLE) {
            epgUrlInput.setNextFocusUpId(R.id.rgPlaylistType);
        } else {
            epgUrlInput.setNextFocusUpId(R.id.etPassword);
        }
    }

    public final void hideKeyboard(View view) {
        // A null view returns early and leaves inputFocused unchanged.
        if (view == null) return;

        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // The window token ties the hide request to this view's window; flags 0 hides it
            // unconditionally.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setCursorVisible(false);
        }

        inputFocused = false;
    }

    public final boolean hasFocusWithin(View container) {
        if (container == null) return false;

        View focused = getCurrentFocus();
        if (focused == null) return false;
        if (focused == container) return true;
        // A focused view other than the container can only be inside it when the container is a
        // ViewGroup.
        if (!(container instanceof ViewGroup)) return false;

        View parent = focused;
        while (parent != null) {
            if (parent == container) return true;
            // The walk stops at the first parent that is not a View, the top of the hierarchy, and
            // then reports no match.
            if (!(parent.getParent() instanceof View)) break;
            parent = (View) parent.getParent();
        }

        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2001 with RESULT_OK is handled; any other result keeps the current EPG
        // URL.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            // Récupère l’URL EPG principale retournée
            String primaryEpgUrl = data != null
                    ? data.getStringExtra("extra_primary_epg_url")
                    : null;

            setTextIfChanged(epgUrlInput, primaryEpgUrl);
            // The view model gets the same value as the field, with null turned into an empty
            // string.
            viewModel.epgUrlInput.setValue(primaryEpgUrl != null ? primaryEpgUrl : "");
        }
    }

    @Override
    public final void onBackPressed() {
        View focused = getCurrentFocus();
        // While typing, the first Back press only hides the keyboard, using the focused field, or
        // nameInput when focus is not on a text field.
        if (inputFocused) {
            hideKeyboard(focused instanceof TextInputEditText ? focused : nameInput);
            return;
        }
        super.onBackPressed();
    }

    public static void setTextIfChanged(TextInputEditText editText, String value) {
        // editText must not be null. Comparing first avoids calling setText, and so firing the
        // field's TextWatchers, when the text already matches; a null value never equals the text,
        // so it always resets the field to empty.
        if (editText.getText() == null || !editText.getText().toString().equals(value)) {
            editText.setText(value != null ? value : "");
            if (value != null) {
                // The cursor goes to the end of the new text; a null value leaves an empty field
                // with nothing to select.
                editText.setSelection(value.length());
            }
        }
    }

}
