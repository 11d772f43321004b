/*
 * Builds the rows of an option list from one of two item types. The constructor chosen fixes
 * dataKind, and getView casts every item to the matching type, so a list holding the other type
 * fails with a ClassCastException when rows are bound. Both branches inflate the same layout and
 * reuse convertView. They also hide the subtitle line when it is empty, always hide the checkmark,
 * and attach a fresh click listener and Enter-key listener for each bound row.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ContentMoreInfoActivity;

import java.util.ArrayList;

/**
 * Adapter for dialog option rows. Rows hold {@link SubtitleOption} items (kind 0)
 * or {@link StringPair} items (kind 1), depending on the constructor used.
 */
public final class OptionListAdapter extends BaseAdapter {

    /**
     * Either 0 or 1, set only by the constructors and never changed afterwards.
     */
    public final int dataKind;
    public final LayoutInflater inflater;
    /**
     * Stored by reference with no element type. getCount and getItem read it directly on every
     * call.
     */
    public final ArrayList items;

    /**
     * Gives kind 1 (StringPair rows). Java picks this overload whenever the argument's static type
     * is Context rather than ContentMoreInfoActivity.
     */
    public OptionListAdapter(Context context, ArrayList items) {
        this.dataKind = 1;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Gives kind 0 (SubtitleOption rows). This overload is chosen only when the argument is
     * statically typed as ContentMoreInfoActivity.
     */
    public OptionListAdapter(ContentMoreInfoActivity activity, ArrayList items) {
        this.dataKind = 0;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (dataKind == 0) {
            View row = convertView;
            if (row == null) {
                // attachToRoot is false so the list, not the inflater, adds the row to the parent.
                row = inflater.inflate(R.layout.item_subtitle_dialog_option, parent, false);
            }

            TextView labelView = row.findViewById(R.id.subtitleDialogOptionLabel);
            TextView subtitleView = row.findViewById(R.id.subtitleDialogOptionSubtitle);
            ImageView checkmarkView = row.findViewById(R.id.subtitleDialogOptionCheckmark);

            SubtitleOption item = (SubtitleOption) items.get(position);
            labelView.setText(item.label);

            if (subtitleView != null) {
                String subtitleText = item.subtitle;
                if (TextUtils.isEmpty(subtitleText)) {
                    // The text is cleared as well as hidden, so a recycled row keeps no subtitle
                    // from its previous item.
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(subtitleText);
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }

            // The checkmark is hidden on every bind, so a reused row never shows it.
            checkmarkView.setVisibility(View.GONE);
            // The trailing numbers pick which behaviour the shared listener classes run for this
            // row kind. Kind 0 uses 2 and 0; kind 1 uses 5 and 1.
            row.setOnClickListener(new AdapterRowClickListener(this, parent, position, 2));
            row.setOnKeyListener(new EnterKeyClickListener(this, parent, position, 0));
            return row;
        }

        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.item_subtitle_dialog_option, parent, false);
        }

        TextView labelView = row.findViewById(R.id.subtitleDialogOptionLabel);
        TextView subtitleView = row.findViewById(R.id.subtitleDialogOptionSubtitle);
        ImageView checkmarkView = row.findViewById(R.id.subtitleDialogOptionCheckmark);

        // Kind 1 reads the pair's first string as the label and its second string as the subtitle.
        StringPair item = (StringPair) items.get(position);
        labelView.setText(item.first);

        if (subtitleView != null) {
            String subtitleText = item.second;
            if (TextUtils.isEmpty(subtitleText)) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(subtitleText);
                subtitleView.setVisibility(View.VISIBLE);
            }
        }

        checkmarkView.setVisibility(View.GONE);
        row.setOnClickListener(new AdapterRowClickListener(this, parent, position, 5));
        row.setOnKeyListener(new EnterKeyClickListener(this, parent, position, 1));
        return row;
    }
}
