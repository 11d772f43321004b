package db;

/** Two int values (C and D) that db.l_2 readers return. */
public class i_2 {
    public int C;
    public int D;

    public i_2(int c, int d) {
        this.C = c;
        this.D = d;
    }
}
