package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final TextView label;
    public final int mode;

    private final void noopBarA(SeekBar seekBar) {
    }

    private final void noopBarB(SeekBar seekBar) {
    }

    private final void noopBarC(SeekBar seekBar) {
    }

    private final void noopBarD(SeekBar seekBar) {
    }

    private final void noopBarE(SeekBar seekBar) {
    }

    private final void noopBarF(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        Object obj = this.target;
        TextView textView = this.label;
        switch (this.mode) {
            case 0:
                if (textView != null) {
                    textView.setText(((PreferencesFragment) obj).formatClockOpacity(i));
                    break;
                }
                break;
            case 1:
                if (textView != null) {
                    String[] strArr = VideoPlayerActivity.LABELS;
                    textView.setText(((VideoPlayerActivity) obj).formatClockOpacity(i));
                    break;
                }
                break;
            default:
                if (textView != null) {
                    int[] iArr = VideoPlayerActivity_TV.VALUES;
                    textView.setText(((VideoPlayerActivity_TV) obj).formatOverlayOpacity(i));
                    break;
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }

    /**
     * obj must be the type the mode expects, or the first progress change throws
     * ClassCastException.
     */
    public SeekProgressListener(Object obj, TextView textView, int i) {
        this.mode = i;
        this.target = obj;
        this.label = textView;
    }
}
