/*
 * Contract for a window: onAttach builds its view from an inflater, onDisplay and onHide bracket
 * its showing, onDetach releases it, and activity resume, pause and result events are passed to
 * it.
 */
package cn.selnetro.wristband.base.layout;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

public interface IWindow extends GoBackWatcher {

	public View onAttach(LayoutInflater inflater, Object... params);
	
	public void onDetach();
	
	public long onHide(String lastName);
	
	public void onDisplay(String lastName, View contentView, Object... params);
	
	public void onResume();
	
	public void onPause();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
}
