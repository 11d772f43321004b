package app.ui;

/**
 * Group of a channel found by its EPG id (channel DAO row).
 */
public class TvgGroupItem {
    public String tvgId;

    public Long groupId;
}
