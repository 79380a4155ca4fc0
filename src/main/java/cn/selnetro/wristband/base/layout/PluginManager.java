/*
 * Process-wide registry and loader for plugin layouts. Names are registered with a version, and
 * load only proceeds for registered names whose dex file exists. loadResources builds an
 * AssetManager, Resources and Theme for the dex path and reuses one DexClassLoader per path. The
 * isActive flag and the resource and loader getters are read by other classes in this package.
 * init must run before loading, because loadResources reads mSuperRes and needs mParentLoader to
 * create a loader, and destroy resets the singleton.
 */
package cn.selnetro.wristband.base.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;

import cn.selnetro.wristband.base.L;
import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.PluginLayout.OnPluginLoadListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;

public class PluginManager {
	
	/**
	 * Name of the private app directory that getDir creates and that receives the optimized dex
	 * output.
	 */
	private static final String PATH = "dex";
	
	private static PluginManager mInstance;
	
	// 已注册的插件信息
	private HashMap<String, Integer> mVersionMap;
	/**
	 * One class loader per dex path, kept so revisiting a plugin does not build a new loader.
	 */
	private HashMap<String, DexClassLoader> mPluginClassLoaders;
	
	// PluginLayer当前全局使用的上下文信息
	private Context mContext;
	private Intent mIntent;
	
	// 插件CLassLoader所需的的ParentClassLoader
	private ClassLoader mParentLoader;
	
	// 用于加载插件的资源信息，AssetManager、Resources 、ClassLoader
	private String mDexPath;
	private String mOutputPath;
	private AssetManager mAssetManager;
	private Resources mResources;
	private Resources.Theme mTheme;
	private DexClassLoader mClassLoader;
	
	//当前是否处于插件加载态
	private boolean isActive = false;
	
	// 原始上下文中的信息，资源信息
	private Resources mSuperRes;
	private Resources.Theme mSuperTheme;
	
	/**
	 * Lazily creates the single instance; later calls ignore their context argument until destroy
	 * clears mInstance.
	 */
	public static PluginManager getInstance(Context context) {
		if(mInstance == null)
			mInstance = new PluginManager(context);
		return mInstance;
	}
	
	
	private PluginManager(Context context) {
		this.mContext = context;
		this.mOutputPath = mContext.getDir(PATH, Context.MODE_PRIVATE).getAbsolutePath();
	}
	
	/**
	 * A null key is ignored; registering the same key again overwrites its version.
	 */
	public void register(String key, int version) {
		if(U.notNull(key)) {
			if(U.isNull(mVersionMap))
				mVersionMap = new HashMap<String, Integer>();
			mVersionMap.put(key, version);
		}
	}
	
	public void unregister(String key) {
		if(U.notNull(key) && check(key)) {
			mVersionMap.remove(key);
		}
	}
	
	/**
	 * Returns false for null and creates the map on first use, so unregister and load never touch
	 * a null map after a passing check.
	 */
	public boolean check(String key) {
		if(U.notNull(key)) {
			if(U.isNull(mVersionMap))
				mVersionMap = new HashMap<String, Integer>();
			return mVersionMap.containsKey(key);
		}
		return false;
	}
	

	/**
	 * Both add and replace only forward to LayoutManager, which performs the actual load.
	 */
	public void add(String dexPath, String className, OnPluginLoadListener listener) {
		LayoutManager.getInstance().addPlus(dexPath, className, listener);
	}
	
	public void replace(String dexPath, String className, OnPluginLoadListener listener) {
		LayoutManager.getInstance().replacePlus(dexPath, className, listener);
	}
	
	private HashMap<String, DexClassLoader> getLoaderMap() {
		if(U.isNull(mPluginClassLoaders)) {
			mPluginClassLoaders = new HashMap<String, DexClassLoader>();
		}
		return mPluginClassLoaders;
	}
	
	/**
	 * 设置插件导航所需的Intent
	 * @param intent 插件导航需要得到的数据
	 */
	void setIntent(Intent intent) {
		this.mIntent = intent;
	}
	
