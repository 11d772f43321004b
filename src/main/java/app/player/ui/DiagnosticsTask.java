/*
 * Refreshes the diagnostics views on a Handler loop. Each run rebuilds a report in the default
 * locale, writes its seven sections into whichever TextViews are non-null and reposts itself 1200
 * ms later. On the first run only, it also builds a US-locale copy of the report as plain text,
 * wraps it in a mailto URI and hands that to a ClickRunnable on the executor. flags and
 * updatedFlags are one-element arrays passed in by reference, so writes made outside this task can
 * stop the loop or suppress the e-mail build.
 */
package app.player.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.ui.ClickRunnable;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class DiagnosticsTask implements Runnable {
        public final EventLogger owner;
        /**
         * flags[0] is read at the start of every run and must stay true for the loop to continue;
         * the same array is also handed to ClickRunnable.
         */
        public final boolean[] flags;
        public final VideoPlayerActivity_TV activity;
        public final ExoPlayer player;
        public final boolean hdrActive;
        public final boolean interlaced;
        public final boolean passthrough;
        public final AudioCapabilities audioCapabilities;
        public final String channelLabel;
        public final Float frameRate;
        public final TextView summaryText;
        public final TextView videoText;
        public final TextView audioText;
        public final TextView streamText;
        public final TextView deviceText;
        public final TextView playerText;
        public final TextView networkText;
        /**
         * updatedFlags[0] guards the one-time e-mail build, and run sets it to true.
         */
        public final boolean[] updatedFlags;
        public final Context context;
        /**
         * executor runs the e-mail ClickRunnable, while handler drives the 1200 ms repost loop and
         * is also passed to ClickRunnable.
         */
        public final ExecutorService executor;
        public final Handler handler;
        public final TextView emailLabel;
        public final ImageView emailIcon;

        public DiagnosticsTask(EventLogger owner, boolean[] flags,
                        VideoPlayerActivity_TV activity, ExoPlayer player, boolean hdrActive, boolean interlaced,
                        boolean passthrough, AudioCapabilities audioCapabilities, String channelLabel, Float frameRate,
                        TextView summaryText, TextView videoText, TextView audioText, TextView streamText,
                        TextView deviceText, TextView playerText, TextView networkText, boolean[] updatedFlags,
                        Context context, ExecutorService executor, Handler handler, TextView emailLabel, ImageView emailIcon) {
            this.owner = owner;
            this.flags = flags;
            this.activity = activity;
            this.player = player;
            this.hdrActive = hdrActive;
            this.interlaced = interlaced;
            this.passthrough = passthrough;
            this.audioCapabilities = audioCapabilities;
            this.channelLabel = channelLabel;
            this.frameRate = frameRate;
            this.summaryText = summaryText;
            this.videoText = videoText;
            this.audioText = audioText;
            this.streamText = streamText;
            this.deviceText = deviceText;
            this.playerText = playerText;
            this.networkText = networkText;
            this.updatedFlags = updatedFlags;
            this.context = context;
            this.executor = executor;
            this.handler = handler;
            this.emailLabel = emailLabel;
            this.emailIcon = emailIcon;
        }

        @Override
        public void run() {
            // Returning here also skips the repost at the end, so clearing flags[0] or finishing
            // the activity ends the loop for good.
            if (!flags[0] || ((Activity) activity).isFinishing()) {
                return;
            }
            Locale local = Locale.getDefault();
            // The on-screen report uses the activity and the default locale, while the e-mail copy
            // below uses the stored context and Locale.US.
            DiagnosticsReport d = EventLogger.buildReport(owner, activity, local, player, hdrActive, interlaced, passthrough,
                    audioCapabilities, channelLabel, frameRate);
            owner.getClass();
            // Any of the seven views may be null; a missing one is skipped without affecting the
            // others.
            if (summaryText != null) {
                summaryText.setText(d.summary);
            }
            if (videoText != null) {
                videoText.setText(d.video);
            }
            if (audioText != null) {
                audioText.setText(d.audio);
            }
            if (streamText != null) {
                streamText.setText(d.stream);
            }
            if (deviceText != null) {
                deviceText.setText(d.device);
            }
            if (playerText != null) {
                playerText.setText(d.player);
            }
            if (networkText != null) {
                networkText.setText(d.network);
            }
            // The e-mail report is built once, in US locale.
            if (!updatedFlags[0]) {
                // The flag is set before the build, so every later run, 1200 ms apart, skips this
                // block.
                updatedFlags[0] = true;
                Locale locale = Locale.US;
                DiagnosticsReport d2 = EventLogger.buildReport(owner, context, locale, player, hdrActive, interlaced,
                        passthrough, audioCapabilities, channelLabel, frameRate);
                StringBuilder txt = new StringBuilder();
                Context context1 = context;
                // appendSection receives each heading string with its section text, in
                // summary-to-network order.
                DiagnosticsReport.appendSection(txt, context1.getString(R.string.dialog_diagnostics_section_summary), d2.summary);
                DiagnosticsReport.appendSection(txt, context1.getString(R.string.dialog_diagnostics_section_video), d2.video);
                DiagnosticsReport.appendSection(txt, context1.getString(R.string.dialog_diagnostics_section_audio), d2.audio);
                DiagnosticsReport.appendSection(txt, context1.getString(R.string.dialog_diagnostics_section_stream), d2.stream);
                DiagnosticsReport.appendSection(txt, context1.getString(R.string.dialog_diagnostics_section_device), d2.device);
                DiagnosticsReport.appendSection(txt, context1.getString(R.string.dialog_diagnostics_section_player), d2.player);
                DiagnosticsReport.appendSection(txt, context1.getString(R.string.dialog_diagnostics_section_network), d2.network);
                String reportBody = txt.toString();
                Context context = context1;
                String subject = context.getString(R.string.diagnostics_email_subject);
                String to = context.getString(R.string.diagnostics_email_to);
                String mailto = "";
                // With no recipient, mailto stays empty and the empty string is still passed to
                // ClickRunnable.
                if (!TextUtils.isEmpty(to)) {
                    StringBuilder uriBuilder = new StringBuilder("mailto:");
                    // Uri.encode is given '@' as an allowed character, so the address keeps a
                    // literal '@' while other reserved characters are percent-encoded.
                    uriBuilder.append(Uri.encode(to, "@"));
                    // hasBodyFirst becomes true once the subject is appended, so the body then
                    // starts with '&' instead of '?'.
                    boolean hasBodyFirst = false;
                    if (!TextUtils.isEmpty(subject)) {
                        uriBuilder.append("?subject=");
                        // Example: the subject "Player report" becomes "?subject=Player%20report";
                        // URLEncoder has already encoded a literal '+' as "%2B", so the replace
                        // only affects spaces.
                        String enc = TextUtils.isEmpty(subject) ? "" : subject;
                        if (!TextUtils.isEmpty(enc)) {
                            try {
                                // URLEncoder applies form encoding, so spaces are turned back
                                // into "%20". If encoding fails, the raw text is appended.
                                enc = URLEncoder.encode(enc, "UTF-8").replace("+", "%20");
                            } catch (UnsupportedEncodingException e) {
                                // ignore
                            }
                        }
                        uriBuilder.append(enc);
                        hasBodyFirst = true;
                    }
                    // With no subject, the body opens the query with '?', as in
                    // mailto:recipient?body=...; an empty report leaves only the recipient.
                    if (!TextUtils.isEmpty(reportBody)) {
                        uriBuilder.append(hasBodyFirst ? "&" : "?");
                        uriBuilder.append("body=");
                        String enc = TextUtils.isEmpty(reportBody) ? "" : reportBody;
                        if (!TextUtils.isEmpty(enc)) {
                            try {
                                enc = URLEncoder.encode(enc, "UTF-8").replace("+", "%20");
                            } catch (UnsupportedEncodingException e) {
                                // ignore
                            }
                        }
                        uriBuilder.append(enc);
                    }
                    mailto = uriBuilder.toString();
                }
                // ClickRunnable receives the mailto string, the handler, flags and the e-mail
                // views; submitting it runs it on the executor instead of inside this run.
                String finalMailto = mailto;
                ImageView emailIcon = this.emailIcon;
                TextView emailLabel = this.emailLabel;
                ClickRunnable assignment = new ClickRunnable(this, finalMailto, handler, flags, emailLabel, emailIcon, activity, 2);
                executor.submit(assignment);
            }
            // Because the repost comes at the end, the next refresh starts 1200 ms after this one
            // finishes rather than at a fixed rate.
            handler.postDelayed(this, 1200L);
        }

    }
