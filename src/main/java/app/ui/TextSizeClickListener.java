/*
 * Applies one fixed text size to a TextSizeSettingsFragment when clicked; the size depends on the
 * option given at construction.
 */
package app.ui;

import android.view.View;

import app.util.TextSize;
import com.albevo.wave_iptv.TextSizeSettingsFragment;

public final class TextSizeClickListener implements View.OnClickListener {
    public final int option;
    public final TextSizeSettingsFragment fragment;

    public TextSizeClickListener(TextSizeSettingsFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;

    }

    @Override
    public final void onClick(View view) {
        // Option 0 gives SMALL, 1 gives NORMAL and 2 gives LARGE. Any other value, including
        // negative ones, gives XLARGE.
        switch (option) {
            case 0:
                TextSize size =TextSize.SMALL;
                fragment.applyTextSize(size);
                break;

            case 1:
                TextSize size1 =TextSize.NORMAL;
                fragment.applyTextSize(size1);
            break;

            case 2:
                TextSize size2 =TextSize.LARGE;
                fragment.applyTextSize(size2);
                break;

            default:
                TextSize size3 =TextSize.XLARGE;
                fragment.applyTextSize(size3);
                break;
        }
    }
}
