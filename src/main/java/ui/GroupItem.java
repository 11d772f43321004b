package ui;

import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Kind 4: global layout listener of SubscriptionActivity (one-shot): after the first layout pass of
 * the access-code section it detaches itself and posts the activity's focus step
 * (fireLayoutRunnable), so focus lands on a laid-out control.
 */
public final class GroupItem implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SubscriptionActivity activity;
    public final int kind;

    public GroupItem(SubscriptionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.isFinishing() || activity.isDestroyed() || activity.fireRedeemLayout == null) {
            return;
        }
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        activity.layoutListenerAttached = false;
        activity.fireRedeemLayout.removeCallbacks(activity.fireLayoutRunnable);
        activity.fireRedeemLayout.post(activity.fireLayoutRunnable);
    }
}