	/**
	 * Supplies the host resources, theme and parent class loader that every plugin's resources and
	 * loader are built from.
	 */
	void init(Resources superRes, Resources.Theme superTheme, ClassLoader parentLoader) {
		this.mSuperRes = superRes;
		this.mSuperTheme = superTheme;
		this.mParentLoader = parentLoader;
	}
	
	/**
	 * Clearing mInstance makes the next getInstance build a new manager with a fresh output path.
	 */
	void destroy() {
		mDexPath = null;
		
		mAssetManager = null;
		mResources = null;
		mTheme = null;
		mClassLoader = null;
		mParentLoader = null;
		
		if(U.notNull(mPluginClassLoaders)) {
			mPluginClassLoaders.clear();
		}
		mPluginClassLoaders = null;

		mSuperRes = null;
		mSuperTheme = null;
		mOutputPath = null;
		
		mContext = null;
		mIntent = null;
		
		mInstance = null;
	}
	
	/**
	 * Rebuilds resources only when the path changes: loading x twice does the work once, while x
	 * then y then x rebuilds resources three times but takes x's loader from the cache the third
	 * time.
	 */
	void loadResources(String dexPath) {
		if(U.isNull(mDexPath) || (U.notNull(dexPath) && !mDexPath.equals(dexPath))) {
			mDexPath = dexPath;
			
			// 重新加载插件时的资源文件
			try {
				// Reflection adds the dex file as an asset path; on failure it returns with
				// mDexPath already updated, keeping the previous path's resources, theme and
				// loader.
				AssetManager assetManager = (AssetManager) AssetManager.class.newInstance();
				assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, mDexPath);;
				mAssetManager = assetManager;
			} catch (Exception e) {
				L.e(e);
				return ;
			}
			// Uses the host's display metrics and configuration so plugin resources resolve for
			// the same screen.
			mResources = new Resources(mAssetManager, mSuperRes.getDisplayMetrics(), mSuperRes.getConfiguration());
			mTheme = mResources.newTheme();
			// Copies the host theme's attributes into the plugin theme.
			mTheme.setTo(mSuperTheme);

			// 重新加载类加载器
			mClassLoader = getLoaderMap().get(mDexPath);
			// 当此插件已经加载过类加载器时，直接用缓存的加载器而不重复创建
			if(U.isNull(mClassLoader) && U.notNull(mParentLoader)) {
				// The fourth argument makes classes missing from the plugin resolve through the
				// host loader.
				mClassLoader = new DexClassLoader(mDexPath, mOutputPath, null, mParentLoader);
				mPluginClassLoaders.put(mDexPath, mClassLoader);
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	PluginLayout load(String dexPath, String name, OnPluginLoadListener listener) {
		if(check(name)) {
			File file = new File(dexPath);
			if(U.notNull(file) && file.exists()) {
				loadResources(dexPath);
				if(U.notNull(mClassLoader) && U.notNull(mContext)) {
					try {
						Class<?> pluginClass = mClassLoader.loadClass(name);
						PluginLayout layout = (PluginLayout) pluginClass.getConstructor().newInstance();
						
						// 进行版本比较
						int pluginVersion = layout.getVersion();
						// Safe to unbox because check(name) passed and register stores only int
						// values.
						int register = mVersionMap.get(name);
						// For a name registered with version 3 whose plugin reports 2, the
						// listener receives (3, 2); a true answer rejects it.
						if(U.notNull(listener) && listener.onCheckVersion(register, pluginVersion)) {
							return null;
						}
						
						layout.init(mContext, mContext.getApplicationContext());
						return layout;
					} catch (Exception e) {
						L.e(e);
					}
				}
			} else {
				if(U.notNull(listener))
					listener.onPluginNotFound();
			}
		} else {
			if(U.notNull(listener))
				listener.onPluginNotRegister();
		}
		return null;
	}
	
	boolean isActive() {
		return isActive;
	}
	
	void setActive(boolean active) {
		this.isActive = active;
	}

	AssetManager getAssetManager() {
		return mAssetManager;
	}


	Resources getResources() {
		return mResources;
	}


	Theme getTheme() {
		return mTheme;
	}


	ClassLoader getClassLoader() {
		return mClassLoader;
	}
	
}
