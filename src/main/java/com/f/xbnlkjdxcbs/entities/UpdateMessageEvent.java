package com.f.xbnlkjdxcbs.entities;

/**
 * EventBus event of the app-update download: ING carries the progress in percent in message,
 * FINISH tells that the file is complete.
 */
public class UpdateMessageEvent {
    public static final int ING = 1;
    public static final int FINISH = 2;

    public int type;
    public int message;
    public String extra;

    public UpdateMessageEvent(int type, int message, String extra) {
        this.type = type;
        this.message = message;
        this.extra = extra;
    }
}
