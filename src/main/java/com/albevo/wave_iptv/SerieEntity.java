/*
 * Holds one series with its display and playback data and carries it between screens as a
 * Parcelable. Two field groups sit side by side, the display fields and the series table's column
 * fields, and writeToParcel writes both. getName prefers title over nom, getGroupOrDefault
 * supplies a fallback group, and setSanitizedValue normalizes the search value before storing it.
 */
package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.MediaEntityCreator;

/**
 * Entité représentant une Série IPTV.
 */
public class SerieEntity implements Parcelable {

    public int seriesId;
    public String title;
    public String coverUrl;
    public String tvgId;
    public String groupTitle;
    public String genre;
    public String plot;
    public int releaseYear;
    public long watchedPosition;
    public long duration;
    public String cast;
    public String director;
    public boolean favorite;
    public String imdbId;
    public int watchedEpisodes;
    public int totalEpisodes;
    public String tmdbId;
    public String originalTitle;
    public String studio;
    public int sortOrder;
    public String rating;
    public String country;
    public int seasonCount;
    public String backdropUrl;
    public String trailerUrl;
    public int episodeCount;
    public long playlistId;
    public long addedAt;
    /**
     * Boxed so it can be null; writeToParcel uses writeValue to keep that.
     */
    public Long lastWatchedAt;
    public String lastEpisodeTitle;
    public String lastEpisodeUrl;
    public String sanitizedValue; // title normalized for search
    public String summary; // the description, as the details screen's summary line reads it

    // Columns of the series table that the fields above do not hold (names as the series DAO reads them).
    public int id;
    public long userId;
    public String nom;
    public String urlStream;
    public String logoUrl;
    public String groupe;
    public String description;
    public String note;
    public int idGroupe;
    public long episodeProgress;
    public long episodeDuration;
    public String qualite;
    public boolean isWatched;
    public int dateAjout;
    public String extension;
    public String categoryId;
    public int groupOrder;
    public String genres;
    public String dateSortie;
    public int dureeEpisode;
    public String acteurs;
    public String realisateur;
    public String nomSerie;
    public int saisonN;
    public int episodeN;
    public String titreEpisode;
    /**
     * Boxed like lastWatchedAt, so a missing group stays null through a parcel round trip.
     */
    public Long groupId;

    public void setTmdbId(String tmdbId) {
        this.tmdbId = tmdbId;
    }

    /**
     * Leaves every field at its Java default: zero, false or null.
     */
    public SerieEntity() {
    }

    public SerieEntity(int id) {
    }

    /**
     * Only null falls back to "Autres"; an empty groupTitle is returned as it is.
     */
    public final String getGroupOrDefault()   { return groupTitle != null ? groupTitle : "Autres"; }

    /**
     * Stores the trimmed value, or null when it is blank, "null" or "n/a".
     */
    public final void setSanitizedValue(String value) {
        // Example: " N/A " and "NULL" become null, while "  Lost " becomes "Lost".
        if (value == null) {
            this.sanitizedValue = null;
        } else {
            String trimmed = value.trim();
            this.sanitizedValue = (trimmed.isEmpty()
                    || "null".equalsIgnoreCase(trimmed)
                    || "n/a".equalsIgnoreCase(trimmed)) ? null : trimmed;
        }
    }

    /**
     * MediaEntityCreator rebuilds the object, and it has to read the fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Creator<SerieEntity> CREATOR = new MediaEntityCreator(1);

    @Override
    public final int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Order matters: any added, removed or reordered write has to be mirrored on the read
        // side, or every later field is read from the wrong position.
        dest.writeInt(this.seriesId);
        dest.writeString(this.title);
        dest.writeString(this.coverUrl);
        dest.writeString(this.tvgId);
        dest.writeString(this.groupTitle);
        dest.writeString(this.genre);
        dest.writeString(this.plot);
        dest.writeInt(this.releaseYear);
        dest.writeLong(this.watchedPosition);
        dest.writeLong(this.duration);
        dest.writeString(this.cast);
        dest.writeString(this.director);
        // Booleans go out as one byte, 1 or 0, since Parcel is written here without a boolean
        // call.
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeString(this.imdbId);
        dest.writeInt(this.watchedEpisodes);
        dest.writeInt(this.totalEpisodes);
        dest.writeString(this.tmdbId);
        dest.writeString(this.originalTitle);
        dest.writeString(this.studio);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.rating);
        dest.writeString(this.country);
        dest.writeInt(this.seasonCount);
        dest.writeString(this.backdropUrl);
        dest.writeString(this.trailerUrl);
        dest.writeInt(this.episodeCount);
        dest.writeLong(this.playlistId);
        dest.writeLong(this.addedAt);
        // writeValue records the type along with the value, so a null Long comes back as null.
        dest.writeValue(this.lastWatchedAt);
        dest.writeString(this.lastEpisodeTitle);
        dest.writeString(this.lastEpisodeUrl);
        dest.writeString(this.sanitizedValue);
        // The series table's columns: the screen reads id and userId, and writes the row back with all of them.
        dest.writeInt(id); dest.writeLong(userId); dest.writeString(nom); dest.writeString(urlStream); dest.writeString(logoUrl);
        dest.writeString(groupe); dest.writeString(description); dest.writeString(note); dest.writeInt(idGroupe);
        dest.writeLong(episodeProgress); dest.writeLong(episodeDuration); dest.writeString(qualite); dest.writeByte((byte) (isWatched ? 1 : 0));
        dest.writeInt(dateAjout); dest.writeString(extension); dest.writeString(categoryId); dest.writeInt(groupOrder); dest.writeString(genres);
        dest.writeString(dateSortie); dest.writeInt(dureeEpisode); dest.writeString(acteurs); dest.writeString(realisateur); dest.writeString(nomSerie);
        dest.writeInt(saisonN); dest.writeInt(episodeN); dest.writeString(titreEpisode); dest.writeValue(groupId); dest.writeString(summary);
    }

    /** Display name of the series: its title, or the provider name when there is none. */
    public final String getName() {
        // Null only when both title and nom are null.
        return title != null ? title : nom;
    }

    public final String getOriginalName() {
        return originalTitle;
    }
}
