/*
 * Receives async results for a series details activity, with kind choosing the handling. Kind 0
 * takes a favourite flag, stores it on the activity and updates the favourite button. Any other
 * kind takes a provider JSON response, copies non-empty fields from its info object into the
 * activity's serieInfo, resolves a TMDB id, then saves the entity on the API executor and posts a
 * screen refresh to the main handler.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SerieDetailsConsumer implements Consumer {
    public final int kind;
    public final SerieDetailsActivity activity;

    public SerieDetailsConsumer(SerieDetailsActivity serieDetailsActivity, int i) {
        this.kind = i;
        this.activity = serieDetailsActivity;
    }

    @Override
    public final void accept(Object obj) {
        SerieDetailsActivity serieDetailsActivity = this.activity;
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                Log.d("SerieDetailsActivity", "[FAVORI] refreshFavoriteState: Série " + serieDetailsActivity.serieInfo.seriesId + " favori=" + bool);
                // The same Boolean is stored in launchPending and passed to the button update,
                // with false as the second argument.
                serieDetailsActivity.launchPending = bool;
                serieDetailsActivity.updateFavoriteButton(bool, false);
                break;
            default:
                JSONObject jSONObject = (JSONObject) obj;
                // A null response or missing serieInfo does nothing: no parsing, no save and no
                // refresh.
                if (jSONObject != null && serieDetailsActivity.serieInfo != null) {
                    try {
                        // optJSONObject gives null when "info" is absent or not an object, which
                        // leads to the string fallback below.
                        JSONObject optJSONObject = jSONObject.optJSONObject("info");
                        if (optJSONObject == null) {
                            // "info" may also arrive as a JSON object encoded in a string
                            Object opt = jSONObject.opt("info");
                            if (opt instanceof String) {
                                String trim = ((String) opt).trim();
                                // Only trimmed text starting with "{" is parsed; an invalid string
                                // is logged and leaves info null, skipping the field copies but
                                // not the TMDB id step below.
                                if (!TextUtils.isEmpty(trim) && trim.startsWith("{")) {
                                    try {
                                        optJSONObject = new JSONObject(trim);
                                    } catch (Exception e) {
                                        Log.w("SerieDetailsActivity", "resolveSeriesInfoObject: info JSON string invalide", e);
                                    }
                                }
                            }
                        }
                        if (optJSONObject != null) {
                            // Each field is written only when non-empty, so values already on
                            // serieInfo survive missing or blank keys.
                            String optString = optJSONObject.optString("cover", "");
                            String firstUrlOf = SerieDetailsActivity.firstUrlOf(optString);
                            if (!TextUtils.isEmpty(firstUrlOf)) {
                                serieDetailsActivity.serieInfo.tvgId = firstUrlOf;
                            }
                            String firstUrlOf2 = SerieDetailsActivity.firstUrlOf(optJSONObject.optString("backdrop_path", ""));
                            if (!TextUtils.isEmpty(firstUrlOf2)) {
                                serieDetailsActivity.serieInfo.rating = firstUrlOf2;
                            }
                            String optString2 = optJSONObject.optString("youtube_trailer", "");
                            if (!TextUtils.isEmpty(optString2)) {
                                serieDetailsActivity.serieInfo.country = optString2;
                            }
                            String optString3 = optJSONObject.optString("director", "");
                            if (!TextUtils.isEmpty(optString3)) {
                                serieDetailsActivity.serieInfo.lastEpisodeUrl = optString3;
                            }
                            String optString4 = optJSONObject.optString("cast", "");
                            if (!TextUtils.isEmpty(optString4)) {
                                serieDetailsActivity.serieInfo.lastEpisodeTitle = optString4;
                            }
                            String optString5 = optJSONObject.optString("genre", "");
                            if (!TextUtils.isEmpty(optString5)) {
                                serieDetailsActivity.serieInfo.originalTitle = optString5;
                            }
                            String optString6 = optJSONObject.optString("releaseDate", "");
                            if (!TextUtils.isEmpty(optString6)) {
                                serieDetailsActivity.serieInfo.studio = optString6;
                            }
                            String optString7 = optJSONObject.optString("plot", "");
                            if (!TextUtils.isEmpty(optString7)) {
                                serieDetailsActivity.serieInfo.genre = optString7;
                            }
                            String optString8 = optJSONObject.optString("rating", "");
                            if (!TextUtils.isEmpty(optString8)) {
                                serieDetailsActivity.serieInfo.plot = optString8;
                            }
                            // Keys are tried in order tmdb_id, tmdb, then tmdbid; a later key is
                            // consulted only while the normalized result is still empty.
                            String normalizeTmdbId = SerieDetailsActivity.normalizeTmdbId(optJSONObject.optString("tmdb_id", null));
                            if (TextUtils.isEmpty(normalizeTmdbId)) {
                                normalizeTmdbId = SerieDetailsActivity.normalizeTmdbId(optJSONObject.optString("tmdb", null));
                            }
                            if (TextUtils.isEmpty(normalizeTmdbId)) {
                                normalizeTmdbId = SerieDetailsActivity.normalizeTmdbId(optJSONObject.optString("tmdbid", null));
                            }
                            if (!TextUtils.isEmpty(normalizeTmdbId)) {
                                // The id is stored both on the activity and, through
                                // setSanitizedValue, on the entity.
                                serieDetailsActivity.tmdbId = normalizeTmdbId;
                                serieDetailsActivity.serieInfo.setSanitizedValue(normalizeTmdbId);
                            }
                        }
                        // Runs on the whole response after the info object, so a non-empty id
                        // found here overrides one taken from info.
                        String extractSerieTmdbId = SerieDetailsActivity.extractSerieTmdbId(jSONObject);
                        if (!TextUtils.isEmpty(extractSerieTmdbId)) {
                            serieDetailsActivity.tmdbId = extractSerieTmdbId;
                            serieDetailsActivity.serieInfo.setSanitizedValue(extractSerieTmdbId);
                        }
                        // The fallback backdrop is filled only while empty, from the value stored
                        // in serieInfo.rating, and only if isTmdbImageUrl accepts it.
                        if (TextUtils.isEmpty(serieDetailsActivity.fallbackBackdropUrl) && SerieDetailsActivity.isTmdbImageUrl(serieDetailsActivity.serieInfo.rating)) {
                            serieDetailsActivity.fallbackBackdropUrl = serieDetailsActivity.serieInfo.rating;
                        }
                    } catch (Exception e2) {
                        // A parsing failure keeps the fields copied before it, and the save and
                        // refresh below still run.
                        Log.w("SerieDetailsActivity", "applyProviderResponseToSerie: erreur de parsing JSON", e2);
                    }
                    SerieEntity serieEntity = serieDetailsActivity.serieInfo;
                    // The save is skipped without a database, but the refresh is posted either
                    // way.
                    if (serieDetailsActivity.database != null) {
                        serieDetailsActivity.apiExecutor.execute(new SerieEntityTask(serieDetailsActivity, serieEntity, 6));
                    }
                    // Posting through mainHandler runs the refresh on that handler's thread, not
                    // on the thread that delivered the response.
                    serieDetailsActivity.mainHandler.post(new SerieDetailsTask(serieDetailsActivity, 12));
                    break;
                } else {
                    Pattern pattern3 = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                    serieDetailsActivity.getClass();
                    break;
                }
        }
    }
}
