/*
 * Screen for creating a profile, or editing one when the intent carries user_id: a name field, a
 * horizontal avatar list and save and cancel buttons. In edit mode a ProfileLoadTask runs on the
 * view model's executor. The screen reacts through observers on eight view-model LiveData streams
 * and helper listeners that receive the activity. Explicit focus ids link the avatar list to the
 * name field above and cancel below, with cancel and save linked left and right. keyboardVisible
 * lets back close the keyboard before leaving the screen.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

import app.ui.EditorActionListener;
import app.ui.FocusListener;
import app.ui.KeyEventHandler;
import app.ui.NameTextWatcher;
import app.ui.ProfileActionListener;
import app.ui.ProfileObserver;
import app.ui.SelectableListAdapter;

import app.playlist.ui.ItemSelectionListener;

import java.util.ArrayList;

import androidx.lifecycle.ViewModelProvider;

import app.util.AppUtils;

import app.callbacks.CallbackAdapter;

import app.profile.ProfileLoadTask;

/**
 * AddEditProfileActivity:
 * Activité qui gère l'ajout et l'édition de profils utilisateur
 */
public class AddEditProfileActivity extends BaseActivity implements ItemSelectionListener {
    // Static Values
    public static final int DEFAULT_FLAG = 0;

    public AddEditProfileViewModel viewModel;
    public TextView titleText;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public RecyclerView avatarList;
    public Button saveButton;
    public Button cancelButton;
    public SelectableListAdapter avatarAdapter;

    /**
     * -1 means creation mode; any other value is the profile to load and edit.
     */
    public long userId = -1L;
    /**
     * Stays -1 until onSaveSucceeded copies userId into it.
     */
    public long editedUserId = -1L;
    /**
     * Mirrors AppUtils.dataLoaded, falling back to false; when true, the window asks for the soft
     * keyboard on start.
     */
    public boolean inputWorkaround = false;
    /**
     * Cleared by closeSoftInput; onBackPressed reads it to decide whether back only closes the
     * keyboard.
     */
    public boolean keyboardVisible = false;

    public ActivityResultLauncher resultLauncher;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.fragment_add_edit_profile);

        if (getIntent() != null && getIntent().hasExtra("user_id")) {
            userId = getIntent().getLongExtra("user_id", -1L);
        }

        // Initialisation du ViewModel
        viewModel = new ViewModelProvider(this).get(AddEditProfileViewModel.class);

        // Activer le workaround pour le clavier si configuré dans AppUtils
        try {
            inputWorkaround = AppUtils.dataLoaded;
        } catch (Exception e) {
            inputWorkaround = false;
        }

        keyboardVisible = false;

        // Initialisation des vues avec les IDs du layout fragment_add_edit_profile.xml
        titleText = findViewById(R.id.tvAddEditProfileTitle);
        nameLayout = findViewById(R.id.tilProfileName);
        nameInput = findViewById(R.id.etProfileName);
        avatarList = findViewById(R.id.rvAvatars);
        saveButton = findViewById(R.id.btnSaveProfile);
        cancelButton = findViewById(R.id.btnCancelProfile);

        // Configuration de la liste d'avatar (utilisation de LinearLayoutManager
        // horizontal)
        avatarAdapter = new SelectableListAdapter(new ArrayList<>(), this);
        RecyclerView.LayoutManager avatarLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        avatarList.setLayoutManager(avatarLayoutManager);
        avatarList.setAdapter(avatarAdapter);
        avatarList.setHasFixedSize(true);

        // With these ids, up from the avatars returns to the name field and down goes to cancel.
        avatarList.setNextFocusUpId(R.id.etProfileName);
        avatarList.setNextFocusDownId(R.id.btnCancelProfile);

        // Configuration du TextWatcher
        nameInput.addTextChangedListener(new NameTextWatcher(this, DEFAULT_FLAG));

        // Listeners OnClick pour les boutons
        saveButton.setOnClickListener(new ProfileActionListener(this, 2));
        cancelButton.setOnClickListener(new ProfileActionListener(this, 0));
        cancelButton.setNextFocusUpId(R.id.rvAvatars);
        cancelButton.setNextFocusRightId(R.id.btnSaveProfile);

        saveButton.setNextFocusUpId(R.id.rvAvatars);
        saveButton.setNextFocusLeftId(R.id.btnCancelProfile);

        // Configuration du champ de nom et du clavier virtuel
        if (nameInput != null) {
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);

            nameInput.setOnFocusChangeListener(new FocusListener(this, DEFAULT_FLAG));
            nameInput.setOnClickListener(new ProfileActionListener(this, 1));
            nameInput.setOnEditorActionListener(new EditorActionListener(this, DEFAULT_FLAG));
            nameInput.setOnKeyListener(new KeyEventHandler(this, 2));
        }

        // Initialisation du ActivityResultLauncher
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(this, 26));

        // Observation des LiveData du ViewModel
        viewModel.isLoading.observe(this, new ProfileObserver(this, 0));
        viewModel.nameInput.observe(this, new ProfileObserver(this, 1));
        viewModel.avatarIds.observe(this, new ProfileObserver(this, 2));
        viewModel.saveResult.observe(this, new ProfileObserver(this, 3));
        viewModel.showSuccessEvent.observe(this, new ProfileObserver(this, 4));
        viewModel.navigateBackEvent.observe(this, new ProfileObserver(this, 5));
        viewModel.showErrorEvent.observe(this, new ProfileObserver(this, 6));
        viewModel.showToastEvent.observe(this, new ProfileObserver(this, 7));

        if (userId != -1L) {
            // The existing profile is loaded off the main thread on the view model's executor.
            viewModel.executor.execute(new ProfileLoadTask(viewModel, userId, 0));
        } else {
            // Mode création
            Log.d("AddEditProfileAct", "getString(R.string.log_mode_cr\u00a9ation_de_profil)");
        }

        nameInput.requestFocus();

        // Afficher clavier si nécessaire
        if (nameInput != null && inputWorkaround) {
            // Clearing FLAG_ALT_FOCUSABLE_IM and asking for a visible keyboard with pan mode opens
            // the keyboard on the focused name field and pans the layout instead of resizing it.
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                    android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public final void onItemSelected(int avatarId) {
        // Gestion de la sélection d'avatar via clic dans la liste
        viewModel.saveResult.setValue(avatarId);
    }

    public final void hideKeyboard() {
        if (nameInput == null) {
            return;
        }
        closeSoftInput(nameInput, true);
    }

    /**
     * Hides the keyboard for the view's window and hides the cursor of text views. Focus is
     * cleared only when asked to and only if the view holds it. keyboardVisible is reset even when
     * the input service is unavailable.
     */
    public final void closeSoftInput(View view, boolean clearFocus) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(false);
        }
        if (clearFocus && view.isFocused()) {
            view.clearFocus();
        }
        keyboardVisible = false;
    }

    @Override
    public final void onBackPressed() {
        // While the keyboard is shown, a first back press only closes it and a second one leaves
        // the screen.
        if (keyboardVisible) {
            hideKeyboard();
            return;
        }
        super.onBackPressed();
    }

    /** The edited profile was saved: it is remembered as the edited one and the keyboard closes. */
    public final void onSaveSucceeded() {
        editedUserId = userId;
        hideKeyboard();
    }
}
