package app.sheet;

/**
 * Result of a URL check: the cleaned URL (value), the error text, the URL type
 * (1 = Xtream Codes, 2 = M3U playlist) and whether the URL passed.
 */
public final class SheetController {
    public final Object value;
    public final Object error;
    public final int type;
    public final boolean valid;

    public SheetController(Object value, Object error, int type, boolean valid) {
        this.value = value;
        this.error = error;
        this.type = type;
        this.valid = valid;
    }

    public static SheetController error(String message) {
        return new SheetController(null, message, 0, false);
    }
}
