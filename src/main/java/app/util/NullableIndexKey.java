/*
 * Wraps an int index for use as a map key. Two keys are equal exactly when their raw index values
 * match. The hash treats 0 as no index and otherwise hashes index minus one.
 */
package app.util;

import java.util.Objects;

/**
 * Clé d'index où la valeur 0 représente l'absence d'index.
 */
public final class NullableIndexKey {
    public final int index;

    public NullableIndexKey(int index) {
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NullableIndexKey)) {
            return false;
        }
        NullableIndexKey other = (NullableIndexKey) obj;
        if (this.index != other.index) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equal keys always share this hash. For example, index 3 hashes as Objects.hash(2,
        // false), and index 0 hashes as Objects.hash(null, false).
        Integer index = this.index == 0 ? null : this.index - 1;
        return Objects.hash(index, Boolean.FALSE);
    }


}
