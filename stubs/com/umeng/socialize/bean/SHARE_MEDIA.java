// Stand-in for the Umeng share SDK's platform list: only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间"), EMAIL("邮件"),
	MORE("更多"), SMS("短信"), FLICKR("Flickr"), FOURSQUARE("Foursquare"), TUMBLR("Tumblr"),
	POCKET("Pocket"), PINTEREST("Pinterest"), INSTAGRAM("Instagram"), GOOGLEPLUS("Google+"),
	YNOTE("有道云笔记"), EVERNOTE("印象笔记");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	/** The name shown on the share board. */
	public String getShowWord() {
		return showWord;
	}
}
