/*
 * Reads values bit by bit from a byte array, taking the most significant bit of each byte first,
 * for fixed-width fields, 32-bit unsigned words and Exp-Golomb codes. The cursor is the pair
 * bytePos and bitPos, which every read method shares. Only readBit advances the cursor. readBits,
 * readUnsignedInt, readUnsignedExpGolomb and skipBits call readBit in a loop, most of them after
 * ensureBits has checked that enough bits remain.
 */
package app.ui;

import app.sync.StringUtils;

public final class BitReader {
    public final byte[] data;
    /**
     * Index of the byte being read; readBit throws once it reaches data.length.
     */
    public int bytePos;
    /**
     * Bit offset within the current byte, where 0 is the most significant bit; readBit wraps it
     * back to 0 at 8 and moves on to the next byte.
     */
    public int bitPos;

    public BitReader(byte[] data) {
        this.data = data;
        this.bytePos = 0;
        this.bitPos = 0;
    }

    public BitReader(byte[] data, int bytePos, int bitPos) {
        this.data = data;
        this.bytePos = bytePos;
        this.bitPos = bitPos;
    }

    public void ensureBits(int numBits) {
        if (numBits < 0) {
            throw new IllegalArgumentException("numBits must be positive");
        } else if (numBits != 0) {
            // Bits left after the cursor: a 4-byte array at bytePos 1, bitPos 3 has 3*8 - 3 = 21.
            int remainingBits = ((this.data.length - this.bytePos) * 8) - this.bitPos;
            if (remainingBits < numBits) {
                throw new IllegalStateException(StringUtils.concat(numBits, "Not enough bits available: requested "));
            }
        }
    }

    public boolean readBit() {
        int i = this.bytePos;
        byte[] bArr = this.data;
        if (i < bArr.length) {
            boolean z = true;
            // Shifting by 7 - bitPos makes bitPos 0 pick bit 7 of the byte.
            int bitValue = (bArr[i] >> (7 - this.bitPos)) & 1;
            int i2 = this.bitPos + 1;
            this.bitPos = i2;
            if (i2 == 8) {
                this.bitPos = 0;
                this.bytePos = i + 1;
            }
            if (bitValue != 1) {
                z = false;
            }
            return z;
        }
        throw new IllegalStateException("End of stream reached while reading bit");
    }

    public int readBits(int numBits) {
        int value = 0;
        if (numBits == 0) {
            return 0;
        }
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException(StringUtils.concat(numBits, "Invalid number of bits to read: "));
        }
        ensureBits(numBits);
        for (int i = 0; i < numBits; i++) {
            value <<= 1;
            if (readBit()) {
                value |= 1;
            }
        }
        return value;
    }

    /**
     * Returns a long so that a word whose top bit is set stays non-negative.
     */
    public long readUnsignedInt() {
        int i = 0;
        ensureBits(32);
        long value = 0;
        while (i < 32) {
            value <<= 1;
            if (readBit()) {
                value |= 1;
            }
            i++;
        }
        return value;
    }

    public int readSignedExpGolomb() {
        int n = readUnsignedExpGolomb();
        // Maps the unsigned code to alternating signs: n = 0, 1, 2, 3, 4 gives 0, 1, -1, 2, -2.
        int value = (n + 1) >> 1;
        return (n & 1) == 0 ? -value : value;
    }

    public int readUnsignedExpGolomb() {
        int zeros = 0;
        while (this.bytePos < this.data.length) {
            if (readBit()) {
                // A code of zeros leading 0 bits, then a 1, then zeros more bits is worth 2^zeros
                // - 1 plus those bits; for 00101, zeros = 2, so the value is 3 + 1 = 4.
                int value = (1 << zeros) - 1;
                if (zeros > 0) {
                    ensureBits(zeros);
                    value += readBits(zeros);
                }
                return value;
            }
            zeros++;
            if (zeros == 32) {
                throw new IllegalStateException("Exp-Golomb code too large");
            }
        }
        throw new IllegalStateException("End of stream reached while reading Exp-Golomb code");
    }

    public void skipBits(int numBits) {
        if (numBits != 0) {
            ensureBits(numBits);
            for (int i = 0; i < numBits; i++) {
                readBit();
            }
        }
    }
}
