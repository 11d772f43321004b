package com.bumptech.glide;

import android.content.Context;
import android.content.SharedPreferences;

/** Small shared static helpers (error rethrow, HTTP method rule, onboarding flag, episode progress rehydration). */
public final class d_2 {

    private d_2() {
    }

    /** Rethrows errors that must never be swallowed; anything else returns normally. */
    public static void z(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }

    /** Whether an HTTP method may carry a request body (every method but GET and HEAD). */
    public static boolean p(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    /** Records that onboarding was completed (read back by AppIntroActivity at start). */
    public static void v(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("onboarding_completed", true).putInt("onboarding_version", 1).apply();
    }

    /**
     * Rehydrates the watch state of a series' episodes after they were rewritten: the saved episode
     * progress of the profile and playlist goes back onto the episode rows.
     */
    public static void s(Context context, long userId, long playlistId, String seriesKey) {
        com.albevo.wave_iptv.AppDatabase database = com.albevo.wave_iptv.AppDatabase.getInstance(context);
        if (database == null || seriesKey == null) {
            return;
        }
        java.util.ArrayList<com.albevo.wave_iptv.entity.EpisodeProgressEntity> saved =
                database.episodeProgressDao().getAllProgressForSerie(userId, playlistId, seriesKey);
        if (saved == null || saved.isEmpty()) {
            return;
        }
        java.util.HashMap<String, com.albevo.wave_iptv.entity.EpisodeProgressEntity> byEpisode = new java.util.HashMap<>();
        for (com.albevo.wave_iptv.entity.EpisodeProgressEntity row : saved) {
            byEpisode.put(row.episodeId, row);
        }
        java.util.ArrayList<com.albevo.wave_iptv.EpisodeEntity> changed = new java.util.ArrayList<>();
        for (com.albevo.wave_iptv.EpisodeEntity episode : database.episodeDao().listBySeries(seriesKey)) {
            com.albevo.wave_iptv.entity.EpisodeProgressEntity row = byEpisode.get(episode.id);
            if (row == null || episode.userId == null || episode.userId != userId
                    || episode.playlistId == null || episode.playlistId != playlistId) {
                continue;
            }
            episode.episodeProgress = row.progress;
            episode.episodeDuration = row.duration;
            episode.isWatched = row.isWatched;
            changed.add(episode);
        }
        if (!changed.isEmpty()) {
            database.episodeDao().updateAll(changed);
        }
    }
}
