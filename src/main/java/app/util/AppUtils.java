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

import java.net.NetworkInterface;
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
}
