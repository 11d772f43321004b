package api;

import app.tmdb.ApiClient;

import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;

/** The Xtream ("id") account the onboarding import reads: categories and streams as JSON arrays. */
public final class IdApi {
    public final ApiClient client;

    public IdApi(String serverUrl, String username, String password) {
        this.client = new ApiClient(serverUrl, username, password);
    }

    public CompletableFuture<JSONArray> getLiveCategoriesJson() {
        return client.getLiveCategories();
    }

    public CompletableFuture<JSONArray> getVodCategoriesJson() {
        return client.getVodCategories();
    }

    public CompletableFuture<JSONArray> getSeriesCategoriesJson() {
        return client.getSeriesCategories();
    }

    public CompletableFuture<JSONArray> getLiveJson() {
        return client.getLiveStreams();
    }

    public CompletableFuture<JSONArray> getVodJson() {
        return client.getVodStreams();
    }

    public CompletableFuture<JSONArray> getSeriesJson() {
        return client.getSeriesStreams();
    }

    /** Cancels the requests still running and releases the client. */
    public void cleanup() {
        client.release();
    }
}
