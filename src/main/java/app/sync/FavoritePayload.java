/*
 * One movie, series or tv favorite entry inside a playlist sync payload.
 */
package app.sync;

public final class FavoritePayload {
    public long addedAt;
    public String contentId;
    public String contentType;
    public Integer displayOrder;
    public boolean deleted;
    public Long sortKey;
    public long updatedAt;
}
