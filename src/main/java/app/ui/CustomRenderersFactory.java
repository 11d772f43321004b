/*
 * Builds the player's renderers with codec selection and audio output taken from the player
 * activity instead of the defaults passed in. Audio setup walks a chain of fallbacks, each tried
 * only when the previous one throws: the activity's custom sink, then the sink the player
 * supplied, then a DefaultAudioSink built here, then the supplied sink once more. Video renderers
 * only swap in the activity's codec selector. Text renderers are replaced by one offset-aware
 * renderer whose reference is stored on the activity.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * Factory de renderers personnalisée qui applique audioSink et codecSelector.
 */
public final class CustomRenderersFactory extends DefaultRenderersFactory {
    /**
     * Source of the codec selector, audio sink, audio capabilities, processor and last playback
     * position read while renderers are built; it also receives the text renderer.
     */
    public final VideoPlayerActivity playerActivity;

    /**
     * Only context is passed to the base factory; playerActivity is kept for the build overrides.
     */
    public CustomRenderersFactory(VideoPlayerActivity playerActivity, VideoPlayerActivity context) {
        super(context);
        this.playerActivity = playerActivity;
    }

    @Override
    public final void buildAudioRenderers(
            Context context,
            int extensionRendererMode,
            MediaCodecSelector mediaCodecSelector,
            boolean enableDecoderFallback,
            AudioSink audioSink,
            Handler eventHandler,
            AudioRendererEventListener eventListener,
            ArrayList<Renderer> out) {
        Log.d("VideoPlayerActivity", "AudioRenderer: tentative de configuration personnalisée");

        VideoPlayerActivity activity = playerActivity;
        // The selector is built once, outside the try, and reused by every audio attempt, so an
        // exception from the selector itself is not caught by this chain.
        MediaCodecSelector customMediaCodecSelector = VideoPlayerActivity.buildMediaCodecSelector(activity);
        try {
            AudioSink customAudioSink = VideoPlayerActivity.buildAudioSink(activity);
            // Decoder fallback is passed as false here and in every later attempt, whatever
            // enableDecoderFallback says.
            super.buildAudioRenderers(
                    context,
                    extensionRendererMode,
                    customMediaCodecSelector,
                    false,
                    customAudioSink,
                    eventHandler,
                    eventListener,
                    out);
            Log.d("VideoPlayerActivity", "AudioRenderer: configuration personnalisée appliquée (passthrough="
                    + activity.frameRateSwitchPending + ")");
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "AudioRenderer: échec configuration personnalisée", e);
            // Once the custom sink fails, the flag that was logged above as passthrough is
            // cleared, and a DelayedAction with code 19 is posted to run on the UI thread.
            activity.frameRateSwitchPending = false;
            activity.runOnUiThread(new DelayedAction(this, 19));
            try {
                super.buildAudioRenderers(
                        context,
                        extensionRendererMode,
                        customMediaCodecSelector,
                        false,
                        audioSink,
                        eventHandler,
                        eventListener,
                        out);
                Log.d("VideoPlayerActivity", "AudioRenderer: fallback sur l'audioSink fourni");
            } catch (Exception innerEx) {
                Log.e("VideoPlayerActivity", "AudioRenderer: audioSink fourni indisponible", innerEx);
                try {
                    // This attempt turns off float output, AudioTrack playback parameters and
                    // offload, and takes its capabilities from withStereoCapabilities applied to
                    // the activity's audioCapabilities.
                    DefaultAudioSink.Builder fallbackBuilder = new DefaultAudioSink.Builder()
                            .setEnableFloatOutput(false)
                            .setEnableAudioTrackPlaybackParams(false);
                    VideoPlayerActivity.disableAudioOffload(fallbackBuilder);
                    fallbackBuilder.setAudioCapabilities(
                            VideoPlayerActivity.withStereoCapabilities(activity.audioCapabilities));
                    AudioProcessorImpl processor = activity.audioProcessor;
                    // The processor is optional; when the activity has none, no processors are set
                    // on the builder.
                    if (processor != null) {
                        fallbackBuilder.setAudioProcessors(new AudioProcessor[]{processor});
                    }
                    super.buildAudioRenderers(
                            context,
                            extensionRendererMode,
                            customMediaCodecSelector,
                            false,
                            fallbackBuilder.build(),
                            eventHandler,
                            eventListener,
                            out);
                    Log.d("VideoPlayerActivity", "AudioRenderer: fallback personnalisé appliqué");
                } catch (Exception deepEx) {
                    Log.e("VideoPlayerActivity", "AudioRenderer: échec critique lors du fallback", deepEx);
                    try {
                        // This is the final retry with the supplied sink; if it also throws, the
                        // error is only logged and the method returns normally.
                        super.buildAudioRenderers(
                                context,
                                extensionRendererMode,
                                customMediaCodecSelector,
                                false,
                                audioSink,
                                eventHandler,
                                eventListener,
                                out);
                    } catch (Exception finalEx) {
                        Log.e("VideoPlayerActivity", "AudioRenderer: impossible d'initialiser l'audio", finalEx);
                    }
                }
            }
        }
    }

    @Override
    public final void buildVideoRenderers(
            Context context,
            int extensionRendererMode,
            MediaCodecSelector mediaCodecSelector,
            boolean enableDecoderFallback,
            Handler eventHandler,
            VideoRendererEventListener eventListener,
            long allowedVideoJoiningTimeMs,
            ArrayList<Renderer> out) {
        // Unlike the audio path, the caller's enableDecoderFallback is passed through unchanged.
        MediaCodecSelector selector = VideoPlayerActivity.buildMediaCodecSelector(playerActivity);
        super.buildVideoRenderers(
                context,
                extensionRendererMode,
                selector,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                allowedVideoJoiningTimeMs,
                out);
    }

    @Override
    public final void buildTextRenderers(
            Context context,
            TextOutput output,
            Looper outputLooper,
            int extensionRendererMode,
            ArrayList<Renderer> out) {
        // The base method is not called, so this single renderer is the only text renderer added
        // to out.
        OffsetTextRenderer offsetTextRenderer = new OffsetTextRenderer(output, outputLooper);
        VideoPlayerActivity activity = playerActivity;
        // The offset is in microseconds, so lastPositionMs is scaled by 1000; for example, 2500 ms
        // gives 2,500,000 µs.
        offsetTextRenderer.setSubtitleOffsetUs(activity.lastPositionMs * 1000L);
        activity.textRenderer = offsetTextRenderer;
        out.add(offsetTextRenderer);
    }
}
