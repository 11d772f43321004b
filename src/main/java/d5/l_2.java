package d5;

import java.io.IOException;

/** The image stream ended before the header was read. */
public final class l_2 extends IOException {
    public l_2() {
        super("Unexpectedly reached end of a file");
    }
}
