package app.lookup;

/**
 * A value carried through a lookup chain (ErrorMapper case 2 reads it back).
 */
public final class Holder {
    public Object value;

    public Holder(Object value) {
        this.value = value;
    }
}
