/*
 * Redraws the cloud sync status block of a CloudSyncFragment from values computed off the UI
 * thread by CloudSyncTask mode 1, which posts it with runOnUiThread. It looks up a user id, first
 * from the signed-in Firebase user and then from the owner id saved with the subscription. That id
 * is shown through maskCode beside the masked bucket. It then sets the linked status text and
 * enables the pull and toggle buttons from the link flag and playlistId.
 */
package app.cloudsync;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.auth.SubscriptionManager;

public final class CloudSyncStatusUpdater implements Runnable {
    public final CloudSyncFragment fragment;
    /**
     * Remote identifier shown as the bucket; read only when hasBucket is true.
     */
    public final String bucket;
    public final boolean hasBucket;
    public final boolean linked;
    public final long playlistId;

    public CloudSyncStatusUpdater(CloudSyncFragment cloudSyncFragment, boolean linked, boolean hasBucket, String bucket, long playlistId) {
        this.fragment = cloudSyncFragment;
        this.linked = linked;
        this.hasBucket = hasBucket;
        this.bucket = bucket;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        String uid;
        int statusRes;
        final CloudSyncFragment fragment = this.fragment;
        final boolean linked = this.linked;
        String maskedUid = null;
        // Breaking out of the labeled block skips the fallback once Firebase gives a non-empty
        // uid.
        lookup:
        {
            try {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser != null && !TextUtils.isEmpty(currentUser.getUid())) {
                    uid = currentUser.getUid();
                    break lookup;
                }
            } catch (Exception unused) {
            }
            // Fall back to the owner UID stored with the premium subscription.
            try {
                // Any exception here, or a failed Firebase call above, leaves uid null, so the
                // bucket is shown without a user.
                Context context = fragment.getContext();
                if (context != null) {
                    SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context.getApplicationContext());
                    if (subscriptionManager != null) {
                        uid = subscriptionManager.prefs.getString("remotePremiumOwnerUid", null);
                    } else {
                        uid = null;
                    }
                    if (TextUtils.isEmpty(uid)) {
                        uid = null;
                    }
                } else {
                    uid = null;
                }
            } catch (Exception unused) {
                uid = null;
            }
        }
        // A null or empty uid leaves maskedUid null.
        if (!TextUtils.isEmpty(uid)) {
            maskedUid = CloudSyncFragment.maskCode(uid);
        }
        if (fragment.syncStatusText != null) {
            TextView textView = fragment.syncStatusText;
            if (linked) {
                statusRes = R.string.cloud_sync_status_linked;
            } else {
                statusRes = R.string.cloud_sync_status_not_linked;
            }
            textView.setText(statusRes);
        }
        if (fragment.syncBucketText != null) {
            // Without a bucket the unknown text is shown. With one, the masked uid is added
            // through the cloud_sync_bucket_with_user format only when a uid was found.
            if (!this.hasBucket) {
                fragment.syncBucketText.setText(R.string.cloud_sync_bucket_unknown);
            } else {
                String maskedBucket = CloudSyncFragment.maskCode(this.bucket);
                if (!TextUtils.isEmpty(maskedUid)) {
                    fragment.syncBucketText.setText(fragment.getString(R.string.cloud_sync_bucket_with_user, maskedBucket, maskedUid));
                } else {
                    fragment.syncBucketText.setText(maskedBucket);
                }
            }
        }
        if (fragment.manualPullButton != null) {
            // Pull needs both a link and a known id; -1 means none.
            fragment.manualPullButton.setEnabled(linked && this.playlistId != -1);
        }
        // A hidden toggle button (8 is View.GONE) is left untouched. Otherwise it is enabled only
        // when linked, and its label switches between disable and not linked.
        if (fragment.toggleSyncButton != null && fragment.toggleSyncButton.getVisibility() != 8) {
            fragment.toggleSyncButton.setEnabled(linked);
            fragment.toggleSyncButton.setText(linked ? R.string.cloud_sync_disable : R.string.cloud_sync_not_linked_button);
        }
    }
}
