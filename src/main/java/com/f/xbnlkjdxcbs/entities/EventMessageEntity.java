/*
 * Generic event that pairs a tag naming the action with an untyped payload object.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * @desc 事件封装类：
 * 1、TAG：此次事件行为标志标签；
 * 2、Object：携带信息；
 */
public class EventMessageEntity {

    public String tag;
    public Object obj;

    public EventMessageEntity(Object obj, String tag) {
        this.tag = tag;
        this.obj = obj;
    }

}
