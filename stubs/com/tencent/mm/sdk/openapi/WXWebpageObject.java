// Stand-in for the WeChat SDK: a web page shared as a link.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
