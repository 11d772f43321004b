/*
 * Pulls the H.264 sequence parameter set out of a format's initialization data and reads two facts
 * from it. Both public methods start with findSps, which returns null unless the MIME type is
 * H.264 and a buffer holds an SPS NAL unit. detectInterlacing passes that unit to the media3
 * NalUnitUtil parser, while parseSpsFrameRate walks the SPS fields itself up to the VUI timing
 * info. A missing SPS or a RuntimeException while parsing gives 0.
 */
package app.media;

import androidx.media3.common.MimeTypes;
import androidx.media3.container.NalUnitUtil;
import androidx.media3.container.ParsableNalUnitBitArray;

import java.util.List;

/**
 * Reads the H.264 sequence parameter set of a video format (its initialization data): whether the
 * stream is interlaced, and the frame rate of its VUI timing info.
 */
public final class FormatInspector {
    private FormatInspector() {
    }

    /** 0 unknown (not H.264 or no SPS), 1 progressive, 2 interlaced. */
    public static int detectInterlacing(String mimeType, List<byte[]> initializationData) {
        byte[] sps = findSps(mimeType, initializationData);
        if (sps == null) {
            return 0;
        }
        try {
            NalUnitUtil.SpsData data = NalUnitUtil.parseSpsNalUnit(sps, 0, sps.length);
            // frame_mbs_only_flag set means every picture is coded as a frame, so the stream is
            // progressive; clear means fields may be used.
            return data.frameMbsOnlyFlag ? 1 : 2;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Frame rate from the SPS timing info (time_scale / (2 * num_units_in_tick)), 0 when absent. */
    public static float parseSpsFrameRate(String mimeType, List<byte[]> initializationData) {
        byte[] sps = findSps(mimeType, initializationData);
        if (sps == null) {
            return 0f;
        }
        try {
            return readTimingFrameRate(sps);
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    private static byte[] findSps(String mimeType, List<byte[]> initializationData) {
        if (!MimeTypes.VIDEO_H264.equals(mimeType) || initializationData == null) {
            return null;
        }
        for (byte[] data : initializationData) {
            int start = nalStart(data);
            // The NAL unit type is the low five bits of the header byte and 7 is the SPS; e.g.
            // header 0x67 gives 0x67 & 0x1F = 7. The first buffer that qualifies wins.
            if (start >= 0 && start < data.length && (data[start] & 0x1F) == 7) {
                byte[] nal = new byte[data.length - start];
                System.arraycopy(data, start, nal, 0, nal.length);
                return nal;
            }
        }
        return null;
    }

    /** Offset of the NAL header after an optional 00 00 01 / 00 00 00 01 start code. */
    private static int nalStart(byte[] data) {
        // Buffers under four bytes give -1, which findSps treats as no NAL unit; a buffer with no
        // start code is taken to begin with its header at offset 0.
        if (data == null || data.length < 4) {
            return -1;
        }
        if (data[0] == 0 && data[1] == 0 && data[2] == 1) {
            return 3;
        }
        if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
            return 4;
        }
        return 0;
    }

    private static float readTimingFrameRate(byte[] nal) {
        // Starting at offset 1 skips the header byte; this bit reader also steps over
        // emulation-prevention bytes (00 00 03) inside the payload.
        ParsableNalUnitBitArray bits = new ParsableNalUnitBitArray(nal, 1, nal.length);
        int profileIdc = bits.readBits(8);
        bits.skipBits(16); // constraint flags, level_idc
        bits.readUnsignedExpGolombCodedInt(); // seq_parameter_set_id
        // These profile_idc values add chroma format, bit depth and scaling-matrix fields to the
        // SPS; other profiles go straight to log2_max_frame_num.
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244 || profileIdc == 44
                || profileIdc == 83 || profileIdc == 86 || profileIdc == 118 || profileIdc == 128 || profileIdc == 138
                || profileIdc == 139 || profileIdc == 134 || profileIdc == 135) {
            int chromaFormatIdc = bits.readUnsignedExpGolombCodedInt();
            if (chromaFormatIdc == 3) {
                bits.skipBit(); // separate_colour_plane_flag
            }
            bits.readUnsignedExpGolombCodedInt(); // bit_depth_luma_minus8
            bits.readUnsignedExpGolombCodedInt(); // bit_depth_chroma_minus8
            bits.skipBit(); // qpprime_y_zero_transform_bypass_flag
            if (bits.readBit()) { // seq_scaling_matrix_present_flag
                // With chroma_format_idc 3 there are 12 scaling lists, else 8; the first six are
                // 4x4 lists of 16 entries, the rest 8x8 lists of 64.
                int lists = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < lists; i++) {
                    if (bits.readBit()) {
                        skipScalingList(bits, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        bits.readUnsignedExpGolombCodedInt(); // log2_max_frame_num_minus4
        int picOrderCntType = bits.readUnsignedExpGolombCodedInt();
        if (picOrderCntType == 0) {
            bits.readUnsignedExpGolombCodedInt(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            bits.skipBit(); // delta_pic_order_always_zero_flag
            bits.readSignedExpGolombCodedInt(); // offset_for_non_ref_pic
            bits.readSignedExpGolombCodedInt(); // offset_for_top_to_bottom_field
            int cycle = bits.readUnsignedExpGolombCodedInt();
            for (int i = 0; i < cycle; i++) {
                bits.readSignedExpGolombCodedInt();
            }
        }
        bits.readUnsignedExpGolombCodedInt(); // max_num_ref_frames
        bits.skipBit(); // gaps_in_frame_num_value_allowed_flag
        bits.readUnsignedExpGolombCodedInt(); // pic_width_in_mbs_minus1
        bits.readUnsignedExpGolombCodedInt(); // pic_height_in_map_units_minus1
        if (!bits.readBit()) { // frame_mbs_only_flag
            bits.skipBit(); // mb_adaptive_frame_field_flag
        }
        bits.skipBit(); // direct_8x8_inference_flag
        if (bits.readBit()) { // frame_cropping_flag
            for (int i = 0; i < 4; i++) {
                bits.readUnsignedExpGolombCodedInt();
            }
        }
        if (!bits.readBit()) { // vui_parameters_present_flag
            return 0f;
        }
        if (bits.readBit()) { // aspect_ratio_info_present_flag
            if (bits.readBits(8) == 255) { // Extended_SAR
                bits.skipBits(32);
            }
        }
        if (bits.readBit()) { // overscan_info_present_flag
            bits.skipBit();
        }
        if (bits.readBit()) { // video_signal_type_present_flag
            // The four bits are video_format (3) and video_full_range_flag (1); the colour
            // description is three 8-bit fields.
            bits.skipBits(4);
            if (bits.readBit()) { // colour_description_present_flag
                bits.skipBits(24);
            }
        }
        if (bits.readBit()) { // chroma_loc_info_present_flag
            bits.readUnsignedExpGolombCodedInt();
            bits.readUnsignedExpGolombCodedInt();
        }
        if (!bits.readBit()) { // timing_info_present_flag
            return 0f;
        }
        // Each 32-bit field is read as two 16-bit halves and joined in a long, so values at or
        // above 2^31 stay positive.
        long numUnitsInTick = ((long) bits.readBits(16) << 16) | bits.readBits(16);
        long timeScale = ((long) bits.readBits(16) << 16) | bits.readBits(16);
        if (numUnitsInTick <= 0 || timeScale <= 0) {
            return 0f;
        }
        // Example: time_scale 60000 and num_units_in_tick 1001 give 60000 / 2002 ≈ 29.97 fps; the
        // zero check above keeps this from dividing by zero.
        return timeScale / (2f * numUnitsInTick);
    }

    /**
     * Reads the deltas of one list only to advance past it; e.g. lastScale 8 and delta -8 give (8
     * - 8 + 256) % 256 = 0, after which no more deltas are read.
     */
    private static void skipScalingList(ParsableNalUnitBitArray bits, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int i = 0; i < size; i++) {
            if (nextScale != 0) {
                int delta = bits.readSignedExpGolombCodedInt();
                nextScale = (lastScale + delta + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }
}
