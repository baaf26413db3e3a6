/*
 * Application subclass that keeps a static reference to itself and sets up app-wide services at
 * launch. These are the main directory, logging turned off, the crash handler, a disk cache and
 * preferences, Fresco image loading and gesture lock storage. It also offers a helper that trims
 * the activity stack down to the main screen.
 */
package com.quavito.oneloan;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavito.library.base.BaseApplication;
import com.quavito.library.cache.ACache;
import com.quavito.library.cache.AppPreferences;
import com.quavito.library.utils.AppManager;
import com.quavito.library.utils.FileUtils;
import com.quavito.library.utils.LogUtils;
import com.quavito.library.view.lock.LockPatternUtils;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.common.AppCrashHandler;
import com.quavito.oneloan.common.ImagePipelineConfigFactory;
import com.quavito.oneloan.constant.AppConfig;

import java.io.File;

public class AppContext extends BaseApplication {
	private static AppContext mInstance;
	private LockPatternUtils mLockPatternUtils;
	private static ACache mCache;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs.
		mInstance = this;
		initAppDir();
		initLog();
		initCrashHandler();
		initCache();
		initFresco();
		initLockPatternUtils();
	}

	private void initCache() {
		mCache = ACache.get(this,"cache");
		AppPreferences.initPreferences("pref_oneloan");
	}

	private void initLockPatternUtils() {
		mLockPatternUtils = new LockPatternUtils(this,"gesture.key");
	}
	
	private void initCrashHandler(){
		AppCrashHandler.getInstance().init(this);
	}

	private void initAppDir() {
		FileUtils.makeDir(new File(AppConfig.MAIN_DIR));
	}

	private void initFresco() {
		Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(this));
	}

	private void initLog() {
		LogUtils.setLogEnabled(false);
	}

	public static AppContext getInstance() {
		return mInstance;
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	public static ACache getACache(){
		return  mCache;
	}

	/**
	 * 此方法用于关闭其它除MainActivity以外的所有Activity
	 */
	public static void finishMainOtherActivity() {
		// Example: the stack [A, Main, B] finishes A and B and records mainIndex 1, and the second
		// loop removes index 2 and then 0, leaving only Main. With no MainActivity, mainIndex
		// stays -1 and every entry is removed. With several, only the last one stays on the stack
		// and the others are removed without being finished.
		int i, size;
		int mainIndex = -1;
		size = AppManager.getActivityStack().size();
		for (i = 0; i < size; i++) {
			if (null != AppManager.getActivityStack().get(i)) {
				if(!(AppManager.getActivityStack().get(i) instanceof MainActivity)) {
					AppManager.getActivityStack().get(i).finish();
				}else{
					mainIndex = i;
				}
			}
		}

		// 从后往前移除，避免下标错位
		for (i = AppManager.getActivityStack().size() - 1; i >= 0; i--) {
			if(i!=mainIndex){
				AppManager.getActivityStack().remove(i);
			}
		}
	}

}
