package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.auth.SessionManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.leanback.app.l_2;

import app.auth.SessionManager;
import app.common.BackupSummary;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Shared helpers: device type, fonts, toasts, MAC address, premium overlay and start-screen intents.
 */
public abstract class AppUtils {

    /** Set while an automatic update runs. */
    public static volatile boolean autoUpdateFlag = false;
    /** Device data loaded by initDeviceType and the device is a TV. */
    public static volatile boolean dataLoaded = false;
    public static volatile boolean deviceTypeInitialized = false;

    /** The premium overlay dialog shown at present, if any. */
    public static Dialog premiumDialog;
    /** The other shared dialog shown at present, if any. */
    public static Dialog currentDialog;

    /** Font choice names in the order of FontApplier's choices 0..12. */
    private static final String[] FONT_KEYS = {"system", "inter", "plus_jakarta_sans", "roboto_flex", "roboto",
            "ibm_plex_sans", "dm_sans", "open_sans", "work_sans", "lato", "rubik", "heebo", "cabin"};

    /**
     * Reads the device type once: a TV is a device in television UI mode or one that declares
     * leanback.
     */
    public static synchronized void initDeviceType(Context context) {
        if (deviceTypeInitialized || context == null) {
            return;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean tv = (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        dataLoaded = tv;
        deviceTypeInitialized = true;
    }

    /** The UI font choice (FontApplier numbering) stored in IPTVPrefs.ui_text_font; 0 = system. */
    public static int getUiTextFont(Context context) {
        String key = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("ui_text_font", null);
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        for (int i = 0; i < FONT_KEYS.length; i++) {
            if (FONT_KEYS[i].equalsIgnoreCase(key)) {
                return i;
            }
        }
        try {
            int choice = Integer.parseInt(key.trim());
            return choice >= 0 && choice < FONT_KEYS.length ? choice : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Font to apply to a whole activity, 0 when the system font stays. */
    public static int getFontResId(Context context) {
        return getUiTextFont(context);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToastFromResource(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /** A programme time moved by the EPG time-zone setting (target offset minus system offset). */
    public static long extendWithMinutes(Context context, long timeMillis) {
        return timeMillis + app.util.EpgTimeZone.getOffsetDeltaMinutes(context) * 60_000L;
    }

    public static void dismissDialog() {
        Dialog dialog = currentDialog;
        currentDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public static void dismissPremiumOverlay() {
        Dialog dialog = premiumDialog;
        premiumDialog = null;
        overlayShowing = false;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /** Upper-case "AA:BB:CC:DD:EE:FF", or null when the value is no MAC address. */
    public static String normalizeMacAddress(String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.trim().replace(":", "").replace("-", "").replace(".", "").toUpperCase(Locale.ROOT);
        if (hex.length() != 12 || !hex.matches("[0-9A-F]{12}") || "000000000000".equals(hex)
                || "020000000000".equals(hex)) {
            return null;
        }
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /** MAC of eth0, then wlan0, then the Wi-Fi manager's; null when none is readable. */
    public static String resolveDeviceMac(Context context) {
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!name.equalsIgnoreCase(nif.getName())) {
                        continue;
                    }
                    byte[] bytes = nif.getHardwareAddress();
                    if (bytes == null || bytes.length == 0) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        sb.append(String.format("%02X:", b));
                    }
                    String mac = normalizeMacAddress(sb.substring(0, sb.length() - 1));
                    if (mac != null) {
                        return mac;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            return info != null ? normalizeMacAddress(info.getMacAddress()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The EPG screen that sits under a live player started from the splash: it keeps the player's
     * channel, group and playlist as its target.
     */
    public static Intent createEpgIntent(Activity activity, Intent liveIntent) {
        Intent intent = new Intent().setClassName(activity, "com.albevo.wave_iptv.MainActivity2");
        intent.putExtra("navigateTo", "epg");
        intent.putExtra("fromSplash", true);
        if (liveIntent != null) {
            intent.putExtra("targetChannelId", liveIntent.getIntExtra("targetChannelId", liveIntent.getIntExtra("channelId", -1)));
            intent.putExtra("targetGroupId", liveIntent.getLongExtra("targetGroupId", liveIntent.getLongExtra("groupId", -1L)));
            intent.putExtra("targetPlaylistId", liveIntent.getLongExtra("targetPlaylistId", liveIntent.getLongExtra("playlistId", -1L)));
        }
        return intent;
    }

    /** Text size chosen in Settings (IPTVPrefs ui_text_size), NORMAL when unset or unknown. */
    public static TextSize getUiTextSize(Context context) {
        String value = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("ui_text_size", null);
        for (TextSize size : TextSize.values()) {
            if (size.label.equalsIgnoreCase(value)) {
                return size;
            }
        }
        return TextSize.NORMAL;
    }

    /** Scales every TextView under root from its first-seen size, so repeated calls don't add up. */
    public static void applyScaleToViews(android.view.View root, TextSize size) {
        if (root instanceof android.widget.TextView) {
            android.widget.TextView textView = (android.widget.TextView) root;
            Object base = textView.getTag(com.apollogroup.tvplayer.R.id.tag_base_text_size);
            if (!(base instanceof Float)) {
                base = textView.getTextSize();
                textView.setTag(com.apollogroup.tvplayer.R.id.tag_base_text_size, base);
            }
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (Float) base * size.scale);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyScaleToViews(group.getChildAt(i), size);
            }
        }
    }

    /**
     * Applies the chosen text size to one text view of a screen. The role (1 title ... 4 small
     * print) is the view's place in the screen; every role scales from the size its layout gave it.
     */
    public static void applyTextSizeWithConfig(android.widget.TextView view, TextSize size, int role) {
        if (view != null && size != null) {
            applyScaleToViews(view, size);
        }
    }

    /** Layout size a view had when first scaled ({width, height}), so repeated calls don't add up. */
    private static int[] baseSize(android.view.View view) {
        Object base = view.getTag(com.apollogroup.tvplayer.R.id.tag_base_size);
        if (!(base instanceof int[])) {
            android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
            base = new int[]{lp.width, lp.height};
            view.setTag(com.apollogroup.tvplayer.R.id.tag_base_size, base);
        }
        return (int[]) base;
    }

    /** Scales a fixed layout height (menu rows, list rows) with the text size; wrap/match stay. */
    public static void scaleViewHeight(android.view.View view, float scale) {
        if (view == null || view.getLayoutParams() == null) return;
        int[] base = baseSize(view);
        if (base[1] > 0) {
            view.getLayoutParams().height = Math.round(base[1] * scale);
            view.requestLayout();
        }
    }

    /** Scales a fixed-size view (menu icon, avatar, channel logo) with the text size. */
    public static void applyScale(android.view.View view, TextSize size) {
        if (size != null) scaleViewSize(view, size.scale);
    }

    /** Null gives ""; control and zero-width characters are removed, then the ends trimmed. */
    public static String sanitizeOrEmpty(String value) {
        if (value == null) return "";
        return value.replaceAll("[\\p{Cntrl}\\u200B-\\u200D\\uFEFF]", "").trim();
    }

    /** The chosen UI text size (same as getUiTextSize). */
    public static TextSize getTextSize(Context context) {
        return getUiTextSize(context);
    }

    /** The chosen UI text size (same as getUiTextSize). */
    public static TextSize getOption(Context context) {
        return getUiTextSize(context);
    }

    /** Same as applyTextSizeWithConfig. */
    public static void applyTextSize(android.widget.TextView view, TextSize size, int role) {
        applyTextSizeWithConfig(view, size, role);
    }

    /** Applies the chosen UI font to one text view. */
    public static void applyFontFamily(android.widget.TextView view) {
        if (view != null) {
            FontApplier.applyFontRecursive(getUiTextFont(view.getContext()), view);
        }
    }

    /** Percent of a film or episode that counts as watched (IPTVPrefs, 95 when unset). */
    public static int getWatchedMoviesThreshold(Context context) {
        return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getInt("watched_movies_threshold_percent", 95);
    }

    /** A pixel size scaled by the text-size factor, rounded. */
    public static int scaleSize(float scale, int basePx) {
        return Math.round(basePx * scale);
    }

    /** Scales a fixed-size view by the text-size factor from its first-seen size. */
    public static void scaleViewSize(android.view.View view, float scale) {
        if (view == null || view.getLayoutParams() == null) return;
        int[] base = baseSize(view);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (base[0] > 0) lp.width = Math.round(base[0] * scale);
        if (base[1] > 0) lp.height = Math.round(base[1] * scale);
        view.requestLayout();
    }

    /** A percentage kept within 0..100. */
    public static int clampPercent(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    /** True while now lies in [start, end). */
    public static boolean isInRange(long start, long end, long now) {
        return now >= start && now < end;
    }

    /** How far now is through [start, end], as 0..100. */
    public static int percentProgress(long start, long end, long now) {
        if (end <= start) return 0;
        return clampPercent((int) ((now - start) * 100L / (end - start)));
    }

    /** A time in the given format (the holder's formatter, reused across rows). */
    public static String formatTime(Context context, long timeMillis, java.text.DateFormat format) {
        return format.format(new java.util.Date(timeMillis));
    }

    /** Runs one statement (a PRAGMA) on the database; failures are logged. */
    public static void executeStatement(androidx.sqlite.db.SupportSQLiteDatabase database, String sql) {
        try (android.database.Cursor cursor = database.query(sql)) {
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.w("AppUtils", "Statement failed: " + sql, e);
        }
    }

    /** First column of the first row as an int, or defaultValue. */
    public static int queryInt(androidx.sqlite.db.SupportSQLiteDatabase database, String sql, int defaultValue) {
        try (android.database.Cursor cursor = database.query(sql)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** A channel's tvg-id as EPG matching compares it: trimmed, case kept; blank gives null. */
    public static String normalizeTvgId(String tvgId) {
        String trimmed = sanitizeOrEmpty(tvgId);
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Premium gate of the settings screens, the QR import tab and the other premium features: true
     * only while SubscriptionManager reports premium.
     */
    public static boolean isTunerAvailable(Context context) {
        return app.auth.SubscriptionManager.getInstance(context).isPremium();
    }

    // --- Backup and restore ---

    /** Backup categories and the user-data tables each one holds (downloaded content is left out). */
    public static final Map<String, String[]> BACKUP_CATEGORIES = new LinkedHashMap<>();

    static {
        BACKUP_CATEGORIES.put("profiles", new String[]{"users", "parental_codes"});
        BACKUP_CATEGORIES.put("playlists", new String[]{"playlists", "playlist_epg_source", "playlist_sync_mapping",
                "epg_manual_channel_map", "epg_channel_source_override"});
        BACKUP_CATEGORIES.put("favorites", new String[]{"chaine_favorites", "movie_favorites", "serie_favorites"});
        BACKUP_CATEGORIES.put("progress", new String[]{"film_progress", "serie_progress", "episode_progress", "continue_watching"});
        BACKUP_CATEGORIES.put("history", new String[]{"watch_history"});
        BACKUP_CATEGORIES.put("groups", new String[]{"group_visibility", "group_locks", "custom_group_entries"});
        BACKUP_CATEGORIES.put("reminders", new String[]{"reminders"});
    }

    /** Selection loaded by loadBackupSelection, used by createBackup. */
    public static volatile l_2 backupSelection;

    /**
     * The backup selection from prefs "backup_prefs": a = settings (IPTVPrefs) included, b = map of
     * selected category -> its tables. Every category is selected by default.
     */
    public static l_2 loadBackupSelection(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE);
        Set<String> categories = prefs.getStringSet("backup_categories", BACKUP_CATEGORIES.keySet());
        HashMap<String, Set<String>> tables = new HashMap<>();
        for (String category : categories) {
            String[] names = BACKUP_CATEGORIES.get(category);
            if (names != null) {
                tables.put(category, new HashSet<>(Arrays.asList(names)));
            }
        }
        l_2 selection = new l_2(prefs.getBoolean("backup_include_settings", true), tables);
        backupSelection = selection;
        return selection;
    }

    /** Loads the selection and makes sure the backups folder exists. */
    public static void prepareBackup(Context context) {
        loadBackupSelection(context);
        getBackupDir(context).mkdirs();
    }

    public static File getBackupDir(Context context) {
        File base = context.getExternalFilesDir(null);
        return base != null ? new File(base, "backups") : new File(context.getFilesDir(), "backups");
    }

    /**
     * Writes the selected tables (and settings) as backup.json inside a zip in the backups folder.
     * Returns (rows written, backup file).
     */
    public static kotlin.Pair<Integer, File> createBackup(Context context) throws IOException {
        l_2 selection = backupSelection != null ? backupSelection : loadBackupSelection(context);
        File dir = getBackupDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        JSONObject root = new JSONObject();
        int rows = 0;
        try {
            root.put("version", 1);
            root.put("createdAt", System.currentTimeMillis());
            // The active ids as SessionManager stores them (read without opening the database).
            SharedPreferences sessionPrefs = context.getSharedPreferences("session_prefs", Context.MODE_PRIVATE);
            root.put("userId", SessionManager.readLong(sessionPrefs, "activeUserId", SessionManager.NO_ID));
            root.put("playlistId", SessionManager.readLong(sessionPrefs, "activePlaylistId", SessionManager.NO_ID));
            JSONObject tables = new JSONObject();
            File dbFile = context.getDatabasePath("iptv_database");
            if (dbFile.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try {
                    for (Object names : ((Map) selection.b).values()) {
                        for (Object table : (Set) names) {
                            if (!tableExists(db, (String) table)) {
                                continue;
                            }
                            JSONArray list = new JSONArray();
                            Cursor c = db.rawQuery("SELECT * FROM `" + table + "`", null);
                            try {
                                while (c.moveToNext()) {
                                    JSONObject row = new JSONObject();
                                    for (int i = 0; i < c.getColumnCount(); i++) {
                                        switch (c.getType(i)) {
                                            case Cursor.FIELD_TYPE_NULL: row.put(c.getColumnName(i), JSONObject.NULL); break;
                                            case Cursor.FIELD_TYPE_INTEGER: row.put(c.getColumnName(i), c.getLong(i)); break;
                                            case Cursor.FIELD_TYPE_FLOAT: row.put(c.getColumnName(i), c.getDouble(i)); break;
                                            default: row.put(c.getColumnName(i), c.getString(i)); break;
                                        }
                                    }
                                    list.put(row);
                                    rows++;
                                }
                            } finally {
                                c.close();
                            }
                            tables.put((String) table, list);
                        }
                    }
                } finally {
                    db.close();
                }
            }
            root.put("tables", tables);
            if (selection.a) {
                JSONObject settings = new JSONObject();
                for (Map.Entry<String, ?> e : context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getAll().entrySet()) {
                    if (!(e.getValue() instanceof Set)) {
                        settings.put(e.getKey(), new JSONArray().put(e.getValue().getClass().getSimpleName()).put(e.getValue()));
                    }
                }
                root.put("settings", settings);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        String name = "wave_backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".zip";
        File out = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            zip.putNextEntry(new ZipEntry("backup.json"));
            zip.write(root.toString().getBytes("UTF-8"));
            zip.closeEntry();
        }
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putLong("backup_last_at", System.currentTimeMillis()).apply();
        Log.d("AppUtils", "Backup written: " + out + " (" + rows + " rows)");
        return new kotlin.Pair<>(rows, out);
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Backup files (zip or json) in the backups folder, newest first. */
    public static ArrayList<File> listBackupFiles(Context context) {
        ArrayList<File> files = new ArrayList<>();
        File[] found = getBackupDir(context).listFiles();
        if (found != null) {
            for (File f : found) {
                String n = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && (n.endsWith(".zip") || n.endsWith(".json"))) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        return files;
    }

    public static ArrayList<File> listLocalBackups(Context context) {
        return listBackupFiles(context);
    }

    /**
     * Puts a backup (zip holding a .json, or a plain .json) back: each table in it is emptied and
     * refilled, then the settings are written back.
     */
    public static BackupSummary restoreBackup(Context context, Uri uri) throws IOException {
        String json;
        try (InputStream raw = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            if (raw == null) {
                throw new IOException("Cannot open " + uri);
            }
            PushbackInputStream in = new PushbackInputStream(raw, 2);
            byte[] magic = new byte[2];
            int n = in.read(magic);
            if (n > 0) {
                in.unread(magic, 0, n);
            }
            if (n == 2 && magic[0] == 'P' && magic[1] == 'K') {
                ZipInputStream zip = new ZipInputStream(in);
                ZipEntry entry;
                String found = null;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.getName().toLowerCase(Locale.ROOT).endsWith(".json")) {
                        found = readText(zip);
                        break;
                    }
                }
                if (found == null) {
                    throw new IOException("No backup data in zip");
                }
                json = found;
            } else {
                json = readText(in);
            }
        }
        int tableCount = 0;
        int rowCount = 0;
        try {
            JSONObject root = new JSONObject(json);
            if (root.optJSONObject("tables") == null && root.optJSONObject("settings") == null) {
                throw new IOException("No backup data in " + uri);
            }
            JSONObject tables = root.optJSONObject("tables");
            if (tables != null && tables.length() > 0) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("iptv_database").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                db.beginTransaction();
                try {
                    for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
                        String table = it.next();
                        if (!isBackupTable(table) || !tableExists(db, table)) {
                            continue;
                        }
                        db.delete("`" + table + "`", null, null);
                        JSONArray rows = tables.getJSONArray(table);
                        for (int r = 0; r < rows.length(); r++) {
                            JSONObject row = rows.getJSONObject(r);
                            android.content.ContentValues values = new android.content.ContentValues();
                            for (Iterator<String> k = row.keys(); k.hasNext(); ) {
                                String col = k.next();
                                Object v = row.get(col);
                                if (v == JSONObject.NULL) values.putNull(col);
                                else if (v instanceof Integer || v instanceof Long) values.put(col, ((Number) v).longValue());
                                else if (v instanceof Number) values.put(col, ((Number) v).doubleValue());
                                else values.put(col, String.valueOf(v));
                            }
                            db.insertWithOnConflict("`" + table + "`", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            rowCount++;
                        }
                        tableCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
            JSONObject settings = root.optJSONObject("settings");
            if (settings != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONArray typed = settings.getJSONArray(key);
                    String type = typed.getString(0);
                    if ("Boolean".equals(type)) editor.putBoolean(key, typed.getBoolean(1));
                    else if ("Integer".equals(type)) editor.putInt(key, typed.getInt(1));
                    else if ("Long".equals(type)) editor.putLong(key, typed.getLong(1));
                    else if ("Float".equals(type)) editor.putFloat(key, (float) typed.getDouble(1));
                    else editor.putString(key, typed.getString(1));
                }
                editor.apply();
            }
            Log.d("AppUtils", "Backup restored: " + tableCount + " tables, " + rowCount + " rows");
            return new BackupSummary(root.optLong("userId", -1L), root.optLong("playlistId", -1L), tableCount, rowCount);
        } catch (org.json.JSONException e) {
            throw new IOException("Invalid backup file", e);
        }
    }

    private static boolean isBackupTable(String table) {
        for (String[] names : BACKUP_CATEGORIES.values()) {
            if (Arrays.asList(names).contains(table)) {
                return true;
            }
        }
        return false;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The live player on the channel last watched in the active playlist, or null when there is no
     * such channel or its group is locked (the start then falls back to the EPG).
     */
    public static Intent buildLivePlayerIntent(Context context) {
        SessionManager session = SessionManager.getInstance(context);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        if (userId == -1L || playlistId == -1L) {
            return null;
        }
        int channelId = session.getLastLiveChannelId(playlistId);
        AppDatabase database = channelId > 0 ? AppDatabase.getInstance(context) : null;
        ChaineTVEntity channel = database != null ? database.getChaineTVDao().findById(channelId) : null;
        if (channel == null || TextUtils.isEmpty(channel.url)) {
            return null;
        }
        // A locked group's channel isn't played at start: the guide opens and asks the group's PIN.
        if (channel.groupId != null && Boolean.TRUE.equals(database.getGroupLockDao().isLocked(playlistId, userId, channel.groupId))) {
            return null;
        }
        long groupId = session.getLastLiveGroupId(playlistId);
        // The saved group lists the channel only where it holds it (Favourites, a custom group); else the channel's own group.
        if (groupId == -999L ? !database.getChaineFavoriteDao().isFavorite(channel.id, userId, playlistId) : !Long.valueOf(groupId).equals(channel.groupId)
                && database.getCustomGroupEntryDao().findEntry(groupId, channel.id, playlistId, "LIVE") == null) {
            groupId = channel.groupId != null ? channel.groupId : -1L;
        }
        Intent intent = new Intent().setClassName(context, "com.albevo.wave_iptv.VideoPlayerActivity_TV");
        intent.putExtra("videoUrl", channel.url);
        intent.putExtra("channelName", channel.name);
        intent.putExtra("filmName", channel.name);
        intent.putExtra("channelLogo", channel.logoUrl);
        intent.putExtra("useExistingPlayer", false);
        intent.putExtra("position", 0L);
        intent.putExtra("channelId", String.valueOf(channel.id));
        intent.putExtra("actualChannelId", channel.id);
        intent.putExtra("actualGroupId", groupId);
        intent.putExtra("currentGroup", channel.groupName);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        intent.putExtra("groupPlaylistId", playlistId);
        intent.putExtra("targetChannelId", channel.id);
        intent.putExtra("targetGroupId", groupId);
        intent.putExtra("targetPlaylistId", playlistId);
        return intent;
    }

    // Stored millis -> Date for the DAOs' row readers (null stays null).
    public static java.util.Date toDate(Long millis) {
        return convert.Converters.toDate(millis);
    }

    // A stored timestamp that is NULL reads as 0.
    public static long fromTimestamp(Long value) {
        return value == null ? 0L : value;
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    // EPG rows written per batch: 2000, halved on low-RAM devices.
    public static int getEpgBatchSize(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice() ? 1000 : 2000;
    }

    // Guide channel ids compare trimmed and lower-cased, like ChaineTVEntity.setTvgId stores them.
    public static String normalizeChannelKey(String channelId) {
        return channelId == null ? "" : channelId.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean hasEpgData(AppDatabase db, long playlistId) {
        return db.epgDao().countProgramsForPlaylist(playlistId) > 0;
    }

    // Programmes go to epg_staging while a playlist's old guide stays readable, else straight to epg.
    public static void insertEpgBatch(AppDatabase db, ArrayList<com.albevo.wave_iptv.EPGEntity> batch, boolean toStaging, boolean nonExclusive) {
        androidx.sqlite.db.SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        if (nonExclusive) sql.beginTransactionNonExclusive(); else sql.beginTransaction();
        try {
            androidx.sqlite.db.SupportSQLiteStatement insert = sql.compileStatement("INSERT INTO "
                    + (toStaging ? "epg_staging" : "epg") + " (playlistId, sourceId, channel, displayName, title, `desc`, icon, start, stop, isEmpty, durationMinutes, startPosition) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
            for (com.albevo.wave_iptv.EPGEntity p : batch) {
                insert.clearBindings();
                if (p.playlistId != null) insert.bindLong(1, p.playlistId);
                if (p.sourceId != null) insert.bindLong(2, p.sourceId);
                if (p.epgChannelId != null) insert.bindString(3, p.epgChannelId);
                if (p.channelName != null) insert.bindString(4, p.channelName);
                if (p.title != null) insert.bindString(5, p.title);
                if (p.description != null) insert.bindString(6, p.description);
                if (p.icon != null) insert.bindString(7, p.icon);
                insert.bindString(8, p.start);
                insert.bindString(9, p.stop);
                insert.bindLong(10, p.empty ? 1 : 0);
                insert.bindLong(11, p.durationMinutes);
                insert.bindLong(12, p.startPosition);
                insert.executeInsert();
            }
            try { insert.close(); } catch (IOException ignored) { }
            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }
    }

    public static void clearEpgStaging(AppDatabase db) {
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM epg_staging");
    }

    // Swaps the staged guide in for the playlist's old one (only the staged rows of sourceId when given).
    public static void commitEpgStaging(AppDatabase db, long playlistId, Long sourceId) {
        androidx.sqlite.db.SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        String cols = "playlistId, sourceId, channel, displayName, title, `desc`, icon, start, stop, isEmpty, durationMinutes, startPosition";
        String where = sourceId == null ? "playlistId = ?" : "playlistId = ? AND sourceId = ?";
        Object[] args = sourceId == null ? new Object[]{playlistId} : new Object[]{playlistId, sourceId};
        sql.beginTransaction();
        try {
            sql.execSQL("DELETE FROM epg WHERE " + where, args);
            sql.execSQL("INSERT INTO epg (" + cols + ") SELECT " + cols + " FROM epg_staging WHERE " + where, args);
            sql.execSQL("DELETE FROM epg_staging WHERE " + where, args);
            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }
    }

    // Drops programmes of the playlist that ended more than 7 days ago (the catch-up window).
    public static void purgeStaleEpg(AppDatabase db, long playlistId) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String limit = utc.format(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
        db.getOpenHelper().getWritableDatabase().execSQL(
                "DELETE FROM epg WHERE playlistId = ? AND substr(stop, 1, 14) < ?", new Object[]{playlistId, limit});
    }

    // Saved player choice (package and activity under the two keys of IPTVPrefs); null when none.
    public static android.content.ComponentName loadComponentName(Context context, String packageKey, String activityKey) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String pkg = prefs.getString(packageKey, null);
        String cls = prefs.getString(activityKey, null);
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls)) return null;
        return new android.content.ComponentName(pkg, cls);
    }

    public static void removePrefs(Context context, String... keys) {
        SharedPreferences.Editor editor = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
        for (String key : keys) editor.remove(key);
        editor.apply();
    }

    // Opens uri (with mimeType when given) in the given component; false when it cannot start.
    public static boolean startBrowsableIntent(Context activity, android.content.ComponentName component, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (mimeType != null) intent.setDataAndType(uri, mimeType); else intent.setData(uri);
        intent.setComponent(component);
        if (!(activity instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w("AppUtils", "startBrowsableIntent: " + component, e);
            return false;
        }
    }

    // Apps that can open a video link, one entry per activity.
    public static ArrayList<android.content.pm.ResolveInfo> findVideoPlayerApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("https://example.invalid/video.mp4"), "video/*");
        ArrayList<android.content.pm.ResolveInfo> apps = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null && seen.add(info.activityInfo.packageName + "/" + info.activityInfo.name)) apps.add(info);
        }
        return apps;
    }

    public static boolean launchResolveInfoWithData(Activity activity, android.content.pm.ResolveInfo info, Uri uri) {
        if (info == null || info.activityInfo == null) return false;
        return startBrowsableIntent(activity, new android.content.ComponentName(info.activityInfo.packageName, info.activityInfo.name), uri, null);
    }

    // Favourite button: text and star follow the state, with a short bounce.
    public static void animateFavoriteButton(com.google.android.material.button.MaterialButton button, boolean favorite) {
        button.setText(favorite ? com.apollogroup.tvplayer.R.string.btn_retirer_des_favoris : com.apollogroup.tvplayer.R.string.btn_ajouter_aux_favoris);
        button.setIconResource(favorite ? com.apollogroup.tvplayer.R.drawable.ic_star_filled : com.apollogroup.tvplayer.R.drawable.ic_star_empty);
        button.animate().cancel();
        button.setScaleX(0.9f);
        button.setScaleY(0.9f);
        button.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
    }

    // List of player apps; the choice or the dismissal goes to listener.
    public static void showComponentChooser(Activity activity, java.util.List<android.content.pm.ResolveInfo> apps, android.content.ComponentName selected,
                                            boolean showNone, PlayerSelectionListener listener, int titleRes) {
        android.content.pm.PackageManager pm = activity.getPackageManager();
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = apps.get(i).loadLabel(pm);
        boolean[] chosen = new boolean[1];
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setItems(labels, (d, which) -> {
                    chosen[0] = true;
                    listener.onPlayerSelected(apps.get(which));
                })
                .create();
        dialog.setOnDismissListener(d -> {
            if (!chosen[0]) listener.onPlayerDismissed();
        });
        dialog.show();
    }

    /**
     * tvg-id of an imported channel: the provider's EPG id, else its tvg-id; null when both are
     * blank (the channel then matches the guide by name). Name and stream id are not part of it.
     */
    public static String resolveTvgId(String epgChannelId, String tvgId, String name, String streamId) {
        if (epgChannelId != null && !epgChannelId.trim().isEmpty() && !"null".equalsIgnoreCase(epgChannelId.trim())) {
            return epgChannelId.trim();
        }
        if (tvgId != null && !tvgId.trim().isEmpty() && !"null".equalsIgnoreCase(tvgId.trim())) {
            return tvgId.trim();
        }
        return null;
    }

    /**
     * Gives a new playlist the settings' auto-update defaults (enabled, 04:00) unless it has its
     * own; the first playlist of a profile also turns the global switch on when it was never set.
     * True when defaults were written, so the caller reschedules the updates.
     */
    public static boolean ensureAutoUpdateDefaults(long playlistId, Context context, boolean firstPlaylistForUser) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", 0);
        String enabledKey = "auto_update_multi_enabled_" + playlistId;
        if (prefs.contains(enabledKey)) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit()
                .putBoolean(enabledKey, true)
                .putInt("auto_update_multi_hour_" + playlistId, 4)
                .putInt("auto_update_multi_minute_" + playlistId, 0);
        if (firstPlaylistForUser && !prefs.contains("auto_update")) {
            editor.putBoolean("auto_update", true);
        }
        editor.apply();
        return true;
    }

    /** The fields of a provider item whose change means the item changed (content hashes). */
    public static String extractHashFields(JSONObject item) {
        String[] keys = {"name", "category_id", "stream_icon", "cover", "rating", "plot", "added", "last_modified", "container_extension"};
        StringBuilder fields = new StringBuilder();
        for (String key : keys) {
            fields.append(item.optString(key, "")).append('|');
        }
        return fields.toString();
    }

    public static String computeFilmHash(String fields, JSONObject item) {
        return md5Hex("film|" + item.optString("stream_id", "") + "|" + fields);
    }

    public static String computeSeriesHash(String fields, JSONObject item) {
        return md5Hex("serie|" + item.optString("series_id", "") + "|" + fields);
    }

    public static String computeChannelHash(JSONObject item) {
        return md5Hex("channel|" + item.optString("stream_id", "") + "|" + item.optString("name", "") + "|"
                + item.optString("stream_icon", "") + "|" + item.optString("category_id", "") + "|"
                + item.optString("epg_channel_id", "") + "|" + item.optInt("tv_archive", 0) + "|"
                + item.optInt("tv_archive_duration", 0));
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    // --- premium gate ---------------------------------------------------------------------------

    /**
     * Runs the feature through callback.onAccessGranted when the user has premium; otherwise calls
     * onAccessDenied and shows the premium overlay naming the feature (subscribe, free trial,
     * close). Billing stand-ins answer unpaid, so the overlay is what shows there.
     */
    public static void requirePremium(Activity activity, String featureName, MultiScreenCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (app.auth.SubscriptionManager.getInstance(activity).isPremium()) {
            callback.onAccessGranted();
            return;
        }
        callback.onAccessDenied();
        dismissPremiumOverlay();
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(com.apollogroup.tvplayer.R.string.ui_formule_premium)
                .setMessage(activity.getString(com.apollogroup.tvplayer.R.string.premium_required_message, featureName))
                .setPositiveButton(com.apollogroup.tvplayer.R.string.premium_subscribe, null)
                .setNeutralButton(com.apollogroup.tvplayer.R.string.premium_free_trial, null)
                .setNegativeButton(com.apollogroup.tvplayer.R.string.premium_close, null)
                .create();
        dialog.setOnDismissListener(new DismissListener(callback, 0));
        premiumDialog = dialog;
        overlayShowing = true;
        dialog.show();
        // Set after show: these listeners dismiss the overlay themselves and tell the callback.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(activity, callback, 1));
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new ActionClickListener(activity, callback, 2));
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ClickListener(callback, 0));
    }

    /** Tells the user the free trial was already used. */
    public static void showTrialAlreadyUsedDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissDialog();
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(com.apollogroup.tvplayer.R.string.ui_formule_premium)
                .setMessage(com.apollogroup.tvplayer.R.string.trial_already_used_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        currentDialog = dialog;
        dialog.show();
    }

    /** True while the dialog the app shows through currentDialog is on screen. */
    public static boolean isDialogShowing() {
        Dialog dialog = currentDialog;
        return dialog != null && dialog.isShowing();
    }

    // --- time format ----------------------------------------------------------------------------

    /** "HH:mm" or "h:mm a" after time_format_preference (12 / 24 / system, the default). */
    public static String getTimePattern(Context context) {
        return isTimeFormat24h(context) ? "HH:mm" : "h:mm a";
    }

    /** True for the 24-hour clock: chosen, or the system's while "system" is chosen. */
    public static boolean isTimeFormat24h(Context context) {
        String choice = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
        if (choice != null && choice.startsWith("12")) {
            return false;
        }
        if (choice != null && choice.startsWith("24")) {
            return true;
        }
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public static String getTimeFormatLabel(Context context) {
        String choice = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
        if (choice != null && choice.startsWith("12")) {
            return context.getString(com.apollogroup.tvplayer.R.string.time_format_12h);
        }
        if (choice != null && choice.startsWith("24")) {
            return context.getString(com.apollogroup.tvplayer.R.string.time_format_24h);
        }
        return context.getString(com.apollogroup.tvplayer.R.string.time_format_system);
    }

    /** "HH:mm - HH:mm" of a programme, in the EPG time zone setting. */
    public static String formatTimeRange(Context context, long startMillis, long endMillis, java.text.DateFormat format) {
        return formatTime(context, startMillis, format) + " - " + formatTime(context, endMillis, format);
    }

    /** A clock time in the user's time format. */
    public static String formatDate(Context context, long timeMillis) {
        return new SimpleDateFormat(getTimePattern(context), Locale.getDefault()).format(new Date(timeMillis));
    }

    // --- buffer modes (VOD / TV) ----------------------------------------------------------------

    /** "large" and "very_large" stay; anything else is "auto". */
    public static String normalizeQualityMode(String mode) {
        if ("large".equals(mode) || "very_large".equals(mode)) {
            return mode;
        }
        return "auto";
    }

    /** The stored buffer mode of the player type ("vod" or "tv"), as saved. */
    public static String getBufferPreset(SharedPreferences prefs, String type) {
        return prefs.getString("buffer_mode_" + type, "auto");
    }

    public static void saveBufferPreset(SharedPreferences prefs, String type, String mode) {
        prefs.edit().putString("buffer_mode_" + type, normalizeQualityMode(mode)).apply();
    }

    /** The buffer mode of the player type, normalized. */
    public static String getSanitizedPref(SharedPreferences prefs, String type) {
        return normalizeQualityMode(getBufferPreset(prefs, type));
    }

    // --- player choice --------------------------------------------------------------------------

    /** Stores the chosen player app under the package and activity keys of IPTVPrefs. */
    public static void saveResolvedActivity(Context context, String packageKey, String activityKey, android.content.pm.ResolveInfo info) {
        if (info == null || info.activityInfo == null) {
            removePrefs(context, packageKey, activityKey);
            return;
        }
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString(packageKey, info.activityInfo.packageName)
                .putString(activityKey, info.activityInfo.name)
                .apply();
    }

    /** Activities that can handle intent, one entry each. */
    public static ArrayList<android.content.pm.ResolveInfo> queryActivities(Context context, Intent intent) {
        return new ArrayList<>(context.getPackageManager().queryIntentActivities(intent, 0));
    }

    /** Apps that can play a trailer link (YouTube pages included). */
    public static ArrayList<android.content.pm.ResolveInfo> getTrailerPlayers(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=0"));
        ArrayList<android.content.pm.ResolveInfo> apps = queryActivities(context, intent);
        HashSet<String> seen = new HashSet<>();
        for (android.content.pm.ResolveInfo info : apps) {
            if (info.activityInfo != null) seen.add(info.activityInfo.packageName + "/" + info.activityInfo.name);
        }
        for (android.content.pm.ResolveInfo info : findVideoPlayerApps(context)) {
            if (info.activityInfo != null && seen.add(info.activityInfo.packageName + "/" + info.activityInfo.name)) apps.add(info);
        }
        return apps;
    }

    /**
     * Lets the user pick the app's own player or an installed video app for url: the own player
     * starts playerIntent, another app opens url.
     */
    public static void launchPlayerChooser(Activity activity, Intent playerIntent, String url) {
        launchPlayerChooserFragment(activity, () -> activity.startActivity(playerIntent), url);
    }

    /** Same chooser; the app's own player runs internalPlayer instead of starting an activity. */
    public static void launchPlayerChooserFragment(Activity activity, Runnable internalPlayer, String url) {
        ArrayList<android.content.pm.ResolveInfo> apps = findVideoPlayerApps(activity);
        android.content.pm.PackageManager pm = activity.getPackageManager();
        CharSequence[] labels = new CharSequence[apps.size() + 1];
        labels[0] = activity.getString(com.apollogroup.tvplayer.R.string.app_name);
        for (int i = 0; i < apps.size(); i++) labels[i + 1] = apps.get(i).loadLabel(pm);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(com.apollogroup.tvplayer.R.string.chooser_title_open_with)
                .setItems(labels, (d, which) -> {
                    if (which == 0) {
                        internalPlayer.run();
                    } else if (!launchResolveInfoWithData(activity, apps.get(which - 1), Uri.parse(url))) {
                        makeToastFromResource(activity, com.apollogroup.tvplayer.R.string.toast_external_player_unavailable, Toast.LENGTH_SHORT).show();
                    }
                })
                .create();
        dialog.show();
    }

    /** Starts the app's own player with the stream url, as the internal fallback of a launch. */
    public static void startPlayer(Context context, Intent playerIntent, String url) {
        if (!TextUtils.isEmpty(url)) {
            playerIntent.putExtra("videoUrl", url);
        }
        if (!(context instanceof Activity)) {
            playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(playerIntent);
    }

    /** Text as matching compares it: lower case, accents removed, spaces collapsed; null gives "". */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        String folded = java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return folded.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    // --- catch-up offset ------------------------------------------------------------------------

    /** True while the catch-up offset follows the EPG time zone (the default). */
    public static boolean isCatchupFollowEpg(Context context) {
        return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("catchup_offset_follow_epg", true);
    }

    /** Catch-up offset in minutes from UTC: the EPG's while following it, else the stored one. */
    public static int getCatchupOffset(Context context) {
        int epgOffset = app.util.EpgTimeZone.getCurrentOffsetMinutes(context);
        if (isCatchupFollowEpg(context)) {
            return epgOffset;
        }
        return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("catchup_offset_minutes", epgOffset);
    }

    // --- display settings -----------------------------------------------------------------------

    /** "hls" or "ts" (the default): how live streams are requested from the provider. */
    public static String getStreamDeliveryFormat(Context context) {
        return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("stream_delivery_format", "ts");
    }

    /** EPG list card size: 1 small, 2 normal (the default), 3 large. */
    public static int getEpgListCardSize(Context context) {
        String size = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("epg_list_card_size", "normal");
        if ("small".equals(size)) return 1;
        if ("large".equals(size)) return 3;
        return 2;
    }

    /** Channel navigator text style, 1..10 (1 default) after its stored name. */
    public static int getNavigatorTextStyle(Context context) {
        String name = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("navigator_text_style", null);
        for (int style = 1; style <= 10; style++) {
            if (json.JsonFieldUtils.nameOf(style).equals(name)) {
                return style;
            }
        }
        return 1;
    }

    /** Channel navigator panel opacity, 0..100 percent. */
    public static int getPanelBgAlpha(Context context) {
        return clampPercent(context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("navigator_panel_bg_alpha", 85));
    }

    public static void saveNavigatorBgAlpha(int percent, Context context) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("navigator_panel_bg_alpha", clampPercent(percent)).apply();
    }

    private static int accentColor(Context context) {
        return androidx.core.content.ContextCompat.getColor(context, com.apollogroup.tvplayer.R.color.accent_color);
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Slider track: a grey rounded track with the progress part in the accent colour. */
    public static android.graphics.drawable.Drawable createProgressDrawable(Context context) {
        float radius = dp(context, 4);
        android.graphics.drawable.GradientDrawable track = new android.graphics.drawable.GradientDrawable();
        track.setCornerRadius(radius);
        track.setColor(0x55FFFFFF);
        android.graphics.drawable.GradientDrawable progress = new android.graphics.drawable.GradientDrawable();
        progress.setCornerRadius(radius);
        progress.setColor(accentColor(context));
        android.graphics.drawable.LayerDrawable layers = new android.graphics.drawable.LayerDrawable(new android.graphics.drawable.Drawable[]{
                track, new android.graphics.drawable.ClipDrawable(progress, android.view.Gravity.START, android.graphics.drawable.ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /** Rounded dark card background with the given corner radius (dp) and alpha (0..255). */
    public static android.graphics.drawable.Drawable createButtonBackground(int radiusDp, int alpha, Context context) {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setCornerRadius(dp(context, radiusDp));
        background.setColor(android.graphics.Color.argb(Math.max(0, Math.min(255, alpha)), 0x1E, 0x1E, 0x1E));
        return background;
    }

    /** Foreground that outlines a card in the accent colour while it has the focus. */
    public static android.graphics.drawable.Drawable createButtonDrawable(Context context, int radiusDp) {
        android.graphics.drawable.GradientDrawable focused = new android.graphics.drawable.GradientDrawable();
        focused.setCornerRadius(dp(context, radiusDp));
        focused.setColor(android.graphics.Color.TRANSPARENT);
        focused.setStroke(dp(context, 2), accentColor(context));
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, focused);
        states.addState(new int[0], new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        return states;
    }

    /** Tab background: accent when focused, a light tint when selected, clear otherwise. */
    public static android.graphics.drawable.Drawable createTabStateDrawable(Context context) {
        float radius = dp(context, 6);
        android.graphics.drawable.GradientDrawable focused = new android.graphics.drawable.GradientDrawable();
        focused.setCornerRadius(radius);
        focused.setColor(accentColor(context));
        android.graphics.drawable.GradientDrawable selected = new android.graphics.drawable.GradientDrawable();
        selected.setCornerRadius(radius);
        selected.setColor(0x33FFFFFF);
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, focused);
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[0], new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        return states;
    }

    /** Text size configuration of the UI (the size chosen in Settings). */
    public static TextSize getConfig(Context context) {
        return getUiTextSize(context);
    }

    /** Scale settings of the UI: the chosen text size, whose textScale multiplies base sizes. */
    public static TextSize getScaleSettings(Context context) {
        return getUiTextSize(context);
    }

    /**
     * Sets a text view's size from a number: up to 4 it is a factor on the size the layout gave the
     * view (text scales), above 4 a size in sp. The role is the view's place as in
     * applyTextSizeWithConfig.
     */
    public static void applyTextSize(android.widget.TextView view, float value, int role) {
        if (view == null || value <= 0f) return;
        if (value <= 4f) {
            Object base = view.getTag(com.apollogroup.tvplayer.R.id.tag_base_text_size);
            if (!(base instanceof Float)) {
                base = view.getTextSize();
                view.setTag(com.apollogroup.tvplayer.R.id.tag_base_text_size, base);
            }
            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (Float) base * value);
        } else {
            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, value);
        }
    }

    /** Height (px) of a one-line item: the line height of a text of textSp plus paddingPx above and below. */
    public static int itemHeightFor(float textSp, int paddingPx) {
        android.util.DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        float linePx = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, textSp, dm) * 1.25f;
        return Math.round(linePx) + 2 * paddingPx;
    }

    /**
     * UTC offset picker: the first row is followLabel (follow = true, value followOffset), then
     * UTC-12:00 .. UTC+14:00 in 30-minute steps. The current choice is checked.
     */
    public static void showUtcOffsetDialog(Context context, String title, int currentOffset, boolean follow, int followOffset,
                                           String followLabel, UtcOffsetListener listener) {
        ArrayList<Integer> offsets = new ArrayList<>();
        for (int minutes = -720; minutes <= 840; minutes += 30) offsets.add(minutes);
        if (!offsets.contains(currentOffset)) {
            offsets.add(currentOffset);
            Collections.sort(offsets);
        }
        CharSequence[] labels = new CharSequence[offsets.size() + 1];
        labels[0] = followLabel;
        for (int i = 0; i < offsets.size(); i++) labels[i + 1] = EpgTimeZone.formatOffsetLabel(offsets.get(i), context);
        int checked = follow ? 0 : offsets.indexOf(currentOffset) + 1;
        app.dialog.AppDialog dialog = new app.dialog.DialogBuilder(context, com.apollogroup.tvplayer.R.style.AlertDialogTheme)
                .setTitle(title)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    d.dismiss();
                    if (which == 0) listener.onOffsetSelected(true, followOffset);
                    else listener.onOffsetSelected(false, offsets.get(which - 1));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        if (dialog.getListView() != null && checked >= 0) dialog.getListView().setSelection(checked);
    }

    /** True while the premium overlay is on screen. */
    public static volatile boolean overlayShowing = false;

    /** Navigator panel style chosen in the live settings (CLASSIC by default). */
    public static PanelStyle getPanelStyle(Context context) {
        return PanelStyle.fromName(context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("navigator_panel_style", null));
    }

    /** Navigator focus style chosen in the live settings (WHITE by default). */
    public static FocusStyle getNavigatorFocusStyle(Context context) {
        return FocusStyle.fromName(context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("navigator_focus_style", null));
    }

    /** The players' clock overlay in its corner (0 top left, 1 top right, 2 bottom left, 3 bottom right) at its size (0 small, 1 medium, 2 large). */
    public static void placeClockOverlay(android.widget.TextView clock, MultiHelper settings) {
        int position = Math.max(0, Math.min(3, settings.getPlayerClockOverlayPosition()));
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) clock.getLayoutParams();
        params.gravity = (position < 2 ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM)
                | (position % 2 == 0 ? android.view.Gravity.START : android.view.Gravity.END);
        clock.setLayoutParams(params);
        clock.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, new float[]{16f, 20f, 28f}[settings.getPlayerClockOverlaySize()]);
    }

    // --- long press on a channel card -----------------------------------------------------------

    /**
     * Long press on a channel card of a list: the card's row is looked up (lookup) and the list's
     * options tooltip for it shown above the card (ChannelHistoryAdapter: remove from the
     * history). Returns consume, or whether a tooltip showed when consume is false.
     */
    public static boolean show(Context context, Activity activity, android.view.View card, boolean consume,
                               java.util.function.BiFunction<androidx.recyclerview.widget.RecyclerView, android.view.View, app.ui.ChannelProgress> lookup) {
        if (activity == null || activity.isFinishing() || card == null
                || !(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            return consume;
        }
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) card.getParent();
        app.ui.ChannelProgress row = lookup.apply(list, card);
        boolean shown = row != null && list.getAdapter() instanceof app.ui.ChannelHistoryAdapter
                && ((app.ui.ChannelHistoryAdapter) list.getAdapter()).showOptions(row, card);
        return consume || shown;
    }

    /**
     * The history row of a channel card: the row whose channel has the name the card shows, else
     * the row at the card's position; null when the list is not a channel history.
     */
    public static app.ui.ChannelProgress fetchTvgIdByChannelName(androidx.recyclerview.widget.RecyclerView list, android.view.View card) {
        if (!(list.getAdapter() instanceof app.ui.ChannelHistoryAdapter)) {
            return null;
        }
        java.util.List<app.ui.HistoryRow> rows = ((app.ui.ChannelHistoryAdapter) list.getAdapter()).getCurrentList();
        android.widget.TextView nameView = card.findViewById(com.apollogroup.tvplayer.R.id.historyChannelName);
        CharSequence shownName = nameView != null ? nameView.getText() : null;
        if (!TextUtils.isEmpty(shownName)) {
            for (app.ui.HistoryRow row : rows) {
                if (row instanceof app.ui.ChannelKeyWrapper) {
                    app.ui.ChannelProgress item = ((app.ui.ChannelKeyWrapper) row).item;
                    if (item != null && item.channel != null && shownName.toString().equals(item.channel.getDisplayName())) {
                        return item;
                    }
                }
            }
        }
        int position = list.getChildAdapterPosition(card);
        if (position >= 0 && position < rows.size() && rows.get(position) instanceof app.ui.ChannelKeyWrapper) {
            return ((app.ui.ChannelKeyWrapper) rows.get(position)).item;
        }
        return null;
    }
}
