/*
 * Shows the home menu with three tiles, one each for TV, series and movies. Each tile gets the
 * same listener class with its own code, 0, 1 or 2.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.apollogroup.tvplayer.R;

import app.ui.MainActivityClickListener;

public class MainActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout tv_layout = (LinearLayout) findViewById(R.id.layout_tv);
        LinearLayout series_layout = (LinearLayout) findViewById(R.id.layout_series);
        LinearLayout movies_layout = (LinearLayout) findViewById(R.id.layout_movies);

        // The integer tells the shared listener which tile was clicked.
        tv_layout.setOnClickListener(new MainActivityClickListener(this, 0));
        series_layout.setOnClickListener(new MainActivityClickListener(this, 1));
        movies_layout.setOnClickListener(new MainActivityClickListener(this, 2));
    }
}
