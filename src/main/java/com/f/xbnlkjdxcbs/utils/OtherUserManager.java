package com.f.xbnlkjdxcbs.utils;

import android.content.Context;

/**
 * The account of the third-party sign-in (WeChat, QQ, Weibo) that UserManager keeps: its login
 * name, when set, is the owner whose bought books the purchases screen lists.
 */
public class OtherUserManager {

    public static String getOtherUserName(Context context) {
        return UserManager.getOtherLoginName(context);
    }

    /** Forgets the third-party account (login name, nick, icon, token, platform). */
    public static void clearinfo(Context context) {
        UserManager.setOtherLoginName(context, "");
        UserManager.setOtherNick(context, "");
        UserManager.setOtherIconUrl(context, "");
        UserManager.setOtherToken(context, "");
        UserManager.setOtherPlatform(context, "");
    }
}
