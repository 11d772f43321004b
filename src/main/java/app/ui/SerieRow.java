package app.ui;

/**
 * One series row as the search index reads it (id, owner, group and the searchable text columns).
 */
public class SerieRow {
    public int id;
    public long userId;
    public long playlistId;
    public Long groupId;
    public String nomSerie;
    public String nom;
    public String description;
    public String acteurs;
    public String realisateur;
}
