/*
 * Keeps a lazily created singleton stack of LayoutRecord entries for the pages shown in the host
 * Activity, newest last. addPlus loads a plugin page through PluginManager, inflates its view with
 * the host's inflater and pushes it. replacePlus pops and destroys the top first, and goBack pops
 * the top unless its child takes the back press. Nothing can be added while there is no host
 * Activity.
 */
package cn.selnetro.wristband.base.layout;

import android.app.Activity;

import cn.selnetro.wristband.base.U;

import java.util.LinkedList;

/**
 * 页面栈：记录宿主Activity中依次打开的页面（含插件页面）
 */
public class LayoutManager {

	private static LayoutManager mInstance;

	private Activity mActivity;

	private final LinkedList<LayoutRecord> mRecords = new LinkedList<LayoutRecord>();

	public static LayoutManager getInstance() {
		if (U.isNull(mInstance))
			mInstance = new LayoutManager();
		return mInstance;
	}

	/**
	 * 宿主Activity，没有宿主时为null
	 */
	public Activity getActivity() {
		return mActivity;
	}

	public String getCurrentLayoutName() {
		return mRecords.isEmpty() ? null : mRecords.getLast().name;
	}

	/**
	 * 关闭当前页面；页面栈为空时什么也不做
	 */
	public void goBack() {
		if (mRecords.isEmpty())
			return;
		LayoutRecord record = mRecords.removeLast();
		// The record is popped first and pushed back when the child's onGoBack returns true, so
		// the child can handle back itself and stay on top; otherwise the record is destroyed.
		if (U.notNull(record.child) && record.child.onGoBack()) {
			mRecords.add(record);
			return;
		}
		record.destroy();
	}

	public void addPlus(String dexPath, String className, PluginLayout.OnPluginLoadListener listener) {
		// With no host Activity there is no inflater, so the call is dropped and the listener is
		// never passed to PluginManager.
		if (U.isNull(mActivity))
			return;
		PluginLayout layout = PluginManager.getInstance(mActivity).load(dexPath, className, listener);
		// A null from load leaves the stack unchanged.
		if (U.notNull(layout)) {
			LayoutRecord record = new LayoutRecord(layout);
			record.name = layout.getName();
			record.dex = dexPath;
			record.plus = true;
			record.view = layout.onAttach(mActivity.getLayoutInflater());
			mRecords.add(record);
		}
	}

	public void replacePlus(String dexPath, String className, PluginLayout.OnPluginLoadListener listener) {
		if (!mRecords.isEmpty())
			mRecords.removeLast().destroy();
		addPlus(dexPath, className, listener);
	}
}
