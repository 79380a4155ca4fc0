package cn.selnetro.wristband.base.layout;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 悬浮的提示Toast对象
 */
public interface IToast {
	
	/**
	 * ToastBuilder calls this from ShowTask.onBGThread; returning null skips the display and moves
	 * to the next queued toast.
	 */
	public View onAttach(LayoutInflater inflater);
	
	public void onDetach();
	
	/**
	 * 返回一个Long型毫秒数，Toast展示的有效期
	 */
	public long getDuration();
	
	/**
	 * 当Toast将要销毁时需要进行的操作。
	 * @param lastName
	 * @return 延迟销毁Toast的毫秒数
	 */
	public long onHide(String lastName);
	
	/**
	 * 当Toast成功显示时执行的操作
	 * @param lastName
	 * @param toast
	 * @param position 
	 * @param params	可变参数
	 */
	public void onDisplay(String lastName, View toast, int position, Object... params);
	
}
