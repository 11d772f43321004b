/*
 * Runs one of three detail fetches chosen by mode. Mode 0 builds a cast-and-crew pair, mode 1
 * builds a rating, and any other mode (the three-argument constructor sets 2) returns whatever
 * TmdbApi.fetchTvSeason gives. In modes 0 and 1, kind 1 selects the movie endpoints and any other
 * kind selects tv. Both modes first require the API gate and a non-empty query, otherwise
 * returning empty lists or null rating fields, and both pass the language through
 * GradientPalette.normalizeLanguage. The season fetch receives kind, query and language unchanged
 * and does not check the gate.
 */
package app.lookup;

import android.text.TextUtils;

import app.tmdb.CreditsResult;
import app.tmdb.CastMember;
import app.tmdb.TmdbApi;
import app.ui.ResultWrapper;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import app.details.CastAndCrew;
import app.details.Person;
import app.details.Rating;

public final class DetailLookup implements Supplier {
    /**
     * 0 for credits, 1 for rating, anything else for the season fetch.
     */
    public final int mode;
    public final String query;
    /**
     * In modes 0 and 1 this chooses movie (1) or tv (other). In the season path it is passed as
     * the first argument to fetchTvSeason.
     */
    public final int kind;
    public final String language;

    public DetailLookup(String query, int kind, String language) {
        this.mode = 2;
        this.query = query;
        this.kind = kind;
        this.language = language;
    }

    public DetailLookup(String query, String language, int kind, int mode) {
        this.mode = mode;
        this.query = query;
        this.language = language;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        String query = this.query;
        String language = this.language;
        int kind = this.kind;
        switch (this.mode) {
            case 0: {
                CastAndCrew result;
                if (TmdbApi.hasNoApiKeyRequirement() && !TextUtils.isEmpty(query)) {
                    String lang = GradientPalette.normalizeLanguage(language);
                    CreditsResult credits;
                    if (kind == 1) {
                        credits = TmdbApi.fetchCredits("movie", query, lang);
                    } else {
                        credits = TmdbApi.fetchCredits("tv", query, lang);
                    }
                    // The cast keeps credits order, skips null members and blank names, and stops
                    // once 10 people are collected. The character name is passed as the third
                    // Person argument.
                    List cast = credits.cast;
                    List castList;
                    if (!cast.isEmpty()) {
                        ArrayList people = new ArrayList<>();
                        for (CastMember member : (List<CastMember>) cast) {
                            if (member == null) continue;
                            String name = member.name;
                            if (TextUtils.isEmpty(name)) continue;
                            String profilePath = member.profilePath;
                            int id = member.id;
                            String character = member.character;
                            people.add(new Person(id, name, character, profilePath));
                            if (people.size() >= 10) break;
                        }
                        castList = people;
                    } else {
                        castList = Collections.emptyList();
                    }
                    List crew = credits.crew;
                    // Only the people list of this Credits is read below. Its second argument (2
                    // for creators, 1 otherwise) is not used in this method.
                    Credits directors;
                    // TV shows prefer creators, then directors, then anyone from the Directing department
                    resolved: {
                        if (!crew.isEmpty()) {
                            // The creator pass runs only for kind 2. Kind 1 and other values start
                            // at the director pass.
                            if (kind == 2) {
                                ArrayList people = new ArrayList<>();
                                for (CastMember member : (List<CastMember>) crew) {
                                    if (member == null) continue;
                                    String name = member.name;
                                    if (TextUtils.isEmpty(name)) continue;
                                    String job = member.job;
                                    // An empty job is skipped. Otherwise the job matches when its
                                    // lower-cased form contains "creator", so "Creator" and
                                    // "Co-Creator" both qualify.
                                    if (TextUtils.isEmpty(job)
                                            ? true
                                            : !job.toLowerCase(Locale.US).contains("creator")) continue;
                                    int id = member.id;
                                    String profilePath = member.profilePath;
                                    people.add(new Person(id, name, job, profilePath));
                                    if (people.size() >= 10) break;
                                }
                                if (!people.isEmpty()) {
                                    directors = new Credits(people, 2);
                                    // At least one creator was found, so the director and
                                    // department passes are skipped entirely.
                                    break resolved;
                                }
                            }
                            ArrayList people = new ArrayList<>();
                            for (CastMember member : (List<CastMember>) crew) {
                                if (member == null) continue;
                                String name = member.name;
                                if (TextUtils.isEmpty(name)) continue;
                                String job = member.job;
                                // This is an exact, case-insensitive match, so "Director" matches
                                // but "Assistant Director" does not.
                                if (TextUtils.isEmpty(job) || !"director".equalsIgnoreCase(job)) continue;
                                int id = member.id;
                                String profilePath = member.profilePath;
                                people.add(new Person(id, name, job, profilePath));
                                if (people.size() >= 10) break;
                            }
                            if (!people.isEmpty()) {
                                directors = new Credits(people, 1);
                            } else {
                                ArrayList fallback = new ArrayList<>();
                                for (CastMember member : (List<CastMember>) crew) {
                                    if (member == null) continue;
                                    String name = member.name;
                                    if (TextUtils.isEmpty(name)) continue;
                                    String department = member.department;
                                    // This last pass keeps each person's actual job. It can still
                                    // yield an empty list, which becomes an empty crew.
                                    if (department == null || !"Directing".equalsIgnoreCase(department)) continue;
                                    int id = member.id;
                                    String job = member.job;
                                    String profilePath = member.profilePath;
                                    fallback.add(new Person(id, name, job, profilePath));
                                    if (fallback.size() >= 10) break;
                                }
                                directors = new Credits(fallback, 1);
                            }
                        } else {
                            // An empty crew list from the credits gives an empty crew in the
                            // result.
                            List empty = Collections.emptyList();
                            directors = new Credits(empty, 1);
                        }
                    }
                    List crewList = directors.people;
                    result = new CastAndCrew(castList, crewList);
                } else {
                    List empty = Collections.emptyList();
                    List emptyCrew = Collections.emptyList();
                    result = new CastAndCrew(empty, emptyCrew);
                }
                return result;
            }
            case 1: {
                Rating rating;
                if (TmdbApi.hasNoApiKeyRequirement() && !TextUtils.isEmpty(query)) {
                    String lang = GradientPalette.normalizeLanguage(language);
                    ResultWrapper wrapper;
                    if (kind == 1) {
                        wrapper = TmdbApi.fetchVoteStats("movie", query, lang);
                    } else {
                        wrapper = TmdbApi.fetchVoteStats("tv", query, lang);
                    }
                    // The casts require the value to be a Double or null and the count to be an
                    // Integer or null. Any other type throws ClassCastException here.
                    Double average = (Double) wrapper.value;
                    Integer votes = (Integer) wrapper.count;
                    rating = new Rating(average, votes);
                } else {
                    rating = new Rating(null, null);
                }
                return rating;
            }
            default: {
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                return TmdbApi.fetchTvSeason(kind, query, language);
            }
        }
    }
}
