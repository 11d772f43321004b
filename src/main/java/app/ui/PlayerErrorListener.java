/*
 * Handles player errors for VideoPlayerActivity by trying recoveries in a fixed order and stopping
 * at the first that applies. Errors while the activity is finishing are ignored. An SSL or
 * certificate failure on an https video URL restarts playback over http. A ParserException while
 * isFinished is set restarts with the string held in currentCodec. A setDataSourceCallback failure
 * or an unmatched error posts an error runnable; handleVideoDecodeError gets its turn before the
 * audio check. Audio sink and AudioTrack failures are only logged. Restarts and error runnables
 * run on the UI thread.
 */
package app.ui;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.audio.AudioSink;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.security.cert.CertPathValidatorException;

import javax.net.ssl.SSLHandshakeException;

public final class PlayerErrorListener implements Player.Listener {
    public final VideoPlayerActivity activity;

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Checks both the activity's own isFinishing field and Activity.isFinishing(), so errors
        // after a deliberate stop are dropped silently.
        if (this.activity.isFinishing || this.activity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignoré (arrêt volontaire ou activité en fermeture)");
            return;
        }
        Log.e("VideoPlayerActivity", "Erreur de lecture: " + error.getMessage());
        String errorMessage = error.getMessage();
        Throwable rootCause = VideoPlayerActivity.getRootCause(error);
        Log.d("VideoPlayerActivity", "DEBUG SSL - Error message: " + errorMessage);
        Log.d("VideoPlayerActivity", "DEBUG SSL - Root cause type: " + rootCause.getClass().getSimpleName());
        // Matches either by root-cause type or by message text, since the exception may be
        // wrapped. For example, a message containing "Trust anchor for certification path not
        // found" counts even when the root cause is another type.
        boolean isSSLError = rootCause instanceof SSLHandshakeException ||
                rootCause instanceof CertPathValidatorException ||
                (errorMessage != null && errorMessage.contains("SSLHandshakeException")) ||
                (errorMessage != null && errorMessage.contains("CertPathValidatorException")) ||
                (errorMessage != null && errorMessage.contains("Trust anchor for certification path not found"));
        Log.d("VideoPlayerActivity", "DEBUG SSL - isSSLError: " + isSSLError);
        if (isSSLError) {
            String videoUrl = this.activity.getIntent().getStringExtra("videoUrl");
            // Only https URLs are rewritten; an SSL error on any other URL falls through to the
            // checks below.
            if (videoUrl != null && videoUrl.startsWith("https://")) {
                String httpUrl = videoUrl.replace("https://", "http://");
                Log.w("VideoPlayerActivity", "Erreur SSL détectée, tentative fallback HTTP: " +
                        httpUrl.substring(0, Math.min(50, httpUrl.length())) + "...");
                this.activity.runOnUiThread( new PlaybackRestartTask(this, httpUrl, 0));
                return;
            }
        }
        if (rootCause instanceof ParserException && this.activity.isFinished && this.activity.currentCodec != null) {
            Log.w("VideoPlayerActivity", "[HLS-FALLBACK] ParserException sur M3U8 - retour à l'URL originale MKV");
            String originalUrl = this.activity.currentCodec;
            // Cleared before restarting, so a second ParserException no longer matches this
            // branch.
            this.activity.currentCodec = null;
            this.activity.runOnUiThread(new PlaybackRestartTask(this, originalUrl, 1));
            return;
        }
        if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("setDataSourceCallback failed")) {
            Log.e("VideoPlayerActivity", "Erreur setDataSourceCallback (0x80000000) - URL probablement invalide ou inaccessible");
            this.activity.runOnUiThread(new PlaybackErrorRunnable(this, 0));
            return;
        }
        if (VideoPlayerActivity.handleVideoDecodeError(this.activity, error)) {
            return;
        }
        if ((error.getCause() instanceof AudioSink.InitializationException) || error.getMessage().contains("AudioTrack") || error.getMessage().contains("AudioSink")) {
            Log.e("VideoPlayerActivity", "Erreur audio critique détectée: " + error.getMessage());
            Log.e("VideoPlayerActivity", "Cause: " + (error.getCause() != null ? error.getCause().getMessage() : "Inconnue"));
        } else {
            this.activity.runOnUiThread(new PlaybackErrorRunnable(this, 1));
        }
    }


    public PlayerErrorListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
