/*
 * Shows a CloudSyncFragment inside the cloud_sync_container view of this activity's layout. The
 * fragment is added only on first creation, and the fragment manager restores it after a
 * recreation.
 */
package com.albevo.wave_iptv.sync;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

public class CloudSyncHostActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sync_host);

        // A non-null bundle means the fragment manager is restoring the earlier fragment itself,
        // so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.cloud_sync_container, new CloudSyncFragment(), null);
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns.
            transaction.commitNow();
        }
    }
}
