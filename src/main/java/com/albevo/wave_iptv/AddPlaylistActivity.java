package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

import app.ui.PlaylistObserver2;
import app.ui.PlaylistTypeChangeListener;
import app.ui.PlaylistButtonListener;
import app.ui.SearchTextWatcher;

import androidx.lifecycle.ViewModelProvider;

// Activité d'ajout d'une playlist.
public class AddPlaylistActivity extends BaseActivity {
    // Static Values
    public static final int DEFAULT_FLAG = 0;
    public static final int RESULT_CODE_CANCEL = 0;

    public AddPlaylistViewModel viewModel;
    public TextInputEditText nameInput, serverUrlInput, m3uUrlInput;
    public TextInputLayout nameLayout, serverUrlLayout, m3uUrlLayout;
    public RadioGroup typeGroup;
    public RadioButton m3uTypeButton, idTypeButton;
    public Button saveButton, cancelButton;

    // ID de l'utilisateur transmis à l'ouverture (renvoyé lors de l'annulation)
    public long newUserId = -1L;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.fragment_edit_playlist);

        // Without this extra, newUserId stays -1 and the view model's userId is left untouched.
        if (getIntent() != null && getIntent().hasExtra("new_user_id")) {
            newUserId = getIntent().getLongExtra("new_user_id", -1L);
        } else {
            Log.d("AddPlaylistAct",
                    "Activit\u00e9 lanc\u00e9e pour un utilisateur existant (via Gestion Playlists).");
        }

        // Initialiser le ViewModel
        viewModel = new ViewModelProvider(this).get(AddPlaylistViewModel.class);

        if (newUserId != -1L) {
            viewModel.userId = newUserId;
        }

        // --- Initialisation des Vues (IDs du layout FragmentEditPlaylist) ---
        nameLayout = findViewById(R.id.tilPlaylistName);
        nameInput = findViewById(R.id.etPlaylistName);

        typeGroup = findViewById(R.id.rgPlaylistType);
        m3uTypeButton = findViewById(R.id.rbM3uUrl);
        idTypeButton = findViewById(R.id.rbId);

        // Champs Xtream
        serverUrlLayout = findViewById(R.id.tilServerUrl);
        serverUrlInput = findViewById(R.id.etServerUrl);

        // Champ URL M3U
        m3uUrlLayout = findViewById(R.id.tilM3uUrl);
        m3uUrlInput = findViewById(R.id.etM3uUrl);

        // Boutons
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        // Forcer l'affichage du champ M3U et de son hint (IMPORTANT)
        findViewById(R.id.IdFields).setVisibility(View.GONE);
        m3uUrlLayout.setVisibility(View.VISIBLE);
        m3uUrlLayout.setHint(this.getString(R.string.text_url_epg_optionnel));

        // Titre spécifique pour AddPlaylistActivity
        TextView titleView = findViewById(R.id.tvEditPlaylistTitle);
        titleView.setText(getString(R.string.text_ajouter_une_playlist));
        saveButton.setText(getString(R.string.btn_ajouter)); // Texte spécifique pour la création

        // --- Configuration des Listeners UI ---
        // Watchers
        nameInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        serverUrlInput.addTextChangedListener(new SearchTextWatcher(this, 1));
        m3uUrlInput.addTextChangedListener(new SearchTextWatcher(this, 2));

        // Changement de type
        typeGroup.setOnCheckedChangeListener(new PlaylistTypeChangeListener(this, DEFAULT_FLAG));

        // Boutons d'action
        saveButton.setOnClickListener(new PlaylistButtonListener(this, 0));
        cancelButton.setOnClickListener(new PlaylistButtonListener(this, 1));

        // Down order: name, type group, server, username, password, M3U field, then Cancel.
        // Hidden targets are skipped along this chain.
        nameInput.setNextFocusDownId(R.id.rgPlaylistType);
        typeGroup.setNextFocusDownId(R.id.etServerUrl);

        // Passer du champ Serveur vers le champ Username (Xtream)
        serverUrlInput.setNextFocusDownId(R.id.etUsername);
        // Passer du champ Username vers le champ Password (Xtream)
        findViewById(R.id.etUsername).setNextFocusDownId(R.id.etPassword);
        // Passer du champ Password vers le champ M3U
        findViewById(R.id.etPassword).setNextFocusDownId(R.id.etM3uUrl);

        // Passer du champ M3U vers le bouton Annuler (Important si Xtream masqué)
        m3uUrlInput.setNextFocusDownId(R.id.btnCancel);

        // Up from either button targets the M3U field, and left/right moves between the two
        // buttons.
        cancelButton.setNextFocusUpId(R.id.etM3uUrl);
        cancelButton.setNextFocusRightId(R.id.btnSave);
        saveButton.setNextFocusUpId(R.id.etM3uUrl);
        saveButton.setNextFocusLeftId(R.id.btnCancel);

        typeGroup.setFocusable(true);
        m3uTypeButton.setFocusable(true);
        idTypeButton.setFocusable(true);

        // --- Configuration des Observers ViewModel ---

        viewModel.saveEvent.observe(this, new PlaylistObserver2(this, 0));
        viewModel.errorEvent.observe(this, new PlaylistObserver2(this, 1));
        viewModel.successEvent.observe(this, new PlaylistObserver2(this, 2));
        viewModel.toastEvent.observe(this, new PlaylistObserver2(this, 3));

        nameInput.requestFocus();
    }

    // Fonction attachée à la méthode onBackPressed() pour retourner un résultat
    // d'échec.
    @Override
    public final void onBackPressed() {
        // Every back press returns RESULT_CANCELED with success=false and the user id. That id is
        // -1 when the activity was opened for an existing user.
        Log.d("AddPlaylistAct", "onBackPressed appel\u00e9. newUserId = " + newUserId);

        // Préparer l'Intent de résultat
        Intent resultIntent = new Intent();
        resultIntent.putExtra("success", false);
        resultIntent.putExtra("userId", newUserId); // Retourner l'ID de l'utilisateur abandonné

        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_CANCELED, resultIntent);

        // Appel à super.onBackPressed() pour finir l'activité.
        super.onBackPressed();
    }
}
