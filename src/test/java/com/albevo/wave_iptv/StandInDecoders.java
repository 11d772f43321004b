package com.albevo.wave_iptv;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import java.util.ArrayList;
import org.junit.rules.ExternalResource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test support: the device's decoders, which this host lacks. An H.264 video decoder (what the IPTV stand-in's
 * streams carry) is registered with Robolectric's ShadowMediaCodecList / ShadowMediaCodec as a pass-through codec,
 * as media3's Robolectric tests do. As a rule it registers before a test and, after it, drops the player's cached
 * decoder list (Robolectric clears its codecs after each test). {@link Display} stands for the device's display.
 */
public final class StandInDecoders extends ExternalResource {
    private static final String NAME = "standin.video.avc";

    public static void register() {
        MediaCodecUtil.clearDecoderInfoCache();
        ShadowMediaCodecList.reset(); // a list read before (the app's start probes it) is read again, with this decoder
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        CodecProfileLevel[] levels = new CodecProfileLevel[3];
        int[] profiles = {CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh};
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new CodecProfileLevel();
            levels[i].profile = profiles[i];
            levels[i].level = CodecProfileLevel.AVCLevel51;
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(NAME).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(levels).setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        ShadowMediaCodec.addDecoder(NAME, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    @Override
    protected void before() {
        register();
    }

    @Override
    protected void after() {
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /**
     * The device's display for a SurfaceView (Robolectric's holder never has a surface, so the player would render
     * no frame): from the moment the view is attached its holder has a surface (of the screen's size) and tells its
     * callbacks, as the window system does. A Robolectric shadow: {@code @Config(shadows = StandInDecoders.Display.class)}.
     */
    @Implements(SurfaceView.class)
    public static final class Display extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            holder.surface = new Surface(new SurfaceTexture(0));
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }

        private static final class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
            Surface surface;

            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public android.graphics.Rect getSurfaceFrame() { // its size, which a player set later reads
                return new android.graphics.Rect(0, 0, 1920, 1080);
            }
        }
    }
}
