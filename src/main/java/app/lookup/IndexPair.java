/*
 * Pairs two lookup maps built elsewhere, one keyed by id and one by another key.
 */
package app.lookup;

import java.util.HashMap;

public final class IndexPair {


    public final HashMap indexById;


    public final HashMap indexByKey;

    public IndexPair(HashMap indexById, HashMap indexByKey) {
        this.indexById = indexById;
        this.indexByKey = indexByKey;
    }
}
