/*
 * Maps one row of the Room episodes table, keeping each episode's playback, media and progress
 * data in public fields read and written through plain accessors. Two fields marked with Room's
 * Ignore are held only in memory and are not stored. getStillPath and setStillPath convert between
 * a TMDB image path and the full image URL held in thumbnailUrl.
 */
package com.albevo.wave_iptv;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the episodes table.
 */
@Entity(tableName = "episodes")
public class EpisodeEntity {

    /**
     * The key is not generated, so each row needs its id set before it is inserted.
     */
    @PrimaryKey(autoGenerate = false) public String id;
    public Long userId;
    public Long playlistId;
    /**
     * The field is stored as column serie_id, so SQL queries must use that name rather than
     * seriesId.
     */
    @ColumnInfo(name = "serie_id") public String seriesId;
    public int episodeNum;
    public String title;
    public int season;
    public String containerExtension;
    public int durationSecs;
    public String duration;
    public String videoCodec;
    public int videoWidth;
    public int videoHeight;
    public String videoFrameRate;
    public String audioCodec;
    public int audioChannels;
    public String audioLanguage;
    public int audioBitrate;
    public int bitrate;
    public String added;
    public String directSource;
    public long episodeProgress;
    public long episodeDuration;
    public boolean isWatched;
    public String thumbnailUrl;
    public String description;
    /**
     * Room skips these two fields, so their values are lost when an episode is reloaded from the
     * database.
     */
    @androidx.room.Ignore public long durationMs;
    @androidx.room.Ignore public String movieImage;

    public EpisodeEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setVideoFrameRate(String videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setAudioLanguage(String audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getDirectSource() {
        return directSource;
    }

    public void setDirectSource(String directSource) {
        this.directSource = directSource;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSerieId(String serieId) {
        this.seriesId = serieId;
    }


    public String getContainerExtension() {
        return containerExtension;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    /** Still image of the episode from the provider's details (not stored). */
    public String getMovieImage() {
        return movieImage;
    }

    public void setMovieImage(String movieImage) {
        this.movieImage = movieImage;
    }

    /** Cloud sync key of the episode (the subtitle of its history entry): its series id, "" when unknown. */
    public String getKey() {
        // A null seriesId gives an empty key rather than null.
        return seriesId != null ? seriesId : "";
    }

    public String getSeriesId() {
        return seriesId;
    }

    /** TMDB path of the episode's still when its thumbnail is a TMDB image, else the thumbnail URL as it is. */
    public String getStillPath() {
        String base = app.tmdb.TmdbApi.IMAGE_BASE_URL;
        if (thumbnailUrl != null && thumbnailUrl.startsWith(base)) {
            // The search starts after the base, so it skips the size segment. For example, base +
            // "w300/abc.jpg" gives "/abc.jpg". With no later slash, the URL is returned whole.
            int slash = thumbnailUrl.indexOf('/', base.length());
            return slash >= 0 ? thumbnailUrl.substring(slash) : thumbnailUrl;
        }
        return thumbnailUrl;
    }

    /** Takes a TMDB still path (stored as its w300 image URL) or a full URL as the thumbnail. */
    public void setStillPath(String stillPath) {
        // A null value or one starting with "http" is stored as it is. A path like "/abc.jpg"
        // becomes base + "w300/abc.jpg", which getStillPath turns back into "/abc.jpg". The path
        // needs a leading slash to form a valid URL.
        thumbnailUrl = stillPath == null || stillPath.startsWith("http") ? stillPath
                : app.tmdb.TmdbApi.IMAGE_BASE_URL + "w300" + stillPath;
    }
}
