// Stand-in for the Umeng share SDK's share action: open() shows a plain board of the listed
// platforms; share() reports an error ("not installed"), so nothing leaves the device.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private AlertDialog board;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		// The page is dropped, unlike the Umeng SDK, which attaches it as the content to share.
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	public void share() {
		if (callback == null) {
			return;
		}
		// Never reaches onResult, and with no callback set the call does nothing at all.
		callback.onStart(platform);
		callback.onError(platform, new Throwable(platform + " 客户端未安装"));
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = displayList[i].getShowWord();
		}
		board = new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (boardListener != null) {
							boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void close() {
		if (board != null && board.isShowing()) {
			board.dismiss();
		}
	}
}
