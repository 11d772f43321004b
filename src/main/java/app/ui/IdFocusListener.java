/*
 * Focus listeners for IdFragment fields. Code 1 passes every focus change to the fragment's own
 * focusListener. When the URL field loses focus, it puts the fragment's http prefix in front of
 * text that starts with neither the http nor the https prefix.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.IdFragment;

public final class IdFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final IdFragment fragment;

    public IdFocusListener(IdFragment fragment, int id) {
        this.action = id;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.action) {
            case 0:
                this.fragment.getString(R.string.text_unknown_id);
                try {
                    view.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                    // Views without a resource id have no entry name
                }
                return;
            default:
                IdFragment fragment = this.fragment;
                // The change is forwarded first, so the fragment's own handling sees the focus
                // change before the URL text is rewritten.
                fragment.focusListener.onFocusChange(view, hasFocus);
                if (view.getId() == R.id.editTextUrl && !hasFocus) {
                    Log.d("IdFragment", "URL field lost focus, checking/adding http://");
                    String url = androidx.media3.exoplayer.audio.m_2.g(fragment.editTextUrl);
                    // Empty text is left alone. Text that already starts with either prefix also
                    // stays as typed; any other text gets the http prefix.
                    if (!url.isEmpty() && !url.startsWith(fragment.getString(R.string.text_http_prefix))
                            && !url.startsWith(fragment.getString(R.string.text_https_prefix))) {
                        Log.d("IdFragment", "Adding http:// to URL: ".concat(url));
                        fragment.editTextUrl.setText(fragment.getString(R.string.text_http_prefix) + url);
                    }
                }
                return;
        }
    }
}
