// Stand-in for the WeChat SDK: music content of a message (a URL).
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
}
