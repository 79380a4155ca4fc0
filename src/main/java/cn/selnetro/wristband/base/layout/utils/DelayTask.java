/*
 * Sleeps on the background thread for the delay fixed at construction, then returns whatever
 * SimpleTask.onBGThread gives.
 */
package cn.selnetro.wristband.base.layout.utils;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.view.SimpleTask;

public class DelayTask extends SimpleTask {
	private long mDelay;

	public DelayTask(long delay) {
		super();
		this.mDelay = delay;
	}

	@Override
	public Object onBGThread(Object... params) throws Exception {
		if (U.notNull(mDelay)) {
			Thread.sleep(mDelay);
		}
		return super.onBGThread(params);
	}

}
