/*
 * Mutable record of expiry times, a token, region, level and version; note starts empty.
 */
package app.lookup;

public final class ProfileRecord {
    public Long deadline;
    public Long expiresAt;
    public String token;
    public String note = "";
    public String region;
    public int level;
    public int version;
    public boolean active;
}
