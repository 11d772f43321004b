package o3;

import android.util.Log;
import androidx.sqlite.db.SupportSQLiteDatabase;

/** Shared helpers: run several SQL statements in order, log a built line, name an update work scope. */
public final class e_2 {

    private e_2() {
    }

    /** Executes each statement in order on the database. */
    public static void y(SupportSQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }

    /** Appends value to the builder and logs the line under tag. */
    public static void w(StringBuilder sb, Object value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    /** Name of an update work scope as stored in the work data (1: content pipeline, 2: EPG). */
    public static String l(int scope) {
        return scope == 2 ? "EPG" : "CONTENT";
    }
}
