/*
 * Lists recent search keywords, with an optional clear-all row at adapter position 0 that moves
 * every keyword down by one. Rows are inflated from, and text-scaled by, the activity field, so it
 * must be set before the list creates any rows. Click and long-click handlers are rebuilt on each
 * bind with the keyword the row shows. The popup is dismissed on detach or, through TouchHandler,
 * on an outside touch.
 */
package app.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

import app.ui.ActionClickListener;
import app.ui.LongClickDispatcher;
import app.util.AppUtils;

import java.util.ArrayList;

public final class RecentKeywordsAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_KEYWORD = 1;
    private static final int VIEW_TYPE_CLEAR_ALL = 0;
    public ArrayList keywords;
    /**
     * When true, adds the clear-all row even if keywords is empty.
     */
    public boolean showClearAll;
    public PopupWindow popup;
    public PaletteOption keywordListener;
    public ActivityResultRegistryImpl clearAllListener;

    public GlobalSearchActivity activity;

    @Override
    public int getItemCount() {
        // With two keywords and showClearAll set there are 3 rows; with no keywords there is still
        // 1.
        int count = this.keywords.size();
        return this.showClearAll ? count + 1 : count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;

        // The inflater comes from the activity, so a null activity fails here.
        GlobalSearchActivity activity = this.activity;
                inflater = LayoutInflater.from(activity);
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_clear_keywords, parent, false);
            return new ClearKeywordsViewHolder(RecentKeywordsAdapter.this, view);
        } else {
            View view = inflater.inflate(R.layout.item_recent_keyword, parent, false);
            return new KeywordViewHolder(RecentKeywordsAdapter.this, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            ClearKeywordsViewHolder clearHolder = (ClearKeywordsViewHolder) holder;

            View itemView = clearHolder.itemView;
            // The clear row is scaled to the configured UI text size on every bind.
            AppUtils.applyScaleToViews(itemView, AppUtils.getUiTextSize(clearHolder.adapter.activity));

            clearHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(clearHolder, 18));
        } else {
            KeywordViewHolder keywordHolder = (KeywordViewHolder) holder;
            // Example: with the clear row shown, position 3 shows keywords[2].
            int actualPosition = showClearAll ? position - 1 : position;
            String keyword = (String) keywords.get(actualPosition);

            keywordHolder.keywordText.setText(keyword);

            AppUtils.applyTextSizeWithConfig(keywordHolder.keywordText, AppUtils.getUiTextSize(keywordHolder.adapter.activity), 3);

            // Both handlers capture this row's keyword, so a recycled row never acts on the
            // keyword it showed before.
            keywordHolder.itemView.setOnClickListener(new ActionClickListener(keywordHolder, keyword, 25));
            keywordHolder.itemView.setOnLongClickListener(new LongClickDispatcher(keywordHolder, keyword, 11));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showClearAll) {
            return VIEW_TYPE_CLEAR_ALL; // Le CLEAR_KEYWORDS est à la position 0
        }
        return VIEW_TYPE_KEYWORD;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Closes the popup only if it is showing; the field keeps its reference.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void setOnKeywordClickListener(PaletteOption listener) {
        keywordListener = listener;
    }

    public void setOnClearAllClickListener(ActivityResultRegistryImpl listener) {
        clearAllListener = listener;
    }
}
