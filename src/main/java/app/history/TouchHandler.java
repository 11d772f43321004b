/*
 * Touch listener whose behaviour is chosen by the action code given at construction: code 0 closes
 * the recent-keywords popup on an outside touch, and any other code times taps on a TapTracker.
 */
package app.history;

import android.view.MotionEvent;
import android.view.View;

import app.tasks.TapTracker;

public final class TouchHandler implements View.OnTouchListener {

    public final int action;
    public final Object target;

    public TouchHandler(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (action) {
            case 0: {
                RecentKeywordsAdapter adapter = (RecentKeywordsAdapter) target;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Consumes the outside touch, so it is not passed on after the popup closes.
                    adapter.popup.dismiss();
                    return true;
                }
                return false;
            }
            default:
               TapTracker r = (TapTracker) target;
                // Only finger lifts count; all other events pass through untouched.
                if (event.getAction() != MotionEvent.ACTION_UP) return false;
                long now = System.currentTimeMillis();
                long diff = now - r.lastTapTime;
                // Un écart hors de 0..300 ms désarme l'état avant la notification
                boolean isTimeout = diff < 0 || diff > 300L;
                // Example: a tap 200 ms after the last keeps armed true when the tracker is
                // notified; at 500 ms, or if the clock went backwards, it is cleared first.
                if (isTimeout)
                {
                    r.armed = false;
                }
                r.notifyTap();
                // The tracker is re-armed and stamped after notifying, so the next tap is measured
                // from this one; returning false lets the view handle the touch as well.
                r.armed = true;
                r.lastTapTime = System.currentTimeMillis();
                return false;
        }
    }
}
