package compat;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.apollogroup.tvplayer.R;

/**
 * The settings drawer toggle on the toolbar (an ActionBarDrawerToggle). Its drawer, arrow,
 * descriptions and toolbar delegate are public so that SettingsActivity syncs the indicator itself.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    public final DrawerLayout drawerLayout;
    public final DrawerArrowDrawable arrowDrawable;
    public final ToggleDelegate delegate;
    public final int openContentDescRes = R.string.drawer_open;
    public final int closeContentDescRes = R.string.drawer_close;
    public boolean warnedNoIndicator;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.drawerLayout = drawerLayout;
        this.arrowDrawable = getDrawerArrowDrawable();
        this.delegate = new ToggleDelegate(toolbar);
    }

    /** 0 shows the menu icon, 1 the arrow; the arrow points back once the drawer is open. */
    public void setPosition(float position) {
        if (position == 1.0f) {
            arrowDrawable.setVerticalMirror(true);
        } else if (position == 0.0f) {
            arrowDrawable.setVerticalMirror(false);
        }
        arrowDrawable.setProgress(position);
    }
}
