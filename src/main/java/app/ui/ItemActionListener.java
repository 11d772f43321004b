/*
 * Callback taking a view, a string and a channel item, returning a boolean.
 */
package app.ui;

import android.view.View;

public interface ItemActionListener {
    boolean onItemAction(View view, String str, ChannelItem channelItem);
}
