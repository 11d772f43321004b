/*
 * Click listener that ignores every click. Setting it still makes the view clickable.
 */
package app.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
