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
public final class MultiTypeHandler implements ValueEventListener {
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
}
