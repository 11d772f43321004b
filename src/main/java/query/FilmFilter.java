package query;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Two uses share this class. As a raw query, it carries SQL and its bind args for the DAOs that
 * take a query object. As side-menu settings, it carries the saved section order and the ids of
 * hidden sections ("profile", "tv", "films", "series", "mywave", "favorites", "history",
 * "search", "settings").
 */
public final class FilmFilter implements SupportSQLiteQuery {

    public final String sql;
    public final Object[] args;
    public ArrayList sections;
    public HashSet hiddenIds;

    public FilmFilter(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
        this.sections = new ArrayList();
        this.hiddenIds = new HashSet();
    }

    public FilmFilter(ArrayList sections, HashSet hiddenIds) {
        this.sql = null;
        this.args = null;
        this.sections = sections != null ? sections : new ArrayList();
        this.hiddenIds = hiddenIds != null ? hiddenIds : new HashSet();
    }

    public final ArrayList getSections() {
        return sections;
    }

    @Override
    public final String getSql() {
        return sql;
    }

    @Override
    public final void bindTo(SupportSQLiteProgram program) {
        SimpleSQLiteQuery.bind(program, args);
    }

    @Override
    public final int getArgCount() {
        return args == null ? 0 : args.length;
    }
}
