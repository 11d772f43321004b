package app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Focus highlight of the films screen's action views: kind 0 playlist switch button (with its
 * label), kind 1 custom groups button (with its label), kind 2 the search button.
 */
public final class ActionFocusListener implements View.OnFocusChangeListener {
    public final FilmsActivity activity;
    public final int kind;

    public ActionFocusListener(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        view.animate().scaleX(hasFocus ? 1.08f : 1f).scaleY(hasFocus ? 1.08f : 1f).setDuration(120L).start();
        int color = ContextCompat.getColor(activity, hasFocus ? R.color.accent_color : android.R.color.white);
        if (kind == 0 && activity.historyIndicator != null) {
            activity.historyIndicator.setTextColor(color);
        } else if (kind == 1 && activity.favoritesIndicator != null) {
            activity.favoritesIndicator.setTextColor(color);
        }
    }
}
