// Stand-in for the WeChat SDK: base type of a response sent back to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public String transaction;
}
