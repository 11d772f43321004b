package androidx.leanback.widget;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import app.support2.SectionKey;
import app.support2.SectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain base class of the app's presenter/item singletons, and the My Wave settings helpers
 * (profile-scoped preference keys, built-in section lists) and list edge-focus helpers.
 */
public abstract class k1_2 {

    /** Focuses the first item if it is laid out; true when it was. */
    public static boolean a0(RecyclerView list) {
        return focusAt(list, 0);
    }

    /** Focuses the last item if it is laid out; true when it was. */
    public static boolean Z(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        return adapter != null && adapter.getItemCount() > 0 && focusAt(list, adapter.getItemCount() - 1);
    }

    /** Focuses the first item, scrolling to it first when it is not laid out. */
    public static void q(RecyclerView list) {
        if (!focusAt(list, 0)) {
            list.scrollToPosition(0);
        }
    }

    private static boolean focusAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null && holder.itemView.requestFocus();
    }

    /** The active profile id (SessionManager.NO_ID when none). */
    public static long v(Context context) {
        return SessionManager.getInstance(context).getActiveProfileId();
    }

    /** A preference key scoped to one profile. */
    public static String c(long profileId, String key) {
        return key + "_" + profileId;
    }

    /** Stores the section keys, comma-joined, under key (scoped to the active profile when there is one). */
    public static void U(Context context, SharedPreferences.Editor editor, String key, List<SectionKey> keys) {
        StringBuilder value = new StringBuilder();
        for (SectionKey k : keys) {
            if (value.length() > 0) value.append(',');
            value.append(k.key());
        }
        long profileId = v(context);
        editor.putString(profileId > 0 ? c(profileId, key) : key, value.toString());
    }

    /** Built-in movie sections. */
    public static List<SectionKey> x() {
        return builtInSections();
    }

    /** Built-in TV sections. */
    public static List<SectionKey> z() {
        return builtInSections();
    }

    /** Built-in hero sources. */
    public static List<SectionKey> w() {
        return builtInSections();
    }

    private static List<SectionKey> builtInSections() {
        ArrayList<SectionKey> list = new ArrayList<>();
        for (SectionType type : SectionType.values()) {
            list.add(SectionKey.ofSection(type));
        }
        return list;
    }
}
