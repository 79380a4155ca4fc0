/*
 * Callback contract for TaskManager.async: the value onBGThread returns becomes onUIThread's
 * result, and an exception from either step goes to onException.
 */
package cn.selnetro.wristband.core;

/** 后台任务回调：先在工作线程执行，再回到主线程 */
public interface BaseTaskListener {

	Object onBGThread(Object... params) throws Exception;

	void onUIThread(Object result, Object... params) throws Exception;

	void onException(Exception e, Object... params);
}
