// Stand-in for ShareSDK (cn.sharesdk), a vendor-hosted sign-in and sharing service that is not
// rebuilt: no account is ever granted (sign-in reports an error), and a share is handed to
// Android's own share sheet.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Lists the platforms that are not hidden, and the custom entry if one is set. A platform picked
 * gets the customize callback, then its text and link go to Android's share sheet and the
 * callback is told the share is done. The image is not handed on.
 */
public class OnekeyShare {

    private static final int ACTION_SHARE = 9;
    private static final String[][] PLATFORMS = {
            {Wechat.NAME, "微信"}, {SinaWeibo.NAME, "新浪微博"}, {QQ.NAME, "QQ"}};

    private final List<String> mHidden = new ArrayList<String>();
    private String mTitle;
    private String mText;
    private String mUrl;
    private String mLogoLabel;
    private View.OnClickListener mLogoListener;
    private PlatformActionListener mCallback;
    private ShareContentCustomizeCallback mCustomizeCallback;

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        mLogoLabel = label;
        mLogoListener = listener;
    }

    /**
     * Does nothing here, whereas ShareSDK's OnekeyShare uses it to turn off sign-in through the
     * platform's installed app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The title link is dropped in this stub, while ShareSDK's OnekeyShare passes it to platforms
     * such as QQ.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImagePath(String imagePath) {
    }

    public void setSilent(boolean silent) {
    }

    public void addHiddenPlatform(String platform) {
        mHidden.add(platform);
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void show(final Context context) {
        final List<String> names = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        for (String[] platform : PLATFORMS) {
            if (!mHidden.contains(platform[0])) {
                names.add(platform[0]);
                labels.add(platform[1]);
            }
        }
        if (mLogoListener != null) {
            labels.add(mLogoLabel);
        }
        new AlertDialog.Builder(context).setTitle(mTitle)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < names.size()) {
                            share(context, ShareSDK.getPlatform(names.get(which)));
                        } else {
                            mLogoListener.onClick(null);
                        }
                    }
                }).show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(mText);
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, params);
        }
        String text = params.getText() == null ? "" : params.getText();
        if (mUrl != null && !mUrl.trim().isEmpty() && !text.contains(mUrl)) {
            text = text + "\n" + mUrl;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mTitle).putExtra(Intent.EXTRA_TEXT, text);
        try {
            // onComplete fires as soon as the chooser starts, before any app has the text, unlike
            // ShareSDK, which reports it after the platform confirms the share.
            context.startActivity(Intent.createChooser(send, mTitle));
            if (mCallback != null) {
                mCallback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
            }
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(platform, ACTION_SHARE, e);
            }
        }
    }
}
