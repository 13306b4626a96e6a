/*
 * Configs are rebuilt from sConfigs on each choose call, and mCurrent links eglMakeCurrent to
 * eglSwapBuffers, so a swap ends the frame of whichever context was made current last.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Device stand-in for the platform's EGL, which Robolectric lacks: one display with the configs
 * below, chosen by the EGL rules (sizes at least, other attributes exact), and contexts whose GL
 * records what it draws. eglSwapBuffers ends the current context's frame.
 */
public class EGLImpl implements EGL10 {
	private static final int[] SIZES = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
			EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_BUFFER_SIZE };

	/** Attribute lists of the display's configs; a test may set its own before choosing. */
	public static int[][] sConfigs = {
		{ EGL_CONFIG_ID, 1, EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 0, EGL_CONFIG_CAVEAT, EGL_NONE },
		{ EGL_CONFIG_ID, 2, EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 16, EGL_CONFIG_CAVEAT, EGL_NONE },
		{ EGL_CONFIG_ID, 3, EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 0, EGL_CONFIG_CAVEAT, EGL_NONE },
		{ EGL_CONFIG_ID, 4, EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 8, EGL_CONFIG_CAVEAT, EGL_NONE },
		{ EGL_CONFIG_ID, 5, EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 0, EGL_CONFIG_CAVEAT, EGL_SLOW_CONFIG },
	};

	private final EGLDisplay mDisplay = new EGLDisplay() {};
	private EGLContextImpl mCurrent;

	static class Config extends EGLConfig {
		final int[] attribs;

		Config(int[] attribs) {
			this.attribs = attribs;
		}

		/** @return the index of the attribute's value, or -1 where the config does not list it. */
		int indexOf(int attribute) {
			for (int i = 0; i < attribs.length; i += 2) {
				if (attribs[i] == attribute) {
					return i + 1;
				}
			}
			return -1;
		}

		int get(int attribute) {
			int i = indexOf(attribute);
			// An attribute that a config does not list reads as 0 here, so EGL_BUFFER_SIZE is 0
			// for every default config, while the platform reports the sum of the color sizes.
			return i >= 0 ? attribs[i] : attribute == EGL_CONFIG_CAVEAT ? EGL_NONE : 0;
		}

		boolean matches(int[] spec) {
			for (int i = 0; spec != null && i < spec.length - 1 && spec[i] != EGL_NONE; i += 2) {
				int wanted = spec[i + 1];
				boolean size = false;
				for (int s : SIZES) {
					size |= s == spec[i];
				}
				if (wanted != EGL_DONT_CARE && (size ? get(spec[i]) < wanted : get(spec[i]) != wanted)) {
					return false;
				}
			}
			return true;
		}
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		int n = 0;
		// Matches come back in table order, unlike the platform's EGL, which sorts them by caveat
		// first and then by larger color sizes.
		for (int[] attribs : sConfigs) {
			Config config = new Config(attribs);
			if (config.matches(attrib_list)) {
				if (configs != null) {
					if (n == config_size) {
						break;
					}
					configs[n] = config;
				}
				n++;
			}
		}
		num_config[0] = n;
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		int i = ((Config) config).indexOf(attribute);
		if (i >= 0) {
			value[0] = ((Config) config).attribs[i];
		}
		return i >= 0;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		return eglChooseConfig(display, null, configs, config_size, num_config);
	}

	public EGLDisplay eglGetDisplay(Object native_display) {
		return mDisplay;
	}

	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		major_minor[0] = 1;
		major_minor[1] = 0;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return new EGLContextImpl(1);
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return new EGLSurface() {};
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		return new EGLSurface() {};
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		return new EGLSurface() {};
	}

	public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		mCurrent = context == EGL_NO_CONTEXT ? null : (EGLContextImpl) context;
		return true;
	}

	public synchronized boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		if (mCurrent != null) {
			mCurrent.endFrame();
		}
		return true;
	}

	public synchronized EGLContext eglGetCurrentContext() {
		return mCurrent;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return mDisplay;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return null;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		return true;
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "stand-in";
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
