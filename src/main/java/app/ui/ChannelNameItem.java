package app.ui;

/**
 * Channel id with its name and EPG id (channel DAO row).
 */
public class ChannelNameItem {
    public int id;

    public String nom;

    public String tvgId;
}
