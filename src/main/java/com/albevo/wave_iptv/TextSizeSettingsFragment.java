/*
 * Lets the user pick one of four UI text sizes. Each option row gets a TextSizeClickListener
 * carrying an index from 0 to 3, and the check marks mirror the size returned by
 * `AppUtils.getUiTextSize`. `applyTextSize` stores the chosen size's label under "ui_text_size" in
 * the "IPTVPrefs" preferences, refreshes the checks and rescales the view tree. The first view
 * creation of each instance also posts a UiActionRunnable to the root view.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;

import app.ui.UiActionRunnable;
import app.ui.TextSizeClickListener;

import app.util.TextSize;
import app.util.AppUtils;

public class TextSizeSettingsFragment extends Fragment {

    public LinearLayout smallOption;
    public LinearLayout normalOption;
    public LinearLayout largeOption;
    public LinearLayout xLargeOption;

    public ImageView smallCheck;
    public ImageView normalCheck;
    public ImageView largeCheck;
    public ImageView xLargeCheck;

    /**
     * Kept on the fragment instance, not the view, so the post below happens once per instance
     * even if the view is recreated.
     */
    public boolean initialized = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_size_settings, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        smallOption = view.findViewById(R.id.layoutTextSizeSmall);
        normalOption = view.findViewById(R.id.layoutTextSizeNormal);
        largeOption = view.findViewById(R.id.layoutTextSizeLarge);
        xLargeOption = view.findViewById(R.id.layoutTextSizeXLarge);

        smallCheck = view.findViewById(R.id.ivTextSizeSmallCheck);
        normalCheck = view.findViewById(R.id.ivTextSizeNormalCheck);
        largeCheck = view.findViewById(R.id.ivTextSizeLargeCheck);
        xLargeCheck = view.findViewById(R.id.ivTextSizeXLargeCheck);

        // Each row is wired only if the layout contains it, and a missing row is skipped.
        if (smallOption != null) {
            // Indexes follow the row order: 0 small, 1 normal, 2 large, 3 extra large.
            smallOption.setOnClickListener(new TextSizeClickListener(this, 0));
        }

        if (normalOption != null) {
            normalOption.setOnClickListener(new TextSizeClickListener(this, 1));
        }

        if (largeOption != null) {
            largeOption.setOnClickListener(new TextSizeClickListener(this, 2));
        }

        if (xLargeOption != null) {
            xLargeOption.setOnClickListener(new TextSizeClickListener(this, 3));
        }

        updateChecks();

        if(!initialized) {
            initialized = true;
            View rootView = getView();
            // `post` queues the runnable on the view's UI thread, so it runs after this method
            // returns.
            if(rootView != null) rootView.post(new UiActionRunnable(this, rootView, 11));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateChecks();
        View rootView = getView();
        // Reapplies the stored scale on every resume, so a size changed while the fragment was
        // away is reflected.
        if(rootView != null) AppUtils.applyScaleToViews(rootView, AppUtils.getUiTextSize(requireContext()));
    }

    /**
     * Shows exactly one check when the stored size is one of the four values and hides the rest.
     * Skipped when detached, since `requireContext` would throw.
     */
    public final void updateChecks() {
        if (!isAdded()) return;
        TextSize selectedSize = AppUtils.getUiTextSize(requireContext());
        setCheckVisible(smallCheck, selectedSize == TextSize.SMALL);
        setCheckVisible(normalCheck, selectedSize == TextSize.NORMAL);
        setCheckVisible(largeCheck, selectedSize == TextSize.LARGE);
        setCheckVisible(xLargeCheck, selectedSize == TextSize.XLARGE);
    }

    public final void applyTextSize(TextSize selectedSize) {
        if (!isAdded()) return;
        // `apply()` updates the in-memory preferences at once and writes to disk in the
        // background, so the calls that follow can run immediately.
        requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString("ui_text_size", selectedSize.label)
                .apply();
        updateChecks();
        View rootView = getView();
        if(rootView != null) AppUtils.applyScaleToViews(rootView, selectedSize);
    }

    /**
     * Uses GONE rather than INVISIBLE, so unchecked rows reserve no space for the mark. A null
     * view is ignored.
     */
    public static void setCheckVisible(ImageView check, boolean visible) {
        if(check != null) check.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
