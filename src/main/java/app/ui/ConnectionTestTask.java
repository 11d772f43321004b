/*
 * Runs the connection test off the main thread. It reads the network type and waits on the
 * tester's account request. From the reply it derives three results: the server replied,
 * user_info.auth equals 1, and an expiry date when exp_date is positive. A runnable posted on the
 * fragment's handler then writes these into the result views, hides the progress bar and
 * re-enables the test button.
 */
package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ConnectionTestFragment;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Connection test step chosen by kind. Kind 0: off the main thread, reads the network type and asks
 * the Xtream server for the account (fragment.tester); the results go back to the fragment's views
 * through its main-thread handler.
 */
public final class ConnectionTestTask implements Runnable {
    public final ConnectionTestFragment fragment;
    public final int kind;

    public ConnectionTestTask(ConnectionTestFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                ConnectionTestFragment f = fragment;
                // A fragment no longer attached to its activity gets no test, since its views and
                // resources may no longer be usable.
                if (!f.isAdded()) {
                    return;
                }
                final String network = f.getNetworkType();
                boolean reached = false;
                boolean authenticated = false;
                String expiration = null;
                try {
                    // get() blocks this worker thread until the request completes; a thrown
                    // exception skips to the catch with all three results still negative.
                    JSONObject reply = f.tester.getAuthInfo().get();
                    // The server counts as reached whenever any JSON reply came back, even one
                    // without user_info.
                    reached = reply != null;
                    JSONObject user = reply != null ? reply.optJSONObject("user_info") : null;
                    // A missing user_info object or auth field reads as 0, so only an explicit 1
                    // counts as authenticated.
                    authenticated = user != null && user.optInt("auth", 0) == 1;
                    long exp = user != null ? user.optLong("exp_date", 0L) : 0L;
                    if (exp > 0L) {
                        // exp_date is in seconds while Date takes milliseconds, so 1700000000
                        // becomes 1700000000000 ms, formatted in the device locale's default date
                        // style.
                        expiration = DateFormat.getDateInstance().format(new Date(exp * 1000L));
                    }
                } catch (Exception e) {
                    // An unreachable server leaves every result negative.
                }
                // Final copies so the posted lambda can capture them.
                final boolean serverOk = reached;
                final boolean authOk = authenticated;
                final String expiry = expiration;
                f.handler.post(() -> {
                    // The views are released when the fragment's view goes away.
                    if (f.statusText == null) {
                        return;
                    }
                    f.progressBar.setVisibility(android.view.View.GONE);
                    f.resultsLayout.setVisibility(android.view.View.VISIBLE);
                    f.testButton.setEnabled(true);
                    f.networkStatusText.setText(network);
                    f.serverStatusText.setText(f.getString(serverOk ? R.string.btn_serveur_connect : R.string.btn_serveur_non_connect));
                    f.authStatusText.setText(f.getString(authOk ? R.string.btn_authentification_russie : R.string.btn_authentification_echec));
                    // Without a positive exp_date the "not available" text is shown instead of a
                    // formatted date.
                    f.expirationStatusText.setText(expiry != null
                            ? f.getString(R.string.btn_date_dexpiration_format, expiry)
                            : f.getString(R.string.btn_date_dexpiration_non_disponible));
                    // Overall success needs both a server reply and authentication; the expiry
                    // date plays no part.
                    f.statusText.setText(f.getString(serverOk && authOk
                            ? R.string.btn_statut_connexion_russie : R.string.btn_statut_echec_de_la_connexion));
                });
                return;
            }
        }
    }
}
