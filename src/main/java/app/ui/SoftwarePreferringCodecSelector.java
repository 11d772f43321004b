/*
 * Media3 codec selector that starts from the default decoder list and filters or reorders it
 * toward software decoders. For video, it keeps only software decoders when preferSoftwareVideo is
 * set, or for video/hevc when the activity's isDirty flag is set or the device is an emulator. For
 * audio with preferSoftwareAudio set, it moves software decoders ahead of hardware ones.
 */
package app.ui;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public final class SoftwarePreferringCodecSelector implements MediaCodecSelector {
    public final VideoPlayerActivity activity;
    public final boolean preferSoftwareVideo;
    public final boolean preferSoftwareAudio;

    @Override
    public List getDecoderInfos(String mimeType, boolean secure, boolean bypassDecoders) throws MediaCodecUtil.DecoderQueryException {
        List infos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, bypassDecoders);

        // A null list or a null MIME type returns the default result unchanged.
        if (infos == null || mimeType == null) {
            return infos;
        }

        if (mimeType.startsWith("video")) {
            if (!preferSoftwareVideo && ((!activity.isDirty && !VideoPlayerActivity.isEmulator())
                    || !"video/hevc".equalsIgnoreCase(mimeType))) {
                return infos;
            }

            List softwareOnly = new ArrayList();
            for (MediaCodecInfo info : (List<MediaCodecInfo>) infos) {
                if (info.softwareOnly) {
                    softwareOnly.add(info);
                }
            }
            // Falls back to the full list when no software decoder is found, so filtering never
            // empties a non-empty list.
            return softwareOnly.isEmpty() ? infos : softwareOnly;

        } else if (mimeType.startsWith("audio") && preferSoftwareAudio) {
            List softwareOnly = new ArrayList();
            List hardwareOnly = new ArrayList(infos.size());

            for (MediaCodecInfo info : (List<MediaCodecInfo>) infos) {
                if (info.softwareOnly) {
                    softwareOnly.add(info);
                } else {
                    hardwareOnly.add(info);
                }
            }

            if (softwareOnly.isEmpty()) {
                return infos;
            }

            // Software decoders come first, then hardware ones, each group in default order; for
            // example, [hw1, sw1, hw2] becomes [sw1, hw1, hw2].
            softwareOnly.addAll(hardwareOnly);
            return softwareOnly;
        }

        return infos;
    }

    public SoftwarePreferringCodecSelector(VideoPlayerActivity activity, boolean preferSoftwareVideo, boolean preferSoftwareAudio) {
        this.activity = activity;
        this.preferSoftwareVideo = preferSoftwareVideo;
        this.preferSoftwareAudio = preferSoftwareAudio;
    }
}
