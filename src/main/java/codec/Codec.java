package codec;

/** Initialised between the registry's I/O and new-thread entries; value is read only to load it. */
public final class Codec {
    public static int value;

    private Codec() {
    }
}
