/*
 * One shared progress popup, created lazily by getInstance and reused, with a static isShow flag
 * that makes show and hide ignore repeat calls until the opposite call comes. Each public call
 * sets the flags on the caller's thread, then posts its popup work through TaskManager as a
 * SimpleTask whose onUIThread calls PopupManager.
 */
package cn.selnetro.wristband.client;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.PopupManager;
import cn.selnetro.wristband.base.layout.TaskManager;
import cn.selnetro.wristband.base.layout.view.SimpleProgress;
import cn.selnetro.wristband.base.layout.view.SimpleTask;

import com.talmelia.R;

/**
 * 常用model Layout，静态单例
 * 
 *
 */
public class TProgress extends SimpleProgress {
	private static final String DEFAULT_TEXT = "正在加载中...";

	private static TProgress mInstance;

	private View mContentView;

	private TextView mTextView;

	private static boolean isShow;

	private static boolean forbidGoback;

	@Override
	public View onAttach(LayoutInflater inflater) {
		// The layout is inflated once and kept, so later displays reuse the same view and text
		// field.
		if (U.isNull(mContentView)) {
			mContentView = inflater.inflate(R.layout.progress, null);
			mTextView = U.findViewById(mContentView, R.id.text);
		}
		return mContentView;
	}

	public void setText(String msg) {
		if (U.notNull(mTextView)) {
			mTextView.setText(msg);
		}
	}

	/**
	 * 禁止后退
	 */
	public static void setForbidGoback() {
		forbidGoback = true;
	}

	@Override
	public boolean onGoBack() {
		// Returns true once setForbidGoback has been called; hide clears the flag, so each
		// blocking needs a fresh call.
		return forbidGoback;
	}

	/**
	 * 显示等待框，并提供默认消息
	 * 
	 * @param message
	 */
	public static void show(final String message) {
		// isShow is set before the task runs, so a second show arriving before the popup appears
		// is still dropped.
		if (!isShow) {
			isShow = true;
			TaskManager.getInstance().async(new SimpleTask() {
				@Override
				public void onUIThread(Object data, Object... extras) throws Exception {
					PopupManager.getInstance().show(TProgress.getInstance());
					TProgress.getInstance().setText(message);
					super.onUIThread(data, extras);
				}
			});
		}
	}

	/**
	 * 显示等待框默认消息
	 */
	public static void show() {
		if (!isShow) {
			isShow = true;
			TaskManager.getInstance().async(new SimpleTask() {
				@Override
				public void onUIThread(Object data, Object... extras) throws Exception {
					PopupManager.getInstance().show(TProgress.getInstance());
					super.onUIThread(data, extras);
				}
			});
		}
	}

	/**
	 * 隐藏等待框，并恢复默认的提示语
	 */
	public static void hide() {
		if (isShow) {
			isShow = false;
			forbidGoback = false;
			TaskManager.getInstance().async(new SimpleTask() {

				@Override
				public void onUIThread(Object data, Object... extras) throws Exception {
					PopupManager.getInstance().hideProgress();
					// Restoring DEFAULT_TEXT means a later show() without a message does not
					// repeat the last custom message.
					TProgress.getInstance().setText(DEFAULT_TEXT);
				}
			});
		}
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	private static TProgress getInstance() {
		if (U.isNull(mInstance)) {
			mInstance = new TProgress();
		}
		return mInstance;
	}
}
