package app.util;

import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import java.util.Map;

// Clase de uso múltiple: el entero elige el comportamiento.
// Kind 29: the pairing node of the onboarding QR code; a link written by the phone starts the import.
// Kinds 14-17 join with their callers.
public final class MultiTypeHandler implements ValueEventListener, MultiScreenCallback, androidx.appcompat.widget.SearchView.OnQueryTextListener {
    public final Object target;
    public final int kind;

    public MultiTypeHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (kind != 29 || !snapshot.exists()) return;
        ConnectionMenuSlideFragment fragment = (ConnectionMenuSlideFragment) target;
        String url = null;
        String epgUrl = null;
        Object data = snapshot.getValue();
        if (data instanceof String) {
            url = (String) data;
        } else if (data instanceof Map) {
            Object u = ((Map<?, ?>) data).get("url");
            Object e = ((Map<?, ?>) data).get("epgUrl");
            url = u instanceof String ? (String) u : null;
            epgUrl = e instanceof String ? (String) e : null;
        }
        if (url == null || url.isEmpty()) return;
        Log.d("ConnectionMenuSlideFragment", "QR Code data received: length=" + url.length());
        if (fragment.qrStatusText != null) fragment.qrStatusText.setText(R.string.qr_status_received);
        fragment.stopQrListener();
        if (fragment.onboardingActivity != null) fragment.onboardingActivity.onQrCodeData(url, epgUrl);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Log.e("ConnectionMenuSlideFragment", "QR listener cancelled: " + error);
    }

    // User-Agent store of the settings (value holds IPTVPrefs): the custom User-Agent, else the default one.
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0";
    public Object value;
    private static MultiTypeHandler userAgentStore;

    public static synchronized MultiTypeHandler getInstance(android.content.Context context) {
        if (userAgentStore == null) {
            userAgentStore = new MultiTypeHandler(null, 0);
            userAgentStore.value = context.getApplicationContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE);
        }
        return userAgentStore;
    }

    public String getUserAgent() {
        String custom = ((android.content.SharedPreferences) value).getString("custom_user_agent", null);
        return custom == null || custom.trim().isEmpty() ? DEFAULT_USER_AGENT : custom;
    }

    /**
     * Premium gate of the group visibility screen (kind 16): either way the toggle button is
     * brought back in line with the list and keeps the focus.
     */
    @Override
    public void onAccessGranted() {
        if (kind == 16) {
            refreshGroupVisibility();
        }
    }

    @Override
    public void onAccessDenied() {
        if (kind == 16) {
            refreshGroupVisibility();
        }
    }

    private void refreshGroupVisibility() {
        com.albevo.wave_iptv.GroupVisibilityListFragment fragment = (com.albevo.wave_iptv.GroupVisibilityListFragment) target;
        if (!fragment.isAdded()) return;
        fragment.updateToggleButton();
        if (fragment.toggleAllButton != null) fragment.toggleAllButton.requestFocus();
    }

    // Kind 15: the query listener of GlobalSearchActivity's SearchView. Typing is debounced: each change
    // replaces the pending search (UiTask kind 8) and a new one runs after SEARCH_DEBOUNCE_MS; submitting
    // searches at once, keeps the query as a recent keyword and hides the keyboard.
    public static final long SEARCH_DEBOUNCE_MS = 600L;

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (kind != 15) return false;
        com.albevo.wave_iptv.GlobalSearchActivity activity = (com.albevo.wave_iptv.GlobalSearchActivity) target;
        if (activity.pendingRunnable != null) {
            activity.mainHandler.removeCallbacks(activity.pendingRunnable);
            activity.pendingRunnable = null;
        }
        String text = query == null ? "" : query;
        if (!text.equals(activity.lastQuery) || !activity.searchInProgress) {
            activity.performSearch(text);
        }
        activity.settings.addSearchKeyword(text);
        activity.hideKeyboard2();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (kind != 15) return false;
        com.albevo.wave_iptv.GlobalSearchActivity activity = (com.albevo.wave_iptv.GlobalSearchActivity) target;
        if (activity.pendingRunnable != null) {
            activity.mainHandler.removeCallbacks(activity.pendingRunnable);
            activity.pendingRunnable = null;
        }
        String text = newText == null ? "" : newText.trim();
        // Under 3 characters performSearch would ignore the query, so nothing is scheduled.
        if (text.length() < 3) return true;
        app.ui.UiTask task = new app.ui.UiTask(this, text, 8);
        activity.pendingRunnable = task;
        activity.mainHandler.postDelayed(task, SEARCH_DEBOUNCE_MS);
        return true;
    }

    /** Group picked in the films group list (kind 14: the target is the FilmsActivity). */
    public void onGroupSelected(com.albevo.wave_iptv.entity.GroupEntity group) {
        if (group == null) return;
        if (target instanceof com.albevo.wave_iptv.FilmsActivity) {
            ((com.albevo.wave_iptv.FilmsActivity) target).selectGroup(group.getId());
        }
    }
}
