/*
 * Lazily creates one ProgressBuilder and one ToastBuilder, each on its first show, bound to the
 * content FrameLayout of LayoutManager's host Activity, and then forwards show and hide calls to
 * them. Each builder keeps the root it got at creation.
 */
package cn.selnetro.wristband.base.layout;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.selnetro.wristband.base.U;

/**
 * 弹出层：等待框与Toast，挂在LayoutManager所在Activity的根布局上
 */
public class PopupManager {

	private static PopupManager mInstance;

	private ProgressBuilder mProgressBuilder;

	private ToastBuilder mToastBuilder;

	public static PopupManager getInstance() {
		if (U.isNull(mInstance))
			mInstance = new PopupManager();
		return mInstance;
	}

	private FrameLayout getRoot() {
		Activity activity = LayoutManager.getInstance().getActivity();
		if (U.isNull(activity))
			return null;
		return (FrameLayout) activity.findViewById(android.R.id.content);
	}

	public void show(IProgress progress) {
		if (U.isNull(mProgressBuilder)) {
			FrameLayout root = getRoot();
			if (U.isNull(root))
				return;
			// The root's child count is read once, when the builder is made, so it reflects only
			// the views present at the first show.
			mProgressBuilder = new ProgressBuilder(root, LayoutManager.getInstance().getActivity().getLayoutInflater(), root.getContext(), root.getChildCount());
		}
		mProgressBuilder.showProgress(progress);
	}

	public void show(IToast toast) {
		if (U.isNull(mToastBuilder)) {
			FrameLayout root = getRoot();
			if (U.isNull(root))
				return;
			mToastBuilder = new ToastBuilder(root, LayoutManager.getInstance().getActivity().getLayoutInflater(), root.getContext(), root.getChildCount());
		}
		mToastBuilder.show(toast);
	}

	public void hideProgress() {
		// Hiding before any progress was shown does nothing.
		if (U.notNull(mProgressBuilder))
			mProgressBuilder.hideProgress();
	}
}
