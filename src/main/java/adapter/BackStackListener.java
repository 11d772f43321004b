package adapter;

import androidx.fragment.app.FragmentManager;

/** A screen told when its fragment back stack changes. */
public interface BackStackListener extends FragmentManager.OnBackStackChangedListener {
}
