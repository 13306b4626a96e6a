/*
 * Live wallpaper service that creates one OpenGL engine per wallpaper instance and keeps each
 * engine in a static list until it is destroyed. Each engine builds an ObjectRegistry, migrates
 * older preferences when the recorded version changes, and turns sensors off if the orientation
 * sensor is missing. It then creates the InputSystem and GameRenderer and starts rendering.
 * proFeatures depends on the static service set in onCreate, and restart lets the settings screen
 * reload every engine.
 */
package com.talvalia.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.bugsense.trace.BugSenseHandler;
import com.talvalia.system.BitmapRenderer;
import com.talvalia.system.DebugLog;
import com.talvalia.system.GameLoader;
import com.talvalia.system.GameRenderer;
import com.talvalia.system.InputSystem;
import com.talvalia.system.ObjectRegistry;

import java.util.ArrayList;
import java.util.List;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class WallpaperService extends GLWallpaperService  {
	private static final String TAG = WallpaperService.class.getSimpleName();
	
	/**
	 * Every engine created is kept here until it is destroyed. restart reloads each one while
	 * holding this list's lock.
	 */
	protected static ArrayList<JackEngine> je = new ArrayList<JackEngine>();
	
	/**
	 * Set in onCreate; proFeatures returns false while this is null.
	 */
	public static WallpaperService service;
	
	static String BUG_SENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
	
	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		BugSenseHandler.setup(this, BUG_SENSE_API_KEY);
	}
	
	@Override
	public android.service.wallpaper.WallpaperService.Engine onCreateEngine() {
        // The add is done under the list lock, the same lock that restart and onDestroy take.
        synchronized (je) {
			je.add(new JackEngine(getApplicationContext()));
			DebugLog.i(TAG, "New engine: " + je.size());
		}
        return je.get(je.size() - 1);
    }
	
	public static void restart(){
		synchronized (je){
			// Called from Preferences.onStop and after a reset; each engine refreshes its pro
			// flag, renderer and sensor listener.
			for (int i = 0; i < je.size(); i++) {
				je.get(i).doReload();
			}
		}
	}
	
	/**
	 * @return The full package name of the PRO version of the game.
	 */
	protected String getProPackageName(){
		return "";
	}
	
	public static boolean proFeatures() {
		if (service != null) {
			// This is true when the running package is the pro package itself.
			if (service.getPackageName().equals(service.getProPackageName())) {
				return true;
			}
			// Otherwise every installed package name is lowercased and compared exactly, so the
			// pro name only matches if it is given in lower case.
			List<ApplicationInfo> packages = service.getPackageManager().getInstalledApplications(
					PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.toLowerCase().equals(service.getProPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	public class JackEngine extends GLWallpaperService.GLEngine {
		private final String TAG = JackEngine.class.getSimpleName();
		private ObjectRegistry mRegistry;
		
		public JackEngine(Context context) {
			super();
			DebugLog.d(TAG, "constructor");
			mRegistry = new ObjectRegistry();
			mRegistry.context = context;
			mRegistry.PRO_FEATURES = proFeatures();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mRegistry.context);
			// A separate preference file that records the first and last version seen, kept apart
			// from the user's settings.
			SharedPreferences versions = getSharedPreferences("versions", 0);

			// What is the versionCode of this app?
			try {
				int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

				// Detect first execution ever
				int minVersionNumber = versions.getInt("minVersionNumber", 0);
				// 0 means nothing was recorded yet. With last=5 and multicolor true, the types key
				// becomes "multicolor", the old key is removed and a toast is shown. With last=0,
				// the same migration runs without a toast.
				int lastVersionNumber = versions.getInt("lastVersionNumber", 0);
				if (lastVersionNumber < 7) {
					// Transfer multicolor to strtype
					if (prefs.getBoolean("jw_multicolor_androids", false)) {
						prefs.edit().putString("jw_androids_types", "multicolor").commit();
					}
					prefs.edit().remove("jw_multicolor_androids").commit();
					if (lastVersionNumber != 0) {
						DebugLog.toast(context, "Transferring preferences to new version completed.");
					}
				}
				// Written only once, so it keeps the first version installed.
				if (minVersionNumber == 0) {
					versions.edit().putInt("minVersionNumber", versionCode).commit();
				}
				if (lastVersionNumber != versionCode) {
					// Once a version of 7 or higher is stored, the migration block no longer runs.
					versions.edit().putInt("lastVersionNumber", versionCode).commit();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// This must come before the InputSystem is created, because its constructor calls
			// onResume, which reads jw_use_sensors.
			checkSensors();
			mRegistry.jackInputSystem = new InputSystem(context);
			mRegistry.renderer = new GameRenderer(mRegistry, getGameLoader());
			mRegistry.renderer.doReload();
			mRegistry.brenderer = new BitmapRenderer();
			setRenderer(mRegistry.renderer, false);
			// continuous rendering
			setRenderMode(1);
			// The constructor runs before onCreateEngine adds this engine, so with an empty list
			// the thread is named "engine.1".
			Thread.currentThread().setName("engine." + (je.size() + 1));
		}
		
		/**
		 * Check if there are sensors available, if not, set the preferences to use dummy sensors.
		 */
		private void checkSensors() {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mRegistry.context);
			// This only turns sensors off and never turns them back on.
			if (!InputSystem.sensorsAvailable(mRegistry.context) && preferences.getBoolean("jw_use_sensors", true)) {
				preferences.edit().putBoolean("jw_use_sensors", false).commit();
			}
		}

		public void doReload() {
			mRegistry.PRO_FEATURES = proFeatures();
			mRegistry.renderer.doReload();
			// Pausing first brings the listener count to 0; onResume registers only at 0 or below,
			// so it then re-reads jw_use_sensors and registers again unless dummy sensors are
			// chosen.
			mRegistry.jackInputSystem.onPause();
			mRegistry.jackInputSystem.onResume();
		}
		
		/**
		 * @return The GameLoader class for the current wallpaper.
		 */
		protected GameLoader getGameLoader(){
			return null;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			// Stores the scroll position in pixels in the registry, where the rendering code can
			// read it.
			mRegistry.offsetX = xPixelOffset;
			mRegistry.offsetY = yPixelOffset;
		}

		@Override
		public void onPause() {
			super.onPause();
			DebugLog.d(TAG, "onPause");
			mRegistry.jackInputSystem.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			DebugLog.d(TAG, "onResume");
			mRegistry.jackInputSystem.onResume();
		}

		@Override
		public void onTouchEvent(MotionEvent motionEvent) {
			super.onTouchEvent(motionEvent);
		}

		@Override
		public void onDestroy() {
			// Removed under the lock, so restart never reloads a destroyed engine.
			synchronized (je) {
				je.remove(this);
			}
			super.onDestroy();
		}
	}
}
