package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.ChannelViewHolder;
import com.apollogroup.tvplayer.R;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.iptv.IptvStandInServer;

/** Settings ▸ channel management hides a channel of a group; the live channel list leaves it out. */
@RunWith(RobolectricTestRunner.class)
public class ChannelVisibilityManagementFragmentTest {

    @org.junit.After
    public void endScreens() throws Exception {
        StandInPlaylistLoader.endScreens();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void aChannelHiddenInChannelManagementLeavesTheLiveChannelList() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            // Channel management is premium: this device holds an access code the server confirmed.
            loading.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).edit()
                    .putString("remotePremiumAccessCode", "TEST-CODE").putBoolean("remotePremiumActive", true).commit();

            ChannelVisibilityManagementFragment management = openChannelManagement();
            assertEquals("News", management.groups.get(0).originalName);
            ChannelVisibilityListFragment list = list(management);
            assertEquals("News One", list.channels.get(0).name);

            // D-pad from the first group tab to the second: the focused tab is the selected one.
            RecyclerView tabs = management.tabsRecycler;
            StandInPlaylistLoader.settle(500, () -> false); // the window lays the tabs out
            View first = tabs.findViewHolderForAdapterPosition(0).itemView;
            first.requestFocusFromTouch(); // a TV's window is never in touch mode
            first.focusSearch(View.FOCUS_RIGHT).requestFocus(View.FOCUS_RIGHT);
            StandInPlaylistLoader.settle(500, () -> false);
            assertEquals(1, management.tabsAdapter.selectedPosition);
            // Its row rebound, the selected tab takes the focus back while the tabs compute their layout: nothing changes.
            tabs.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    if (tabs.getChildAdapterPosition(view) == 1) view.requestFocus();
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
            management.tabsAdapter.notifyItemChanged(1);
            StandInPlaylistLoader.settle(500, () -> false);
            assertEquals(1, management.tabsAdapter.selectedPosition);
            assertTrue(tabs.findViewHolderForAdapterPosition(1).itemView.hasFocus());

