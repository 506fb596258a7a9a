// Stand-in for the afinal library's FinalDb: an SQL statement with the values bound to its '?' marks.
package net.tsz.afinal.db.sqlite;

public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    SqlInfo(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs;
    }
}
