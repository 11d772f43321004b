package app.ui;

import android.os.AsyncTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGGuideActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public final class EpgLoadTask2 extends AsyncTask {
    public final EPGGuideActivity activity;

    /**
     * Résultats par chaîne, remplis par les tâches asynchrones lancées dans doInBackground().
     */
    public final HashMap channelCache = new HashMap();
    public long minStartTime;
    public long maxEndTime;

    public EpgLoadTask2(EPGGuideActivity activity){
        this.activity = activity;
        // Start at the extremes so any real program time replaces them.
        this.minStartTime = Long.MAX_VALUE;
        this.maxEndTime = Long.MIN_VALUE;
    }

        /**
         * Lance une tâche asynchrone par chaîne, puis attend leur fin.
         */
        @Override
    public Object doInBackground(Object[] args) {
            Void[] voids = (Void[]) args;
            AppDatabase db = AppDatabase.getInstance(this.activity.getApplicationContext());
            ArrayList<CompletableFuture> futures = new ArrayList<>();
            for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) db.getChaineTVDao().getAll()) {
                futures.add(CompletableFuture.runAsync(new androidx.emoji2.text.l_2(this, db, channel, 21)));
            }
            try {
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
            } catch (CompletionException e) {
                // Les chaînes en échec sont ignorées, comme avant.
            }
        return this.channelCache;
    }

    @Override
    public void onPostExecute(Object result) {
        // The same map is also published through ValueCache.cache.
        Map cache = ValueCache.cache = (Map) result;
        HashMap programs = (HashMap) this.activity.guideAdapter.channelPrograms;
        // Cleared first so channels missing from this load leave no stale programs.
        programs.clear();
        programs.putAll(cache);
        this.activity.guideAdapter.notifyDataSetChanged();
        // 3,600,000 ms is one hour: minStartTime 1,000 gives 3,601,000. If nothing lowered
        // minStartTime, it stays Long.MAX_VALUE, as one hour more would wrap to a negative value.
        long timelineStart = this.minStartTime == Long.MAX_VALUE ? Long.MAX_VALUE : this.minStartTime + (long) 3600000;
        // Positionner la timeline sur les données chargées, début décalé d'une heure
        EPGGuideActivity.setupTimeline(this.activity, timelineStart, this.maxEndTime);
    }
}
