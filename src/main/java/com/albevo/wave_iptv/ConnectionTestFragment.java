/*
 * Screen for a connection test, with a start button, a progress bar and result rows for network,
 * server, authentication and expiration. It keeps a single-thread executor and a main-looper
 * Handler as fields. The executor outlives view recreation and is shut down only in `onDestroy`.
 * `onDestroyView` removes pending Handler posts and clears every view reference, so those fields
 * are null between views.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;
import com.google.android.material.datepicker.l_2;

import app.tmdb.ApiClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionTestFragment extends Fragment {

    public ApiClient tester;

    public TextView statusText, networkStatusText, serverStatusText, authStatusText,
            expirationStatusText;
    public Button testButton;
    public ProgressBar progressBar;
    public LinearLayout resultsLayout;

    public ExecutorService executor;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Transports are tested in the order cellular, Wi-Fi, Ethernet, and the first match wins; no
     * active network, or only another transport, yields the "none" label.
     */
    public final String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager)
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps != null) {
                if      (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return getString(R.string.validation_donnes_mobiles);
                else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))     return getString(R.string.ui_wifi);
                else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return getString(R.string.ui_ethernet);
            }
        }
        return getString(R.string.ui_aucun);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_connection_test, container, false);
        statusText = v.findViewById(R.id.tvConnectionStatus);
        testButton = v.findViewById(R.id.btnTestConnection);
        progressBar = v.findViewById(R.id.progressTest);
        resultsLayout = v.findViewById(R.id.layoutTestResults);
        networkStatusText = v.findViewById(R.id.tvNetworkStatus);
        serverStatusText = v.findViewById(R.id.tvServerStatus);
        authStatusText = v.findViewById(R.id.tvAuthStatus);
        expirationStatusText = v.findViewById(R.id.tvExpirationStatus);
        testButton.setOnClickListener(new l_2(this, 4));
        // An existing, live executor is reused when the view is recreated.
        if (executor == null || executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        return v;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // `shutdown` lets queued tasks finish but accepts no new ones.
        if (executor != null) executor.shutdown();
    }

    @Override
    public final void onDestroyView() {
        // Passing null removes every pending callback and message posted to this Handler.
        handler.removeCallbacksAndMessages(null);
        // The fields are cleared so the fragment does not keep the destroyed view hierarchy in
        // memory.
        statusText = null;
        testButton = null;
        progressBar = null;
        resultsLayout = null;
        networkStatusText = null;
        serverStatusText = null;
        authStatusText = null;
        expirationStatusText = null;
        super.onDestroyView();
    }
}
