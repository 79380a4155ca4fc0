/*
 * Shows queued toasts one at a time in an overlay frame inside the main frame. show(IToast)
 * enqueues a message; the private show() starts a ShowTask only when nothing is displayed, with
 * isShow guarding this. ShowTask gets the view from onAttach in onBGThread, displays it and starts
 * a HideTask that waits getDuration, asks onHide for a further delay, and then calls hide, which
 * clears the overlay, resets isShow and starts the next queued toast. Failed steps also go to
 * hide, so one bad toast does not stall the queue.
 */
package cn.selnetro.wristband.base.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.utils.DelayTask;
import cn.selnetro.wristband.base.layout.view.SimpleTask;

import java.util.concurrent.LinkedBlockingQueue;

public class ToastBuilder {

	private static final int POSITION = 0;
	
	private FrameLayout mMainFrame;
	
	private LayoutInflater mLayoutInflater;
	
	private LayoutParams mLayoutParams;
	
	private LinkedBlockingQueue<ToastMessage> mToastQueue;
	
	/**
	 * True from the moment a message is polled until hide runs, covering the background attach and
	 * both delays.
	 */
	private boolean isShow;
	
	public ToastBuilder(FrameLayout mainFrame, LayoutInflater layoutInflater, Context context, int index) {
		this.mMainFrame = new FrameLayout(context);
		this.mLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainFrame.addView(mMainFrame, index, mLayoutParams);
		this.mLayoutInflater = layoutInflater;
		
		mMainFrame.setVisibility(View.GONE);
	}
	
	/**
	 * Toasts posted in a row, A then B, show A first; B waits in the queue until hide(A) resets
	 * isShow and polls it.
	 */
	public void show(IToast toast, Object... params) {
		if(U.isNull(toast))
			return;
		if(U.isNull(mToastQueue))
			mToastQueue = new LinkedBlockingQueue<ToastMessage>();
		
		ToastMessage message = new ToastMessage(toast, params);
		mToastQueue.add(message);
		
		show();
	}
	
	private void show() {
		if(!isShow && U.notNull(mToastQueue)) {
			ToastMessage message = mToastQueue.poll();
			if(U.notNull(message)){
				isShow = true;
				TaskManager.getInstance().async(new ShowTask(message));
			}
		}
	}
	
	/**
	 * Detaches the toast, clears the overlay, then immediately starts the next queued message.
	 */
	private void hide(IToast toast) {
		if(U.notNull(toast))
			toast.onDetach();
		if(U.notNull(mMainFrame)) {
			mMainFrame.removeAllViews();
			mMainFrame.setVisibility(View.GONE);
		}
		isShow = false;
		
		show();
	}
	
	/**
	 * Discards only pending toasts; the one currently showing still runs through its delays and
	 * hide.
	 */
	public void clear() {
		if(U.notNull(mToastQueue)) {
			mToastQueue.clear();
		}
	}
	
	void destory() {
		if(U.notNull(mToastQueue)) {
			mToastQueue.clear();
		}
		mToastQueue = null;
		mMainFrame = null;
		mLayoutInflater = null;
		mLayoutParams = null;
	}
	
	/**
	 * Keeps the caller's varargs so they reach onDisplay when the toast is finally shown.
	 */
	private class ToastMessage {
		public IToast toast;
		private Object[] params;
		
		public ToastMessage(IToast toast, Object... params) {
			this.toast = toast;
			this.params = params;
		}
	}
	
	
	private class ShowTask extends SimpleTask {

		private ToastMessage message;
		
		public ShowTask(ToastMessage message) {
			this.message = message;
		}
		
		@Override
		public Object onBGThread(Object... params) throws Exception {
			if(U.notNull(message) && U.notNull(message.toast) && U.notNull(mLayoutInflater))
				return message.toast.onAttach(mLayoutInflater);
			return null;
		}
		
		@Override
		public void onUIThread(Object result, Object... params) throws Exception {
			if(U.notNull(result) && U.notNull(message) && U.notNull(message.toast) && U.notNull(mMainFrame) && U.notNull(mLayoutParams)) {
				// The hide timer starts before the view is added, so getDuration counts from this
				// point.
				HideTask task = new HideTask(message.toast);
				TaskManager.getInstance().async(task);
				View view = (View) result;
				mMainFrame.addView(view, POSITION, mLayoutParams);
				mMainFrame.setVisibility(View.VISIBLE);
				message.toast.onDisplay(LayoutManager.getInstance().getCurrentLayoutName(), view, POSITION, message.params);
			} else if(U.notNull(message)){
				hide(message.toast);
			}
		}
		
		@Override
		public void onException(Exception e, Object... params) {
			if(U.notNull(message)) {
				hide(message.toast);
			}
		}
	}
	
	private class HideTask extends DelayTask {
		
		private IToast toast;
		
		public HideTask(IToast toast) {
			// Needs a non-null toast; ShowTask checks message.toast before creating this task.
			super(toast.getDuration());
			this.toast = toast;
		}
		
		@Override
		public void onUIThread(Object result, Object... params) throws Exception {
			// The total display time is getDuration plus the delay returned here, after which hide
			// removes the toast.
			long time = toast.onHide(LayoutManager.getInstance().getCurrentLayoutName());
			if(U.notNull(time)) {
				
				DelayTask task = new DelayTask(time) {
					
					@Override
					public void onUIThread(Object result, Object... params) throws Exception {
						hide(toast);
					}
				};
				// 依靠Toast的显示进行延迟
				TaskManager.getInstance().async(task);
			} else {
				hide(toast);
			}
		}
		
		@Override
		public void onException(Exception e, Object... params) {
			if(U.notNull(toast))
				hide(toast);
		}
	}
	
}
