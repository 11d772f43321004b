package app.iptv.update;

import java.util.List;

/** Receives the movies, series and live channels a content update produced, in one call. */
public interface UpdateResultListener {
    void accept(List movies, List series, List live);
}
