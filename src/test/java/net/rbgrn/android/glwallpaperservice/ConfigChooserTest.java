/*
 * Checks ConfigChooser's picks against config tables that the test writes into the stub EGL's
 * static sConfigs by reflection, and puts the default table back after each test. A chooser is
 * built for one display and then asked for a color bit count and a depth size. exclude drops a
 * returned config from later picks, and null means no config is left to pick.
 */
package net.rbgrn.android.glwallpaperservice;

import static javax.microedition.khronos.egl.EGL10.EGL_ALPHA_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_BLUE_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_CONFIG_CAVEAT;
import static javax.microedition.khronos.egl.EGL10.EGL_CONFIG_ID;
import static javax.microedition.khronos.egl.EGL10.EGL_DEPTH_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_GREEN_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_NONE;
import static javax.microedition.khronos.egl.EGL10.EGL_RED_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_SLOW_CONFIG;
import static javax.microedition.khronos.egl.EGL10.EGL_STENCIL_SIZE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigChooserTest {
	// The stand-in EGL that EGLContext.getEGL() gives, and its table of configs.
	private final EGL10 mEgl = (EGL10) EGLContext.getEGL();
	/**
	 * The stub hands out one shared display object, so the chooser and id() query the same
	 * display.
	 */
	private final EGLDisplay mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	private final Field mConfigs;
	private final Object mDefaults;

	public ConfigChooserTest() throws ReflectiveOperationException {
		// getField finds only public fields, which sConfigs is; the field is reached through the
		// EGL object's class, so the test needs no compile-time reference to the stub.
		mConfigs = mEgl.getClass().getField("sConfigs");
		// sConfigs is static, so get(null) reads it without an instance; this default table is
		// kept so it can be put back after each test.
		mDefaults = mConfigs.get(null);
	}

	@After
	public void tearDown() throws ReflectiveOperationException {
		// Puts the default table back, because a table set by a test would otherwise stay in the
		// static field for later tests that share the loaded class.
		mConfigs.set(null, mDefaults);
	}

	/**
	 * Builds a flat key, value list in the layout the stub reads; no EGL_NONE end mark is needed
	 * because the stub scans pairs up to the array length.
	 */
	private static int[] config(int id, int r, int g, int b, int a, int depth, int stencil, int caveat) {
		return new int[] { EGL_CONFIG_ID, id, EGL_RED_SIZE, r, EGL_GREEN_SIZE, g, EGL_BLUE_SIZE, b, EGL_ALPHA_SIZE, a,
				EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil, EGL_CONFIG_CAVEAT, caveat };
	}

	private int id(EGLConfig config) {
		// Maps a null config to 0, so an assertEquals on an id fails with a number instead of a
		// null pointer.
		return config == null ? 0 : ConfigChooser.findConfigAttrib(mEgl, mDisplay, config, EGL_CONFIG_ID, 0);
	}

	@Test
	public void closestQuickConfigIsChosenAndSlowOnesOnlyOnceNoQuickOneIsLeft() throws ReflectiveOperationException {
		mConfigs.set(null, new int[][] {
			config(1, 8, 8, 8, 8, 0, 0, EGL_NONE),
			config(2, 5, 6, 5, 0, 0, 0, EGL_SLOW_CONFIG),
			config(3, 5, 5, 5, 1, 0, 0, EGL_NONE),
			config(4, 5, 6, 5, 0, 0, 8, EGL_NONE),
			config(5, 5, 6, 5, 0, 16, 0, EGL_NONE),
		});
		ConfigChooser chooser = new ConfigChooser(mEgl, mDisplay, 16, 0);
		// For 16 bpp 5551 is 2 off and 8888 8 off; the exact slow one is cut, stencil bits and an
		// unasked depth buffer are never chosen.
		assertEquals(3, id(chooser.chooseConfig(16, 0)));
		// Thirty-two bits picks config 1, the only 8888 config in this table.
		assertEquals(1, id(chooser.chooseConfig(32, 0)));
		chooser.exclude(chooser.chooseConfig(16, 0));
		assertEquals(1, id(chooser.chooseConfig(16, 0)));
		chooser.exclude(chooser.chooseConfig(16, 0));
		// Configs 2, 4 and 5 are still in the table, but none of them is returned here.
		assertNull(chooser.chooseConfig(16, 0));
		// Asking for a depth buffer leaves only the configs that have one.
		assertEquals(5, id(new ConfigChooser(mEgl, mDisplay, 16, 16).chooseConfig(16, 16)));

		mConfigs.set(null, new int[][] { config(1, 8, 8, 8, 8, 0, 0, EGL_NONE), config(2, 5, 6, 5, 0, 0, 0, EGL_SLOW_CONFIG) });
		chooser = new ConfigChooser(mEgl, mDisplay, 16, 0);
		chooser.exclude(chooser.chooseConfig(16, 0));
		// This table has no quick config besides config 1, so once config 1 is excluded the slow
		// config 2 comes back; in the first table, where quick configs 4 and 5 remained, it never
		// did.
		assertEquals(2, id(chooser.chooseConfig(16, 0)));
		chooser.exclude(chooser.chooseConfig(16, 0));
		assertNull(chooser.chooseConfig(16, 0));
	}
}
