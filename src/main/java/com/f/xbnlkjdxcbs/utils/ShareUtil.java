/*
 * Wraps ShareSDK's one-key share panel and its platform login and authorization. Both showShare
 * overloads build an OnekeyShare with a title, text cut to 130 characters, an optional local image
 * and a link that falls back to a fixed default page, then show it. AuthLogin and Auth look up a
 * platform by one of the AUTH_ constants, set flags on UserManager.currentUserInfo, and pass the
 * calling Context as the platform's result listener. The extra logo button in the panel reports
 * clicks through the static listener.
 */
package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.f.xbnlkjdxcbs.R;

public class ShareUtil {
    public static final int AUTH_SINA = 0;
    public static final int AUTH_QQ = 1;
    public static final int AUTH_WEIXIN = 2;
    /**
     * One listener is shared by every panel. setListener must be called before the custom logo can
     * be clicked, which happens only when noLogo is false.
     */
    private static ShareToFListener listener;

    /**
     * 七个参数的方法
     *
     * @param context
     * @param answer  答案内容
     * @param imgPath 图片路径
     * @param noLogo  为true时不显示书友圈图标
     * @param bookurl (资源下载链接)
     * @param title   标题可以传空，默认为分享
     * @param urlNull 分享url是否为空  true不带url false带url（资源下载链接）
     */
    public static void showShare(Context context, String answer, String imgPath,
                                 boolean noLogo, String bookurl, String title, boolean urlNull) {

        OnekeyShare oks = new OnekeyShare();

        if (!noLogo) {
            oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon), "书友圈", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.sharetoF();
                }
            });
        }

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();


        if (TextUtils.isEmpty(title)) {
            oks.setTitle("分享");
        } else {
            oks.setTitle(title);
        }

        // Example: a 200-character answer becomes its first 130 characters plus "...", 133 in
        // total. answer must not be null.
        if (answer.length() > 130) {
            answer = answer.substring(0, 130) + "...";
        }
        oks.setSilent(true);
        oks.setText(answer);
        // When urlNull is true, the URL is a single space and no title URL is set.
        if (!urlNull) {
            if (!TextUtils.isEmpty(bookurl)) {
                oks.setUrl(bookurl);
                oks.setTitleUrl(bookurl);
            } else {
                oks.setUrl("http://press.example/portal/sites/site-102/pages/index.html?app=1");
                oks.setTitleUrl("http://press.example/portal/sites/site-102/pages/index.html?app=1");
            }
        } else {
            oks.setUrl(" ");
        }

        // 本地图片路径
        if (!TextUtils.isEmpty(imgPath)) {
            oks.setImagePath(imgPath);
        }
        oks.show(context);
    }

    /**
     * Differs from the seven-argument form. It hides QQ, always uses the default title, records
     * the outcome through a ShareListener, and for Weibo appends the link to the text.
     */
    public static void showShare(final Context context, String answer, String imgPath, final String bookurl) {
        OnekeyShare oks = new OnekeyShare();
        oks.addHiddenPlatform(QQ.NAME);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("分享");
        if (answer.length() > 130) {
            answer = answer.substring(0, 130) + "...";
        }
        oks.setText(answer);
        if (!TextUtils.isEmpty(bookurl)) {
            oks.setUrl(bookurl);
        } else {
            oks.setUrl("http://press.example/portal/sites/site-102/pages/index.html?app=1");
        }

        // 本地图片路径
        if (!TextUtils.isEmpty(imgPath)) {
            oks.setImagePath(imgPath);
        }

        // A final copy is needed because answer is reassigned above and the anonymous callback can
        // capture only effectively final variables.
        final String shareText = answer;
        oks.setCallback(new ShareListener());
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // Runs once per share, for whichever platform the user picked, before the
                // platform-specific change.
                UserManager.currentUserInfo.setShare(false);
                if ("SinaWeibo".equals(platform.getName())) {

                    String sinaurl;
                    if (!TextUtils.isEmpty(bookurl)) {
                        sinaurl = bookurl;
                    } else {
                        sinaurl = "http://press.example/portal/sites/site-102/pages/index.html?app=1";
                    }
                    // The link is joined straight onto the text with no separator. For example,
                    // text "abc" and link L give "abcL".
                    paramsToShare.setText(shareText + sinaurl);
                }

            }
        });
        oks.show(context);
    }

    public static String getShareContentForBookDetailBean(String bookName) {
        return String.format("我在#博农#看到一本很精彩的电子书《%s》期待与您分享.", bookName);
    }

    public static String getShareContentForAllChipBean(String projectName) {
        return String.format("我在#博农#发现了一个不错的众筹项目《%s》期待您的参与.", projectName);
    }

    public static String getShareContent(String bookName) {
        return String.format("我在 博农 看到一本很精彩的电子书《%s》期待与您分享.", bookName);
    }

    /**
     * Any type other than the three constants leaves plat null and returns. context must implement
     * PlatformActionListener, or the cast below throws ClassCastException.
     */
    public static void AuthLogin(Context context, int type) {

        Platform plat = null;
        switch (type) {
            case AUTH_SINA:
                plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                UserManager.currentUserInfo.setAuthSina(true);
                break;
            case AUTH_QQ:
                plat = ShareSDK.getPlatform(QQ.NAME);
                break;
            case AUTH_WEIXIN:
                plat = ShareSDK.getPlatform(Wechat.NAME);
                UserManager.currentUserInfo.setAuthWeichat(true);
                break;
        }
        if (plat == null) {
            return;
        }
        // A still-valid earlier login is removed first, so showUser prompts for a fresh login
        // instead of reusing it.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }

        plat.setPlatformActionListener((PlatformActionListener) context);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    /**
     * Only the WeChat and Weibo types reach authorize. AUTH_QQ fetches a platform but matches
     * neither branch, so it does nothing.
     */
    public static void Auth(Context context, int type) {

        Platform plat = null;
        switch (type) {
            case AUTH_SINA:
                plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
            case AUTH_QQ:
                plat = ShareSDK.getPlatform(QQ.NAME);
                break;
            case AUTH_WEIXIN:
                plat = ShareSDK.getPlatform(Wechat.NAME);
                break;
        }
        if (plat == null) {
            return;
        }

        if (type == AUTH_WEIXIN) {
            // The account counts as bound only when the SDK token is valid and the user flag is
            // set. The flag is set before authorize runs, not in its result callback.
            if (plat.isAuthValid() && UserManager.currentUserInfo.isAuthWeichat()) {
                //已经授权
                Util.showToast(context, "已经绑定，无需再重复绑定");
            } else {
                UserManager.currentUserInfo.setAuthWeichat(true);
                plat.setPlatformActionListener((PlatformActionListener) context);
                plat.authorize();
            }
        } else if (type == AUTH_SINA) {
            if (plat.isAuthValid() && UserManager.currentUserInfo.isAuthSina()) {
                //已经授权
                Util.showToast(context, "已经绑定，无需再重复绑定");
            } else {
                UserManager.currentUserInfo.setAuthSina(true);
                plat.setPlatformActionListener((PlatformActionListener) context);
                plat.authorize();
            }
        }


    }

    public interface ShareToFListener {
        void sharetoF();
    }

    public static void setListener(ShareToFListener listener) {
        ShareUtil.listener = listener;
    }
}
