/*
 * Packs the arguments of one static channel match into a Callable, so that an executor can run
 * many channels side by side and hand back each ChannelSettings.
 */
package app.lookup;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import app.epg.EpgLookupMaps;

/** Matches one channel against the guide index (EpgMatchRepository.matchChannel), on a worker thread. */
public final class MatchChannelTask implements Callable<ChannelSettings> {
    private final EpgMatchRepository repository;
    private final ChaineTVEntity channel;
    /**
     * The maps and the index are stored by reference, not copied. Tasks built with the same maps
     * read them concurrently, so the maps must not change while tasks run.
     */
    private final HashMap<Integer, List<EpgManualChannelMapEntity>> manualMappings;
    private final HashMap<String, Integer> openerMap;
    private final EpgLookupMaps index;
    private final int limit;

    public MatchChannelTask(EpgMatchRepository repository, ChaineTVEntity channel,
            HashMap<Integer, List<EpgManualChannelMapEntity>> manualMappings, HashMap<String, Integer> openerMap,
            EpgLookupMaps index, int limit) {
        this.repository = repository;
        this.channel = channel;
        this.manualMappings = manualMappings;
        this.openerMap = openerMap;
        this.index = index;
        this.limit = limit;
    }

    @Override
    public ChannelSettings call() {
        // Any exception from the matcher propagates out of call to whatever runs the task.
        return EpgMatchRepository.matchChannel(channel, manualMappings, openerMap, index, limit);
    }
}
