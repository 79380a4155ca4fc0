/*
 * Default BaseTaskListener: the background step returns null, the UI step does nothing, and any
 * exception is passed to L.e.
 */
package cn.selnetro.wristband.base.layout.view;

import cn.selnetro.wristband.base.L;
import cn.selnetro.wristband.core.BaseTaskListener;

/** 线程任务接口 */
public class SimpleTask implements BaseTaskListener {

	@Override
	public Object onBGThread(Object... params) throws Exception {
		return null;
	}

	@Override
	public void onUIThread(Object result, Object... args) throws Exception {
	}
	
	@Override
	public void onException(Exception e, Object... params) {
		L.e(e);
	}

}
