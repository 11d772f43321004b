/*
 * Holds one film for both Java serialization and Parcel transfer, with two overlapping sets of
 * fields: display fields and the films table columns. The group name falls back to "Autres" when
 * read, and to "Autres" when set to null, while the subtitle setter drops blank or placeholder
 * values. writeToParcel writes the fields in declaration order except that the two progress fields
 * come last; whatever reads the parcel must read in exactly that order, so adding or moving a
 * field means changing both sides.
 */
package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.ui.MediaEntityCreator;

public class FilmEntity implements java.io.Serializable, Parcelable {

    public static final Creator<FilmEntity> CREATOR = new MediaEntityCreator(0);

    public int localId;

    public String title;

    public String coverUrl;

    public String backdropUrl;

    public String groupName;
    public String plot;

    public String director;
    public int streamType;

    public long addedAt;
    public long updatedAt;

    public String genre;
    public String cast;

    public boolean favorite;
    public String duration;
    public String studio;
    public int position;
    public String filePath;
    public String url;
    public int watchCount;
    public long lastPosition;
    public long durationMs;

    public Long playlistKey;

    public String quality;

    public String trailer;

    public String logo;

    public String score;

    public String releaseDate;

    public Integer runtime;

    public String country;

    public String imdbId;

    public String subtitle;

    // Original-language title (TMDB); not stored in the films table.
    public String originalTitle;

    // Columns of the films table that the fields above do not hold (names as the playlist loader writes them).
    public int id;
    public long userId;
    public long playlistId;
    public Long groupId;
    public int idGroupe;
    public String name;
    public String streamUrl;
    public String logoUrl;
    public String rating;
    public String categoryId;
    public String type;
    public String tvgId;
    public String language;
    public Integer year;
    public long addedTimestamp;
    public String containerExtension;
    public boolean isWatched;
    public int groupOrder;
    public String tmdbId;

    public FilmEntity() {
    }

    // Never returns null; falls back to "Autres"
    public final String getGroupName() {
        // Only the returned value falls back; the field itself can still be null and is parcelled
        // as null.
        return groupName == null ? "Autres" : groupName;
    }

    // Null becomes "Autres"
    public final void setGroupName(String groupName) {
        // After this setter the field is never null.
        this.groupName = groupName == null
                ? "Autres"
                : groupName;
    }

    // Avoid storing garbage like "null"/"n/a"
    public final void setSubtitle(String subtitle) {
        if (subtitle == null) {
            this.subtitle = null;
            return;
        }
        String s = subtitle.trim();
        // Compared without case: " N/A " gives null, while " Drama " is stored as "Drama".
        if (s.isEmpty() || "null".equalsIgnoreCase(s) || "n/a".equalsIgnoreCase(s)) {
            this.subtitle = null;
        } else {
            this.subtitle = s;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.localId);
        dest.writeString(this.title);
        dest.writeString(this.coverUrl);
        dest.writeString(this.backdropUrl);
        dest.writeString(this.groupName);
        dest.writeString(this.plot);
        dest.writeString(this.director);
        dest.writeInt(this.streamType);
        dest.writeLong(this.addedAt);
        dest.writeLong(this.updatedAt);
        dest.writeString(this.genre);
        dest.writeString(this.cast);
        // The boolean goes as one byte, 1 for true and 0 for false.
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.duration);
        dest.writeString(this.studio);
        dest.writeInt(this.position);
        dest.writeString(this.filePath);
        dest.writeString(this.url);
        dest.writeInt(this.watchCount);
        dest.writeLong(this.lastPosition);
        dest.writeLong(this.durationMs);
        // writeValue is used for the boxed Long and Integer so a null survives the parcel, where
        // writeLong or writeInt would throw on unboxing.
        dest.writeValue(this.playlistKey);
        dest.writeString(this.quality);
        dest.writeString(this.trailer);
        dest.writeString(this.logo);
        dest.writeString(this.score);
        dest.writeString(this.releaseDate);
        dest.writeValue(this.runtime);
        dest.writeString(this.country);
        dest.writeString(this.imdbId);
        dest.writeString(this.subtitle);
        // The films table's columns and the TMDB title: the screen reads them, and writes the row back with all of them.
        dest.writeString(originalTitle); dest.writeInt(id); dest.writeLong(userId); dest.writeLong(playlistId); dest.writeValue(groupId);
        dest.writeInt(idGroupe); dest.writeString(name); dest.writeString(streamUrl); dest.writeString(logoUrl); dest.writeString(rating);
        dest.writeString(categoryId); dest.writeString(type); dest.writeString(tvgId); dest.writeString(language); dest.writeValue(year);
        dest.writeLong(addedTimestamp); dest.writeString(containerExtension); dest.writeByte((byte) (isWatched ? 1 : 0)); dest.writeInt(groupOrder);
        // The progress fields are written last, after tmdbId, even though they are declared at the
        // end of the class.
        dest.writeString(tmdbId); dest.writeLong(progressMs); dest.writeLong(progressDurationMs);
    }

    /**
     * Leaves every field at its default; the argument is not used.
     */
    public FilmEntity(int ignored) {
    }

    /** Name of the category (group) the film is listed under. */
    public final String getCategoryName() {
        // Has the same "Autres" fallback as getGroupName.
        return getGroupName();
    }

    /** Columns film_progress / film_duration (lastPosition and durationMs hold the user and playlist ids). */
    public long progressMs;
    public long progressDurationMs;
}
