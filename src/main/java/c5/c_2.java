package c5;

import w4.w_2;

/** Encoded image bytes as a resource; there is nothing to release, the array is simply dropped. */
public final class c_2 implements w_2<byte[]> {
    private final byte[] bytes;

    public c_2(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        this.bytes = bytes;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public void a() {
    }
}
