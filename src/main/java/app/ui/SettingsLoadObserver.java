package app.ui;

import android.util.Log;

import androidx.lifecycle.Observer;

/** Kind 1: the subscription state is loading (true) or loaded (false); written to the log. */
public final class SettingsLoadObserver implements Observer<Boolean> {
    public final int kind;

    public SettingsLoadObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onChanged(Boolean loading) {
        Log.d("SettingsActivity", "Subscription state loading: " + Boolean.TRUE.equals(loading));
    }
}
