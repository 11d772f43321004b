/*
 * Reacts to focus changes on views across several screens, and the kind number given at
 * construction picks the behaviour, so one class serves many views. Some kinds grow the focused
 * view with a short scale animation and shrink it back when focus leaves. Others copy focus into
 * the view's selected state, and a few only write a log line. Any kind outside 0 to 27 uses the
 * default branch, which scales the view and also swaps in a border background and a higher
 * elevation.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class FocusChangeListener implements View.OnFocusChangeListener,
        android.view.ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Fixed at construction and never changed, so every focus event on the attached view runs the
     * branch for this value.
     */
    public final int kind;

    private final void applyFocusState(View view, boolean hasFocus) {}

    /**
     * The listener keeps no per-view state, so one instance can be attached to several views that
     * should behave alike.
     */
    public FocusChangeListener(int kind) {
        this.kind = kind;
        this.target = null;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (navigator != null) {
            onNavigatorFocusChange(view, hasFocus);
            return;
        }
        // Every case ends in break, so no kind falls through into the next one's behaviour.
        switch (this.kind) {
            case 0:
                if (hasFocus) {
                    // Grows the view to 106% over 150 ms. On loss the animator runs back to 1.0
                    // from whatever scale the view has reached, so a quick focus change part-way
                    // through an animation does not jump.
                    view.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150L).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                }
                break;
            case 1:
                if (hasFocus) {
                    // This kind only logs when focus arrives and does nothing when it leaves.
                    Log.w("DaySelectorAdapter", "Focus reçu sur day selector");
                    break;
                }
                break;
            case 2: {
                int epgRequestCount = EpgFragment.epgRequestCount;
                break;
            }
            case 3:
                if (hasFocus) {
                    view.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150L).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                }
                break;
            case 4: {
                int defaultZero = FilmDetailsActivity.DEFAULT_ZERO;
                if (hasFocus) {
                    // Grows further than kinds 0 and 3 (1.08 against 1.06) and shrinks back faster
                    // (100 ms against 150 ms), so the view settles sooner than it grew.
                    view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(150L).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
                }
                break;
            }
            case 5: {
                int initialValue = GlobalSearchActivity.INITIAL_VALUE;
                break;
            }
            case 6:
                // The selected flag follows focus, true on gain and false on loss, so anything
                // keyed on the selected state changes together with focus.
                view.setSelected(hasFocus);
                break;
            case 7:
                break;
            case 8: {
                int initialValue = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                // Logs on both gain and loss, with the flag appended to the message.
                Log.d("ProfileSelectionAct", "RecyclerView (rvProfiles) Focus Changed: " + hasFocus);
                break;
            }
            case 9: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                // Kinds 9 to 27 all do the same as kind 6 and differ only by number, so changing
                // one of these branches affects only views created with that kind.
                view.setSelected(hasFocus);
                break;
            }
            case 10: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                view.setSelected(hasFocus);
                break;
            }
            case 11: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 12: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 13: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 14: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 15: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 16: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 17: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 18: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 19: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 20: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 21: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 22: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 23: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 24: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 25: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 26: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            case 27: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                view.setSelected(hasFocus);
                break;
            }
            default:
                // The scale target comes from the flag: 1.1 when focused and back to 1.0
                // otherwise, both over 200 ms.
                view.animate().scaleX(hasFocus ? 1.1f : 1.0f).scaleY(hasFocus ? 1.1f : 1.0f).setDuration(200L).start();
                if (hasFocus) {
                    // On loss, resource id 0 removes the background entirely instead of restoring
                    // the view's earlier one, and elevation drops to 4 rather than 0.
                    view.setBackgroundResource(R.drawable.focus_border);
                    view.setElevation(8.0f);
                    break;
                } else {
                    view.setBackgroundResource(0);
                    view.setElevation(4.0f);
                    break;
                }
        }
    }

    /** Screen the global-focus form (two-argument constructor) reports to. */
    public final Object target;

    /** Global focus changes of a screen (kind 0: the My Wave fragment). */
    public FocusChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * My Wave: while focus is inside the hero and the settings ask for it, the hero stops
     * rotating; when focus leaves, rotation is scheduled again.
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (!(target instanceof com.albevo.wave_iptv.MyWaveFragment)) return;
        com.albevo.wave_iptv.MyWaveFragment fragment = (com.albevo.wave_iptv.MyWaveFragment) target;
        if (!fragment.isAdded() || fragment.heroContainer == null) return;
        boolean inHero = newFocus != null && com.albevo.wave_iptv.MyWaveFragment.isDescendant(fragment.heroContainer, newFocus);
        boolean paused = inHero && fragment.settings.pauseHeroOnFocus;
        if (paused == fragment.autoAdvancePaused) return;
        fragment.autoAdvancePaused = paused;
        if (paused) {
            fragment.mainHandler.removeCallbacks(fragment.autoAdvanceAction);
        } else {
            fragment.scheduleAutoAdvance();
        }
    }

    /** Playlist navigator form: the navigator and the row whose focus is followed. */
    public KeyNavigator navigator;
    public KeyTarget holder;

    /** Navigator rows: kind 0 the settings entry, kind 1 a playlist. */
    public FocusChangeListener(KeyNavigator navigator, KeyTarget holder, int kind) {
        this.kind = kind;
        this.target = null;
        this.navigator = navigator;
        this.holder = holder;
    }

    /**
     * Settings entry (kind 0): the row and its label look selected while focused. Playlist row
     * (kind 1): the navigator knows whether its list holds the focus (the selection mark only
     * shows outside it), and the name scrolls while focused.
     */
    private void onNavigatorFocusChange(View view, boolean hasFocus) {
        if (kind == 0) {
            view.setSelected(hasFocus);
            holder.groupName.setSelected(hasFocus);
            return;
        }
        navigator.setListFocused(hasFocus || (navigator.recyclerView != null && navigator.recyclerView.hasFocus()));
        holder.groupName.setSelected(hasFocus);
    }
}
