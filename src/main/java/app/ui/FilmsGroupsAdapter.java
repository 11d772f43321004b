/*
 * Feeds the films screen's side menu with one row per group: the custom name if set or else the
 * original name, a content counter, and an accent stripe for custom groups. Both the constructor
 * and updateGroups pass the group list through sanitizeGroups, so it never holds null entries. The
 * selection is kept as a group id in selectedGroupId rather than as a position, which lets
 * setSelectedGroupById and updateGroups map it back to rows after the list changes. Counters are
 * not stored here: updateCounts only rebinds every row, and each bind reads the counts and
 * readiness flags from SessionManager.
 */
package app.ui;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.util.AppUtils;
import app.util.MultiTypeHandler;
import app.util.TextSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adaptateur des groupes du menu latéral des films : noms (personnalisés ou d'origine),
 * compteurs de contenus et couleur d'accent des groupes personnalisés.
 */
public final class FilmsGroupsAdapter extends RecyclerView.Adapter<GroupHeaderViewHolder2> {

    public final FilmsActivity activity;
    public final FilmsActivity host;
    public ArrayList<GroupEntity> groups;
    public final MultiTypeHandler listener;

    /**
     * Both flags are set to true by the constructor and, in this class, are only written to its
     * log.
     */
    public final boolean integratedMode;

    // Gestion du focus / sélection
    public Long selectedGroupId = null;
    public long lastGroupId = 0;
    public final boolean focusSelection;

    /**
     * groups must be non-null, since sanitizeGroups calls isEmpty on it directly; the log reports
     * the size before nulls are dropped.
     */
    public FilmsGroupsAdapter(FilmsActivity activity,
                              FilmsActivity host,
                              ArrayList<GroupEntity> groups,
                              MultiTypeHandler listener) {
        this.activity = activity;
        this.host = host;
        this.groups = sanitizeGroups(groups);
        this.listener = listener;
        this.integratedMode = true;
        this.focusSelection = true;
        Log.d("FilmsGroupsAdapter", "FilmsGroupsAdapter créé - Mode intégré: " + integratedMode +
                ", Focus selection: " + focusSelection + ", Nombre de groupes: " + groups.size());
    }

    // Retire les entrées null de la liste des groupes
    public static ArrayList<GroupEntity> sanitizeGroups(ArrayList<GroupEntity> input) {
        // Always returns a new list, even for empty input, so later edits to the caller's list do
        // not reach the adapter. Example: [A, null, B] gives [A, B] with dropped = 1.
        if (input.isEmpty()) return new ArrayList<>();
        ArrayList<GroupEntity> out = new ArrayList<>(input.size());
        int dropped = 0;
        for (GroupEntity g : input) {
            if (g == null) {
                dropped++;
                continue;
            }
            out.add(g);
        }
        if (dropped > 0) {
            androidx.media3.exoplayer.audio.m_2.m(dropped, "sanitizeGroupsList: ",
                    " entrées null détectées et ignorées.", "FilmsGroupsAdapter");
        }
        return out;
    }

    /**
     * Boxed counterpart of indexOfGroupId: a null id or no match yields null, so
     * setSelectedGroupById can pass selectedGroupId in even when nothing is selected.
     */
    public Integer findPositionOfId(Long id) {
        if (id == null || groups == null) return null;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == id) return i;
        }
        return null;
    }

    public int indexOfGroupId(long id) {
        if (groups == null) return -1;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == id) return i;
        }
        return -1;
    }


    @Override
    public int getItemCount() {
        // Utilise les groupes nettoyés
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Vérifie les bornes
        if (position >= 0 && position < groups.size()) {
            return groups.get(position).getId();
        }
        return androidx.recyclerview.widget.RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        // Retourne 0 en cas d'index invalide
        if (position >= 0 && position < groups.size()) {
            // Each group id becomes its own view type, taken modulo Integer.MAX_VALUE: id 42 gives
            // 42, and so does id 2147483689. Because RecyclerView pools holders by view type, a
            // holder is only reused for rows with the same type value.
            return (int) (groups.get(position).getId() % Integer.MAX_VALUE);
        }
        return 0; // Default view type
    }

    // API pour sélection par ID
    public void setSelectedGroupById(long groupId) {
        int idx = indexOfGroupId(groupId);
        if (idx == -1) {
            Log.w("FilmsGroupsAdapter", "setSelectedGroupById: Groupe avec ID " + groupId + " non trouvé dans la liste actuelle.");
            return;
        }
        Long newSel = groupId;
        // Unknown ids were rejected above, and an id that is already selected triggers no refresh.
        // oldPos is looked up before selectedGroupId is overwritten, and then both rows are
        // rebound so the old one drops its highlight and the new one gains it. If nothing was
        // selected before, oldPos is null and only the new row refreshes.
        if (!newSel.equals(selectedGroupId)) {
            Integer oldPos = findPositionOfId(selectedGroupId);
            Integer newPos = findPositionOfId(newSel);
            selectedGroupId = newSel;
            if (oldPos != null) notifyItemChanged(oldPos);
            if (newPos != null) notifyItemChanged(newPos);
            Log.d("FilmsGroupsAdapter", "Groupe sélectionné mis à jour programmatiquement: " + newSel);
        }
    }

    // Mise à jour des compteurs depuis l'externe : rafraîchit toutes les lignes
    public void updateCounts(ConcurrentHashMap<Long, Integer> filmCounts,
                             ConcurrentHashMap<Long, Integer> serieCounts) {
        // The maps are only measured for the log, with null counting as 0, and are never stored.
        // The counters come from SessionManager at bind time, so the effect of this method is to
        // rebind every row.
        int filmCountSize = filmCounts != null ? filmCounts.size() : 0;
        int serieCountSize = serieCounts != null ? serieCounts.size() : 0;
        Log.d("FilmsGroupsAdapter", "updateCounts appelé - Films: " + filmCountSize + ", Séries: " + serieCountSize);
        if (getItemCount() > 0) {
            notifyItemRangeChanged(0, getItemCount());
        }
        Log.d("FilmsGroupsAdapter", "Compteurs du menu intégré rafraîchis - Films: " + filmCountSize + ", Séries: " + serieCountSize);
    }


    // Mise à jour complète de la liste des groupes (sanitisée)
    public void updateGroups(List<GroupEntity> newGroups) {
        // newGroups must be a non-null ArrayList because of the cast.
        ArrayList<GroupEntity> safeList = sanitizeGroups((ArrayList<GroupEntity>) newGroups);
        this.groups = safeList;
        if (selectedGroupId != null) {
            boolean found = false;
            for (GroupEntity g : safeList) {
                if (g != null && g.getId() == selectedGroupId) {
                    found = true;
                    break;
                }
            }
            // A selection whose group is gone is cleared, so no row stays bound as selected for an
            // id that is missing.
            if (!found) {
                Log.d("FilmsGroupsAdapter", "Le groupe sélectionné (" + selectedGroupId + ") n'est plus dans la liste. Déselection.");
                selectedGroupId = null;
            }
        }
        notifyDataSetChanged();
        Log.d("FilmsGroupsAdapter", "Groupes mis à jour : " + this.groups.size() + " groupes (brut: " + newGroups.size() + ").");
    }


    /**
     * One layout, inflated with the activity as context, serves every view type; viewType only
     * keeps holders apart in the pool.
     */
    @NonNull
    @Override
    public GroupHeaderViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation avec l'activité comme contexte
        View view = LayoutInflater.from(activity).inflate(R.layout.drawer_group_item_tv, parent, false);
        return new GroupHeaderViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHeaderViewHolder2 holder, int position) {
        if (position < 0 || position >= groups.size()) {
            Log.e("FilmsGroupsAdapter", "Position invalide: " + position + ", taille: " + groups.size());
            return;
        }

        GroupEntity group = groups.get(position);
        long groupId = group.getId();
        // Only a null customName falls back to the original name; an empty custom name is shown as
        // it is.
        String groupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();

        // Reset listeners et état visuel
        holder.itemView.setOnClickListener(null);
        // Holders are reused, so the listeners, the selected flag and any animation or transform
        // left on the row and on both text views are cleared before the new group is applied.
        // Without this step, a recycled row could keep another group's alpha or scale.
        holder.itemView.setOnFocusChangeListener(null);
        holder.itemView.setOnKeyListener(null);
        holder.itemView.setSelected(false);
        holder.itemView.animate().cancel();
        holder.itemView.setAlpha(1f);
        holder.itemView.setTranslationX(0f);
        holder.itemView.setTranslationY(0f);
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        holder.itemView.setRotation(0f);
        TextView tv = holder.groupName;
        tv.animate().cancel();
        tv.setAlpha(1f);
        tv.setTranslationX(0f);
        tv.setTranslationY(0f);
        tv.setScaleX(1f);
        tv.setScaleY(1f);
        tv.setRotation(0f);
        TextView cv = holder.groupCount;
        if (cv != null) {
            cv.animate().cancel();
            cv.setAlpha(1f);
            cv.setTranslationX(0f);
            cv.setTranslationY(0f);
            cv.setScaleX(1f);
            cv.setScaleY(1f);
            cv.setRotation(0f);
        }

        // Utilise customName si disponible
        holder.groupName.setText(groupName);

        // Applique la taille de texte centralisée
        TextSize currentTextSize = AppUtils.getTextSize(holder.itemView.getContext());
        AppUtils.applyTextSize(holder.groupName, currentTextSize, 3);

        // Couleur d'accent pour les groupes personnalisés
        if (holder.accent != null) {
            if (group.isCustom()) {
                holder.accent.setVisibility(View.VISIBLE);
                // Utiliser la couleur spécifique si elle existe, sinon couleur par défaut
                String accentColor = group.getAccentColor();
                int colorToApply;
                // The value is trimmed before Color.parseColor, which accepts forms such as
                // #RRGGBB and #AARRGGBB. Example: ' #FF0000 ' gives opaque red. An unparsable
                // string throws IllegalArgumentException and falls back to #FFB300, and so does a
                // null or blank value.
                if (accentColor != null && !accentColor.trim().isEmpty()) {
                    try {
                        // S'assurer que la couleur est dans le format attendu (#RRGGBB ou #AARRGGBB)
                        colorToApply = Color.parseColor(accentColor.trim());
                    } catch (IllegalArgumentException e) {
                        Log.w("FilmsGroupsAdapter", "parseAccentColor: couleur invalide '" + accentColor + "', utilisation de la couleur par défaut.", e);
                        colorToApply = Color.parseColor("#FFB300"); // Couleur par défaut
                    }
                } else {
                    colorToApply = Color.parseColor("#FFB300"); // Couleur par défaut
                }
                holder.accent.setBackgroundColor(colorToApply);
            } else {
                holder.accent.setVisibility(View.GONE);
            }
        }

        // Compteur depuis SessionManager
        String type = group.getType();
        int count = -1;
        // For a type other than VOD or SERIE (compared ignoring case), count stays -1 and
        // readyForCounts stays true, which leads to the INVISIBLE branch below.
        boolean readyForCounts = true;
        if ("VOD".equalsIgnoreCase(type)) {
            readyForCounts = SessionManager.vodCountsReady;
            if (readyForCounts) count = SessionManager.getVodCount(groupId);
        } else if ("SERIE".equalsIgnoreCase(type)) {
            readyForCounts = SessionManager.serieCountsReady;
            if (readyForCounts) count = SessionManager.getSerieCount(groupId);
        }
        Log.d("FilmsGroupsAdapter", "onBindViewHolder - groupId: " + groupId + ", type: " + type + ", count: " + count + ", cacheInitialized: " + readyForCounts);

        // Visibilité du compteur
        if (readyForCounts && count >= 0) {
            cv.setText(String.valueOf(count));
            cv.setVisibility(View.VISIBLE);
        } else if (!readyForCounts) {
            cv.setText("");
            cv.setVisibility(View.VISIBLE); // Garde visible mais vide
        } else {
            cv.setVisibility(View.INVISIBLE);
        }
        // Taille de texte pour le compteur
        AppUtils.applyTextSize(holder.groupCount, currentTextSize, 4);

        // Réinitialisation de l'état visuel pour le recyclage
        boolean isCurrentlySelected = selectedGroupId != null && selectedGroupId == groupId;
        // A row is bound as selected only when its group id matches `selectedGroupId`.
        holder.itemView.setSelected(isCurrentlySelected);
        // All four states come from the same flag, so each bind clears a previous group's
        // highlight as well as setting the current one.
        holder.itemView.setActivated(isCurrentlySelected);
        holder.groupName.setSelected(isCurrentlySelected);
        if (holder.groupCount != null) {
            holder.groupCount.setSelected(isCurrentlySelected);
        }


        // Gestion des interactions
        holder.itemView.setOnClickListener(new ClickHandler(this, holder, 18));
        holder.itemView.setOnLongClickListener(new LongClickHandler(this, holder, 3));
        holder.itemView.setOnFocusChangeListener(new GroupFocusHandler(this, holder, groupId));
        holder.itemView.setOnKeyListener(new KeyHandler(this, holder, 3));
    }

    /** Group of the row that had the focus last (GroupFocusHandler). */
    public long lastFocusedGroupId = -1L;
}
