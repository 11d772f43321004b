package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A focusable popup under an anchor (above it when there is no room below) listing custom groups
 * by name (custom name, else original name). Choosing a row closes the popup and hands its group
 * to onSelected; onDismiss runs on every close.
 */
public final class GroupPickerPopup {
    private GroupPickerPopup() {
    }

    public static PopupWindow show(Context context, View anchor, String title, List<?> groups,
                                   Function1 onSelected, PopupWindow.OnDismissListener onDismiss) {
        ArrayList<GroupEntity> entries = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Object item : groups) {
            if (!(item instanceof GroupEntity)) continue;
            GroupEntity group = (GroupEntity) item;
            entries.add(group);
            String name = group.getCustomName();
            if (TextUtils.isEmpty(name)) name = group.getOriginalName();
            names.add(name == null ? "" : name);
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#E6202020"));
        int padding = Math.round(12f * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(0, 0, 0, padding / 2);
        content.addView(titleView);

        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int width = Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.35f);
        // Measured before it shows (the list at most a screen high), so that the drop-down knows
        // its height and opens above the anchor when it does not fit below it.
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
        PopupWindow popup = new PopupWindow(content, width, content.getMeasuredHeight(), true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(onDismiss);
        list.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (onSelected != null) onSelected.invoke(entries.get(position));
        });
        popup.showAsDropDown(anchor, 0, 0, Gravity.START);
        list.requestFocus();
        return popup;
    }
}
