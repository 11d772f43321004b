/*
 * Mutable holder mixing pairing fields with EPG source draft fields; enabled starts true and
 * requestedBy starts empty.
 */
package app.lookup;

public final class PairingOptions {
    public int ttlSeconds;
    public boolean enabled = true;
    public Long expiresAt;
    public String sourceDeviceId;
    public String requestedBy = "";

    // EPG source draft (EpgMatchRepository.sourcesOrDefault)
    public Long sourceId;
    public String url;
    public int priority;
    public String label;
}