            // The row's switch shows the channel visible; turning it off hides the channel.
            RecyclerView rows = list.recyclerView;
            rows.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1920, 1080);
            ((ChannelViewHolder) rows.findViewHolderForAdapterPosition(0)).getVisibilitySwitch().performClick();
            StandInPlaylistLoader.settle(10000, () -> hidden(loading, "News One") == 1);
            assertEquals(1, hidden(loading, "News One"));

            // The live-TV screen's News group no longer lists it.
            MainActivity2 live = Robolectric.buildActivity(MainActivity2.class, new Intent().putExtra("navigateTo", "epg")).setup().get();
            EpgFragment guide = (EpgFragment) live.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            for (int i = 0; i < 2; i++) {
                guide.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("News", guide.channelGroupAdapter.getGroups().get(0).originalName);
            assertEquals(0, guide.channelList.getAdapter().getCount());

            // OK on the Sport tab lists the Sport group's channels.
            tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
            StandInPlaylistLoader.settle(5000, () -> list(management) != null && !list(management).channels.isEmpty() && "Sport One".equals(list(management).channels.get(0).name));
            assertEquals("Sport One", list(management).channels.get(0).name);
        } finally {
            server.stop();
        }
    }

    /**
     * The rows' keys: RIGHT picks a channel up, DOWN moves it, OK puts it down (its order saved). Reset order, pressed while a
     * channel is picked up: once confirmed the row is put down and the group's order is the original one. OK on a row then
     * hides its channel, and OK again shows it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void resetOrderLeavesMoveModeAndRestoresTheOrder() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            loading.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).edit()
                    .putString("remotePremiumAccessCode", "TEST-CODE").putBoolean("remotePremiumActive", true).commit();
            ChannelVisibilityManagementFragment management = openChannelManagement();
            RecyclerView tabs = management.tabsRecycler;
            StandInPlaylistLoader.settle(500, () -> false);
            // The Sport tab; Sport One picked up, moved down and put down (its order saved).
            tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
            StandInPlaylistLoader.settle(5000, () -> list(management).channels.size() == 3 && "Sport One".equals(list(management).channels.get(0).name));
            ChannelVisibilityListFragment sport = list(management);
            press(sport, 0, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(0, sport.selectedPosition);
            press(sport, 0, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
            press(sport, 1, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            sport.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            // Back on the tab, Reset order shows; a channel is picked up again, then Reset order is confirmed.
            tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
            StandInPlaylistLoader.settle(5000, () -> list(management).resetOrderButton.getVisibility() == View.VISIBLE);
            ChannelVisibilityListFragment again = list(management);
            assertEquals("Sport Two", again.channels.get(0).name);
            press(again, 0, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(0, again.selectedPosition);
            again.resetOrderButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
            assertEquals(-1, again.selectedPosition); // put down at once
            StandInPlaylistLoader.settle(5000, () -> "Sport One".equals(again.channels.get(0).name));
            assertEquals("Sport One", again.channels.get(0).name);
            press(again, 0, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            StandInPlaylistLoader.settle(5000, () -> hidden(loading, "Sport One") == 1);
            assertEquals(1, hidden(loading, "Sport One"));
            press(again, 0, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            StandInPlaylistLoader.settle(5000, () -> hidden(loading, "Sport One") == 0);
            assertEquals(0, hidden(loading, "Sport One"));
        } finally {
            server.stop();
        }
    }

    /** Channel edits need the server-confirmed access code: with the free trial alone, OK on a row hides nothing and the help line says why. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void theTrialAloneIsRefusedChannelEdits() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            ChannelVisibilityManagementFragment management = openChannelManagement();
            SettingsActivity settings = (SettingsActivity) management.requireActivity();

            press(list(management), 0, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            StandInPlaylistLoader.settle(2000, () -> hidden(loading, "News One") != 0);
            assertEquals(0, hidden(loading, "News One"));
            assertEquals(settings.getString(R.string.help_channel_visibility_premium), management.helpText.getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Settings' Channel management entry chosen: the screen, its first group's channels listed. */
    private static ChannelVisibilityManagementFragment openChannelManagement() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewForMenuId(R.id.nav_channel_visibility_management).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ChannelVisibilityManagementFragment management = (ChannelVisibilityManagementFragment)
                settings.getSupportFragmentManager().findFragmentByTag("channel_visibility_management");
        StandInPlaylistLoader.settle(10000, () -> list(management) != null && !list(management).channels.isEmpty());
        return management;
    }

    /** A remote key on a channel's row, focused (pressed and let go). */
    private static void press(ChannelVisibilityListFragment list, int position, int keyCode) {
        View row = rows(list).findViewHolderForAdapterPosition(position).itemView;
        row.requestFocusFromTouch(); // the key goes to the focused row
        row.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        row.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
    }

    private static RecyclerView rows(ChannelVisibilityListFragment list) {
        RecyclerView rows = list.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1920, 1080);
        return rows;
    }

    @Test
    public void theFavouritesTabListsTheFavouriteChannels() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            loading.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).edit()
                    .putString("remotePremiumAccessCode", "TEST-CODE").putBoolean("remotePremiumActive", true).commit();
            app.auth.SessionManager session = app.auth.SessionManager.getInstance(loading);
            java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> loading.database.getChaineFavoriteDao().insertFavorite(
                    new com.albevo.wave_iptv.entity.ChaineFavoriteEntity(session.getActiveUserId(), session.getActivePlaylistId(), 102)))
                    .get(5, TimeUnit.SECONDS);

            ChannelVisibilityManagementFragment management = openChannelManagement();
            assertTrue(list(management).isFavoritesGroup);
            assertEquals("Sport One", list(management).channels.get(0).name);
        } finally {
            server.stop();
        }
    }

    private static ChannelVisibilityListFragment list(ChannelVisibilityManagementFragment management) {
        return (ChannelVisibilityListFragment) management.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
    }

    private static int hidden(M3ULoadingActivity activity, String name) {
        try (android.database.Cursor c = activity.database.getOpenHelper().getReadableDatabase()
                .query("SELECT isHidden FROM chaines_tv WHERE nom = ?", new Object[] {name})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
