// Stand-in for ShareSDK (cn.sharesdk), a vendor-hosted sign-in and sharing service that is not
// rebuilt: no account is ever granted (sign-in reports an error), and a share is handed to
// Android's own share sheet.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
