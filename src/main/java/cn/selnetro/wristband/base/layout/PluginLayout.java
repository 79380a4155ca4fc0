/*
 * Base class for layouts loaded from a plugin: PluginManager.load compares getVersion with the
 * registered version, then calls init, storing the two contexts that getContext and getHostContext
 * return until onDetach clears them.
 */
package cn.selnetro.wristband.base.layout;

import android.content.Context;

public abstract class PluginLayout implements ILayout {
	
	public interface OnPluginLoadListener {
		/**
		 * Returning true rejects the plugin, and load then returns null instead of a layout.
		 */
		public boolean onCheckVersion(int hostVersion, int pluginVersion);
		public void onPluginNotRegister();
		public void onPluginNotFound();
	}
	
	private Context mContext;
	
	private Context mHostContext;
	
	public void init(Context context, Context hostContext) {
		this.mContext = context;
		this.mHostContext = hostContext;
	}
	
	public abstract int getVersion();
	
	public Context getContext() {
		return mContext;
	}
	
	public Context getHostContext() {
		return mHostContext;
	}
	
	@Override
	public void onDetach() {
		mContext = null;
		mHostContext = null;
	}
	
}
