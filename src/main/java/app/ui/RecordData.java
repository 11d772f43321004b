/*
 * Plain record of a titled entry with its time span, count, group, description and image.
 */
package app.ui;

public final class RecordData {
    public int count;
    public long endTime;
    public Long groupId;
    public String description;
    public String title;
    public long startTime;
    public String imageUrl;
}
