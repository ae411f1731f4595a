/*
 * Note change event that carries a type code, an integer message and a size.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * 笔记内、外事件
 */
public class NoteEvent {

    /** 笔记数据修改 **/
    public static final int TYPE = 0x02;

    public int type;
    public int message;
    public int size;

    public NoteEvent(int type, int message, int size) {
        this.type = type;
        this.message = message;
        this.size = size;
    }
}
