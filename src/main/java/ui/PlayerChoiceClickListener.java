/*
 * Forwards a row click to the fragment's choosePlayer with this row's icon and value views. Kind 1
 * maps to true and any other kind to false.
 */
package ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

/** Row click of the default player settings: kind 0 the external player, kind 1 the trailer player. */
public final class PlayerChoiceClickListener implements View.OnClickListener {
    public final PreferencesFragment fragment;
    public final TextView valueView;
    public final ImageView iconView;
    public final int kind;

    public PlayerChoiceClickListener(PreferencesFragment fragment, TextView valueView, ImageView iconView, int kind) {
        this.fragment = fragment;
        this.valueView = valueView;
        this.iconView = iconView;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        fragment.choosePlayer(iconView, valueView, kind == 1);
    }
}
