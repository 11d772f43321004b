package com.albevo.wave_iptv;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Test support: the device's decoders, which this host lacks. An H.264 video decoder (what the IPTV stand-in's
 * streams carry) is registered with Robolectric's ShadowMediaCodecList / ShadowMediaCodec as a pass-through codec,
 * as media3's Robolectric tests do. As a rule it registers before a test and, after it, drops the player's cached
 * decoder list (Robolectric clears its codecs after each test).
 */
public final class StandInDecoders extends ExternalResource {
    private static final String NAME = "standin.video.avc";

    public static void register() {
        MediaCodecUtil.clearDecoderInfoCache();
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
}
