package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils 2's Selector (the library is served by no registry): the rows of one entity
 * class that DbUtils.findFirst and findAll read, by conditions and an order.
 */
public class Selector {

    private final Class<?> entityType;
    private final WhereBuilder where = new WhereBuilder();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector and(WhereBuilder builder) {
        where.and(builder);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + (desc ? "\" DESC" : "\"");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE and ORDER BY clauses for DbUtils, values as "?". */
    public String clauses() {
        String sql = where.getSql();
        return (sql == null ? "" : " WHERE " + sql) + (orderBy == null ? "" : " ORDER BY " + orderBy);
    }

    public String[] getArgs() {
        return where.getArgs();
    }
}
