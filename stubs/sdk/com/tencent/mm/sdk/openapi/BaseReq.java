// Stand-in for the WeChat SDK: base type of a request exchanged with WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
