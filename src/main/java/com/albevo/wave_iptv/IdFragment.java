package com.albevo.wave_iptv;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.FocusRequestRunnable;
import app.ui.KeyEventHandler;
import app.ui.IdFocusListener;

/**
 * Fragment for entering the URL, username and password.
 */
public class IdFragment extends Fragment {
    public EditText editTextUrl;
    public EditText editTextUsername;
    public EditText editTextPassword;
    /**
     * One shared listener serves the load button, username and password. The URL field has its
     * own.
     */
    public final IdFocusListener focusListener = new IdFocusListener(this, 0);
    public final IdFocusListener urlFocusListener = new IdFocusListener(this, 1);

    public IdFragment() {
        // Required empty public constructor
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        Log.d("IdFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_id_codes, container, false);
        
        // Get references to input fields
        editTextUrl = view.findViewById(R.id.editTextUrl);
        editTextUsername = view.findViewById(R.id.editTextUsername);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        TextInputLayout tilPassword = view.findViewById(R.id.tilPassword);
        
        // Get the load button from the activity
        if (getActivity() != null) {
            // The load button belongs to the host activity's layout, not this fragment's view, and
            // may be absent.
            Button btnLoad = getActivity().findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.setOnFocusChangeListener(focusListener);
            }
        }

        // Set up focus listeners for the input fields
        if (editTextUrl != null) {
            editTextUrl.setOnFocusChangeListener(urlFocusListener);
        }
        if (editTextUsername != null) {
            editTextUsername.setOnFocusChangeListener(focusListener);
        }
        if (editTextPassword != null) {
            editTextPassword.setOnFocusChangeListener(focusListener);
            // Key handling for the password field
            editTextPassword.setOnKeyListener(new KeyEventHandler(this, 15));
        }

        return view;
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("IdFragment", "onViewCreated");
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        Log.d("IdFragment", "onResume - isVisible: " + isVisible() + ", getUserVisibleHint: " + getUserVisibleHint());
        // Auto-focus on URL field when fragment is visible
        if (isVisible() && getUserVisibleHint()) {
            requestUrlFocus();
        }
    }
    
    /**
     * Request focus on the URL EditText field.
     * This method can be called when the fragment becomes visible.
     */
    public final void requestUrlFocus() {
        // When not resumed, this only logs and does not retry.
        if (editTextUrl != null && isResumed()) {
            // Post to ensure focus is set after view is fully laid out
            editTextUrl.post(new FocusRequestRunnable(this, 0));
        } else {
            Log.w("IdFragment", "Could not request focus - URL EditText null or fragment not resumed. EditText: " + (editTextUrl != null) + ", Resumed: " + isResumed());
        }
    }
}
