// Stand-in for the Umeng share SDK: the share board entry handed to ShareBoardlistener.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
	public final SHARE_MEDIA mPlatform;
	public final String mShowWord;

	public SnsPlatform(SHARE_MEDIA platform) {
		this.mPlatform = platform;
		this.mShowWord = platform.getShowWord();
	}
}
