package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Groups drawer of the films screen (kind 1): opened, its group list takes the focus; closed,
 * the content gets it back.
 */
public final class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
    public final FilmsActivity activity;
    public final int kind;

    public DrawerStateListener(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        if (activity.groupsRecyclerView != null) activity.groupsRecyclerView.requestFocus();
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        if (!activity.isFinishing()) activity.focusContent();
    }
}
