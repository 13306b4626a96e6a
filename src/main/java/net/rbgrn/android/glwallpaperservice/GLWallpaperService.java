/*
 * Runs OpenGL ES drawing for live wallpaper engines on a dedicated thread. setRenderer must be
 * called first, because every other engine method uses the GLThread it creates. Each engine
 * forwards its visibility and surface callbacks to that thread, and those calls only set flags
 * under the thread's monitor and then notifyAll. The thread's loop waits until it is resumed, has
 * a surface with a nonzero width and, outside mode 1, has a render request. It then makes EGL
 * objects as needed, calls the renderer and sleeps for the time the renderer returns.
 * surfaceDestroyed and requestExitAndWait block their caller until the thread has released its
 * surface or exited.
 */
package net.rbgrn.android.glwallpaperservice;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.talvalia.system.DebugLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with OpenGL ES on a thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {
	private static final String TAG = GLWallpaperService.class.getSimpleName();

	public interface Renderer {
		void onSurfaceCreated(GL10 gl);

		void onSurfaceChanged(GL10 gl, int width, int height);

		/**
		 * @return milliseconds to sleep before the next frame.
		 */
		long onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		private GLThread mGLThread;

		public void setRenderer(Renderer renderer, boolean depth) {
			// A depth request maps to 16 depth bits, otherwise to none. The thread starts at once
			// but waits until a surface and a size arrive.
			mGLThread = new GLThread(renderer, depth ? 16 : 0);
			mGLThread.start();
		}

		/**
		 * 1 draws continuously; otherwise a frame is drawn only when the surface changes.
		 */
		public void setRenderMode(int renderMode) {
			mGLThread.setRenderMode(renderMode);
		}

		public void onPause() {
			mGLThread.onPause();
		}

		public void onResume() {
			mGLThread.onResume();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				onResume();
			} else {
				onPause();
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLThread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mGLThread.surfaceChanged(format, width, height);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Called before the superclass so that the GL thread has let go of the surface before
			// the base class handles its destruction.
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Blocks until the thread has destroyed its surface and context and terminated the
			// display.
			mGLThread.requestExitAndWait();
		}
	}

	/**
	 * Owns the EGL display, context and window surface, and calls the renderer while it has a
	 * surface and is not paused.
	 */
	static class GLThread extends Thread {
		private final Renderer mRenderer;
		private final int mDepthSize;

		// Guarded by this.
		private SurfaceHolder mHolder;
		private boolean mHasSurface;
		private boolean mPaused;
		private boolean mDone;
		private boolean mExited;
		private boolean mSizeChanged;
		/**
		 * Starts true so that the first frame is drawn even in a non-continuous mode.
		 */
		private boolean mRequestRender = true;
		/**
		 * Mode 1 draws continuously. Any other mode draws only after a request set by onResume or
		 * surfaceChanged.
		 */
		private int mRenderMode = 1;
		private int mFormat;
		private int mWidth;
		private int mHeight;

		private EGL10 mEgl;
		private EGLDisplay mDisplay;
		private ConfigChooser mConfigChooser;
		private EGLConfig mConfig;
		private EGLContext mContext;
		private EGLSurface mSurface;
		private GL10 mGL;

		GLThread(Renderer renderer, int depthSize) {
			super("GLThread");
			mRenderer = renderer;
			mDepthSize = depthSize;
		}

		@Override
		public void run() {
			mEgl = (EGL10) EGLContext.getEGL();
			mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The version numbers that eglInitialize writes into this array are ignored.
			mEgl.eglInitialize(mDisplay, new int[2]);
			try {
				guardedRun();
			} catch (InterruptedException e) {
				DebugLog.d(TAG, "interrupted");
			} finally {
				// This cleanup runs on a normal return, on an interrupt or on an exception from
				// the renderer. Setting mExited and calling notifyAll then release any caller
				// blocked in surfaceDestroyed or requestExitAndWait.
				releaseSurface();
				if (mContext != null) {
					mEgl.eglDestroyContext(mDisplay, mContext);
					mContext = null;
				}
				mEgl.eglTerminate(mDisplay);
				synchronized (this) {
					mExited = true;
					notifyAll();
				}
			}
		}

		private void guardedRun() throws InterruptedException {
			while (true) {
				boolean created = false;
				boolean sizeChanged;
				int width, height;
				synchronized (this) {
					// Waits while paused, while there is no surface, until the first
					// surfaceChanged gives a width, or, in a non-continuous mode, while no frame
					// is requested. mDone overrides all of these.
					while (!mDone && (mPaused || !mHasSurface || mWidth == 0 || (mRenderMode != 1 && !mRequestRender))) {
						if (!mHasSurface) {
							// Releasing here nulls mSurface and notifies, which is what lets a
							// blocked surfaceDestroyed return.
							releaseSurface();
						}
						wait();
					}
					if (mDone) {
						return;
					}
					// Made under the lock, so surfaceDestroyed waits for its release.
					if (mSurface == null) {
						createSurface(mHolder, mFormat);
						created = true;
					}
					// A newly made surface always gets onSurfaceChanged as well, so the renderer
					// learns the size after every re-creation, even when the size is unchanged.
					sizeChanged = mSizeChanged || created;
					width = mWidth;
					height = mHeight;
					mSizeChanged = false;
					mRequestRender = false;
				}
				// The renderer is called outside the lock and uses the copied width and height, so
				// the engine's callbacks are not held up while a frame is drawn.
				if (created) {
					mRenderer.onSurfaceCreated(mGL);
				}
				if (sizeChanged) {
					mRenderer.onSurfaceChanged(mGL, width, height);
				}
				long sleepTime = mRenderer.onDrawFrame(mGL);
				mEgl.eglSwapBuffers(mDisplay, mSurface);
				// A return of zero or less goes straight back to the loop without sleeping.
				if (sleepTime > 0) {
					synchronized (this) {
						// Woken early by a pause, a surface change or exit.
						wait(sleepTime);
					}
				}
			}
		}

		/**
		 * Chooses a config for the surface's bits per pixel, excluding each one whose context or
		 * window surface cannot be made.
		 */
		private void createSurface(SurfaceHolder holder, int format) {
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(format, info);
			if (mConfigChooser == null) {
				mConfigChooser = new ConfigChooser(mEgl, mDisplay, info.bitsPerPixel, mDepthSize);
			}
			while (true) {
				// The context outlives the loss of a surface and is reused with its config. A
				// config is chosen only when a new context is needed.
				if (mContext == null) {
					mConfig = mConfigChooser.chooseConfig(info.bitsPerPixel, mDepthSize);
					if (mConfig == null) {
						// A null config ends the thread: the exception leaves guardedRun, and the
						// finally block in run tears EGL down.
						throw new RuntimeException("no EGL config for " + info.bitsPerPixel + " bpp");
					}
					mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT, null);
					if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) {
						mContext = null;
						mConfigChooser.exclude(mConfig);
						continue;
					}
				}
				mSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, holder, null);
				if (mSurface != null && mSurface != EGL10.EGL_NO_SURFACE
						&& mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
					mGL = (GL10) mContext.getGL();
					return;
				}
				// On failure the surface and the context are both dropped and the config is
				// excluded, so the next pass chooses another config and builds a fresh context for
				// it.
				releaseSurface();
				mEgl.eglDestroyContext(mDisplay, mContext);
				mContext = null;
				mConfigChooser.exclude(mConfig);
			}
		}

		private void releaseSurface() {
			// The surface is unbound from this thread before it is destroyed, so that it is no
			// longer current when eglDestroySurface runs.
			if (mSurface != null && mSurface != EGL10.EGL_NO_SURFACE) {
				mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mDisplay, mSurface);
			}
			mSurface = null;
			// Notifies even when there was no surface, which wakes surfaceDestroyed as it waits
			// for mSurface to become null.
			synchronized (this) {
				notifyAll();
			}
		}

		synchronized void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
			notifyAll();
		}

		synchronized void onPause() {
			mPaused = true;
			notifyAll();
		}

		synchronized void onResume() {
			mPaused = false;
			// Resuming always requests one frame, even in a non-continuous mode.
			mRequestRender = true;
			notifyAll();
		}

		synchronized void surfaceCreated(SurfaceHolder holder) {
			mHolder = holder;
			mHasSurface = true;
			notifyAll();
		}

		synchronized void surfaceChanged(int format, int width, int height) {
			mFormat = format;
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mRequestRender = true;
			notifyAll();
		}

		/**
		 * Returns once the GL thread no longer draws to the surface.
		 */
		synchronized void surfaceDestroyed() {
			mHasSurface = false;
			notifyAll();
			// Also stops waiting once the thread has exited, since nothing will release the
			// surface after that. An interrupt restores the interrupt flag and returns at once.
			while (mSurface != null && !mExited) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		synchronized void requestExitAndWait() {
			mDone = true;
			notifyAll();
			// isAlive ends the wait if the thread has already finished.
			while (!mExited && isAlive()) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
