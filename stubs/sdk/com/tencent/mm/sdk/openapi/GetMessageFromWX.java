// Stand-in for the WeChat SDK: WeChat asking this app for a message, and the app's answer.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {

	public static class Req extends BaseReq {
		public Req() {
		}

		public Req(Bundle bundle) {
			if (bundle != null) {
				transaction = bundle.getString("transaction");
			}
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;
	}
}
