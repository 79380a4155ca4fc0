// Stand-in for the Umeng share SDK: the share board entry handed to ShareBoardlistener.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
	public SnsPlatform(SHARE_MEDIA platform) {
	}
}
