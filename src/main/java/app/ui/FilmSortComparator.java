/*
 * Orders FilmEntity and SerieEntity items by one sort key and a direction: nom compares titles
 * ignoring case, note compares ratings parsed to float, date_ajout and ordre_playlist go to the
 * FilmsActivity helpers compareByTimestamp and compareSortValues, and date_sortie compares parsed
 * release dates. Kind 0 handles all five keys, compares a film with a series only in the
 * favourites view or the playback history, and adds a films-versus-series ordering for the type
 * key in favourites. Any other kind handles only title, rating and release date, computing an
 * ascending result that is flipped once at the end. In the same-type date branches a date parsed
 * as 0 counts as missing and sorts after dated entries in both directions.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.util.DateFormatter;

import java.util.Comparator;
import java.util.HashMap;

/**
 * The Comparator is raw: compare accepts any objects but reads only FilmEntity and SerieEntity
 * fields, and in the non-zero kinds a side of another type contributes blank values.
 */
public final class FilmSortComparator implements Comparator {

    /**
     * 0 selects the full sort used by the films screen lists; any other value selects the reduced
     * sort over title, rating and release date only.
     */
    public final int kind;
    public final FilmsActivity activity;
    /**
     * Direction; kind 0 applies it per key or passes it to the FilmsActivity helpers, other kinds
     * apply it once just before returning.
     */
    public final boolean ascending;
    /**
     * One of nom, note, date_ajout, ordre_playlist or date_sortie, or type in kind 0; any key a
     * branch does not handle leaves the result at 0.
     */
    public final String sortKey;

    public FilmSortComparator(FilmsActivity filmsActivity, String sortKey, boolean ascending, int kind) {
        this.kind = kind;
        this.activity = filmsActivity;
        this.sortKey = sortKey;
        this.ascending = ascending;
    }

