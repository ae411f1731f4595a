package com.f.xbnlkjdxcbs.entities;

/**
 * Base of the rows kept by DbUtils: id is the table's key, set when the row is saved.
 */
public abstract class EntityBase {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
