package d5;

import java.io.IOException;

/** Reads the bytes of an image header. */
public interface m_2 {
    /** Skips up to byteCount bytes; returns how many were skipped. */
    long e(long byteCount) throws IOException;

    /** Reads two bytes, high byte first. */
    int h() throws IOException;

    /** Reads one byte. */
    short p() throws IOException;

    /** Reads up to byteCount bytes into buffer; returns how many were read. */
    int v(int byteCount, byte[] buffer) throws IOException;
}