    /**
     * result starts at 0 and stays 0 on any path that sets nothing, so unhandled keys and
     * unhandled type pairs compare as equal.
     */
    @Override
    public final int compare(Object left, Object right) {
        boolean ascending = this.ascending;
        String sortKey = this.sortKey;
        FilmsActivity filmsActivity = this.activity;
        int result = 0;
        switch (this.kind) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                // The type key in the favourites view takes the short path at the else below,
                // ordering films against series; every other key, or type outside favourites, goes
                // through the field sorts.
                if (!"type".equals(sortKey) || !filmsActivity.isFavoritesView) {
                    boolean leftIsSerie = left instanceof SerieEntity;
                    HashMap hashMap = filmsActivity.filterParams;
                    // Same-type pairs are handled first: two series at the outer else, two films
                    // just below, and a film paired with a series in the inner else.
                    if (!leftIsSerie || !(right instanceof SerieEntity)) {
                        boolean leftIsFilm = left instanceof FilmEntity;
                        if (leftIsFilm && (right instanceof FilmEntity)) {
                            FilmEntity filmEntity = (FilmEntity) left;
                            FilmEntity filmEntity2 = (FilmEntity) right;
                            switch (sortKey) {
                                case "nom":
                                    result = filmEntity.title.compareToIgnoreCase(filmEntity2.title);
                                    if (!ascending) {
                                        result = -result;
                                    }
                                    break;
                                case "note":
                                    // Scores are held as strings and converted with
                                    // parseFloatOrZero before Float.compare, so e.g. 8.1 sorts
                                    // after 7.5 ascending and before it descending.
                                    result = Float.compare(FilmsActivity.parseFloatOrZero(filmEntity.score), FilmsActivity.parseFloatOrZero(filmEntity2.score));
                                    if (!ascending) {
                                        result = -result;
                                    }
                                    break;
                                case "date_ajout":
                                    // compareByTimestamp gets the direction and filterParams, and
                                    // compareSortValues the direction, so neither result is
                                    // negated here.
                                    result = FilmsActivity.compareByTimestamp(filmEntity, filmEntity2, ascending, hashMap);
                                    break;
                                case "ordre_playlist":
                                    result = FilmsActivity.compareSortValues(filmEntity, filmEntity2, ascending);
                                    break;
                                case "date_sortie": {
                                    long millis = DateFormatter.parseToMillis(filmEntity.releaseDate);
                                    long millis2 = DateFormatter.parseToMillis(filmEntity2.releaseDate);
                                    boolean missing = millis == 0;
                                    boolean missing2 = millis2 == 0;
                                    // Negation applies only when both dates are present; the -1
                                    // and 1 fallbacks are fixed, so a dated film stays ahead of an
                                    // undated one whether ascending or descending, and two undated
                                    // films leave result at 0.
                                    if (!missing && !missing2) {
                                        result = Long.compare(millis, millis2);
                                        if (!ascending) {
                                            result = -result;
                                        }
                                    } else if (!missing && missing2) {
                                        // Entries without a release date go last
                                        result = -1;
                                    } else if (missing && !missing2) {
                                        result = 1;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                            // Films and series are only compared together in favourites or the playback history
                            boolean mixedSort = filmsActivity.isFavoritesView;
                            // History is recognised by comparing currentGroupName with the
                            // localized history label, so the match follows whatever that string
                            // resource holds.
                            if (!mixedSort) {
                                String str2 = filmsActivity.currentGroupName;
                                mixedSort = str2 != null && str2.equals(filmsActivity.getString(R.string.text_historique_de_lecture));
                            }
                            // Outside favourites and history a film and a series compare as equal,
                            // so a stable sort keeps such pairs in their incoming order.
                            if (mixedSort) {
                                String name;
                                float rating;
                                long millis;
                                // Title, parsed rating and release millis are pulled from
                                // whichever type each side is, so the key switch below can compare
                                // a film and a series on the same terms.
                                if (leftIsFilm) {
                                    FilmEntity filmEntity3 = (FilmEntity) left;
                                    name = filmEntity3.title;
                                    rating = FilmsActivity.parseFloatOrZero(filmEntity3.score);
                                    millis = DateFormatter.parseToMillis(filmEntity3.releaseDate);
                                } else {
                                    SerieEntity serieEntity = (SerieEntity) left;
                                    name = serieEntity.title;
                                    rating = FilmsActivity.parseFloatOrZero(serieEntity.rating);
                                    millis = DateFormatter.parseToMillis(serieEntity.dateSortie);
                                }
                                String name2;
                                float rating2;
                                long millis2;
                                if (right instanceof FilmEntity) {
                                    FilmEntity filmEntity4 = (FilmEntity) right;
                                    name2 = filmEntity4.title;
                                    rating2 = FilmsActivity.parseFloatOrZero(filmEntity4.score);
                                    millis2 = DateFormatter.parseToMillis(filmEntity4.releaseDate);
                                } else {
                                    SerieEntity serieEntity2 = (SerieEntity) right;
                                    name2 = serieEntity2.title;
                                    rating2 = FilmsActivity.parseFloatOrZero(serieEntity2.rating);
                                    millis2 = DateFormatter.parseToMillis(serieEntity2.dateSortie);
                                }
                                switch (sortKey) {
                                    case "nom":
                                        result = name.compareToIgnoreCase(name2);
                                        if (!ascending) {
                                            result = -result;
                                        }
                                        break;
                                    case "note":
                                        result = Float.compare(rating, rating2);
                                        if (!ascending) {
                                            result = -result;
                                        }
                                        break;
                                    case "date_ajout":
                                        // The helpers receive the raw objects here, since either
                                        // entity type can reach them.
                                        result = FilmsActivity.compareByTimestamp(left, right, ascending, hashMap);
                                        break;
                                    case "ordre_playlist":
                                        result = FilmsActivity.compareSortValues(left, right, ascending);
                                        break;
                                    case "date_sortie":
                                        // As in the same-type branches, a missing release date
                                        // (parsed as 0) is ordered last in both directions.
                                        if (millis != 0 && millis2 != 0) {
                                            result = Long.compare(millis, millis2);
                                            if (!ascending) {
                                                result = -result;
                                            }
                                        } else if (millis != 0) {
                                            result = -1;
                                        } else if (millis2 != 0) {
                                            result = 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        SerieEntity serieEntity3 = (SerieEntity) left;
                        SerieEntity serieEntity4 = (SerieEntity) right;
                        switch (sortKey) {
                            case "nom":
                                result = serieEntity3.title.compareToIgnoreCase(serieEntity4.title);
                                if (!ascending) {
                                    result = -result;
                                }
                                break;
                            case "note":
                                result = Float.compare(FilmsActivity.parseFloatOrZero(serieEntity3.rating), FilmsActivity.parseFloatOrZero(serieEntity4.rating));
                                if (!ascending) {
                                    result = -result;
                                }
                                break;
                            case "date_ajout":
                                result = FilmsActivity.compareByTimestamp(serieEntity3, serieEntity4, ascending, hashMap);
                                break;
                            case "ordre_playlist":
                                result = FilmsActivity.compareSortValues(serieEntity3, serieEntity4, ascending);
                                break;
                            case "date_sortie": {
                                // Same missing-date rule as for films: only dated pairs are
                                // compared and negated, undated series sink below dated ones.
                                long millis = DateFormatter.parseToMillis(serieEntity3.dateSortie);
                                long millis2 = DateFormatter.parseToMillis(serieEntity4.dateSortie);
                                boolean missing = millis == 0;
                                boolean missing2 = millis2 == 0;
                                if (!missing && !missing2) {
                                    result = Long.compare(millis, millis2);
                                    if (!ascending) {
                                        result = -result;
                                    }
                                } else if (!missing && missing2) {
                                    // Entries without a release date go last
                                    result = -1;
                                } else if (missing && !missing2) {
                                    result = 1;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    return result;
                } else {
                    // Type ordering: ascending puts films before series (film against series gives
                    // -1, series against film gives 1), descending reverses that, and same-type
                    // pairs fall back to case-insensitive names.
                    boolean leftIsFilm = left instanceof FilmEntity;
                    boolean rightIsFilm = right instanceof FilmEntity;
                    if (leftIsFilm && !rightIsFilm) {
                        return ascending ? -1 : 1;
                    } else if (leftIsFilm || !rightIsFilm) {
                        if (leftIsFilm && rightIsFilm) {
                            String str3 = ((FilmEntity) left).name;
                            String str4 = ((FilmEntity) right).name;
                            // Descending swaps the operands instead of negating the result, which
                            // gives the same reversed order.
                            return ascending ? str3.compareToIgnoreCase(str4) : str4.compareToIgnoreCase(str3);
                        }
                        String str5 = ((SerieEntity) left).title;
                        String str6 = ((SerieEntity) right).title;
                        return ascending ? str5.compareToIgnoreCase(str6) : str6.compareToIgnoreCase(str5);
                    } else if (ascending) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
            // The reduced sort computes an ascending result and flips it once at the end;
            // date_ajout, ordre_playlist and any other key return 0 before the flip, so they do
            // not reorder items.
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                boolean leftIsSerie = left instanceof SerieEntity;
                if (leftIsSerie && right instanceof SerieEntity) {
                    SerieEntity serieEntity = (SerieEntity) left;
                    SerieEntity serieEntity2 = (SerieEntity) right;
                    switch (sortKey) {
                        case "nom":
                            result = serieEntity.title.compareToIgnoreCase(serieEntity2.title);
                            break;
                        case "note":
                            result = Float.compare(FilmsActivity.parseFloatOrZero(serieEntity.rating), FilmsActivity.parseFloatOrZero(serieEntity2.rating));
                            break;
                        case "date_sortie": {
                            long millis = DateFormatter.parseToMillis(serieEntity.dateSortie);
                            long millis2 = DateFormatter.parseToMillis(serieEntity2.dateSortie);
                            boolean missing = millis == 0;
                            boolean missing2 = millis2 == 0;
                            // Only the both-dated case breaks out to the final flip; the undated
                            // fallbacks return directly, so undated series go last in both
                            // directions. Example: dated against undated returns -1 whether
                            // ascending or not.
                            if (!missing && !missing2) {
                                result = Long.compare(millis, millis2);
                                break;
                            }
                            // Entries without a release date go last
                            if (!missing && missing2) {
                                return -1;
                            }
                            if (missing && !missing2) {
                                return 1;
                            }
                            return result;
                        }
                        default:
                            return result;
                    }
                } else {
                    // Reached for a film with a series or for any pair with a side of neither
                    // type; such a side contributes an empty name, rating 0 and date 0.
                    boolean leftIsFilm = left instanceof FilmEntity;
                    if (!leftIsFilm || !(right instanceof FilmEntity)) {
                        String name;
                        float rating;
                        long millis;
                        if (leftIsFilm) {
                            FilmEntity filmEntity = (FilmEntity) left;
                            name = filmEntity.title;
                            rating = FilmsActivity.parseFloatOrZero(filmEntity.score);
                            millis = DateFormatter.parseToMillis(filmEntity.releaseDate);
                        } else if (leftIsSerie) {
                            SerieEntity serieEntity = (SerieEntity) left;
                            name = serieEntity.title;
                            rating = FilmsActivity.parseFloatOrZero(serieEntity.rating);
                            millis = DateFormatter.parseToMillis(serieEntity.dateSortie);
                        } else {
                            name = "";
                            rating = 0.0F;
                            millis = 0L;
                        }
                        String name2;
                        float rating2;
                        long millis2 = 0L;
                        if (right instanceof FilmEntity) {
                            FilmEntity filmEntity2 = (FilmEntity) right;
                            name2 = filmEntity2.title;
                            rating2 = FilmsActivity.parseFloatOrZero(filmEntity2.score);
                            millis2 = DateFormatter.parseToMillis(filmEntity2.releaseDate);
                        } else if (right instanceof SerieEntity) {
                            SerieEntity serieEntity2 = (SerieEntity) right;
                            name2 = serieEntity2.title;
                            rating2 = FilmsActivity.parseFloatOrZero(serieEntity2.rating);
                            millis2 = DateFormatter.parseToMillis(serieEntity2.dateSortie);
                        } else {
                            name2 = "";
                            rating2 = 0.0F;
                        }
                        // Unknown keys return 0 directly, while the three handled keys break to
                        // the shared flip below.
                        switch (sortKey) {
                            case "nom":
                                result = name.compareToIgnoreCase(name2);
                                break;
                            case "note":
                                result = Float.compare(rating, rating2);
                                break;
                            case "date_sortie":
                                result = Long.compare(millis, millis2);
                                break;
                            default:
                                return result;
                        }
                    } else {
                        FilmEntity filmEntity = (FilmEntity) left;
                        FilmEntity filmEntity2 = (FilmEntity) right;
                        switch (sortKey) {
                            case "nom":
                                result = filmEntity.title.compareToIgnoreCase(filmEntity2.title);
                                break;
                            case "note":
                                result = Float.compare(FilmsActivity.parseFloatOrZero(filmEntity.score), FilmsActivity.parseFloatOrZero(filmEntity2.score));
                                break;
                            case "date_sortie": {
                                long millis = DateFormatter.parseToMillis(filmEntity.releaseDate);
                                long millis2 = DateFormatter.parseToMillis(filmEntity2.releaseDate);
                                boolean missing = millis == 0;
                                boolean missing2 = millis2 == 0;
                                // As with series, only dated pairs reach the final flip, so
                                // undated films sort after dated ones in either direction.
                                if (!missing && !missing2) {
                                    result = Long.compare(millis, millis2);
                                    break;
                                }
                                // Entries without a release date go last
                                if (!missing && missing2) {
                                    return -1;
                                }
                                if (missing && !missing2) {
                                    return 1;
                                }
                                return result;
                            }
                            default:
                                return result;
                        }
                    }
                }
                // Applies the direction to results computed ascending, e.g. a title comparison of
                // -3 becomes 3 when descending.
                return ascending ? result : -result;
            }
        }
    }
}
