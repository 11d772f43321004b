/*
 * Routes clicks on MainActivity items by kind: two kinds only show a toast, and every other kind
 * opens FilmsActivity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity;

import app.util.AppUtils;

/**
 * Click handling for MainActivity.
 * kind: 0=channels toast, 1=series toast, other=open FilmsActivity.
 */
public final class MainActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                // Kinds 0 and 1 differ only in the toast text, and neither navigates anywhere.
                Context context = this.activity;
                AppUtils.makeToast(context, context.getString(R.string.toast_channels_selected), 0).show();
                return;
            }
            case 1: {
                Context context = this.activity;
                AppUtils.makeToast(context, context.getString(R.string.toast_series_selected), 0).show();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                // Every kind other than 0 and 1 starts FilmsActivity with an explicit intent that
                // carries no extras, using the activity as context.
                activity.startActivity(new Intent(activity, FilmsActivity.class));
                return;
            }
        }
    }
}
