package com.talvalia.host;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService.Engine;

import com.talvalia.flying_androids_lib.FA_WallpaperService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Host stand-in: the system's side of a live wallpaper under Robolectric. It stores settings as
 * the settings screen would, suggests the desired size as a home screen does, binds the service,
 * gives its engine a surface, shows and hides it, lets the device's clock run (Robolectric's
 * stands still) and reads what the stand-in GL drew.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public final int width = app.getResources().getDisplayMetrics().widthPixels;
	public final int height = app.getResources().getDisplayMetrics().heightPixels;
	public Engine engine;
	private GL10 mGL;

	/**
	 * Runs the wallpaper, visible, on a world worldWidth wide and as high as the screen, with
	 * the settings given as key=value: true/false stored as booleans, numbers as ints.
	 */
	public static Host start(int worldWidth, String... prefs) {
		Host host = new Host();
		host.store(prefs);
		WallpaperManager.getInstance(host.app).suggestDesiredDimensions(worldWidth, host.height);
		FA_WallpaperService service = Robolectric.buildService(FA_WallpaperService.class).create().get();
		host.engine = service.onCreateEngine();
		host.engine.onCreate(host.engine.getSurfaceHolder());
		host.engine.onSurfaceCreated(host.engine.getSurfaceHolder());
		host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBX_8888, host.width, host.height);
		host.engine.onVisibilityChanged(true);
		EGL10 egl = (EGL10) EGLContext.getEGL();
		for (int i = 0; i < 1000 && egl.eglGetCurrentContext() == null; i++) {
			pass(5);
		}
		host.mGL = (GL10) egl.eglGetCurrentContext().getGL();
		return host;
	}

	public void store(String... prefs) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (String pref : prefs) {
			String[] kv = pref.split("=", 2);
			if (kv[1].matches("true|false")) {
				editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
			} else if (kv[1].matches("-?\\d+")) {
				editor.putInt(kv[0], Integer.parseInt(kv[1]));
			} else {
				editor.putString(kv[0], kv[1]);
			}
		}
		editor.commit();
	}

	/** Lets millis pass, on the device's clock too. */
	public static void pass(long millis) {
		for (long t = 0; t < millis; t += 5) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
		}
	}

	/** "frames": each frame's quads {texture, x, y, width, height, angle}; "deleted": texture names. */
	@SuppressWarnings("unchecked")
	public <T> List<T> recorded(String what) {
		return (List<T>) ((Supplier<Map<String, List<?>>>) Proxy.getInvocationHandler(mGL)).get().get(what);
	}

	public int frameCount() {
		return recorded("frames").size();
	}

	/** Waits for the next frame to be drawn, and returns its quads. */
	public List<float[]> nextFrame() {
		int from = frameCount();
		for (int i = 0; i < 1000 && frameCount() <= from; i++) {
			pass(5);
		}
		return this.<List<float[]>>recorded("frames").get(from);
	}
}
