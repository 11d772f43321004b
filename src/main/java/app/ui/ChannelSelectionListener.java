package app.ui;

import android.widget.Toast;

import com.albevo.wave_iptv.FilmsActivity;
import com.apollogroup.tvplayer.R;

/**
 * UI-thread result of a film/series action. Kind 9: the item was added to a custom group
 * (value true), was already in it (false) or could not be added (null); text is the group name.
 */
public final class ChannelSelectionListener implements Runnable {
    private final FilmsActivity activity;
    private final Object value;
    private final String text;
    private final int kind;

    public ChannelSelectionListener(FilmsActivity activity, Object value, String text, int kind) {
        this.activity = activity;
        this.value = value;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                String message;
                if (value == null) {
                    message = activity.getString(R.string.custom_groups_add_to_group_error, text);
                } else if (Boolean.TRUE.equals(value)) {
                    message = activity.getString(R.string.custom_groups_add_to_group_success, text);
                } else {
                    message = activity.getString(R.string.custom_groups_toast_content_exists);
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }
}
