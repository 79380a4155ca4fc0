/*
 * A RelativeLayout that adds pull-to-refresh and pull-to-load around its child that implements
 * Pullable. onFinishInflate adds a gray text header and footer. dispatchTouchEvent turns vertical
 * finger movement into the pullDownY or pullUpY offset and moves through the state constants.
 * onLayout then shifts the header, content and footer by that offset. Once the listener is called,
 * the state stays REFRESHING or LOADING until refreshFinish or loadmoreFinish runs, and pulling is
 * ignored until then.
 */
package com.talmelia.utils.expanrefresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局, 内容控件须实现 Pullable
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Result codes for refreshFinish and loadmoreFinish. Any value other than SUCCEED is shown as
	 * a failure.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * States for changeState. DONE blocks all pulling until the delayed reset in finish returns to
	 * INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	// 拉动距离与手指移动距离之比
	private static final float RADIO = 2;

	private int state = INIT;
	private OnRefreshListener mListener;
	private TextView headView;
	private TextView loadmoreView;
	private View pullableView;
	/**
	 * Pixel offsets of the current pull. The branch conditions in dispatchTouchEvent keep at most
	 * one of them above zero at a time.
	 */
	private float pullDownY = 0;
	private float pullUpY = 0;
	private float lastY;
	private int refreshDist;
	/**
	 * Created on the constructing thread, which is where finish's delayed reset runs.
	 */
	private Handler handler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children implement Pullable, the last one is used. If none does, touch
		// handling and layout act as a plain RelativeLayout.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
			}
		}
		// 60dp serves both as the height of the header and footer and as the pull distance needed
		// to trigger them.
		refreshDist = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		headView = createStateView();
		loadmoreView = createStateView();
		// Only the height matters here. onLayout sets the real positions of both views.
		addView(headView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshDist));
		addView(loadmoreView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshDist));
		changeState(INIT);
	}

	private TextView createStateView() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	/**
	 * DONE has no case, so the result text set by refreshFinish or loadmoreFinish stays. INIT
	 * resets the text of both views.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			loadmoreView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadmoreView.setText("释放立即加载");
			break;
		case LOADING:
			loadmoreView.setText("正在加载...");
			break;
		}
	}

	/**
	 * 完成刷新, 0 成功 其它 失败
	 */
	public void refreshFinish(int refreshResult) {
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/**
	 * 完成加载, 0 成功 其它 失败
	 */
	public void loadmoreFinish(int refreshResult) {
		loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	// 显示结果一秒后收起
	private void finish() {
		// The state is set directly instead of through changeState, so the result text is not
		// overwritten. After one second the offsets are cleared and the layout springs back.
		state = DONE;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pullableView == null) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dividing by RADIO halves the finger travel. At density 1, a 120 px drag gives a 60
			// px pull, which reaches refreshDist.
			float dy = (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			// lastY was already updated, so a pull resumes from the finger's current position once
			// the state allows it.
			if (state == REFRESHING || state == LOADING || state == DONE) {
				break;
			}
			// Once started, a pull-down continues without asking canPullDown again. Math.max stops
			// it at 0, and after that an upward drag can go to the pull-up branch.
			if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
				pullDownY = Math.max(0, pullDownY + dy);
				changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
				requestLayout();
				// Returning without calling super keeps the content from scrolling while it is
				// being pulled.
				return true;
			}
			if (pullUpY > 0 || (dy < 0 && pullable.canPullUp())) {
				// dy is negative when the finger moves up, so subtracting it makes pullUpY grow.
				pullUpY = Math.max(0, pullUpY - dy);
				changeState(pullUpY >= refreshDist ? RELEASE_TO_LOAD : INIT);
				requestLayout();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release past the threshold, the offset snaps to exactly refreshDist so the header
			// stays fully shown. The listener is called right away on this thread.
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = refreshDist;
				changeState(REFRESHING);
				requestLayout();
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = refreshDist;
				changeState(LOADING);
				requestLayout();
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT && (pullDownY > 0 || pullUpY > 0)) {
				pullDownY = 0;
				pullUpY = 0;
				requestLayout();
			}
			break;
		}
		// DOWN, UP and moves that are not pulls still reach the children.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pullableView == null) {
			return;
		}
		// A positive offset moves everything down to show the header. A negative one moves it up
		// to show the footer. For example, pullDownY 90 with refreshDist 60 puts the header at
		// 30..90 and the content's top at 90.
		int offset = (int) (pullDownY - pullUpY);
		int width = r - l;
		int contentHeight = pullableView.getMeasuredHeight();
		headView.layout(0, offset - refreshDist, width, offset);
		pullableView.layout(0, offset, width, offset + contentHeight);
		// The footer sits directly under the content's measured height, so it only comes into view
		// when the content moves up.
		loadmoreView.layout(0, offset + contentHeight, width, offset + contentHeight + refreshDist);
	}
}
