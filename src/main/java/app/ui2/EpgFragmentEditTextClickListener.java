/*
 * Both kind branches run identical steps, so the kind value does not change behaviour. The
 * EditText is fixed at construction, and the View passed to onClick is ignored, so any view can
 * carry this listener on the field's behalf.
 */
package app.ui2;

import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

// Focuses the EditText and hands it to the fragment.
public final class EpgFragmentEditTextClickListener implements View.OnClickListener {
    public final int kind;
    public final EditEpgSourceDialogFragment fragment;
    public final EditText text;
    public EpgFragmentEditTextClickListener(EditEpgSourceDialogFragment fragment, EditText text, int ii) {
        this.kind = ii;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        switch (kind){
            case 0:
                EditEpgSourceDialogFragment epgSourceDialogFragment = this.fragment;
                EditText editText3 = (EditText)this.text;
                EditText editText4 = editText3;
                // Skipping requestFocus for an already focused field leaves focus untouched. The
                // fragment's requestFieldFocus is called on every click regardless.
                if (!editText3.isFocused()) {

                    EditText editText1 = editText4;
                    editText1.requestFocus();
                }

                epgSourceDialogFragment.requestFieldFocus((View)editText4);
                break;
            default:
                EditEpgSourceDialogFragment epgSourceDialogFragment1 = this.fragment;
                EditText editText = (EditText)this.text;

                EditText editText2 = editText;
                if (!editText.isFocused()) {

                    EditText editText1 = editText2;
                    editText1.requestFocus();
                }

                epgSourceDialogFragment1.requestFieldFocus((View)editText2);
                break;
        }


    }
}
