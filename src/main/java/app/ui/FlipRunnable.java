/*
 * Runs one step of a flip between two ImageViews: the front is hidden and the back rotates about
 * the Y axis to 0 over 300 ms on a hardware layer.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

public final class FlipRunnable implements Runnable {
    public final int mode;
    public final ImageView front;
    public final ImageView back;

    public FlipRunnable(ImageView front, ImageView back, int mode) {
        this.mode = mode;
        this.front = front;
        this.back = back;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 hides the front with INVISIBLE (4), keeping its space, and starts the
                // back edge-on at -90 degrees. Other modes use GONE (8) and only animate the back
                // from its current rotation.
                this.front.setVisibility(4);
                View back = this.back;
                back.setAlpha(1.0f);
                back.setRotationY(-90.0f);
                back.animate().rotationY(0.0f).setDuration(300L).withLayer().start();
                return;
            default:
                ImageView front = this.front;
                front.setVisibility(8);
                front.setRotationY(0.0f);
                this.back.animate().rotationY(0.0f).setDuration(300L).withLayer().start();
                return;
        }
    }
}
