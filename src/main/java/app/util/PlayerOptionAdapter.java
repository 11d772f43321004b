/*
 * Lists external player choices in a RecyclerView. Rows after the first defaultCount positions map
 * onto resolveInfos, and when hasDefaultOption is set, row 0 is an "ask each time" entry instead.
 * Each bound row gets a badge marking the current selection. It also gets a click listener that
 * receives the selection listener and the shared dialogs array, so a picked row reaches
 * PlayerSelectionListener through those handlers.
 */
package app.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.sync.StringUtils;

import app.ui.ClickHandler;
import app.ui.PlayerOptionViewHolder;
import app.ui2.MultiActionClickListener;

import java.util.ArrayList;

public final class PlayerOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final boolean hasDefaultOption;
        public final FragmentActivity activity;
        /**
         * Null means no player is set, which puts the badge on the "ask each time" row instead of
         * on any app row.
         */
        public final ComponentName currentComponent;
        public final PlayerSelectionListener listener;
        public final AlertDialog[] dialogs;
        /**
         * Number of leading rows that do not come from resolveInfos; it shifts every app row down
         * by that amount.
         */
        public final int defaultCount;
        public final ArrayList resolveInfos;
        public final PackageManager packageManager;

        public PlayerOptionAdapter(boolean hasDefaultOption, final FragmentActivity activity,
                                   final ComponentName componentName,
                                   final PlayerSelectionListener playerSelectionListener,
                                   final AlertDialog[] dialogs,
                                   final int defaultCount,
                                   final ArrayList<ResolveInfo> list,
                                   final PackageManager packageManager) {
            this.hasDefaultOption = hasDefaultOption;
            this.activity = activity;
            this.currentComponent = componentName;
            this.listener = playerSelectionListener;
            this.dialogs = dialogs;
            this.defaultCount = defaultCount;
            this.resolveInfos = list;
            this.packageManager = packageManager;
        }

        @Override
        public int getItemCount() {
            // Example: 3 resolved apps with defaultCount 1 give 4 rows.
            return this.resolveInfos.size() + this.defaultCount;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final View itemView = holder.itemView;
            final ImageView imageView = itemView.findViewById(R.id.ivPlayerIcon);
            final TextView textView = itemView.findViewById(R.id.tvPlayerLabel);
            final TextView textView2 = itemView.findViewById(R.id.tvBadge);
            final AlertDialog[] dialogs = this.dialogs;
            final PlayerSelectionListener listener = this.listener;
            // The "ask each time" row is drawn only when hasDefaultOption is true. Its badge uses
            // 0 (VISIBLE) when currentComponent is null and 8 (GONE) otherwise.
            if (this.hasDefaultOption && position == 0) {
                textView.setText(this.activity.getString(R.string.prefs_external_player_ask_each_time));
                textView2.setVisibility((this.currentComponent == null) ? 0 : 8);
                imageView.setImageResource(R.drawable.programguide_icon_placeholder);
                itemView.setOnClickListener(new MultiActionClickListener(listener, dialogs, 6));
            } else {
                // With defaultCount 1, position 2 reads resolveInfos[1]. Positions outside the
                // list range, such as position 0 when hasDefaultOption is false but defaultCount
                // is 1, leave the recycled row as it was.
                final int infoIndex = position - this.defaultCount;
                if (infoIndex >= 0 && infoIndex < this.resolveInfos.size()) {
                    final ResolveInfo resolveInfo = (ResolveInfo) this.resolveInfos.get(infoIndex);
                    final PackageManager packageManager = this.packageManager;
                    textView.setText(resolveInfo.loadLabel(packageManager));
                    // Loading an app's icon can throw; the placeholder keeps the row usable.
                    try {
                        imageView.setImageDrawable(resolveInfo.loadIcon(packageManager));
                    } catch (final Exception ex) {
                        imageView.setImageResource(R.drawable.programguide_icon_placeholder);
                    }
                    // The badge marks only the row whose package and activity class both match
                    // currentComponent; a matching package alone is not enough.
                    textView2.setVisibility(
                            this.currentComponent != null &&
                                    resolveInfo.activityInfo != null &&
                                    this.currentComponent.getPackageName().equals(resolveInfo.activityInfo.packageName) &&
                                    this.currentComponent.getClassName().equals(resolveInfo.activityInfo.name) ?
                                    0 : 8
                    );
                    itemView.setOnClickListener(new ClickHandler(listener, resolveInfo, dialogs, 18));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // Every row uses the same layout, whatever the viewType.
            return new PlayerOptionViewHolder(StringUtils.inflate(viewGroup, R.layout.item_player_option, viewGroup, false));
        }
    }
