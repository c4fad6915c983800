// Stand-in for the WeChat SDK: the app's handle for talking to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean sendResp(BaseResp resp);
}
