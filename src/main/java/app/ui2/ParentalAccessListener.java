package app.ui2;

import android.widget.Button;

/** Told when the parental PIN was accepted; onGranted closes the PIN dialog. */
public interface ParentalAccessListener {
    void grantAccess(Runnable onGranted, Button button);
}
