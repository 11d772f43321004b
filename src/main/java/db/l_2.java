package db;

/** Two int values read from the object it was made for. */
public interface l_2 {
    int l();

    int y();
}
