/*
 * Holds the owner uid from an access-code owner lookup, or null.
 */
package app.lookup;

public final class OwnerResult {
    public final String uid; // nullable

    public OwnerResult(String uid) {
        this.uid = uid;
    }
}
