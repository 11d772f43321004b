package com.rtx.w.a.v.e;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Server picker beside the Xtream server field; SELECTED_PLAYLIST_NAME is the name of the picked
 * server, used as the default playlist name. No server list source is known in this build, so
 * loadFromApi leaves the picker empty and hidden and the name stays empty.
 */
public class RTXSpinner extends AppCompatSpinner {
    public static String SELECTED_PLAYLIST_NAME = "";

    public RTXSpinner(Context context) {
        super(context);
    }

    public RTXSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadFromApi() {
        setVisibility(View.GONE);
    }
}
