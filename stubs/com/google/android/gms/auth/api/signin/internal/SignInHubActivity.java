// Plain stand-in for Google Sign-In's sign-in screen: there is no Google account on this device, so it answers at
// once with the sign-in result, which GoogleSignIn.getSignedInAccountFromIntent reads as a failure (SIGN_IN_REQUIRED).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
