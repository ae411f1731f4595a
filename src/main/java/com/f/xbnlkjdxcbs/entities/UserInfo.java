/*
 * Keeps the signed-in user's state in one mutable object. Its fields start empty, setters fill
 * them, getters read them back, and clean() wipes them all together. The state is made of fifteen
 * text fields, three flags and four int message counts. The counts have no setters of their own
 * and are written only as a group through setMessageCounts.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * The signed-in user (UserManager.currentUserInfo): account, token, profile and counters, filled
 * by the login and profile parsers. Counters come from the server as text; callers parse them.
 * The user is signed in while userId is non-empty (UserManager.isLogin); clean() signs out.
 */
public class UserInfo {
    private String userId;
    private String userAccount;
    private String userPassWord;
    private String userNick;
    private String iconUrl;
    private String sign;
    /**
     * clean() clears this field with the rest, but code that already copied the token string keeps
     * its own copy.
     */
    private String token;
    /**
     * Balance and payPoints are the text the server sends, so a caller that compares or adds
     * amounts must parse them and handle null after clean().
     */
    private String balance;
    private String payPoints;
    private String attention;
    private String fans;
    private String collect;
    private String bookNum;
    private String readNum;
    private String note;
    private boolean authSina;
    private boolean authWeichat;
    private boolean share;
    /**
     * The four counts start at 0 and return to 0 on clean(), so after sign-out the getters report
     * no unread messages.
     */
    private int borrowNum;
    private int friendNum;
    private int actionNum;
    private int messageNum;

    /** Forgets every field, as on sign-out. */
    public void clean() {
        userId = null;
        userAccount = null;
        userPassWord = null;
        userNick = null;
        iconUrl = null;
        sign = null;
        token = null;
        balance = null;
        payPoints = null;
        attention = null;
        fans = null;
        collect = null;
        bookNum = null;
        readNum = null;
        note = null;
        authSina = false;
        authWeichat = false;
        share = false;
        borrowNum = 0;
        friendNum = 0;
        actionNum = 0;
        messageNum = 0;
    }

    /**
     * The key that opens this user's DRM-protected books. The server hands out no such key and the
     * app makes none, so there is none: protected books stay closed.
     */
    public String getCurrentUserKey() {
        // Always null, so any caller must treat a null key as the normal case and not as an error.
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserPassWord() {
        return userPassWord;
    }

    public void setUserPassWord(String userPassWord) {
        this.userPassWord = userPassWord;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPayPoints(String payPoints) {
        this.payPoints = payPoints;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getBookNum() {
        return bookNum;
    }

    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isAuthSina() {
        return authSina;
    }

    public void setAuthSina(boolean authSina) {
        this.authSina = authSina;
    }

    public boolean isAuthWeichat() {
        return authWeichat;
    }

    public void setAuthWeichat(boolean authWeichat) {
        this.authWeichat = authWeichat;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public int getBorrowNum() {
        return borrowNum;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public int getActionNum() {
        return actionNum;
    }

    public int getMessageNum() {
        return messageNum;
    }

    /** The unread message counts (getMessageCount.do): borrow, friend, interaction and notice. */
    public void setMessageCounts(int borrowNum, int friendNum, int actionNum, int messageNum) {
        // All four counts are replaced in one call. For example, setMessageCounts(2, 0, 5, 1)
        // makes getBorrowNum() return 2, getFriendNum() 0, getActionNum() 5 and getMessageNum() 1,
        // whatever the previous call stored.
        this.borrowNum = borrowNum;
        this.friendNum = friendNum;
        this.actionNum = actionNum;
        this.messageNum = messageNum;
    }
}
