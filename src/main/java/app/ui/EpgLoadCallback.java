/*
 * Finishes one channel's EPG lookup as an RxJava consumer. Action 0 receives an EPGEntity and any
 * other action receives a Throwable. Both paths set the channel's EPG text through the presenter,
 * then remove the channel name from pendingEpgRequests and add it to loadedEpgChannels. A failed
 * lookup is therefore recorded as loaded just like a successful one.
 */
package app.ui;

import android.content.Context;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

public final class EpgLoadCallback implements io.reactivex.rxjava3.functions.Consumer {
    public final int action;

    public final AppRepositories presenter;

    public final String channelName;

    public final ChaineTVEntity channel;

    public EpgLoadCallback(AppRepositories presenter, String channelName, ChaineTVEntity channelTVEntity, int i) {
        this.action = i;
        this.presenter = presenter;
        this.channelName = channelName;
        this.channel = channelTVEntity;
    }

    @Override
    public final void accept(Object result) {
        
        // The cast must match the action: action 0 casts to EPGEntity and the others cast to
        // Throwable, so a swapped pairing throws ClassCastException.
        switch (action) {
            case 0:
                {
                    EPGEntity e = (EPGEntity) result;
                    AppRepositories epgItem = presenter;
                    
                    // An entity flagged empty shows the "no programme on air" string; otherwise
                    // the "on air" prefix is followed by a space and the title.
                    boolean ka = e.empty;

                    String ce = channelName;

                    Context ctx = epgItem.context;
                    ChaineTVEntity ctve = channel;

                    if (!ka) {
                        epgItem.setChannelEpgText(ce, ctve, ctx.getString(R.string.text_en_cours) + " " + e.title);
                    } else {
                        epgItem.setChannelEpgText(ce, ctve, ctx.getString(R.string.text_aucun_programme_en_cours));
                    }

                    epgItem.pendingEpgRequests.remove(ce);
                    epgItem.loadedEpgChannels.add(ce);

                    return;
                }
            default:
                {
                    // The throwable is only cast and never shown, so the user sees the same
                    // generic EPG error string for every failure.
                    Throwable error = (Throwable) result;
                    AppRepositories epgItem = presenter;
                    epgItem.setChannelEpgText(channelName, channel, epgItem.context.getString(R.string.text_erreur_epg));
                    epgItem.pendingEpgRequests.remove(channelName);
                    epgItem.loadedEpgChannels.add(channelName);
                    return;
                }
        }
    }

}
