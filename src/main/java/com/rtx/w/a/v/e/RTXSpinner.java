/*
 * Fetches a JSON list of servers on a background thread and fills the picker with their names. The
 * picker stays hidden until at least one valid entry arrives. A selection writes the server's URL
 * into the neighbouring server_input field and keeps its name in a static field. The network read
 * happens in loadFromApi's thread, and every view change is posted back to the main looper.
 */
package com.rtx.w.a.v.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.apollogroup.tvplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server picker beside the Xtream server field. loadFromApi fetches the list of servers (a JSON
 * array of {"name", "url"}) from IPTVPrefs "server_list_url" when set, else DEFAULT_LIST_URL, and
 * shows the picker when the list has entries; with no list it stays hidden. Picking a server puts
 * its URL into the server field (server_input) and its name into SELECTED_PLAYLIST_NAME, the
 * default playlist name.
 */
public class RTXSpinner extends AppCompatSpinner {
    private static final String TAG = "RTXSpinner";
    public static final String DEFAULT_LIST_URL = "https://servers.example/servers.json";
    /**
     * Static and mutable, so it holds the name of the last server picked in the process. It stays
     * empty until a selection is made.
     */
    public static String SELECTED_PLAYLIST_NAME = "";

    public RTXSpinner(Context context) {
        super(context);
    }

    public RTXSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadFromApi() {
        // Hidden first so that a failed fetch or an empty list leaves the picker invisible; only
        // show makes it visible.
        setVisibility(View.GONE);
        String configured = getContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("server_list_url", null);
        // A missing preference and an empty string both fall back to the default list.
        String listUrl = TextUtils.isEmpty(configured) ? DEFAULT_LIST_URL : configured;
        Handler main = new Handler(Looper.getMainLooper());
        // Android forbids network access on the main thread, so the download runs on its own
        // thread.
        new Thread(() -> {
            List<String> names = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            try {
                JSONArray servers = new JSONArray(fetch(listUrl));
                for (int i = 0; i < servers.length(); i++) {
                    JSONObject server = servers.optJSONObject(i);
                    // Non-object entries and entries without a url are skipped. A missing name
                    // becomes an empty string, which keeps names and urls aligned by index. For
                    // example, [{"name":"A","url":"u"},{"name":"B"}] gives one entry.
                    if (server != null && !server.optString("url").isEmpty()) {
                        names.add(server.optString("name"));
                        urls.add(server.optString("url"));
                    }
                }
            } catch (Exception e) {
                // Connection, HTTP status and JSON parse failures all end up here and leave the
                // lists empty.
                Log.w(TAG, "No server list from " + listUrl + ": " + e);
            }
            if (!names.isEmpty()) {
                // Views may only be touched on the main thread, so building the adapter is posted
                // to the main looper.
                main.post(() -> show(names, urls));
            }
        }, "server-list").start();
    }

    private void show(List<String> names, List<String> urls) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SELECTED_PLAYLIST_NAME = names.get(position);
                // Searches the spinner's parent for the field. If it is not there, only the name
                // is updated. A Spinner also reports its initial selection, so the first server
                // fills the field without a tap.
                TextView serverInput = ((View) getParent()).findViewById(R.id.server_input);
                if (serverInput != null) {
                    serverInput.setText(urls.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setVisibility(View.VISIBLE);
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request. Statuses of 400 and above become an IOException,
            // which the caller's catch logs.
            if (connection.getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(chunk)) > 0) {
                    out.write(chunk, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and on failure, so the connection is released in both cases.
            connection.disconnect();
        }
    }
}
