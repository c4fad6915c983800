// Stand-in for the WeChat SDK: a message this app sends to WeChat on its own.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
	}
}
