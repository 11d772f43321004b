package com.albevo.wave_iptv.onboarding.slides;

import android.widget.EditText;
import androidx.fragment.app.Fragment;

/**
 * The onboarding slide that connects by identifiers (server URL, password). FocusListener normalises
 * the URL field when it loses focus; KeyEventHandler toggles the password visibility.
 */
public class IdConnectionFragment extends Fragment {
    public EditText urlInput;
    public EditText passwordEditText;
}
