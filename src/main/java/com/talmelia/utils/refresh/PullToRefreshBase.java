/*
 * A vertical LinearLayout with a header, a content view from the subclass, and a footer.
 * onInterceptTouchEvent takes over a drag that passes the touch slop when the subclass reports
 * that the content is at the matching edge. onTouchEvent then changes the header or footer height.
 * On release it either collapses the view or starts refreshing or loading and calls the listener.
 * Callers must call onPullDownRefreshComplete or onPullUpRefreshComplete afterwards, because until
 * then isRefreshing blocks new pulls.
 */
package com.talmelia.utils.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talmelia.utils.refresh.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载的容器: 头部、内容控件、底部竖直排列, 拉动时改变头部/底部的高度
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	// 拉动距离与手指移动距离之比
	private static final float OFFSET_RADIO = 2.5f;

	protected T mRefreshableView;
	protected LoadingLayout mHeaderLayout;
	protected LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	/**
	 * Pulling up to load is off by default. Only pull-down refresh is active until this is set.
	 */
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * -1 until the first ACTION_DOWN stores a real position.
	 */
	private float mLastMotionY = -1;
	private boolean mIsPullingDown;
	private boolean mIsPullingUp;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Called from the constructor before subclass fields are set, so implementations must rely
		// only on their parameters.
		mRefreshableView = createRefreshableView(context, attrs);
		// The header and footer start at height 0. The content's weight 1 gives it the remaining
		// space, so growing the header or footer takes space from it.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public void onPullDownRefreshComplete() {
		mHeaderLayout.setState(State.RESET);
		setLayoutHeight(mHeaderLayout, 0);
	}

	public void onPullUpRefreshComplete() {
		mFooterLayout.setState(State.RESET);
		setLayoutHeight(mFooterLayout, 0);
	}

	protected boolean isRefreshing() {
		// Only REFRESHING counts. Loading also puts the footer in REFRESHING, so it blocks too.
		return mHeaderLayout.getState() == State.REFRESHING || mFooterLayout.getState() == State.REFRESHING;
	}

	/**
	 * 开始加载更多(滚动到底部时由子类调用)
	 */
	protected void startLoading() {
		// This guard keeps scroll-triggered loading from starting again while a refresh or load is
		// running.
		if (isRefreshing()) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		// Expands the footer to its full content size so the loading text is visible.
		setLayoutHeight(mFooterLayout, mFooterLayout.getContentSize());
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		mHeaderLayout.setState(State.REFRESHING);
		setLayoutHeight(mHeaderLayout, mHeaderLayout.getContentSize());
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void setLayoutHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Negative heights, such as from dragging back past the start, are clamped to 0.
		lp.height = Math.max(height, 0);
		view.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While busy, or with both pulls turned off, nothing is intercepted and the content
		// scrolls normally.
		if (isRefreshing() || (!mPullRefreshEnabled && !mPullLoadEnabled)) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsPullingDown = false;
			mIsPullingUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// mLastMotionY is moved only when a pull starts, so the slop is measured from the DOWN
			// point. Movement inside the slop never adds to the pull height. Pull-down is checked
			// first.
			if (Math.abs(deltaY) > mTouchSlop) {
				mIsPullingDown = mPullRefreshEnabled && deltaY > 0 && isReadyForPullDown();
				mIsPullingUp = !mIsPullingDown && mPullLoadEnabled && deltaY < 0 && isReadyForPullUp();
				if (mIsPullingDown || mIsPullingUp) {
					mLastMotionY = event.getY();
				}
			}
			break;
		}
		// Returning true takes the rest of the gesture from the content, and later events go to
		// onTouchEvent.
		return mIsPullingDown || mIsPullingUp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsPullingDown && !mIsPullingUp) {
			return super.onTouchEvent(event);
		}
		LoadingLayout layout = mIsPullingDown ? mHeaderLayout : mFooterLayout;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			mLastMotionY = event.getY();
			// For example, height 0 and a 25 px downward move add 25 / 2.5 = 10 px. The int cast
			// truncates, so a single 2 px move adds nothing.
			int height = layout.getLayoutParams().height + (int) ((mIsPullingDown ? deltaY : -deltaY) / OFFSET_RADIO);
			setLayoutHeight(layout, height);
			layout.onPull(Math.max(height, 0));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release decision and direction are saved before the flags are cleared. The flags
			// are cleared so that the next gesture starts fresh.
			boolean release = layout.getState() == State.RELEASE_TO_REFRESH;
			boolean down = mIsPullingDown;
			mIsPullingDown = false;
			mIsPullingUp = false;
			if (!release) {
				layout.setState(State.RESET);
				setLayoutHeight(layout, 0);
			} else if (down) {
				startRefreshing();
			} else {
				// Unlike startRefreshing, startLoading has its own isRefreshing guard.
				startLoading();
			}
			return true;
		}
		// While a pull is in progress, other actions are consumed as well.
		return true;
	}
}
