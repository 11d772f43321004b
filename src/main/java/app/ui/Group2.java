/*
 * Normalizes copies of the source URLs away from the screen's list, then hands the results to
 * runIfAlive for the write-back. Results are paired with sources by index, so the order of the
 * copy decides which URL lands on which source.
 */
package app.ui;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

import java.util.ArrayList;

import app.lookup.PairingOptions;

/**
 * Background step selected by kind. Kind 3 (advanced EPG sources, on the screen's executor): each
 * source URL is normalized (trimmed, UrlValidationUtils form), then the list is shown again.
 */
public final class Group2 implements Runnable {
    public final Object owner;
    public final int kind;

    public Group2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 3) {
            return;
        }
        EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) owner;
        final ArrayList<String> normalized = new ArrayList<>();
        // The loop walks a snapshot of the list. A null source still adds a null slot, so index i
        // of the results keeps matching index i of the list.
        for (PairingOptions source : new ArrayList<>(activity.sources)) {
            normalized.add(source == null ? null : EpgSourcesAdvancedActivity.normalizeUrl(source.requestedBy));
        }
        activity.runIfAlive(() -> {
            // If the list shrank meanwhile, only the shared prefix is written. For example, 5
            // results and 4 sources write 4 URLs.
            int count = Math.min(normalized.size(), activity.sources.size());
            for (int i = 0; i < count; i++) {
                PairingOptions source = activity.sources.get(i);
                String url = normalized.get(i);
                // A result that hasText rejects leaves the source's current URL as it was.
                if (source != null && EpgSourcesAdvancedActivity.hasText(url)) {
                    source.requestedBy = url;
                }
            }
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
