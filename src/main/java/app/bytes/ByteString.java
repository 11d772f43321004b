/*
 * Wraps a copy of a byte array and compares, hashes and prints it by content, so two instances
 * with the same bytes are equal and hash alike.
 */
package app.bytes;

import app.support.CommonUtils;

import java.util.Arrays;

public final class ByteString {
    public final byte[] bytes;

    /**
     * Copies the first length bytes, so later writes to the caller's array do not show here; a
     * length beyond data.length makes arraycopy throw.
     */
    public ByteString(byte[] data, int length) {
        byte[] copy = new byte[length];
        this.bytes = copy;
        System.arraycopy(data, 0, copy, 0, length);
    }

    public static ByteString of(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return new ByteString(data, data.length);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteString)) {
            return false;
        }
        return Arrays.equals(((ByteString) obj).bytes, this.bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        return "Bytes(" + CommonUtils.bytesToHex(this.bytes) + ")";
    }
}
