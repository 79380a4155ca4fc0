// Stand-in for the Tencent QQ open SDK: sign-in result callback.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
