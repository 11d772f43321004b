package androidx.leanback.widget;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import app.support2.MatchFilter;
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
    public static boolean focusFirst(RecyclerView list) {
        return focusAt(list, 0);
    }

    /** Focuses the last item if it is laid out; true when it was. */
    public static boolean focusLast(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        return adapter != null && adapter.getItemCount() > 0 && focusAt(list, adapter.getItemCount() - 1);
    }

    /** Focuses the first item, scrolling to it first when it is not laid out. */
    public static void focusFirstOrScroll(RecyclerView list) {
        if (!focusAt(list, 0)) {
            list.scrollToPosition(0);
            list.post(() -> focusAt(list, 0));
        }
    }

    private static boolean focusAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null && holder.itemView.requestFocus();
    }

    /** The active profile id (SessionManager.NO_ID when none). */
    public static long activeProfileId(Context context) {
        return SessionManager.getInstance(context).getActiveProfileId();
    }

    /** A preference key scoped to one profile. */
    public static String profileKey(long profileId, String key) {
        return key + "_" + profileId;
    }

    /** Stores the section keys, comma-joined, under key (scoped to the active profile when there is one). */
    public static void putSectionOrder(Context context, SharedPreferences.Editor editor, String key, List<SectionKey> keys) {
        StringBuilder value = new StringBuilder();
        for (SectionKey k : keys) {
            if (value.length() > 0) value.append(',');
            value.append(k.key());
        }
        long profileId = activeProfileId(context);
        editor.putString(profileId > 0 ? profileKey(profileId, key) : key, value.toString());
    }

    /** Built-in movie sections. */
    public static List<SectionKey> builtInMovieSections() {
        return builtInSections();
    }

    /** Built-in TV sections. */
    public static List<SectionKey> builtInTvSections() {
        return builtInSections();
    }

    /** Built-in hero sources. */
    public static List<SectionKey> builtInHeroSources() {
        return builtInSections();
    }

    private static List<SectionKey> builtInSections() {
        ArrayList<SectionKey> list = new ArrayList<>();
        for (SectionType type : SectionType.values()) {
            list.add(SectionKey.ofSection(type));
        }
        return list;
    }

    /** The My Wave settings of the active profile, read from MyWavePrefs. */
    public static MatchFilter myWaveSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyWavePrefs", Context.MODE_PRIVATE);
        return MatchFilter.read(prefs, activeProfileId(context));
    }

    /**
     * Brings the stored movie and TV section orders in line with the custom groups that exist:
     * custom entries whose group is gone are dropped, new custom groups are added at the end.
     * Nothing is written when both orders are already up to date.
     */
    public static void syncCustomSections(Context context, MatchFilter settings, List<?> movieGroups, List<?> tvGroups) {
        if (settings == null) return;
        List<SectionKey> movieOrder = reconcileCustom(settings.movieOrder, movieGroups);
        List<SectionKey> tvOrder = reconcileCustom(settings.tvOrder, tvGroups);
        if (movieOrder.equals(settings.movieOrder) && tvOrder.equals(settings.tvOrder)) return;
        SharedPreferences.Editor editor = context.getSharedPreferences("MyWavePrefs", Context.MODE_PRIVATE).edit();
        putSectionOrder(context, editor, "my_wave_movie_section_order", movieOrder);
        putSectionOrder(context, editor, "my_wave_tv_section_order", tvOrder);
        editor.apply();
        settings.movieOrder = movieOrder;
        settings.tvOrder = tvOrder;
    }

    private static List<SectionKey> reconcileCustom(List<SectionKey> order, List<?> groups) {
        java.util.LinkedHashSet<Long> groupIds = new java.util.LinkedHashSet<>();
        if (groups != null) {
            for (Object g : groups) {
                if (g instanceof com.albevo.wave_iptv.entity.GroupEntity) {
                    groupIds.add(((com.albevo.wave_iptv.entity.GroupEntity) g).id);
                }
            }
        }
        ArrayList<SectionKey> result = new ArrayList<>();
        java.util.HashSet<Long> present = new java.util.HashSet<>();
        if (order != null) {
            for (SectionKey key : order) {
                if (key == null) continue;
                if (key.hasSection()) {
                    result.add(key);
                } else if (groupIds.contains(key.customId) && present.add(key.customId)) {
                    result.add(key);
                }
            }
        }
        for (Long id : groupIds) {
            if (present.add(id)) result.add(SectionKey.ofCustom(id));
        }
        return result;
    }
}
