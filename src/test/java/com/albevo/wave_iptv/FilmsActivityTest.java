package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;

import app.ui.PlaylistLoadTask;
import app.util.UrlValidationUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** P07: browsing films and series of a playlist loaded from the IPTV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilmsActivityTest {
    private IptvStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        load(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret"), "id", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        FilmsActivity activity = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        dump(activity, "start");
        activity.findViewById(com.apollogroup.tvplayer.R.id.menuSeriesClickable).performClick();
        settle();
        dump(activity, "series");
        activity.findViewById(com.apollogroup.tvplayer.R.id.menuFilmsClickable).performClick();
        settle();
        dump(activity, "films");
        activity.findViewById(com.apollogroup.tvplayer.R.id.menuFavorisClickable).performClick();
        settle();
        dump(activity, "favoris");
        activity.findViewById(com.apollogroup.tvplayer.R.id.menuHistoryClickable).performClick();
        settle();
        dump(activity, "history");
        activity.findViewById(com.apollogroup.tvplayer.R.id.menuFilmsClickable).performClick();
        settle();
        dump(activity, "films2");
        activity.recyclerView.measure(1920, 1080);
        activity.recyclerView.layout(0, 0, 1920, 1080);
        android.view.View first = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        System.out.println("FIRST " + first);
        if (first != null) first.performClick();
        settle();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next == null ? null : next.getExtras()));
    }

    static void settle() throws Exception {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void dump(FilmsActivity a, String label) {
        StringBuilder sb = new StringBuilder("DUMP " + label + " type=" + a.contentType + " group=" + a.currentGroupName + " adapter=" + a.recyclerView.getAdapter());
        androidx.recyclerview.widget.RecyclerView.Adapter ad = a.recyclerView.getAdapter();
        if (ad instanceof app.ui.FilmsAdapter) {
            for (Object o : ((app.ui.FilmsAdapter) ad).items) sb.append("\n   item ").append(o instanceof FilmEntity ? ((FilmEntity) o).title : o instanceof SerieEntity ? ((SerieEntity) o).title : o);
        } else if (ad != null) sb.append(" count=" + ad.getItemCount());
        if (a.groupAdapter2 != null) for (Object g : a.groupAdapter2.groups) sb.append("\n   group ").append(((com.albevo.wave_iptv.entity.GroupEntity) g).getName()).append(" id=").append(((com.albevo.wave_iptv.entity.GroupEntity) g).getId());
        sb.append("\n   countLabel=" + (a.countLabel == null ? null : a.countLabel.getText()) + " empty=" + (a.durationText == null ? null : a.durationText.getText() + "/" + a.durationText.getVisibility()));
        System.out.println(sb);
    }

    static M3ULoadingActivity load(String url, String type, String serverUrl) throws Exception {
        M3ULoadingActivity activity = Robolectric.buildActivity(M3ULoadingActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.database == null; i++) {
            Thread.sleep(25);
        }
        activity.userSession.clearSession();
        activity.startLoading(url, "Sample", type, serverUrl, "demo", "secret", -1L);
        PlaylistLoadTask task = activity.loadTask;
        for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog summary = ShadowDialog.getLatestDialog();
            if (summary != null && summary.isShowing() && task.contentLatch.getCount() > 0) {
                summary.dismiss();
            }
            Thread.sleep(25);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        System.out.println("LOADED films=" + task.filmCount + " series=" + task.serieCount + " pl=" + task.currentPlaylistId);
        return activity;
    }
}
