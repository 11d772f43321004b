package com.albevo.wave_iptv;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable channel row. Equality and hash code use only id.
 */
public class ChaineTVEntity implements Serializable {

    public int id;

    public String name = "";
    
    /** tvg-name (EPG) brut; utiliser {@link #getTvgName()} ou {@link #getDisplayName()} pour l'affichage. */
    public String tvgName = "";

    public String url = "";

    public String groupName = "Autres";

    public String groupKey = "";

    public String logoUrl = "";

    public String tvgId = "";

    /** The channel's playlist id as the lookups, the player and its reminders read it (the DAOs copy playlistId here). */
    public long endTime; 

    public long startTime;
    
    /**
     * Boxed, so it may be null.
     */
    public Long sourceId;

    public Integer position = 0;

    public boolean hidden = false;

    /** 0 = non favori, 1 = favori */
    public int favorite = 0;

    public boolean locked = false;
    
    /**
     * Boxed; a null position is read as 0 through getPosition.
     */
    public Integer lastWatchedIndex = -1;
    
    public Integer nextIndex = -1;

    public int sortIndex;

    public int channelNumber;

    public int epgOffset;

    // Columns of chaines_tv that the channel DAO reads besides the ones above (name = nom,
    // url = urlStream, groupName = groupe, position = displayOrder, hidden = isHidden).
    public long userId;

    public long playlistId;

    public Long groupId;

    public int dateAjout;

    public int tvArchive;

    public Integer tvArchiveDuration;

    public String categoryId;

    public Integer originalOrder;

    public String customName = "";

    public int idGroupe;

    public int groupOrder;

    public final void setCategoryId(@Nullable String value) {
        this.categoryId = value;
    }

    public final void setCustomName(@Nullable String value) {
        this.customName = value == null ? "" : value;
    }

    @NonNull
    public final String getDisplayName() {
        String t = getTvgName();
        return t.isEmpty() ? this.name : t;
    }

    @NonNull
    public final Integer getPosition() {
        Integer p = this.position;
        return p != null ? p : 0;
    }

    @NonNull
    public final String getTvgName() {
        // A null tvgName is replaced by "" in the field itself, not only in the returned value.
        if (this.tvgName == null) this.tvgName = "";
        return this.tvgName;
    }

    @NonNull
    public final String getUrl() {
        String u = this.url;
        return u == null ? "" : u;
    }

    public final boolean isFavorite() {
        return this.favorite == 1;
    }

    public final void setTvgName(@Nullable String value) {
        // Trimmed here. Direct field writes skip the trimming.
        this.tvgName = value == null ? "" : value.trim();
    }

    public final void setLogoUrl(@Nullable String value) {
        this.logoUrl = value == null ? "" : value;
    }

    public final void setName(@Nullable String value) {
        this.name = value == null ? "" : value;
    }

    public final void setTvgId(@Nullable String value) {
        if (value == null) {
            this.tvgId = "";
            return;
        }
        String trimmed = value.trim();
        // Trimmed and lowercased with Locale.ROOT, so matching does not depend on the device
        // locale. For example, " Chan.Example " becomes "chan.example".
        this.tvgId = trimmed.isEmpty() ? "" : trimmed.toLowerCase(Locale.ROOT);
    }

    public final void setUrl(@Nullable String value) {
        this.url = value == null ? "" : value;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        // Only id is compared, so rows with the same id from different sources or playlists are
        // equal. Because of getClass, a subclass instance is never equal to a ChaineTVEntity.
        return this == obj || (obj != null && this.getClass() == obj.getClass() && this.id == ((ChaineTVEntity) obj).id);
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    @NonNull
    public final String toString() {
        return "ChaineTVEntity{id=" + this.id + ", nom='" + this.name + "', groupe='" + this.groupName + "', tvgId='" + this.tvgId + "'}";
    }

    /** The group title of the channel, as read by the search of the custom group screen. */
    public final String getGroupTitle() {
        return groupName;
    }

    /** The channel's playlist name (name field). */
    public final String getName() {
        return name;
    }
}
