/*
 * Holds the views of the list row that clears favorites and sets up its behavior when bound. The
 * constructor looks up the label and the content view. bind applies the user's text scale to the
 * row and the app font to the label. It then installs click, focus and key listeners, and only the
 * click handler receives the given listener.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

public final class ClearFavoritesViewHolder extends RecyclerView.ViewHolder {

    public final TextView clearText;
    public final View contentView;
    public ClearFavoritesViewHolder(View view) {
        super(view);
        clearText = (TextView)view.findViewById(R.id.clearFavoritesText);
        contentView = view.findViewById(R.id.clearFavoritesContent);
        if (contentView != null) {
            // The content view mirrors the focusable item view's pressed and focused state, so its
            // drawables follow focus on the row.
            contentView.setDuplicateParentStateEnabled(true);
        }
    }

    public void bind(OnClearFavoritesClickListener onclearfavoritesclicklistener) {
        app.util.TextSize f = AppUtils.getUiTextSize(itemView.getContext());
        AppUtils.applyScaleToViews(itemView, f);
        AppUtils.applyFontFamily(clearText);
        itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(onclearfavoritesclicklistener, 6));
        itemView.setOnFocusChangeListener(new FocusChangeListener(3));
        itemView.setOnKeyListener(new ItemKeyListener(1));
    }
}
