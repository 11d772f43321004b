/*
 * Collects playback facts from a Media3 player and turns them into a DiagnosticsReport. attach
 * registers a lazily created PlayerAnalyticsListener that writes into the public fields,
 * restorePlayer unregisters it, and refresh clears the values between sessions. buildReport reads
 * the player's live state first and falls back to the last values recorded here, so a report can
 * still be built with a null player. The two counters are atomic objects; every other field is a
 * plain assignment.
 */
package app.player.ui;

import android.content.Context;
import android.os.Build;

import androidx.core.widget.NestedScrollView;
import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.common.Format;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the player diagnostics report shows: the latest decoder names and formats, session id and
 * bitrate, and running counts of audio underruns and dropped frames (PlayerAnalyticsListener fills it).
 */
public final class EventLogger {
    public String audioDecoderName;
    public long audioDecoderInitMs;
    public Format audioFormat;
    public int audioSessionId;
    /**
     * Kept across refresh(false); only refresh(true) sets it back to zero.
     */
    public final AtomicInteger audioUnderruns = new AtomicInteger();
    public long bitrateEstimate;
    public final AtomicLong droppedFrames = new AtomicLong();
    public String videoDecoderName;
    public long videoDecoderInitMs;
    public Format videoFormat;

    /** One step of the report's scroll buttons: the scroll view's visible height, read on each click. */
    public static int scrollStep(NestedScrollView scrollView) {
        // getHeight is 0 until the view has been laid out, and reading it on each click picks up
        // later size changes.
        return scrollView.getHeight();
    }

    /** Listener filling these values while the diagnostics are open. */
    public PlayerAnalyticsListener listener;

    /** Starts collecting the player's events. */
    public void attach(ExoPlayer player) {
        if (player == null) {
            return;
        }
        // One listener is created per logger and then reused, so attach and restorePlayer both
        // refer to the same object.
        if (listener == null) {
            listener = new PlayerAnalyticsListener(this);
        }
        // Removing before adding keeps a repeated attach from registering the listener twice,
        // which would count each underrun and dropped frame twice.
        player.removeAnalyticsListener(listener);
        player.addAnalyticsListener(listener);
    }

    /** The diagnostics closed: the player no longer reports to this logger. */
    public void restorePlayer(ExoPlayer player) {
        // A null player, or a logger that was never attached, leaves the player untouched.
        if (player != null && listener != null) {
            player.removeAnalyticsListener(listener);
        }
    }

    /** Clears the collected values (counters included when reset is set). */
    public void refresh(boolean reset) {
        audioDecoderName = null;
        videoDecoderName = null;
        audioFormat = null;
        videoFormat = null;
        bitrateEstimate = 0L;
        // Decoder init times and the session id are not cleared. The init times only appear in the
        // report again once a decoder name is set, while the session id is always printed.
        if (reset) {
            audioUnderruns.set(0);
            droppedFrames.set(0L);
        }
    }

