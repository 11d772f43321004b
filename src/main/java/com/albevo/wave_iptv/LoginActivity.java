/*
 * Shows the login form. If a Firebase user is already signed in, it skips the form and goes
 * straight to the M3U loading screen. The Firebase instance is obtained in onCreate and checked in
 * onStart.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.apollogroup.tvplayer.R;
import com.google.android.material.datepicker.l_2;
import com.google.firebase.auth.FirebaseAuth;

public class LoginActivity extends BaseActivity {

    public EditText usernameField, passwordField;
    public FirebaseAuth auth;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        auth = FirebaseAuth.getInstance();
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        ((Button) findViewById(R.id.loginButton)).setOnClickListener(new l_2(this, 9));
    }
    @Override
    public final void onStart() {
        super.onStart();
        // The check runs on every start, so a user who signs in elsewhere is also forwarded.
        if (auth.getCurrentUser() != null) {
            Intent intent = new Intent(this, M3ULoadingActivity.class);
            // NEW_TASK together with CLEAR_TOP clears any activities above the target, and finish
            // removes the login screen from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
