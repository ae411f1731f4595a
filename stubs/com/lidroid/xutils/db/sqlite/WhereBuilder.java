package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's WhereBuilder (the library is served by no registry): conditions
 * "column op ?" joined by AND, the values kept as parameters.
 */
public class WhereBuilder {

    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append("\" ");
        if (value == null && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
            sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    void and(WhereBuilder sub) {
        if (sub.sql.length() == 0) {
            return;
        }
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('(').append(sub.sql).append(')');
        args.addAll(sub.args);
    }

    /** The conditions for DbUtils, or null when there are none. */
    public String getSql() {
        return sql.length() == 0 ? null : sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    /** A value as DbUtils stores it: booleans as 1 and 0, enums by name. */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }
}
