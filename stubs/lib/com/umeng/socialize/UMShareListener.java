// Stand-in for Umeng U-Share 6.x (com.umeng.socialize), which no registry serves: only the members this app calls.
// In Java like the library: the app overrides these with SHARE_MEDIA and with SHARE_MEDIA? alike.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
