/*
 * Reads an M3U playlist line by line into the result object. The header's url-tvg or x-tvg-url
 * value is kept, and each #EXTINF line is parsed into a pending channel. The next non-comment line
 * is its URL, and addEntry classes the entry as a channel, a film or an episode. Series are
 * created on their first episode and shared by name within one parse call. Ids come from the
 * number ending the URL, or else from a masked URL hash.
 */
package util;

import androidx.recyclerview.widget.ParsedM3u;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.ui.PlaylistLoadTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sync.LongClickListener;

/**
 * M3U reader of the playlist update. Each #EXTINF entry becomes a channel, a film (a /movie/ URL or
 * a video file) or an episode of a series (a /series/ URL or an "S01 E02" title); series are
 * gathered from their episodes.
 */
public final class ErrorReporter {
    /**
     * This matches a lazy title prefix, optional separators, then S with one or two digits and E
     * with one to three; "Show.S01E02" gives "Show", "01" and "02".
     */
    private static final Pattern EPISODE = Pattern.compile("(?i)^(.*?)[\\s._-]*S(\\d{1,2})[\\s._-]*E(\\d{1,3})");
    /**
     * This matches the digits of the last path segment with an optional extension;
     * ".../movie/u/p/12345.mkv" gives 12345.
     */
    private static final Pattern STREAM_ID = Pattern.compile("/(\\d+)(?:\\.[A-Za-z0-9]+)?$");
    private static final Pattern URL_TVG = Pattern.compile("(?:url-tvg|x-tvg-url)\\s*=\\s*\"([^\"]*)\"");

    private ErrorReporter() {
    }

    /**
     * Reads the playlist. Returns null when keepGoing turns false before the end; the callback, when
     * given, receives the parsed playlist.
     */
    public static ParsedM3u parse(BufferedReader reader, long userId, long playlistId, BooleanSupplier keepGoing,
                            LongClickListener callback) throws IOException {
        ParsedM3u result = new ParsedM3u();
        HashMap<String, SerieEntity> seriesByName = new HashMap<>();
        ChaineTVEntity pending = null;
        int index = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            // The check runs before each line, so a stop request ends the read at the next line
            // and returns null without calling the callback.
            if (!keepGoing.getAsBoolean()) {
                return null;
            }
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (trimmed.startsWith("#EXTM3U")) {
                Matcher tvg = URL_TVG.matcher(trimmed);
                if (tvg.find()) {
                    result.a = tvg.group(1);
                }
                continue;
            }
            if (trimmed.startsWith("#EXTINF:")) {
                // A second #EXTINF before any URL replaces the earlier pending entry, which is
                // then dropped.
                pending = PlaylistLoadTask.parseExtInfLine(trimmed);
                continue;
            }
            // Other directives, and URL lines with no #EXTINF before them, are skipped.
            if (trimmed.startsWith("#") || pending == null) {
                continue;
            }
            // index counts every entry, so channels get gaps where films or episodes sit between
            // them; channel, film, channel gives positions 0 and 2.
            addEntry(result, seriesByName, pending, trimmed, userId, playlistId, index++);
            pending = null;
        }
        if (callback != null) {
            callback.onParsed(result);
        }
        return result;
    }

    private static int streamId(String url) {
        Matcher matcher = STREAM_ID.matcher(url);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
                // too long for an int: use the URL hash below
            }
        }
        // Clearing the sign bit keeps the hash non-negative; this path also covers a digit run too
        // long for an int.
        return url.hashCode() & 0x7fffffff;
    }

    private static String extension(String url) {
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        return dot > slash ? url.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    private static void addEntry(ParsedM3u result, HashMap<String, SerieEntity> seriesByName, ChaineTVEntity entry,
                                 String url, long userId, long playlistId, int index) {
        String lower = url.toLowerCase(Locale.ROOT);
        String ext = extension(url);
        boolean videoFile = ext.equals("mp4") || ext.equals("mkv") || ext.equals("avi") || ext.equals("mov");
        Matcher episode = EPISODE.matcher(entry.name);
        int id = streamId(url);
        // A /series/ URL counts as an episode even without a marker. A video file needs the S/E
        // marker in its name, or else it falls through to the film branch.
        if (lower.contains("/series/") || (videoFile && episode.find())) {
            // The find in the condition has already used up the match, and with a /series/ URL it
            // may not have run at all, so the matcher is reset and searched again.
            episode.reset();
            boolean numbered = episode.find();
            // A title that is only the marker, such as "S01E02", keeps the whole entry name as the
            // series name; unnumbered entries become season 1, episode 0.
            String seriesName = numbered && !episode.group(1).trim().isEmpty() ? episode.group(1).trim() : entry.name;
            int season = numbered ? parse(episode, 2) : 1;
            int number = numbered ? parse(episode, 3) : 0;
            SerieEntity serie = seriesByName.get(seriesName);
            if (serie == null) {
                serie = new SerieEntity();
                // The id is a masked hash of the name, so the same name always gives the same
                // series id; the first episode's logo and group describe the series.
                serie.id = seriesName.hashCode() & 0x7fffffff;
                serie.seriesId = serie.id;
                serie.title = seriesName;
                serie.nom = seriesName;
                serie.coverUrl = entry.logoUrl;
                serie.logoUrl = entry.logoUrl;
                serie.groupTitle = entry.groupName;
                serie.groupe = entry.groupName;
                serie.userId = userId;
                serie.playlistId = playlistId;
                seriesByName.put(seriesName, serie);
                result.d.items.add(serie);
            }
            EpisodeEntity ep = new EpisodeEntity();
            ep.id = String.valueOf(id);
            ep.seriesId = String.valueOf(serie.id);
            ep.userId = userId;
            ep.playlistId = playlistId;
            ep.season = season;
            ep.episodeNum = number;
            ep.title = entry.name;
            ep.directSource = url;
            ep.containerExtension = ext;
            ep.thumbnailUrl = entry.logoUrl;
            result.e.items.add(ep);
        } else if (lower.contains("/movie/") || videoFile) {
            FilmEntity film = new FilmEntity();
            film.id = id;
            film.localId = id;
            film.name = entry.name;
            film.title = entry.name;
            film.streamUrl = url;
            film.url = url;
            film.logoUrl = entry.logoUrl;
            film.coverUrl = entry.logoUrl;
            film.groupName = entry.groupName;
            film.containerExtension = ext;
            film.tvgId = entry.tvgId;
            film.userId = userId;
            film.playlistId = playlistId;
            result.c.items.add(film);
        } else {
            // The pending entry object itself becomes the channel. Its number is its position plus
            // one, and its date is seconds since the epoch as an int.
            entry.id = id;
            entry.url = url;
            entry.userId = userId;
            entry.playlistId = playlistId;
            entry.position = index;
            entry.channelNumber = index + 1;
            entry.dateAjout = (int) (System.currentTimeMillis() / 1000);
            result.b.items.add(entry);
        }
    }

    /**
     * Returns 0 when the group did not take part in the match or does not hold a valid int.
     */
    private static int parse(Matcher matcher, int group) {
        try {
            String value = matcher.group(group);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