    /** The report of the current playback, numbers formatted for the locale. */
    public static DiagnosticsReport buildReport(EventLogger logger, Context context, Locale locale, ExoPlayer player,
                                                boolean hdrActive, boolean interlaced, boolean passthrough,
                                                AudioCapabilities capabilities, String channelLabel, Float frameRate) {
        // The player's current format wins; the last format the listener recorded is used when
        // there is no player or it reports none.
        Format video = player != null ? player.getVideoFormat() : null;
        if (video == null) {
            video = logger.videoFormat;
        }
        Format audio = player != null ? player.getAudioFormat() : null;
        if (audio == null) {
            audio = logger.audioFormat;
        }
        String resolution = video != null && video.width > 0 ? video.width + "x" + video.height : "-";
        // An explicit frameRate above 0 wins over the format's own rate, so 23.976f prints "23.976
        // fps". Null or 0 falls back to video.frameRate, and "-" is shown when neither is
        // positive. The decimal separator follows the locale, so a French locale prints "23,976
        // fps".
        String fps = frameRate != null && frameRate > 0 ? String.format(locale, "%.3f fps", frameRate)
                : video != null && video.frameRate > 0 ? String.format(locale, "%.3f fps", video.frameRate) : "-";

        // A label "News", 1920x1080 at 50 fps with HDR and AC-3 passthrough gives "News\n1920x1080
        // 50.000 fps HDR\naudio/ac3 passthrough"; without passthrough the suffix is " PCM".
        String summary = (channelLabel != null ? channelLabel + "\n" : "") + resolution + " " + fps
                + (hdrActive ? " HDR" : "") + (interlaced ? " (interlaced)" : "")
                + "\n" + (audio != null ? audio.sampleMimeType : "-") + (passthrough ? " passthrough" : " PCM");

        StringBuilder v = new StringBuilder();
        if (video != null) {
            v.append(video.sampleMimeType).append(video.codecs != null ? " (" + video.codecs + ")" : "").append('\n')
                    .append(resolution).append(' ').append(fps).append('\n');
            if (video.bitrate > 0) {
                // Bits per second divided by one million, so 8_500_000 prints "8.50 Mbps".
                v.append(String.format(locale, "%.2f Mbps", video.bitrate / 1_000_000.0)).append('\n');
            }
        }
        if (logger.videoDecoderName != null) {
            v.append(logger.videoDecoderName).append(String.format(locale, " (%d ms)", logger.videoDecoderInitMs)).append('\n');
        }
        // The dropped-frames line is always added, with no trailing newline, so the video section
        // is never empty.
        v.append(String.format(locale, "dropped frames: %d", logger.droppedFrames.get()));

        StringBuilder a = new StringBuilder();
        if (audio != null) {
            a.append(audio.sampleMimeType).append(audio.codecs != null ? " (" + audio.codecs + ")" : "").append('\n')
                    .append(String.format(locale, "%d ch, %d Hz", audio.channelCount, audio.sampleRate)).append('\n');
            if (audio.language != null) {
                a.append(audio.language).append('\n');
            }
        }
        if (logger.audioDecoderName != null) {
            a.append(logger.audioDecoderName).append(String.format(locale, " (%d ms)", logger.audioDecoderInitMs)).append('\n');
        }
        a.append(passthrough ? "passthrough" : "PCM");
        // The maximum channel count is only shown when audio capabilities are known.
        if (capabilities != null) {
            a.append(String.format(locale, ", max %d ch", capabilities.getMaxChannelCount()));
        }
        a.append(String.format(locale, "\nsession %d, underruns %d", logger.audioSessionId, logger.audioUnderruns.get()));

        StringBuilder st = new StringBuilder();
        // With no player this section stays empty, so passing it to
        // DiagnosticsReport.appendSection adds nothing.
        if (player != null) {
            // The playback state is printed as the raw integer state of the player.
            st.append(String.format(locale, "state %d, %s", player.getPlaybackState(), player.isCurrentMediaItemLive() ? "live" : "vod"))
                    .append(String.format(locale, "\nposition %d ms, buffered %d ms", player.getCurrentPosition(),
                            player.getTotalBufferedDuration()));
        }

        String device = Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";

        String playerInfo = "Media3 " + MediaLibraryInfo.VERSION
                + (player != null ? String.format(locale, "\nspeed %.2fx, play when ready %b", player.getPlaybackParameters().speed,
                player.getPlayWhenReady()) : "");

        // A zero estimate prints "-", and 12_340_000 prints "estimated bandwidth 12.34 Mbps".
        String network = logger.bitrateEstimate > 0
                ? String.format(locale, "estimated bandwidth %.2f Mbps", logger.bitrateEstimate / 1_000_000.0) : "-";

        return new DiagnosticsReport(summary, v.toString(), a.toString(), st.toString(), device, playerInfo, network);
    }
}
