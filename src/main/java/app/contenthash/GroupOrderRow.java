package app.contenthash;

/**
 * One group of a playlist's rows with the smallest group_order among them (the GROUP BY queries of
 * the group DAO).
 */
public class GroupOrderRow {
    public long groupId;
    public int originalOrder;
}
