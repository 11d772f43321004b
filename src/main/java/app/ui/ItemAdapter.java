/*
 * Binds rows of a selectable option list, with kind choosing the item type: BufferPreset rows for
 * kind 0 and DisplayItem rows, styled through VideoPlayerActivity_TV, for any other kind. Both
 * kinds inflate the same row layout and show a label, an optional subtitle and badge, and a check
 * mark on the selected row. The selected index lives in a one-element array that the adapter
 * shares with the focus and click listeners it attaches, so a change made by a listener is seen on
 * the next bind. The click listener also gets the tag, preferences, title view, callback and
 * onSelected runnable, which the adapter only passes along.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.sync.StringUtils;
import app.dialog.AppDialog;
import app.util.AppUtils;

import java.util.ArrayList;

public final class ItemAdapter extends RecyclerView.Adapter {
    public final int kind;
    public final BaseActivity activity;
    public final AppDialog callback;
    public final ArrayList items;
    public final Runnable onSelected;
    /**
     * Only element 0 is read; the array form lets listeners change the selection in place.
     */
    public final int[] selectedIndex;
    public final SharedPreferences preferences;
    public final String tag;
    public final TextView titleView;

    public ItemAdapter(BaseActivity baseActivity, ArrayList arrayList, int[] iArr, String str, SharedPreferences sharedPreferences, TextView textView, Runnable runnable, AppDialog appDialog, int i) {
        this.kind = i;
        this.activity = baseActivity;
        this.items = arrayList;
        this.selectedIndex = iArr;
        this.tag = str;
        this.preferences = sharedPreferences;
        this.titleView = textView;
        this.onSelected = runnable;
        this.callback = appDialog;
    }

    @Override
    public final int getItemCount() {
        // Both kinds return the item count; the switch has no effect here.
        switch (this.kind) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final int getItemViewType(int i) {
        // Every row uses view type 0, so all holders are interchangeable.
        switch (this.kind) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Runnable runnable = this.onSelected;
        // 8 is View.GONE, used to hide the check mark on unselected rows.
        int i2 = 8;
        ArrayList arrayList = this.items;
        // Starts as selected and is cleared when the row is not the selected index.
        boolean z = true;
        switch (this.kind) {
            case 0:
                BufferPreset bufferPreset = (BufferPreset) arrayList.get(i);
                View view = holder.itemView;
                TextView textView = (TextView) view.findViewById(R.id.tvLabel);
                TextView textView2 = (TextView) view.findViewById(R.id.tvSubtitle);
                TextView textView3 = (TextView) view.findViewById(R.id.tvBadge);
                ImageView imageView = (ImageView) view.findViewById(R.id.ivSelected);
                textView.setText(bufferPreset.label);
                // Subtitle, badge and check mark are null-checked because the layout may not
                // contain them; the label is assumed to exist.
                if (textView2 != null) {
                    String str2 = bufferPreset.subtitle;
                    if (!TextUtils.isEmpty(str2)) {
                        textView2.setText(str2);
                        textView2.setVisibility(0);
                    } else {
                        // Hiding on empty matters for recycled views, which would otherwise keep
                        // the text of an earlier row.
                        textView2.setVisibility(8);
                    }
                }
                if (textView3 != null) {
                    String str3 = bufferPreset.badge;
                    if (!TextUtils.isEmpty(str3)) {
                        textView3.setText(str3);
                        textView3.setVisibility(0);
                    } else {
                        textView3.setVisibility(8);
                    }
                }
                int[] iArr = this.selectedIndex;
                // Example: with selectedIndex[0] = 2, row 2 shows the check mark and is selected,
                // and every other row has it GONE.
                if (i != iArr[0]) {
                    z = false;
                }
                if (imageView != null) {
                    imageView.setVisibility(z ? 0 : i2);
                }
                view.setSelected(z);
                // Rebinding sets fresh listeners each time, so they always carry the current
                // position.
                view.setOnFocusChangeListener(new FocusSelectListener(i, iArr, 0));
                // Kind 0 requires onSelected to be a TaskRunnable2; any other type throws
                // ClassCastException at bind time.
                view.setOnClickListener(new ProfileSelectionListener(this, bufferPreset, iArr, i, this.tag, this.preferences, this.titleView, (TaskRunnable2) runnable, this.callback, 0));
                return;
            default:
                DisplayItem displayItem = (DisplayItem) arrayList.get(i);
                View view2 = holder.itemView;
                TextView textView4 = (TextView) view2.findViewById(R.id.tvLabel);
                TextView textView5 = (TextView) view2.findViewById(R.id.tvSubtitle);
                TextView textView6 = (TextView) view2.findViewById(R.id.tvBadge);
                ImageView imageView2 = (ImageView) view2.findViewById(R.id.ivSelected);
                int[] iArr2 = VideoPlayerActivity_TV.hiddenControlIds;
                BaseActivity baseActivity = this.activity;
                ((VideoPlayerActivity_TV) baseActivity).applyTintToIcon(imageView2);
                AppUtils.applyFontFamily(textView4);
                AppUtils.applyFontFamily(textView5);
                AppUtils.applyFontFamily(textView6);
                textView4.setText(displayItem.label);
                if (textView5 != null) {
                    String str4 = displayItem.subtitle;
                    if (!TextUtils.isEmpty(str4)) {
                        textView5.setText(str4);
                        textView5.setVisibility(0);
                    } else {
                        textView5.setVisibility(8);
                    }
                }
                if (textView6 != null) {
                    String str5 = displayItem.badge;
                    if (!TextUtils.isEmpty(str5)) {
                        textView6.setText(str5);
                        textView6.setVisibility(0);
                    } else {
                        textView6.setVisibility(8);
                    }
                }
                int[] iArr3 = this.selectedIndex;
                if (i != iArr3[0]) {
                    z = false;
                }
                if (imageView2 != null) {
                    imageView2.setVisibility(z ? 0 : i2);
                }
                view2.setSelected(z);
                view2.setOnFocusChangeListener(new FocusSelectListener(i, iArr3, 1));
                // Here onSelected must be a ClickRunnable.
                view2.setOnClickListener(new ProfileSelectionListener(this, displayItem, iArr3, i, this.tag, this.preferences, this.titleView, (ClickRunnable) runnable, this.callback, 1));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.kind) {
            case 0:
                // Inflated with attachToRoot false because RecyclerView attaches the view itself.
                View c = StringUtils.inflate(viewGroup, R.layout.item_timezone_option, viewGroup, false);
                return new PlayerOptionViewHolder(c);
            default:
                BaseActivity baseActivity = this.activity;
                View c2 = StringUtils.inflate(viewGroup, R.layout.item_timezone_option, viewGroup, false);
                int[] iArr = VideoPlayerActivity_TV.hiddenControlIds;
                ((VideoPlayerActivity_TV) baseActivity).applyCardStyle(c2);
                PlayerOptionViewHolder playerOptionViewHolder = new PlayerOptionViewHolder(c2);
                return playerOptionViewHolder;
        }
    }
}
