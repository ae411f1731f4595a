// Stand-in for ShareSDK (cn.sharesdk), a vendor-hosted sign-in and sharing service that is not
// rebuilt: no account is ever granted (sign-in reports an error), and a share is handed to
// Android's own share sheet.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** May change what is shared once a platform is picked. */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
