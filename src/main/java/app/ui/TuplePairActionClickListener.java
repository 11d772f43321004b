package app.ui;

import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Click listener holding an owner and one value, one job per kind. Kind 17: the series' trailer
 * button plays the trailer whose URL is held.
 */
public final class TuplePairActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object value;
    public final int kind;

    public TuplePairActionClickListener(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 17:
                ((SerieDetailsActivity) owner).playTrailer((String) value);
                break;
            default:
                break;
        }
    }
}
