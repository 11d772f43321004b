/*
 * Turns an absolute wall-clock deadline into an Android CountDownTimer that refreshes a text view
 * and runs a callback at the end; callers cancel and replace instances themselves.
 */
package cloudsync;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/** Counts down to a deadline once a second in a text view as m:ss, then runs onDone. */
public final class CountdownTimer extends CountDownTimer {
    public final TextView view;
    public final int formatRes;
    public final Runnable onDone;

    public CountdownTimer(long untilMillis, TextView view, int formatRes, Runnable onDone) {
        // The duration is measured from construction, so a deadline already passed gives 0 and the
        // timer finishes at once.
        super(Math.max(0L, untilMillis - System.currentTimeMillis()), 1000L);
        this.view = view;
        this.formatRes = formatRes;
        this.onDone = onDone;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000L;
        // Example: 125400 ms left gives 125 s, shown as 2:05.
        String left = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        // With a non-zero formatRes the m:ss text fills that string resource's placeholder.
        if (view != null) view.setText(formatRes != 0 ? view.getContext().getString(formatRes, left) : left);
    }

    @Override
    public void onFinish() {
        if (onDone != null) onDone.run();
    }
}
