/*
 * Serializable holder for one user's activity statistics. It pairs current counts (fans, upvotes,
 * shares, books, collections, comments, activities joined, reading time) with matching maximum
 * values, plus a head picture path and a login name. Every field is a String with a plain getter
 * and setter, so no arithmetic, parsing or range check happens here.
 */
package com.f.xbnlkjdxcbs.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a statistic changes the computed id and
 * breaks reading previously serialized instances.
 */
public class ExerciseModel implements Serializable {
    /**
     * Counts and maxima are stored as text, so comparing them needs parsing first: as strings,
     * "9".compareTo("10") is positive, so 9 would wrongly rank above 10.
     */
    private String maxTime;//累计时长
    /**
     * maxAttendNum has attendNum as its counterpart further down; nothing here checks that a count
     * stays at or below its maximum.
     */
    private String maxAttendNum;
    private String fansNum;//粉丝量
    private String upvoteNum;//点赞量
    private String maxFanNum;//最大粉丝
    private String maxUpvoteNum;//最大点赞
    private String maxShareNum;//最大分享数
    private String bookNum;//购书量
    private String collectNum;//收藏量
    private String shareNum;//分享数
    private String headPic;//我的头像
    private String commentNum;//评论数
    private String maxBookNum;//最高按每天算
    private String attendNum;//参与活动数
    private String timeNum;//阅读时长
    /**
     * The accessors getMaxCommetNum and setMaxCommetNum keep this spelling, so it is the property
     * name any name-matching code sees.
     */
    private String maxCommetNum;//评论
    /**
     * loginName has no format or emptiness check; null is stored as given.
     */
    private String loginName;

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    public String getMaxAttendNum() {
        return maxAttendNum;
    }

    public void setMaxAttendNum(String maxAttendNum) {
        this.maxAttendNum = maxAttendNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getUpvoteNum() {
        return upvoteNum;
    }

    public void setUpvoteNum(String upvoteNum) {
        this.upvoteNum = upvoteNum;
    }

    public String getMaxShareNum() {
        return maxShareNum;
    }

    public void setMaxShareNum(String maxShareNum) {
        this.maxShareNum = maxShareNum;
    }

    public String getBookNum() {
        return bookNum;
    }

    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }

    public String getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public String getMaxFanNum() {
        return maxFanNum;
    }

    public void setMaxFanNum(String maxFanNum) {
        this.maxFanNum = maxFanNum;
    }

    public String getMaxBookNum() {
        return maxBookNum;
    }

    public void setMaxBookNum(String maxBookNum) {
        this.maxBookNum = maxBookNum;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getMaxUpvoteNum() {
        return maxUpvoteNum;
    }

    public void setMaxUpvoteNum(String maxUpvoteNum) {
        this.maxUpvoteNum = maxUpvoteNum;
    }

    public String getAttendNum() {
        return attendNum;
    }

    public void setAttendNum(String attendNum) {
        this.attendNum = attendNum;
    }

    public String getTimeNum() {
        return timeNum;
    }

    public void setTimeNum(String timeNum) {
        this.timeNum = timeNum;
    }

    public String getMaxCommetNum() {
        return maxCommetNum;
    }

    public void setMaxCommetNum(String maxCommetNum) {
        this.maxCommetNum = maxCommetNum;
    }

    /**
     * Returns the stored login name, or null if it was never set.
     */
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
