/*
 * Third page of the premium trial walkthrough: a centred TextView with one string resource, built
 * in code without a layout file.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;

/** Page 3 of the premium trial walkthrough. */
public class TrialFeature3Fragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is created directly rather than inflated, so container is not used and the
        // fragment manager attaches the view.
        TextView text = new TextView(requireContext());
        text.setGravity(Gravity.CENTER);
        // The single-argument setTextSize uses scaled pixels (sp), so the text follows the user's
        // font size setting.
        text.setTextSize(24f);
        text.setText(R.string.trial_feature3_text);
        return text;
    }
}
