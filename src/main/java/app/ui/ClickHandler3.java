/*
 * Bundles unrelated callback implementations in one class: each instance holds a single target
 * object and an int kind, and each interface method casts target to the type it needs, so an
 * instance only works for the methods matching what it was built with. One group drives a leanback
 * b0_2 grid layout (attaching, measuring and placing item views and moving focus), another reads
 * bytes from an InputStream target, others forward to an i.z_2 delegate's action bar, and the
 * access and insets callbacks branch on kind to pick their host. getInstance keeps one shared
 * kind-0 instance whose target is a SharedPreferences file.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.iptv.update.UpdateCallback;
import app.util.MultiScreenCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

/**
 * Calling a method whose cast does not match the stored target fails with ClassCastException, so
 * the constructor call decides which of these interfaces the instance can serve.
 */
public final class ClickHandler3 implements r0.c_2, androidx.emoji2.text.j, androidx.leanback.widget.k_2,
        androidx.leanback.widget.g_2, com.bumptech.glide.Glide.RequestOptionsFactory, com.google.gson.internal.k_2, d5.m_2, db.l_2,
        v0.u_2, MultiScreenCallback, UpdateCallback, h9.l_2, i.c_2, i5.a_2, ke.e_2 {
    /**
     * Lazily created by getInstance and then shared by every caller of it.
     */
    public static ClickHandler3 instance;


    /**
     * Synchronized so two first calls cannot both create an instance; later calls ignore their
     * context, and the application context is stored so the shared instance does not keep the
     * caller's Activity reachable.
     */
    public static synchronized ClickHandler3 getInstance(Context context) {
        if (instance == null) {
            // Kind 0 takes the default branch of the Context constructor, so the target is the
            // "IdPrefs" SharedPreferences.
            instance = new ClickHandler3(context.getApplicationContext(), 0);
        }
        return instance;
    }

    // Selects which of the behaviours below this instance provides.
    public final int kind;
    /**
     * Its runtime type depends on the constructor and kind: for example a b0_2 for the grid
     * methods, an InputStream for the byte readers, a String array for kind 14.
     */
    public final Object target;

    /**
     * Fixes kind at 14, which toString reads as alternating name and value entries.
     */
    public ClickHandler3(cc.m1_2 headerBuilder) {
        this.kind = 14;
        ArrayList namesAndValues = headerBuilder.b;
        // toArray copies the list, so later changes to the builder's list b are not reflected
        // here.
        this.target = (String[]) namesAndValues.toArray(new String[namesAndValues.size()]);
    }

    public ClickHandler3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 2 stores the application context; every other kind stores the private (mode 0)
     * "IdPrefs" preferences.
     */
    public ClickHandler3(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.target = context.getApplicationContext();
                break;
            default:
                this.target = context.getSharedPreferences("IdPrefs", 0);
                break;
        }
    }

    private final void release() {
    }

    // Obtains the view for the given index, attaches it and returns its size along the main axis.
    public int A(int index, boolean append, Object[] item, boolean disappearingItem) {
        androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) this.target;
        // Indexes here are offset by u; for example index 12 with u equal to 10 fetches adapter
        // position 2 from y.
        int adapterPosition = index - layoutManager.u;
        View view = layoutManager.y.d(adapterPosition);
        androidx.leanback.widget.x_2 layoutParams = (androidx.leanback.widget.x_2) view.getLayoutParams();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = layoutManager.q.getChildViewHolder(view);
        boolean hasFacet = holder instanceof androidx.leanback.widget.q_2;
        View focusedView = null;
        Object facet;
        // The facet comes from the holder itself when it implements q_2, otherwise from the
        // provider registered in c0's map for the holder's item view type.
        if (hasFacet) {
            facet = ((androidx.leanback.widget.q_2) holder).a();
        } else {
            facet = null;
        }
        if (facet == null) {
            androidx.leanback.widget.w0_2 facetHelper = layoutManager.c0;
            if (facetHelper != null) {
                int itemViewType = holder.getItemViewType();
                androidx.leanback.widget.q_2 provider = (androidx.leanback.widget.q_2) facetHelper.f.get(itemViewType);
                if (provider != null) {
                    facet = provider.a();
                }
            }
        }
        // Assigned even when null, so layout params reused from an earlier view drop any stale
        // facet.
        layoutParams.l = (androidx.leanback.widget.t0_2) facet;
        // A removed item is not attached or focus-processed but is still returned through item[0]
        // and measured.
        if (!layoutParams.a.isRemoved()) {
            // Appending passes -1 and prepending passes 0 to b, and disappearingItem is forwarded
            // as the third argument.
            if (disappearingItem) {
                if (append) {
                    layoutManager.b(-1, view, true);
                } else {
                    layoutManager.b(0, view, true);
                }
            } else if (append) {
                layoutManager.b(-1, view, false);
            } else {
                layoutManager.b(0, view, false);
            }
            int visibility = layoutManager.H;
            // A value of -1 in H leaves the view's visibility alone; any other value is forced
            // onto each attached view.
            if (visibility != -1) {
                view.setVisibility(visibility);
            }
            androidx.leanback.widget.y_2 pendingMove = layoutManager.F;
            // A pending move F whose s flag is clear and whose count t is nonzero walks from
            // position C in steps of S, backwards when t is negative and forwards when positive.
            // Each visible candidate (also focusable when R() is true) becomes the new C with D
            // reset to 0, and t moves one step toward zero; the walk ends when t reaches zero or s
            // returns no view. Example: t is 2, C is 5, S is 1, and views 6 and 7 qualify, so C
            // ends at 7, t at 0.
            if (pendingMove != null && !pendingMove.s) {
                int moves = pendingMove.t;
                if (moves != 0) {
                    androidx.leanback.widget.b0_2 owner = pendingMove.u;
                    search: {
                        int position;
                        int step;
                        if (moves <= 0) {
                            position = owner.C;
                            int backStep = owner.S;
                            while (true) {
                                position -= backStep;
                                if (pendingMove.t == 0) {
                                    break search;
                                }
                                View candidate = pendingMove.b.q.s(position);
                                if (candidate == null) {
                                    break search;
                                }
                                if (candidate.getVisibility() == 0 && (!owner.R() || candidate.hasFocusable())) {
                                    owner.C = position;
                                    owner.D = 0;
                                    int remaining = pendingMove.t;
                                    if (remaining > 0) {
                                        remaining--;
                                        pendingMove.t = remaining;
                                    } else {
                                        remaining++;
                                        pendingMove.t = remaining;
                                    }
                                    focusedView = candidate;
                                }
                                if (pendingMove.t > 0) {
                                    step = owner.S;
                                    break;
                                }
                                backStep = owner.S;
                            }
                        } else {
                            position = owner.C;
                            step = owner.S;
                        }
                        forward: while (true) {
                            position += step;
                            while (true) {
                                if (pendingMove.t == 0) {
                                    break forward;
                                }
                                View candidate = pendingMove.b.q.s(position);
                                if (candidate == null) {
                                    break forward;
                                }
                                if (candidate.getVisibility() == 0 && (!owner.R() || candidate.hasFocusable())) {
                                    owner.C = position;
                                    owner.D = 0;
                                    int remaining = pendingMove.t;
                                    if (remaining > 0) {
                                        remaining--;
                                        pendingMove.t = remaining;
                                    } else {
                                        remaining++;
                                        pendingMove.t = remaining;
                                    }
                                    focusedView = candidate;
                                }
                                if (pendingMove.t > 0) {
                                    step = owner.S;
                                    break;
                                }
                                position -= owner.S;
                            }
                        }
                    }
                    // Bit 0x20 of z is set only for the duration of requestFocus, marking focus
                    // changes triggered from this walk.
                    if (focusedView != null && owner.R()) {
                        owner.z |= 0x20;
                        focusedView.requestFocus();
                        owner.z &= ~0x20;
                    }
                }
            }
            int subPosition = androidx.leanback.widget.b0_2.g1(view, view.findFocus());
            int flags = layoutManager.z;
            // When the low two bits of z are not 1, V0 runs only for the view at C with matching
            // sub-position and no pending move. When they are 1 and bit 4 is clear, either the
            // exact C and D match triggers V0, or, with bit 0x10 set, the first focusable view at
            // or after C takes over C and D and clears 0x10 so later views cannot claim it.
            if ((flags & 3) != 1) {
                if (index == layoutManager.C && subPosition == layoutManager.D && layoutManager.F == null) {
                    layoutManager.V0();
                }
            } else if ((flags & 4) == 0) {
                int pendingFocus = flags & 0x10;
                if (pendingFocus == 0 && index == layoutManager.C && subPosition == layoutManager.D) {
                    layoutManager.V0();
                } else if (pendingFocus != 0 && index >= layoutManager.C && view.hasFocusable()) {
                    layoutManager.C = index;
                    layoutManager.D = subPosition;
                    layoutManager.z &= ~0x10;
                    layoutManager.V0();
                }
            }
            layoutManager.m1(view);
        }
        // The caller receives the view through the one-element array and its size through the
        // return value.
        item[0] = view;
        return layoutManager.r == 0 ? androidx.leanback.widget.b0_2.Z0(view) : androidx.leanback.widget.b0_2.Y0(view);
    }

    public int B() {
        androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) this.target;
        // Adding u back keeps the count in the same offset index space that A, C, E and G convert
        // by subtracting u.
        return layoutManager.t.b() + layoutManager.u;
    }

    public int C(int index) {
        androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) this.target;
        View view = layoutManager.s(index - layoutManager.u);
        // Bit 0x40000 of z selects whether s.b or s.e is measured on the child.
        return (layoutManager.z & 0x40000) != 0 ? layoutManager.s.b(view) : layoutManager.s.e(view);
    }

    public int E(int index) {
        androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) this.target;
        View view = layoutManager.s(index - layoutManager.u);
        // f0 is one static Rect reused by every call, so its contents are only meaningful until
        // the next call.
        Rect bounds = androidx.leanback.widget.b0_2.f0;
        layoutManager.B(bounds, view);
        return layoutManager.r == 0 ? bounds.width() : bounds.height();
    }

    public void G(int index) {
        androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) this.target;
        View view = layoutManager.s(index - layoutManager.u);
        // Low two bits of z equal to 1 route the view to F0 together with a.j(view); any other
        // state hands it to z0.
        if ((layoutManager.z & 3) == 1) {
            layoutManager.F0(layoutManager.y, layoutManager.a.j(view), view);
        } else {
            layoutManager.z0(view, layoutManager.y);
        }
    }

    @Override
    public void onProgress(int progress, String message) {
        // Out-of-range progress is clamped into 0 to 100, so 150 is reported as 100 and -5 as 0.
        int clamped = Math.max(0, Math.min(100, progress));
        ((UpdateService) this.target).updateProgress(clamped, "epg", message);
    }

    @Override
    public boolean shouldContinue() {
        return ((UpdateService) this.target).shouldContinueUpdate();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions build() {
        com.bumptech.glide.request.RequestOptions options = (com.bumptech.glide.request.RequestOptions) this.target;
        // A null target yields a new default RequestOptions on each call; otherwise the same
        // stored instance is returned each time.
        return options == null ? new com.bumptech.glide.request.RequestOptions() : options;
    }

    @Override
    public void c(android.support.v4.media.session.h_2 loaderCallback) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer", 0);
        // With zero core threads, a maximum of one and an unbounded deque, tasks queue behind at
        // most one worker thread, which ends after 15 seconds idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        // The executor itself is handed to the task along with the loader callback.
        executor.execute(new androidx.emoji2.text.l_2(this, loaderCallback, executor, 0));
    }

    @Override
    public boolean d() {
        i.z_2 delegate = (i.z_2) this.target;
        // C() is invoked before r is read; the result is true only when an action bar exists and
        // bit 4 of its d() value is set.
        delegate.C();
        i.b_2 actionBar = delegate.r;
        return actionBar != null && (actionBar.d() & 4) != 0;
    }

    @Override
    public long e(long byteCount) throws IOException {
        // Negative counts skip nothing and report 0.
        if (byteCount < 0L) {
            return 0L;
        }
        long remaining = byteCount;
        while (remaining > 0L) {
            InputStream stream = (InputStream) this.target;
            long skipped = stream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
                continue;
            }
            // skip may return 0 without the stream being at its end, so one byte is read to tell a
            // stall from end of stream. Example: asking for 10 with 4 bytes left skips 4, then
            // read returns -1 and the method returns 4.
            if (stream.read() == -1) {
                break;
            }
            remaining -= 1L;
        }
        return byteCount - remaining;
    }

    @Override
    public void f() {
        ((a3.t_2) this.target).cancel();
    }

    @Override
    public boolean g(int childIndex, Rect rect) {
        return false;
    }

    @Override
    public int h() throws IOException {
        // Java evaluates the left operand first, so the first byte read is the high byte: bytes
        // 0x12 then 0x34 give 0x1234; end of stream throws through p.
        return p() << 8 | p();
    }

    @Override
    public Type i() {
        return (Type) this.target;
    }

    @Override
    public void j(View view) {
        DetailsSupportFragment fragment = (DetailsSupportFragment) this.target;
        // Acts only when focus moves to a different direct child of the fragment's root view.
        if (view != ((android.view.ViewGroup) fragment.getView()).getFocusedChild()) {
            int id = view.getId();
            BaseGridView noGrid = null;
            // Returning to the details root clears bit 0x40 and restores focus at C and D, or,
            // when C is negative, clears bits 0xc0 and calls E0.
            if (id == R.id.details_fragment_root) {
                androidx.leanback.app.c_2 rows = androidx.leanback.app.c_2.of(fragment);
                if ((rows == null ? null : rows.b) != null) {
                    androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) (rows != null ? rows.b : noGrid).getLayoutManager();
                    int flags = layoutManager.z;
                    if ((flags & 0x40) != 0) {
                        layoutManager.z = flags & ~0x40;
                        int focusPosition = layoutManager.C;
                        if (focusPosition >= 0) {
                            layoutManager.w1(focusPosition, layoutManager.D, true);
                        } else {
                            layoutManager.z = flags & ~0xc0;
                            layoutManager.E0();
                        }
                        int updatedFlags = layoutManager.z;
                        // A set 0x80 bit is cleared and E0 runs at once if the list is idle and
                        // U() is false; otherwise it is deferred to an h_2 scroll listener.
                        if ((updatedFlags & 0x80) != 0) {
                            layoutManager.z = updatedFlags & ~0x80;
                            RecyclerView recyclerView = layoutManager.q;
                            if (recyclerView.getScrollState() == 0 && !layoutManager.U()) {
                                layoutManager.E0();
                            } else {
                                recyclerView.addOnScrollListener(new androidx.leanback.app.h_2(layoutManager, 1));
                            }
                        }
                    }
                }
                fragment.showTitle(true);
            } else if (view.getId() == R.id.video_surface_container) {
                androidx.leanback.app.c_2 rows = androidx.leanback.app.c_2.of(fragment);
                if ((rows == null ? null : rows.b) != null) {
                    androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) (rows != null ? rows.b : noGrid).getLayoutManager();
                    int flags = layoutManager.z;
                    if ((flags & 0x40) == 0) {
                        layoutManager.z = flags | 0x40;
                        if (layoutManager.x() != 0) {
                            int orientation = layoutManager.r;
                            RecyclerView recyclerView = layoutManager.q;
                            if (orientation == 1) {
                                recyclerView.smoothScrollBy(0, layoutManager.f1(), new AccelerateDecelerateInterpolator());
                            } else {
                                recyclerView.smoothScrollBy(layoutManager.f1(), 0, new AccelerateDecelerateInterpolator());
                            }
                        }
                    }
                }
                fragment.showTitle(false);
            } else {
                fragment.showTitle(true);
            }
        }
    }

    @Override
    public Context k() {
        return ((i.z_2) this.target).z();
    }

    @Override
    public int l() {
        return ((db.i_2) this.target).C;
    }

    @Override
    public void onAccessDenied() {
        Object host = this.target;
        // Kind 16 ignores the denial, 17 shows the premium notice for films, 19 marks preferences
        // loading as failed, and any other kind only logs a debug message.
        switch (this.kind) {
            case 16:
                break;
            case 17:
                ((FilmsActivity) host).showPremiumRequired("films");
                break;
            case 19:
                ((PreferencesFragment) host).loadFailed = true;
                return;
            default:
                Log.d("VideoPlayerActivity",
                        "Acc\u00e8s aux panneaux lat\u00e9raux refus\u00e9 - utilisateur non premium");
                return;
        }
    }

    @Override
    public void n(k.a_2 drawable, int contentDescription) {
        i.z_2 delegate = (i.z_2) this.target;
        delegate.C();
        i.b_2 actionBar = delegate.r;
        // Without an action bar both the drawable and the description are silently ignored.
        if (actionBar != null) {
            actionBar.o(drawable);
            actionBar.n(contentDescription);
        }
    }

    @Override
    public void onAccessGranted() {
        Object host = this.target;
        // The reaction to granted access depends on kind, mirroring onAccessDenied.
        switch (this.kind) {
            case 16:
                ((ChannelVisibilityListFragment) host).reloadChannels();
                return;
            case 17:
                ((FilmsActivity) host).loadFilms(false);
                return;
            case 19: {
                PreferencesFragment fragment = (PreferencesFragment) host;
                // Both flags are set before refreshPremiumHeaders so the refresh sees them.
                fragment.premiumUnlocked = true;
                fragment.loadFailed = true;
                fragment.refreshPremiumHeaders();
                return;
            }
            default: {
                VideoPlayerActivity activity = (VideoPlayerActivity) host;
                // The side panel opens only when it is hidden and its view exists, and
                // sidePanelVisible is set before the animation starts so a repeat grant does not
                // restart it.
                if (!activity.sidePanelVisible) {
                    View panel = activity.sidePanel;
                    if (panel != null) {
                        activity.sidePanelVisible = true;
                        panel.setVisibility(0);
                        activity.sidePanel.startAnimation(activity.sidePanelAnimation);
                        View panelList = activity.sidePanelList;
                        if (panelList != null) {
                            // Posted to the list's message queue, so the kind-21 action runs after
                            // the current UI work rather than immediately.
                            panelList.post(new DelayedAction(this, 21));
                        }
                        if (activity.pendingPanelRefresh) {
                            activity.refreshSidePanel();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public short p() throws IOException {
        // InputStream.read returns 0 to 255 or -1, so the short is never negative; end of stream
        // throws d5.l_2 instead of returning -1.
        int read = ((InputStream) this.target).read();
        if (read == -1) {
            throw new d5.l_2();
        }
        return (short) read;
    }

    @Override
    public w4.w_2 q(w4.w_2 resource, u4.k_2 options) {
        // A null resource passes through as null; any other is wrapped together with the stored
        // Resources.
        return resource == null ? null : new d5.d_2((Resources) this.target, resource);
    }

    @Override
    public Drawable r() {
        ke.q0 attributes = ke.q0.N(((i.z_2) this.target).z(), null, new int[]{R.attr.homeAsUpIndicator});
        // The drawable is taken out before R() is called on the attribute holder.
        Drawable drawable = attributes.D(0);
        attributes.R();
        return drawable;
    }

    @Override
    public void s(int contentDescription) {
        i.z_2 delegate = (i.z_2) this.target;
        delegate.C();
        i.b_2 actionBar = delegate.r;
        if (actionBar != null) {
            actionBar.n(contentDescription);
        }
    }

    @Override
    public Object t(ke.v_2 source) {
        ke.g_2 future = new ke.g_2(source);
        // The future is registered on the source through a kind-20 CallbackAdapter and returned at
        // once.
        source.C(new CallbackAdapter(future, 20));
        return future;
    }

    @Override
    public String toString() {
        if (this.kind == 14) {
            StringBuilder sb = new StringBuilder();
            String[] namesAndValues = (String[]) this.target;
            // Integer division drops a trailing unpaired entry; for example {"Host", "a",
            // "Accept", "b"} prints "Host: a" and "Accept: b" on separate lines.
            int pairCount = namesAndValues.length / 2;
            for (int pair = 0; pair < pairCount; pair++) {
                int slot = pair << 1;
                sb.append((slot < 0 || slot >= namesAndValues.length) ? null : namesAndValues[slot]).append(":").append(' ');
                slot++;
                sb.append((slot < 0 || slot >= namesAndValues.length) ? null : namesAndValues[slot]).append("\n");
            }
            return sb.toString();
        }
        return super.toString();
    }

    @Override
    public Object u(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // The algorithm name is forwarded with null as the second argument.
        return ((h9.n_2) this.target).a(algorithm, null);
    }

    @Override
    public int v(int byteCount, byte[] buffer) throws IOException {
        int total = 0;
        int read = 0;
        // Loops because a single read may return fewer bytes than asked; it stops at byteCount or
        // end of stream.
        for (; total < byteCount; total += read) {
            read = ((InputStream) this.target).read(buffer, total, byteCount - total);
            if (read == -1) {
                break;
            }
        }
        // Only an end of stream before any byte was read throws; a short stream returns its
        // partial count, for example 5 when 8 were requested and 5 remained, and a byteCount of 0
        // returns 0 without reading.
        if (total == 0 && read == -1) {
            throw new d5.l_2();
        }
        return total;
    }

    @Override
    public v0.t1_2 w(View view, v0.t1_2 insets) {
        Object host = this.target;
        switch (this.kind) {
            case 15: {
                g7.f_2 dialog = (g7.f_2) host;
                g7.e_2 previousCallback = dialog.p;
                // The previous callback is removed from the behaviour's a0_3 list before a new one
                // is built, so each dialog keeps at most one in that list.
                if (previousCallback != null) {
                    dialog.f.a0_3.remove(previousCallback);
                }
                (dialog.p = new g7.e_2(dialog.l, insets)).e(dialog.getWindow());
                BottomSheetBehavior behavior = dialog.f;
                g7.e_2 callback = dialog.p;
                ArrayList callbacks = dialog.f.a0_3;
                // The contains check prevents adding the same callback twice.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
                return insets;
            }
            default: {
                h0.InsetsCoordinatorLayout coordinatorLayout = (h0.InsetsCoordinatorLayout) host;
                // Objects.equals lets the first call with a null stored value through and skips
                // work when the insets are unchanged.
                if (!Objects.equals(coordinatorLayout.q, insets)) {
                    coordinatorLayout.q = insets;
                    int topInset = insets.d();
                    int childIndex = 0;
                    boolean hasInsets;
                    if (topInset > 0) {
                        hasInsets = true;
                    } else {
                        hasInsets = false;
                    }
                    coordinatorLayout.r = hasInsets;
                    // The layout draws when insets.d() is positive or it has a background;
                    // otherwise it is marked as not drawing.
                    coordinatorLayout.setWillNotDraw(!hasInsets && coordinatorLayout.getBackground() == null);
                    v0.r1_2 impl = insets.a;
                    if (!impl.m()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (; childIndex < childCount; childIndex++) {
                            View childAt = coordinatorLayout.getChildAt(childIndex);
                            if (childAt.getFitsSystemWindows() && ((h0.e_2) childAt.getLayoutParams()).a != null
                                    && impl.m()) {
                                break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return insets;
            }
        }
    }

    @Override
    public Object x() {
        // Every call throws a d_2 built from the stored String; it never returns.
        throw new com.google.gson.d_2((String) this.target);
    }

    @Override
    public int y() {
        return ((db.i_2) this.target).D;
    }

    // Lays out a newly added item at the given edge and restores its saved view state.
    public void z(Object item, int index, int length, int rowIndex, int edge) {
        View view = (View) item;
        androidx.leanback.widget.b0_2 layoutManager = (androidx.leanback.widget.b0_2) this.target;
        // Edges of Integer.MIN_VALUE or MAX_VALUE mean no edge was given, so one is taken from the
        // W.d axis: j when U.c is false, otherwise i minus k.
        if (edge == Integer.MIN_VALUE || edge == Integer.MAX_VALUE) {
            if (!layoutManager.U.c) {
                edge = ((androidx.leanback.widget.m2_2) layoutManager.W.d).j;
            } else {
                androidx.leanback.widget.m2_2 axis = (androidx.leanback.widget.m2_2) layoutManager.W.d;
                edge = axis.i - axis.k;
            }
        }
        int end;
        int start;
        // When U.c is false the item grows forward from the edge, otherwise it ends at the edge;
        // for edge 100 and length 40 that gives 100 to 140, or 60 to 100.
        if (!layoutManager.U.c) {
            end = length + edge;
            start = edge;
        } else {
            start = edge - length;
            end = edge;
        }
        // The cross-axis start is c1(rowIndex) plus the W.e axis's j, minus I.
        int secondaryStart = layoutManager.c1(rowIndex) + ((androidx.leanback.widget.m2_2) layoutManager.W.e).j - layoutManager.I;
        androidx.leanback.widget.l2_2 stateStore = layoutManager.b0;
        if ((w.k_2) stateStore.d != null) {
            String key = Integer.toString(index);
            // Saved state is keyed by the decimal index and removed when read, so it is applied to
            // the first view laid out at that index only.
            SparseArray savedState = (SparseArray) ((w.k_2) stateStore.d).remove(key);
            if (savedState != null) {
                view.restoreHierarchyState(savedState);
            }
        }
        ((androidx.leanback.widget.b0_2) this.target).k1(view, rowIndex, start, end, secondaryStart);
        // G1 runs only while t.g is false.
        if (!layoutManager.t.g) {
            layoutManager.G1();
        }
        if ((layoutManager.z & 3) != 1) {
            androidx.leanback.widget.y_2 pendingMove = layoutManager.F;
            if (pendingMove != null) {
                boolean staggered = pendingMove.s;
                androidx.leanback.widget.b0_2 owner = pendingMove.u;
                if (staggered) {
                    int moves = pendingMove.t;
                    if (moves != 0) {
                        // When the s flag is set, t is replaced by q1's result before checking
                        // whether the move is finished.
                        pendingMove.t = owner.q1(moves, true);
                    }
                }
                int remaining = pendingMove.t;
                // The move is finished when t is zero, positive with i1() true, or negative with
                // h1() true; then C is recorded in a and m() is called.
                if (remaining == 0 || remaining > 0 && owner.i1() || pendingMove.t < 0 && owner.h1()) {
                    pendingMove.a = owner.C;
                    pendingMove.m();
                }
            }
        }
        if (layoutManager.B != null) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = layoutManager.q.getChildViewHolder(view);
            androidx.leanback.widget.a1_2 laidOutListener = layoutManager.B;
            BaseGridView gridView = layoutManager.q;
            if (holder != null) {
                holder.getItemId();
            }
            CallbackAdapter adapter = (CallbackAdapter) laidOutListener;
            if (index == 0) {
                throw null;
            }
        }
    }
}
