/*
 * Handles clicks on list rows in one of two modes, fixed by the constructor that was used. Mode 0,
 * on a text-track list, turns text tracks off for row 0. For row n it selects track n-1 when the
 * player can handle its format, updates the activity's subtitle fields and refreshes the affected
 * rows. Mode 1 records the clicked section and item on a MyWaveFragment. It then opens the
 * request's content, shows an unavailable popup, or starts a pending load.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.FocusScroller;
import app.support2.LoadRequest;
import app.support2.SectionKey;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

public final class ItemClickListener implements View.OnClickListener {
    public final int position;
    /**
     * Mode 0 stores the TrackAdapter here and mode 1 the FocusScroller; items and recycler are
     * reused the same way, so onClick casts all three by mode.
     */
    public final Object holder;
    public final Object items;
    public final Object recycler;
    public final int mode;

    public ItemClickListener(TrackAdapter self, int position, ArrayList tracks, RecyclerView self2) {
        this.mode = 0;
        this.holder = self;
        this.position = position;
        this.items = tracks;
        this.recycler = self2;
    }

    public ItemClickListener(int position, FragmentHolder holder, FragmentHolder recyclerHolder, FocusScroller scroller, SectionKey key) {
        this.mode = 1;
        this.holder = scroller;
        this.items = holder;
        this.position = position;
        this.recycler = recyclerHolder;
    }

    @Override
    public final void onClick(final View unused) {
        switch (mode) {
            case 0: {
                final TrackAdapter self = (TrackAdapter) holder;
                final int oldIndex = self.selectedIndex;
                final int position = this.position;
                final VideoPlayerActivity_TV activity = self.activity;
                // Row 0 is the "off" entry, so row n maps to track n-1; for example, row 3 checks
                // items.get(2). Only tracks whose support is FORMAT_HANDLED or
                // FORMAT_EXCEEDS_CAPABILITIES can be chosen; any other track shows an error toast
                // and leaves the selection unchanged.
                if (position > 0) {
                    int support = ((TrackGroupInfo) ((ArrayList) items).get(position - 1)).support;
                    if (support != C.FORMAT_HANDLED && support != C.FORMAT_EXCEEDS_CAPABILITIES) {
                        androidx.media3.exoplayer.audio.m_2.s(activity, R.string.toast_subtitles_error, activity, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // The index is updated before the notifications below, which rebind both the old
                // row and the new row.
                self.selectedIndex = position;
                TrackSelectionParameters.Builder b = activity.player.getTrackSelectionParameters().buildUpon();
                // Existing text overrides are cleared first, so only the override added below
                // takes effect.
                b.clearOverridesOfType(C.TRACK_TYPE_TEXT);
                if (position == 0) {
                    // Row 0 disables the text track type and clears the stored language, label and
                    // MIME type, then calls updateSubtitleState(false).
                    b.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                    activity.player.setTrackSelectionParameters(b.build());
                    activity.isFullscreen = true;
                    activity.audioLanguage = null;
                    activity.streamToken = null;
                    activity.streamUrl = null;
                    activity.updateSubtitleState(false);
                } else {
                    TrackGroupInfo tgi = (TrackGroupInfo) self.tracks.get(position - 1);
                    int support = tgi.support;
                    if (support == C.FORMAT_HANDLED || support == C.FORMAT_EXCEEDS_CAPABILITIES) {
                        TrackGroup group = tgi.trackGroup;
                        int idx = tgi.index;
                        Format fmt = group.getFormat(idx);
                        b.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);
                        // The override pins exactly track idx of that group. The preferred
                        // language falls back to an empty string when the format has none, and the
                        // role flags favour subtitle and caption tracks.
                        b.setOverrideForType(new TrackSelectionOverride(group, com.google.common.collect.ImmutableList.of(idx)));
                        b.setPreferredTextLanguage(TextUtils.isEmpty(fmt.language) ? "" : fmt.language);
                        b.setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE | C.ROLE_FLAG_CAPTION);
                        activity.player.setTrackSelectionParameters(b.build());
                        activity.isFullscreen = false;
                        // The activity keeps the chosen track's language, label and MIME type in
                        // these three fields.
                        activity.audioLanguage = fmt.language;
                        activity.streamToken = fmt.label;
                        activity.streamUrl = fmt.sampleMimeType;
                        activity.updateSubtitleState(true);
                        activity.refreshAudioTracks();
                    }
                }
                // When the same row is clicked again, only one notification is sent, so the row is
                // not rebound twice.
                if (oldIndex != position) {
                    self.notifyItemChanged(oldIndex);
                }
                self.notifyItemChanged(position);
                RecyclerView rv = (RecyclerView) recycler;
                // Posted to the RecyclerView's message queue, so UiActionRunnable (kind 29) runs
                // only after this click handler has returned.
                rv.post(new UiActionRunnable(self, rv, 29));
                break;
            }
            default: {
                final FocusScroller scroller = (FocusScroller) holder;
                final LoadRequest request = scroller.request;
                // A click on a holder with no bound request does nothing.
                if (request != null) {
                    final FragmentHolder fragmentHolder = (FragmentHolder) items;
                    if (fragmentHolder != null) {
                        int adapterPosition = scroller.getBindingAdapterPosition();
                        // -1 is RecyclerView.NO_POSITION; the section and item are recorded only
                        // when both positions are valid.
                        if (adapterPosition != -1 && position != -1) {
                            final MyWaveFragment fragment = fragmentHolder.fragment;
                            if (position >= 0 && adapterPosition >= 0) {
                                fragment.selectedSection = position;
                                fragment.selectedItem = adapterPosition;
                            }
                        }
                    }
                    final MyWaveFragment fragment = ((FragmentHolder) recycler).fragment;
                    // Set on every click that has a request, whichever of the three branches below
                    // runs.
                    fragment.shouldRestoreFocus = true;
                    // An available request opens directly, and an unavailable request that is not
                    // checkable gets the popup. Otherwise a pending load starts with a callback
                    // (kind 29) built from the fragment and the request.
                    if (request.available) {
                        fragment.openContent(request);
                    } else if (!request.checkable) {
                        fragment.showMyWaveUnavailablePopup(request);
                    } else {
                        fragment.beginPendingLoad(request, new androidx.media3.exoplayer.analytics.a_2(fragment, request, 29));
                    }
                }
                break;
            }
        }
    }
}
