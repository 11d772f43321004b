package ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Dialog clicks of the settings screen. Kind 1 forwards a list choice to the wrapped listener,
 * kind 2 opens the subscription screen, kind 3 records the tapped row in a one-slot array.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public ChoiceClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                ((DialogInterface.OnClickListener) target).onClick(dialog, which);
                break;
            case 2: {
                PreferencesFragment fragment = (PreferencesFragment) target;
                dialog.dismiss();
                if (fragment.isAdded()) {
                    fragment.startActivity(new Intent(fragment.requireContext(), SubscriptionActivity.class));
                }
                break;
            }
            default:
                // The confirm button reads the slot later; the dialog stays open.
                ((int[]) target)[0] = which;
                break;
        }
    }
}
