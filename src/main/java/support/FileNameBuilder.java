package support;

/** Position of a redeem state (1 idle .. 4 failure) in the screen's switch: 0 .. 3. */
public final class FileNameBuilder {

    private FileNameBuilder() {
    }

    public static int ordinalOf(int state) {
        return Math.max(0, state - 1);
    }
}
