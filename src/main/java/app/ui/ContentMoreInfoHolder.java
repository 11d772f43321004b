/*
 * Wraps one ContentMoreInfoActivity reference in a final field for code that needs the activity.
 */
package app.ui;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

public final class ContentMoreInfoHolder {

    public final ContentMoreInfoActivity activity;

    public ContentMoreInfoHolder(ContentMoreInfoActivity activity) {
        this.activity = activity;
    }

}
