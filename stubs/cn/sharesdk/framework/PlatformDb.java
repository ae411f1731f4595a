// Stand-in for ShareSDK (cn.sharesdk), a vendor-hosted sign-in and sharing service that is not
// rebuilt: no account is ever granted (sign-in reports an error), and a share is handed to
// Android's own share sheet.
package cn.sharesdk.framework;

/** The signed-in account: always empty here. */
public class PlatformDb {

    public String getToken() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    public String getUserName() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }
}
