package cn.selnetro.wristband.base.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.utils.DelayTask;

/**
 * Shows one blocking progress view at a time in a full-size overlay frame placed inside the main
 * frame. showProgress attaches the IProgress view and makes the overlay visible; hideProgress asks
 * the progress for a delay through onHide and then runs hide, which detaches it and empties the
 * overlay. While visible, the overlay consumes touches, and back presses go to the progress first.
 */
public class ProgressBuilder implements GoBackWatcher {

	private static final int POSITION = 0;
	
	private FrameLayout mMainFrame;
	
	private LayoutInflater mLayoutInflater;
	
	private LayoutParams mLayoutParams;
	
	private IProgress mProgress;
	
	
	/**
	 * Places the overlay at the given child index so its stacking order relative to the other
	 * layers is fixed.
	 */
	public ProgressBuilder(FrameLayout mainFrame, LayoutInflater layoutInflater, Context context, int index) {
		this.mMainFrame = new FrameLayout(context);
		this.mLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainFrame.addView(mMainFrame, index, mLayoutParams);
		this.mLayoutInflater = layoutInflater;
		
		mMainFrame.setVisibility(View.GONE);
		mMainFrame.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are consumed only while the overlay is showing, blocking the views
				// beneath it.
				return mMainFrame.getVisibility() != View.GONE;
			}
		});
	}
	
	void showProgress(IProgress progress, Object... params) {
		// Ignored while a progress is already showing, so a second call cannot replace the current
		// one.
		if(U.notNull(progress) && U.notNull(mMainFrame) && mMainFrame.getVisibility() == View.GONE) {
			View view = progress.onAttach(mLayoutInflater);
			if(U.notNull(view) && U.notNull(mLayoutParams)) {
				// Empties the view's previous parent so adding it to the overlay does not fail on
				// a view that already has a parent.
				ViewGroup parentView = (ViewGroup) view.getParent();
				if(U.notNull(parentView)) {
					parentView.removeAllViewsInLayout();;
				}
				mMainFrame.addView(view, POSITION, mLayoutParams);
				mMainFrame.setVisibility(View.VISIBLE);
				mProgress = progress;
				mProgress.onDisplay(LayoutManager.getInstance().getCurrentLayoutName(), view, POSITION, params);
			}
			
			
		}
	}
	
	void hideProgress() {
		if(U.notNull(mMainFrame) && mMainFrame.getVisibility() == View.VISIBLE) {
			if(U.notNull(mProgress)) {
				// 通过进度条的回调取得延迟关闭的时间
				long time = mProgress.onHide(LayoutManager.getInstance().getCurrentLayoutName());

				// Schedules hide through a DelayTask built with the time from onHide.
				if(U.notNull(time)) {
					DelayTask task = new DelayTask(time) {
						
						@Override
						public void onUIThread(Object result, Object... params) throws Exception {
							hide();
						}
					};
					// 依靠进度条的显示进行延迟
					TaskManager.getInstance().async(task);
				} else {
					hide();
				}
				
			} else {
				// 或者直接关闭
				hide();
			}
		}
	}
	
	/**
	 * The only place the progress is detached and the overlay returned to GONE, reached directly,
	 * after the delay, or from a back press.
	 */
	private void hide() {
		if(U.notNull(mProgress))
			mProgress.onDetach();
		mProgress = null;
		if(U.notNull(mMainFrame)) {
			mMainFrame.removeAllViews();
			mMainFrame.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onGoBack() {
		if(U.notNull(mMainFrame) && mMainFrame.getVisibility() == View.VISIBLE) {
			if(U.notNull(mProgress) && mProgress.onGoBack()) {
					return true;
			}
			// Back hides the progress here and returns false, so the press is
			// not reported as consumed.
			hide();
		}
		return false;
	}
	
	/**
	 * Only drops references; the overlay stays in the main frame and a showing progress gets no
	 * onDetach.
	 */
	void destory() {
		mMainFrame = null;
		mLayoutInflater = null;
		mLayoutParams = null;
		mProgress = null;
	}
	
}
