/*
 * Dialog button listener that dismisses the dialog it is attached to. Every kind takes the same
 * path, so neither the kind value nor the clicked button index changes the result.
 */
package app.customgroup;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.regex.Pattern;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i) {
        // Each case only reads a static field before dismissing, so new behaviour for one dialog
        // means changing that case alone.
        switch (this.kind) {
            case 0:
                int i2 = SubscriptionActivity.DEFAULT_FLAG;
                dialogInterface.dismiss();
                break;
            case 1:
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                dialogInterface.dismiss();
                break;
            case 2:
                dialogInterface.dismiss();
                break;
            case 3:
                dialogInterface.dismiss();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
