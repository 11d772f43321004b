/*
 * Builds the rows of the external-player chooser in code, with no layout file: each resolved app
 * becomes a focusable TextView showing its label, with its icon drawn at the left. The constructor
 * copies the given list once. The item count, getItems and binding all read that copy, so later
 * changes to the caller's list do not show here. A click on a row passes that row's ResolveInfo to
 * the PlayerSelectionListener.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util.PlayerSelectionListener;

/**
 * Rows of the external-player chooser: one per player app (its icon and label); a click hands the
 * app to the listener. The chooser dialog gives the first row the focus when it shows.
 */
public final class PlayerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowFocusHelper {
    public final ArrayList<ResolveInfo> apps;
    public final PackageManager packageManager;
    public final PlayerSelectionListener listener;

    public PlayerListAdapter(List<ResolveInfo> apps, PackageManager packageManager, PlayerSelectionListener listener) {
        // A null list gives an empty chooser instead of failing later in getItemCount.
        this.apps = apps != null ? new ArrayList<>(apps) : new ArrayList<>();
        this.packageManager = packageManager;
        this.listener = listener;
    }

    @Override
    public List<?> getItems() {
        // Returns the internal copy itself, so the RowFocusHelper side sees exactly the rows being
        // shown.
        return apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12 dp turned into pixels for the current screen: at density 2.0 the padding is 24 px,
        // and the same value spaces the icon from the label.
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        row.setFocusable(true);
        row.setClickable(true);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResolveInfo app = apps.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(app.loadLabel(packageManager));
        android.graphics.drawable.Drawable icon = app.loadIcon(packageManager);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is given
        // a 32 dp square (64 px at density 2.0). A null icon simply leaves the row without one.
        int size = Math.round(32 * row.getResources().getDisplayMetrics().density);
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
        }
        row.setCompoundDrawables(icon, null, null, null);
        // The lambda captures the ResolveInfo bound here; a missing listener makes the click do
        // nothing.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlayerSelected(app);
            }
        });
    }
}
