/*
 * Callback reporting that the item at a position, together with its view, gained or lost focus.
 */
package app.ui;

import android.view.View;

public interface ItemFocusCallback {

    void onItemFocus(int position, View view, boolean isFocused);
}
