package app.ui;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Opens a series' details screen (request 1) with the session ids and, for a provider account
 * playlist, its credentials. Built with (activity, userId, serie, playlistId) it runs on a worker
 * thread and reads the playlist there. Built with a kind it runs on the main thread after the
 * "play next episode" lookup: kind 0 found no episode to play, kind 1 failed; both fall back to
 * the details screen.
 */
public final class SerieLoadTask implements Runnable {
    public final FilmsActivity activity;
    public final SerieEntity serie;
    public final long userId;
    public final long playlistId;
    public final int kind;

    public SerieLoadTask(FilmsActivity activity, long userId, SerieEntity serie, long playlistId) {
        this(activity, serie, userId, playlistId, -1);
    }

    public SerieLoadTask(FilmsActivity activity, SerieEntity serie, long userId, long playlistId, int kind) {
        this.activity = activity;
        this.serie = serie;
        this.userId = userId;
        this.playlistId = playlistId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind >= 0) {
            if (kind == 1) Log.w("FilmsActivity", "Recherche de l'épisode à lire impossible pour la série " + serie.seriesId);
            activity.runInBackground(new SerieLoadTask(activity, userId, serie, playlistId));
            return;
        }
        Intent intent = new Intent(activity, SerieDetailsActivity.class);
        intent.putExtra("selected_serie", (Parcelable) serie);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        PlaylistEntity playlist = AppDatabase.getInstance(activity.getApplicationContext()).getPlaylistDao().getPlaylist(playlistId);
        if (playlist != null && "id".equals(playlist.getType())) {
            intent.putExtra("serverUrl", playlist.getServerUrl());
            intent.putExtra("username", playlist.getUsername());
            intent.putExtra("password", playlist.getPassword());
        }
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) activity.startActivityForResult(intent, 1);
        });
    }
}
