// Stand-in for the WeChat SDK: IWXAPI that talks to WeChat ("com.tencent.mm") through plain Intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

class WXApiStub implements IWXAPI {
	private static final String WX_PACKAGE = "com.tencent.mm";

	private final Context context;
	private final String appId;

	WXApiStub(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		Intent intent = new Intent("com.tencent.mm.sdk.openapi.REGISTER");
		intent.setPackage(WX_PACKAGE);
		intent.putExtra("appid", appId);
		context.sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(BaseReq req) {
		WXMediaMessage message = req instanceof SendMessageToWX.Req
				? ((SendMessageToWX.Req) req).message : null;
		return send("com.tencent.mm.sdk.openapi.SEND_REQ", req.transaction, message);
	}

	@Override
	public boolean sendResp(BaseResp resp) {
		WXMediaMessage message = resp instanceof GetMessageFromWX.Resp
				? ((GetMessageFromWX.Resp) resp).message : null;
		return send("com.tencent.mm.sdk.openapi.SEND_RESP", resp.transaction, message);
	}

	private boolean send(String action, String transaction, WXMediaMessage message) {
		if (!isWXAppInstalled()) {
			return false;
		}
		Intent intent = new Intent(action);
		intent.setPackage(WX_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("appid", appId);
		intent.putExtra("transaction", transaction);
		if (message != null) {
			intent.putExtra("title", message.title);
			intent.putExtra("description", message.description);
			intent.putExtra("thumbData", message.thumbData);
			if (message.mediaObject instanceof WXTextObject) {
				intent.putExtra("text", ((WXTextObject) message.mediaObject).text);
			} else if (message.mediaObject instanceof WXMusicObject) {
				intent.putExtra("musicUrl", ((WXMusicObject) message.mediaObject).musicUrl);
			}
		}
		context.startActivity(intent);
		return true;
	}
}
