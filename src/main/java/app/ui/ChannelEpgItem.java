package app.ui;

/**
 * Channel identity and names used to match it with the guide (channel DAO row).
 */
public class ChannelEpgItem {
    public int id;

    public long userId;

    public long playlistId;

    public Long groupId;

    public String nom;

    public String customName;

    public String groupe;
}
