/*
 * Rebuilds media entities from a Parcel: kind 0 produces a FilmEntity and every other kind a
 * SerieEntity, and newArray returns an array of the matching type. Parcel reads are positional, so
 * each field is read in one fixed sequence that must mirror, value by value, the order in which
 * the entity was written. A single read out of place shifts every later field. Primitive booleans
 * travel as a byte, and nullable wrapper fields go through readValue.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

public final class MediaEntityCreator implements Parcelable.Creator {

    /**
     * Fixed at construction and used by both methods: 0 means film, any other value means series.
     */
    public final int kind;

    public MediaEntityCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (kind) {
            case 0: {
                FilmEntity media = new FilmEntity(0);
                // The first int of a film record becomes localId, so the writer must start with
                // that value.
                media.localId = source.readInt();
                media.title = source.readString();
                media.coverUrl = source.readString();
                media.backdropUrl = source.readString();
                media.groupName = source.readString();
                media.plot = source.readString();
                media.director = source.readString();
                media.streamType = source.readInt();
                media.addedAt = source.readLong();
                media.updatedAt = source.readLong();
                media.genre = source.readString();
                media.cast = source.readString();
                // A byte other than 0 is read as true, and 0 as false.
                media.favorite = source.readByte() != 0;
                media.duration = source.readString();
                media.studio = source.readString();
                media.position = source.readInt();
                media.filePath = source.readString();
                media.url = source.readString();
                media.watchCount = source.readInt();
                media.lastPosition = source.readLong();
                media.durationMs = source.readLong();
                // readValue returns null when null was written, which readLong cannot express, so
                // playlistKey may be null. The cast assumes a Long was written in this slot.
                media.playlistKey = (Long) source.readValue(Long.class.getClassLoader());
                media.quality = source.readString();
                media.trailer = source.readString();
                media.logo = source.readString();
                media.score = source.readString();
                media.releaseDate = source.readString();
                // Same nullable handling for an Integer; a value of another type in this slot
                // would fail the cast.
                media.runtime = (Integer) source.readValue(Integer.class.getClassLoader());
                media.country = source.readString();
                media.imdbId = source.readString();
                media.subtitle = source.readString();
                // Several reads share a line here, but they still run left to right, and that
                // order is part of the format.
                media.originalTitle = source.readString(); media.id = source.readInt(); media.userId = source.readLong();
                media.playlistId = source.readLong(); media.groupId = (Long) source.readValue(Long.class.getClassLoader());
                media.idGroupe = source.readInt(); media.name = source.readString(); media.streamUrl = source.readString();
                media.logoUrl = source.readString(); media.rating = source.readString(); media.categoryId = source.readString();
                media.type = source.readString(); media.tvgId = source.readString(); media.language = source.readString();
                media.year = (Integer) source.readValue(Integer.class.getClassLoader()); media.addedTimestamp = source.readLong();
                media.containerExtension = source.readString(); media.isWatched = source.readByte() != 0; media.groupOrder = source.readInt();
                // These are the last three reads of a film record, so the writer must end with the
                // same three values.
                media.tmdbId = source.readString(); media.progressMs = source.readLong(); media.progressDurationMs = source.readLong();
                return media;
            }
            default: {
                // Series records use a separate sequence that begins with seriesId, so a film
                // parcel read through this branch would be misaligned from the first field.
                SerieEntity media = new SerieEntity(0);
                media.seriesId = source.readInt();
                media.title = source.readString();
                media.coverUrl = source.readString();
                media.tvgId = source.readString();
                media.groupTitle = source.readString();
                media.genre = source.readString();
                media.plot = source.readString();
                media.releaseYear = source.readInt();
                media.watchedPosition = source.readLong();
                media.duration = source.readLong();
                media.cast = source.readString();
                media.director = source.readString();
                // The favorite flag is decoded from a byte as in the film branch, and isWatched
                // below uses the same rule.
                media.favorite = source.readByte() != 0;
                media.imdbId = source.readString();
                media.watchedEpisodes = source.readInt();
                media.totalEpisodes = source.readInt();
                media.tmdbId = source.readString();
                media.originalTitle = source.readString();
                media.studio = source.readString();
                media.sortOrder = source.readInt();
                media.rating = source.readString();
                media.country = source.readString();
                media.seasonCount = source.readInt();
                media.backdropUrl = source.readString();
                media.trailerUrl = source.readString();
                media.episodeCount = source.readInt();
                media.playlistId = source.readLong();
                media.addedAt = source.readLong();
                // lastWatchedAt, and groupId near the end, are nullable Longs read through
                // readValue.
                media.lastWatchedAt = (Long) source.readValue(Long.class.getClassLoader());
                media.lastEpisodeTitle = source.readString();
                media.lastEpisodeUrl = source.readString();
                media.sanitizedValue = source.readString();
                media.id = source.readInt(); media.userId = source.readLong(); media.nom = source.readString();
                media.urlStream = source.readString(); media.logoUrl = source.readString(); media.groupe = source.readString();
                media.description = source.readString(); media.note = source.readString(); media.idGroupe = source.readInt();
                media.episodeProgress = source.readLong(); media.episodeDuration = source.readLong(); media.qualite = source.readString();
                media.isWatched = source.readByte() != 0; media.dateAjout = source.readInt(); media.extension = source.readString();
                media.categoryId = source.readString(); media.groupOrder = source.readInt(); media.genres = source.readString();
                media.dateSortie = source.readString(); media.dureeEpisode = source.readInt(); media.acteurs = source.readString();
                media.realisateur = source.readString(); media.nomSerie = source.readString(); media.saisonN = source.readInt();
                media.episodeN = source.readInt(); media.titreEpisode = source.readString();
                media.groupId = (Long) source.readValue(Long.class.getClassLoader()); media.summary = source.readString();
                return media;
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // newArray only sizes a typed array, and its elements start as null.
        Object[] result;
        switch (kind) {
            case 0:
                // Kind 0 gives FilmEntity[], so typed array reads get the matching component type.
                result = new FilmEntity[size];
                break;
            default:
                result = new SerieEntity[size];
                break;
        }
        return result;
    }
}
