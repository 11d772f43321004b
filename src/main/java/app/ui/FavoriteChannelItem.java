/*
 * Holds a channel together with the title, time span and 0–100 progress of its current EPG
 * programme. bindEpg parses the programme's start and stop strings into epoch milliseconds and
 * then calls updateProgress. updateProgress can also be called on its own to refresh progress as
 * time passes. Equality ignores progress.
 */
package app.ui;

import android.content.Context;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.MyApplication;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FavoriteChannelItem{
    public ChaineTVEntity ch;
    public int progress;
    public long startTime, endTime;
    public String title;

    public final void bindEpg(EPGEntity epg) {
        // initialisation valeurs par défaut
        if (epg == null) {
            this.title = null;
            this.startTime = 0;
            this.endTime = 0;
            this.progress = 0;
            return;
        }

        // Titre
        this.title = (epg.title != null && !epg.title.isEmpty()) ? epg.title : null;

        // Conversion des dates
        try {
            // Both times are parsed as yyyyMMddHHmmss followed by a numeric zone offset. A parse
            // failure zeroes both times but keeps the title, and updateProgress then gives 0.
            SimpleDateFormat sdfutc = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            sdfutc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date from = sdfutc.parse(epg.start);
            Date to = sdfutc.parse(epg.stop);
            this.startTime = (from != null) ? from.getTime() : 0;
            this.endTime   = (to != null) ? to.getTime() : 0;
        } catch (Exception e) {
            // Gestion de l'erreur en cas de problème de parsing des dates
            android.util.Log.e("FavoriteChannelItem", "Erreur de parsing des dates EPG pour '" + epg.title + "': " + e.getMessage());
            this.startTime = 0;
            this.endTime = 0;
        }

        updateProgress();
    }

    public final void updateProgress(){
        Context ctx = MyApplication.appContext();
        // Without an application context the extended bounds cannot be computed, so progress falls
        // back to 0.
        if(ctx == null){
            this.progress = 0;
        }else {
            long now = System.currentTimeMillis();
            // Progress needs a positive start and an end after it, and both bounds pass through
            // AppUtils.extendWithMinutes first. Example: a 3,600,000 ms extended span, with now
            // 900,000 ms past its start, gives 900,000 * 100 / 3,600,000 = 25.
            if (startTime > 0 && endTime > startTime) {
                final long extStart = AppUtils.extendWithMinutes(ctx, startTime);
                final long extEnd = AppUtils.extendWithMinutes(ctx, endTime);
                if (now >= extStart && now < extEnd) {
                    long total = extEnd - extStart;
                    long elapsed = now - extStart;
                    if (elapsed >= total)
                        this.progress = 100;
                    else
                        this.progress = (int) (elapsed * 100 / total);
                } else this.progress = 0;
            } else this.progress = 0;
        }
    }

    // --- equals/hashCode ---
    @Override public boolean equals(Object o){
        if(this==o) return true;
        if(o==null || getClass()!=o.getClass()) return false;
        FavoriteChannelItem that=(FavoriteChannelItem)o;
        // Progress is left out of equals and hashCode, so two items that differ only in progress
        // compare equal.
        return this.ch.id==that.ch.id
                && this.startTime==that.startTime
                && this.endTime==that.endTime
                && java.util.Objects.equals(this.title, that.title);
    }
    @Override public int hashCode() {
        return java.util.Objects.hash(ch.id, title, startTime, endTime);
    }
}
