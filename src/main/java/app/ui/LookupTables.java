/*
 * Holds two HashMaps and a mutable count, all set at construction; only count can change
 * afterwards.
 */
package app.ui;

import java.util.HashMap;

/**
 * Deux tables de correspondance et un compteur.
 */
public final class LookupTables {
    public final HashMap firstMap;
    public final HashMap secondMap;
    public int count;

    public LookupTables(HashMap firstMap, HashMap secondMap, HashMap map3, HashMap map4, int count) {
        this.firstMap = firstMap;
        this.secondMap = secondMap;
        this.count = count;
    }
}
