/*
 * Holds one recent-keyword row: it looks up the keyword text view once, keeps the owning adapter
 * for binding, and attaches a focus listener built with this holder when created.
 */
package app.history;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.ui.FocusListener;

public final class KeywordViewHolder extends RecyclerView.ViewHolder {
    public final TextView keywordText;

    public final RecentKeywordsAdapter adapter;

    public KeywordViewHolder(RecentKeywordsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        keywordText = itemView.findViewById(R.id.tvKeyword);
        View.OnFocusChangeListener listener = new FocusListener(KeywordViewHolder.this, 14);
        itemView.setOnFocusChangeListener(listener);
    }
}
