/*
 * Event that carries a type code for a change in the collected-book count.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * 收藏的图书数量
 */
public class CollectNumEvent {
    public static final int TYPE = 0x05;

    public int type;

    public CollectNumEvent(int type) {
        this.type = type;
    }
}
