package com.google.firebase.firestore.core;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.Comparator;

import app.ui.SearchResult;

/**
 * Orders search results; kind picks the order. Kind 3 (actor search batches): highest rating
 * (TMDB popularity) first, equal ratings by title, case ignored.
 */
public final class f_2 implements Comparator<Object> {
    public final GlobalSearchActivity activity;
    public final int kind;

    public f_2(GlobalSearchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 3:
            default:
                int byRating = Double.compare(GlobalSearchActivity.parseRating(b), GlobalSearchActivity.parseRating(a));
                if (byRating != 0) {
                    return byRating;
                }
                return titleOf(a).compareToIgnoreCase(titleOf(b));
        }
    }

    private static String titleOf(Object item) {
        String title = item instanceof SearchResult ? ((SearchResult) item).title : null;
        return title != null ? title : "";
    }
}
