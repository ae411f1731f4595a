package com.f.xbnlkjdxcbs.entities;

/**
 * A "recently read" row: which user read which book (and resource) when. The shelf header shows
 * the user's latest ones.
 */
public class IndexBook extends EntityBase {

    private String userId;
    private String bookId;
    private String resourceId;
    private long readTime;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
