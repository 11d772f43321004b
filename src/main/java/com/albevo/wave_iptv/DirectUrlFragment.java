/*
 * Hosts a single URL text field and shares one focus listener between it and the activity's load
 * button. onCreateView attaches the listener to both, onDestroyView detaches it from the button
 * only if it is still the installed one, and onResume calls requestUrlFocus when the fragment is
 * visible.
 */
package com.albevo.wave_iptv;

import app.task.ActionRunnable;
import app.ui.FocusListener;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;

public class DirectUrlFragment extends Fragment {
    public EditText urlEditText;
    /**
     * One instance is shared by the text field and the activity's load button; onDestroyView
     * compares against this exact object, so it must stay the same instance.
     */
    public final FocusListener focusListener = new FocusListener(this, 4);

    public final void requestUrlFocus() {
        if (urlEditText != null && isResumed()) {
            // Posting defers the action to the field's message queue, so it runs on a later pass
            // of the UI thread rather than inside the calling lifecycle callback.
            urlEditText.post(new ActionRunnable(this, 26));
        } else {
            Log.w("DirectUrlFragment", "Could not request focus - EditText null or fragment not resumed. EditText: " + (urlEditText != null) + ", Resumed: " + isResumed());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DirectUrlFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_direct_url, container, false);

        urlEditText = rootView.findViewById(R.id.editTextDirectUrl);
        FocusListener focusListener = this.focusListener;
        if (urlEditText != null) {
            urlEditText.setOnFocusChangeListener(focusListener);
        }

        // Share the focus listener with the activity's load button
        if (getActivity() != null) {
            // The button belongs to the activity layout, not to this fragment's view, so it is
            // looked up through the activity; a missing button is simply skipped.
            Button btnLoad = getActivity().findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.setOnFocusChangeListener(focusListener);
            }
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("DirectUrlFragment", "onViewCreated");
    }

    @Override
    public final void onDestroyView() {
        if (getActivity() != null) {
            Button btnLoad = getActivity().findViewById(R.id.btnLoad);
            // The identity check leaves the button alone if another listener was installed since,
            // and otherwise stops the button from keeping this fragment's listener after its view
            // is gone.
            if (btnLoad != null && btnLoad.getOnFocusChangeListener() == focusListener) {
                btnLoad.setOnFocusChangeListener(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("DirectUrlFragment", "onResume - isVisible: " + isVisible() + ", getUserVisibleHint: " + getUserVisibleHint());
        // A resumed fragment can still be hidden or marked as not visible to the user, and then no
        // focus is requested.
        if (isVisible() && getUserVisibleHint()) {
            // Request focus for the EditText when the fragment is the visible page.
            requestUrlFocus();
        }
    }
}
