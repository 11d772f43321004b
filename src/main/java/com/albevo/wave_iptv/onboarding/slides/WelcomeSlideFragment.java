package com.albevo.wave_iptv.onboarding.slides;

import androidx.fragment.app.Fragment;

/**
 * The onboarding welcome slide. Only its type is known here: TaskRunnable kind 11 moves focus from
 * it to the intro's next button. Its content belongs to the onboarding part.
 */
public class WelcomeSlideFragment extends Fragment {
}
