package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.apollogroup.tvplayer.R;

import app.dialog.AppDialog;

/**
 * Click listener whose owner and arguments are cast according to kind. Kind 7: OK of the custom
 * update-interval dialog of PlaylistSettingsFragment (arg1 the hours field, arg2 a context, arg3
 * the dialog): a number from 1 to 168 is stored and closes the dialog; anything else marks the
 * field and keeps the dialog open.
 */
public final class ClickDispatcher2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public ClickDispatcher2(int kind, Object owner, Object arg1, Object arg2, Object arg3) {
        this.kind = kind;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 7:
            default:
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) owner;
                EditText field = (EditText) arg1;
                Context context = (Context) arg2;
                AppDialog dialog = (AppDialog) arg3;
                int hours;
                try {
                    hours = Integer.parseInt(field.getText().toString().trim());
                } catch (NumberFormatException e) {
                    hours = -1;
                }
                if (hours < 1 || hours > 168) {
                    field.setError(context.getString(R.string.error_invalid_interval_hours));
                    field.requestFocus();
                    return;
                }
                fragment.setIntervalHours(hours);
                dialog.dismiss();
                break;
        }
    }
}
