/*
 * Reacts to a Boolean favourite state for a film or a series and redraws the favourite control
 * from it. accept casts the value and passes it to setFavorite. setFavorite sets the filled or
 * empty star and the remove or add label, enables the action layout, and installs a
 * ClickActionListener that carries the current state, so the next click acts on that state. Mode 0
 * means entity is a FilmEntity and the listener gets mode 2; any other mode casts entity to
 * SerieEntity and uses mode 3.
 */
package app.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.SerieEntity;

import java.util.function.Consumer;

public final class FavoriteStateConsumer implements Consumer {
    public final Object item;
    public final Parcelable    entity;
    public final TextView      favoriteLabel;
    public final Context       context;
    public final LinearLayout  actionLayout;
    public final MyWaveFragment fragment;
    public final ImageView     favoriteIcon;
    public final int           mode;

    public FavoriteStateConsumer(MyWaveFragment s,  ImageView t, TextView u, Context v, LinearLayout w, Parcelable he, Object on, int m) {
        mode    = m;
        fragment= s;
        favoriteIcon = t;
        favoriteLabel= u;
        context      = v;
        actionLayout = w;
        entity       = he;
        item         = on;
    }
    /**
     * isFav is unboxed, so a null value throws before any view is touched.
     */
    private void setFavorite(Boolean isFav){
        MyWaveFragment activity = fragment;
        activity.getClass();
        int favoriteIconRes = isFav
                ? R.drawable.ic_star_filled
                : R.drawable.ic_star_empty;

        favoriteIcon.setImageResource(favoriteIconRes);
        String lbl =       isFav
                ? context.getString(R.string.text_retirer_des_favoris)
                : context.getString(R.string.text_ajouter_aux_favoris);
        favoriteLabel.setText(lbl);

        View  tmp = actionLayout;
        // Enabling the layout and attaching a new listener on every call replaces the previous
        // listener, so a click always carries the state last shown.
        tmp.setEnabled(true);
        // Mode 0 : film, sinon : série
        tmp.setOnClickListener(mode == 0?new ClickActionListener(activity,isFav,context,(FilmEntity)entity,item,2):
                     new ClickActionListener(activity,isFav,context,(SerieEntity)entity,item,3));
    }
    @Override
    public void accept(Object result){
        switch(mode){
            case 0:
                setFavorite((Boolean)result);
                break;
            default:
                setFavorite((Boolean)result);
                break;
        }
    }
}
