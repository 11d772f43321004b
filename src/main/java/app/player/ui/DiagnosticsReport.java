/*
 * Holds the seven text sections of a diagnostics report and appends titled sections to a buffer,
 * skipping any section that has no body.
 */
package app.player.ui;

import android.text.TextUtils;

/** The sections of the player diagnostics report, as text. */
public final class DiagnosticsReport {
    public final String summary;
    public final String video;
    public final String audio;
    public final String stream;
    public final String device;
    public final String player;
    public final String network;

    public DiagnosticsReport(String summary, String video, String audio, String stream, String device, String player, String network) {
        this.summary = summary;
        this.video = video;
        this.audio = audio;
        this.stream = stream;
        this.device = device;
        this.player = player;
        this.network = network;
    }

    /** "Title\nbody\n\n"; an empty body is left out. */
    public static void appendSection(StringBuilder out, String title, String body) {
        // TextUtils.isEmpty treats null and "" the same, so a missing section adds nothing; title
        // "Audio" with body "PCM" appends "Audio\nPCM\n\n".
        if (TextUtils.isEmpty(body)) {
            return;
        }
        out.append(title).append('\n').append(body).append("\n\n");
    }
}
