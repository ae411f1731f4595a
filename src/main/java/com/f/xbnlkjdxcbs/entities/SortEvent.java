/*
 * Pairs a sort string with an int type code whose predefined values are ACT 1, RCF 2 and READ 3;
 * both fields can change after construction.
 */
package com.f.xbnlkjdxcbs.entities;

public class SortEvent {
    private String sort;
    private int type;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public static final int ACT = 1;
    public static final int RCF = 2;
    public static final int READ = 3;

    public SortEvent(String sort,int type){
        this.sort = sort;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
