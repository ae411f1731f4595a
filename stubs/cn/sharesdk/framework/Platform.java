// Stand-in for ShareSDK (cn.sharesdk), a vendor-hosted sign-in and sharing service that is not
// rebuilt: no account is ever granted (sign-in reports an error), and a share is handed to
// Android's own share sheet.
package cn.sharesdk.framework;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_AUTHORIZING = 1;

    public static class ShareParams {
        private String text;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final String mName;
    private PlatformActionListener mListener;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        refuse(ACTION_USER_INFOR);
    }

    public void authorize() {
        refuse(ACTION_AUTHORIZING);
    }

    private void refuse(int action) {
        if (mListener != null) {
            mListener.onError(this, action,
                    new UnsupportedOperationException(mName + " sign-in is not available in this build"));
        }
    }
}
