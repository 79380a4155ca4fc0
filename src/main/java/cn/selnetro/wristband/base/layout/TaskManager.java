/*
 * Runs a BaseTaskListener in two steps: onBGThread on a pooled worker thread, then onUIThread with
 * that result, posted to the main looper. An exception from either step reaches onException on the
 * main thread, and all three callbacks get the same params array.
 */
package cn.selnetro.wristband.base.layout;

import android.os.Handler;
import android.os.Looper;

import cn.selnetro.wristband.core.BaseTaskListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务：onBGThread 在工作线程，onUIThread 在主线程，任一步抛出异常交给 onException
 */
public class TaskManager {

	private static TaskManager mInstance;

	/**
	 * A cached pool makes a new thread whenever no idle one is free, so many tasks run in parallel
	 * with no fixed limit and keep no order among themselves.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized TaskManager getInstance() {
		if (mInstance == null)
			mInstance = new TaskManager();
		return mInstance;
	}

	public void async(final BaseTaskListener task, final Object... params) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Object result = task.onBGThread(params);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								task.onUIThread(result, params);
							} catch (Exception e) {
								// Runs in the same main-thread message as the failed onUIThread.
								task.onException(e, params);
							}
						}
					});
				} catch (final Exception e) {
					// Only Exception is caught, so an Error from onBGThread ends the worker run
					// without reaching onException.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							task.onException(e, params);
						}
					});
				}
			}
		});
	}
}
