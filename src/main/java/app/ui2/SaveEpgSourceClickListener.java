/*
 * Builds a PairingOptions record from either the chosen existing source or the typed URL and name,
 * then writes it into the sources list of the EpgSourcesAdvancedActivity registered as the
 * fragment's save listener. The steps are: choose the input mode, validate it, reject a URL
 * already used by another slot, then append a new slot or replace the slot at position. Validation
 * failures leave the dialog open. A save, a rejected duplicate, the max-size toast and a missing
 * listener all end with dismiss.
 */
package app.ui2;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.media3.exoplayer.audio.m_2;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

import app.lookup.PairingOptions;
import app.util.AppUtils;
import app.util.UrlValidationUtils;

// Save button of EditEpgSourceDialogFragment: validates the input and adds or replaces the source.
public final class SaveEpgSourceClickListener implements View.OnClickListener {
    public final EditEpgSourceDialogFragment fragment;
    public final boolean existingSelected;
    public final boolean isExisting;
    public final RadioButton existingRadio;
    public final EditText urlInput;
    public final EditText etName;
    public final Long sourceId;
    public final int enableOnSelect;
    public final int position;
    public final boolean enabled;
    /**
     * The first boolean is stored as existingSelected and the second as isExisting, so callers
     * must keep that order.
     */
    public SaveEpgSourceClickListener(EditEpgSourceDialogFragment fragment, boolean isExisting, boolean isExisting2, RadioButton existingRadio, Long sourceId, EditText urlInput, EditText etName, boolean enabled,
                                               int enableOnSelect, int position) {
        this.fragment = fragment;
        this.existingSelected = isExisting;
        this.isExisting = isExisting2;
        this.existingRadio = existingRadio;
        this.sourceId = sourceId;
        this.urlInput = urlInput;
        this.etName = etName;
        this.enabled = enabled;
        this.enableOnSelect = enableOnSelect;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        java.lang.String url2;

        java.lang.String name2;
        Long valueOf = null;
        EpgSourceEntry sourceItem = null;
        // The existing-source path runs only when existingSelected is false, isExisting is true
        // and the existing radio button is checked. Every other combination reads the typed
        // inputs.
        if (!this.existingSelected && this.isExisting && this.existingRadio.isChecked()) {
            EpgSourceEntry sourceItem2 = sourceItem;
            // An out-of-range selectedIndex, such as -1 when nothing is chosen, leaves the entry
            // null and shows the required-source toast without closing.
            if (this.fragment.selectedIndex >= 0
                    && this.fragment.selectedIndex < this.fragment.existingSourceList.size()) {
                EpgSourceEntry sourceItem1 = (EpgSourceEntry) this.fragment.existingSourceList.get(this.fragment.selectedIndex);
                sourceItem2 = sourceItem1;
            }
            if (sourceItem2 == null || !EditEpgSourceDialogFragment.isNotBlank(sourceItem2.url)) {

                java.lang.String msg = this.fragment.getString(R.string.epg_sources_advanced_existing_required) ;

                int duration = Toast.LENGTH_SHORT;
                Toast toast = AppUtils.makeToast(this.fragment.requireContext(), msg, duration);

                toast.show() ;

                return;
            }
            // valueOf stays null on this path, so expiresAt in the saved record is null.
            url2 = sourceItem2.url;
            name2 = EditEpgSourceDialogFragment.trimToNull(sourceItem2.name);
        } else {
            Editable editable = this.urlInput.getText();
            java.lang.String str = "";

            if (editable != null) {
                str = m_2.g(this.urlInput);
            }
            // The normalized URL is used only when it is non-blank; otherwise the raw text is
            // kept. Only a blank final value shows the invalid-URL error on the field.
            java.lang.String normalizeUrl = UrlValidationUtils.normalizeUrl(str);
            if (EditEpgSourceDialogFragment.isNotBlank(normalizeUrl)) {
                str = normalizeUrl.trim();
            }
            url2 = str;
            if (!EditEpgSourceDialogFragment.isNotBlank(url2)) {
                this.urlInput.setError(this.fragment.getString(R.string.epg_sources_advanced_invalid_url));
                return;
            }

            Editable text = this.etName.getText();
            java.lang.String str3 = "";

            if (text != null) {
                str3 = m_2.g(this.etName);
            }

            valueOf = this.sourceId;

            // A blank name is saved as null.
            name2 = EditEpgSourceDialogFragment.isNotBlank(str3) ? str3 : null;
        }
        OnSourceSavedListener sourceSavedListener = this.fragment.sourceSavedListener;
        if (sourceSavedListener != null) {
            // When existingSelected is true the stored enabled value carries over; otherwise the
            // record is always enabled.
            boolean sourceEnabled = this.existingSelected ?  this.enabled : true;
            // The save listener is cast to EpgSourcesAdvancedActivity so that its sources list and
            // adapter can be changed directly.
            EpgSourcesAdvancedActivity epgSourcesAdvancedActivity = (EpgSourcesAdvancedActivity) sourceSavedListener;
            java.lang.String normalizeUrl2 = EpgSourcesAdvancedActivity.normalizeUrl(url2);
            if (EpgSourcesAdvancedActivity.hasText(normalizeUrl2)) {
                // Reject a URL that another entry of this playlist already uses
                for (int i = 0; i < epgSourcesAdvancedActivity.sources.size(); i++) {
                    // The slot being saved is skipped, so keeping a slot's own URL is not a
                    // duplicate. Comparison uses normalized URLs on both sides, so two spellings
                    // that normalize to the same string collide.
                    if (i != this.position) {
                        PairingOptions item = (PairingOptions) epgSourcesAdvancedActivity.sources.get(i);
                        if (item != null && EpgSourcesAdvancedActivity.hasText(item.requestedBy)) {
                            java.lang.String str6 = EpgSourcesAdvancedActivity.normalizeUrl(item.requestedBy);
                            if (EpgSourcesAdvancedActivity.hasText(str6) && normalizeUrl2.equals(str6)) {
                                AppUtils.makeToast(epgSourcesAdvancedActivity, epgSourcesAdvancedActivity.getString(R.string.epg_sources_advanced_duplicate_url_same_playlist), Toast.LENGTH_SHORT).show();
                                this.fragment.dismiss();
                                return;
                            }
                        }
                    }
                }
            }
            PairingOptions pairingOptions = new PairingOptions();
            pairingOptions.expiresAt = valueOf;
            pairingOptions.requestedBy = url2;
            pairingOptions.sourceDeviceId =name2;
            pairingOptions.enabled = sourceEnabled;
            pairingOptions.ttlSeconds = this.enableOnSelect;
            // A position outside the list means a new slot. At 5 or more sources the max-reached
            // toast is shown and nothing is added. Otherwise the record is appended: with 3
            // sources it lands at index 3 and notifyItemInserted(3) is sent.
            if (this.position < 0 || this.position >= epgSourcesAdvancedActivity.sources.size()) {
                if (epgSourcesAdvancedActivity.sources.size() >= 5) {
                    AppUtils.makeToast(epgSourcesAdvancedActivity, epgSourcesAdvancedActivity.getString(R.string.epg_sources_advanced_max_reached), Toast.LENGTH_SHORT).show();
                } else {
                    epgSourcesAdvancedActivity.sources.add(pairingOptions);
                    epgSourcesAdvancedActivity.renumberPriorities();
                    epgSourcesAdvancedActivity.adapter.notifyItemInserted(epgSourcesAdvancedActivity.sources.size() - 1);
                    epgSourcesAdvancedActivity.updateEmptyState();
                }
            } else {
                // An in-range position replaces that slot in place and redraws only that row.
                epgSourcesAdvancedActivity.sources.set(this.position, pairingOptions);
                epgSourcesAdvancedActivity.renumberPriorities();
                epgSourcesAdvancedActivity.adapter.notifyItemChanged(this.position);
                epgSourcesAdvancedActivity.updateEmptyState();
            }
        }
        this.fragment.dismiss();
    }
}
