/*
 * Inflates the layout id from getLayout into a view held in mView and runs the onAttach(View) hook
 * on it. The view is dropped on detach, and clicks are forwarded to onClick(int) with the clicked
 * view's id.
 */
package cn.selnetro.wristband.base.layout.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.LayoutManager;

/**
 * 视图对象信息
 *  */
public abstract class AbsLayout extends SimpleLayout implements
		View.OnClickListener {

	private View mView;

	public abstract int getLayout();

	@Override
	public void onDetach() {
		// Released before the parent's detach, so isLayoutAttach reports false afterwards.
		mView=null;
		super.onDetach();
	}

	protected boolean isLayoutAttach() {
		return U.notNull(mView);
	}

	protected Activity getActivity() {
		return LayoutManager.getInstance().getActivity();
	}

	@Override
	public View onAttach(LayoutInflater inflater) {
		int resId = getLayout();
		// Cleared first so that a skipped or failed inflation leaves no view from an earlier
		// attach.
		mView = null;
		if (U.notNull(resId)) {
			mView = inflater.inflate(getLayout(), null);
			if (U.notNull(mView)) {
				onAttach(mView);
			}
		}
		return mView;
	}

	/** 初始化视图 */
	protected void onAttach(View view) {
	}

	protected View getView() {
		return mView;
	}

	// ----------------------------------------------------------------
	// OnClickListener
	// ----------------------------------------------------------------

	@Override
	public void onClick(View v) {
		if (U.notNull(v)) {
			onClick(v.getId());
		}
	}

	/** 点击事件 */
	protected void onClick(int viewId) {
	}

}
