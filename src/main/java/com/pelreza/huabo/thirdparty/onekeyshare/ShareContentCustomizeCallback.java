/*
 * Callback that lets callers change the share parameters for each platform before sharing.
 */
package com.pelreza.huabo.thirdparty.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 自定义的内容
 */
public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
