/*
 * Runs a live wallpaper's GL frame loop. It measures the screen and the wallpaper's desired world
 * size, builds the list of game objects through the loader on the first frame after creation or a
 * reload, and each frame sets a pixel-unit orthographic projection, updates every object and
 * returns how long to sleep. Game objects read view and world size and the current GL handle from
 * this class through the registry. doReload drops the objects so the next onDrawFrame rebuilds
 * them and reloads their textures.
 */
package com.talvalia.system;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class GameRenderer implements GLWallpaperService.Renderer {
	private static final String TAG = GameRenderer.class.getSimpleName();

	private static final int PROFILE_REPORT_DELAY = 3000;

	/** Current width and height. */
	private int             mViewWidth;
	private int             mViewHeight;
	private int mWorldWidth;
	private int mWorldHeight;

	/** The camera. */
	float 		mCameraX;
	float 		mCameraY;

	/** Are we paused? */
	private boolean         mPaused;

	/** Keep track of how much time is passing. */
	private long desmoother;
	/**
	 * Target frame duration in milliseconds; the frame's work time is subtracted from it to get
	 * the sleep.
	 */
	private long            mLastTime;

	/**
	 * Game objects in update order; null means they are rebuilt on the next frame.
	 */
	ArrayList<BaseObject> mGameRoot;
	/** Used for profiling. */
	private int             mProfileFrames;
	float          mProfileReportTime;
	float          mProfileSleepTime;
	private long            mProfileSubmitTime;
	float          mProfileTimeDeltas;

	private ObjectRegistry mRegistry;
	private GameLoader mGameLoader;

	public GameRenderer(ObjectRegistry p_registry, GameLoader p_gameLoader) {
		mRegistry = p_registry;
		mGameLoader = p_gameLoader;
		mCameraX = 0f;
		mCameraY = 0f;
		initializeScreenSize();
		mRegistry.shortTermTextureLibrary = new TextureLibrary();
	}
	public int worldWidth() {
		return mWorldWidth;
	}
	public int worldHeight() {
		return mWorldHeight;
	}
	public int viewWidth() {
		return mViewWidth;
	}
	public int viewHeight() {
		return mViewHeight;
	}
	/**
	 * Handle from the latest onDrawFrame, read by game objects while they draw.
	 */
	GL10 mGL;
	public GL10 getGL(){
		return mGL;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 pGl) {
		// Target frame time is derived from the smoothness preference when the surface is created.
		desmoother = (long) Lerp.lerp(100f,  10f,  100f, PreferenceManager.getDefaultSharedPreferences(mRegistry.context).getInt("jw_smoothness", 100));
		pGl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		pGl.glClearColor(0.0f, 0.2f, 0.3f, 1.0f);
		pGl.glShadeModel(GL10.GL_FLAT);
		pGl.glDisable(GL10.GL_DEPTH_TEST);
		pGl.glEnable(GL10.GL_TEXTURE_2D);
		pGl.glDisable(GL10.GL_DITHER);
		pGl.glDisable(GL10.GL_LIGHTING);
		pGl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	}

	/**
	 * Here we do our drawing, and return how long to sleep before the next frame.
	 */
	@Override
	public synchronized long onDrawFrame(GL10 pGl) {
		mGL = pGl;
		// Rebuild path: old textures are deleted and forgotten, the loader fills the list, and
		// loadAll then uploads the textures allocated during Load.
		if(mGameRoot == null){
			mRegistry.shortTermTextureLibrary.deleteAll(mGL);
			mRegistry.shortTermTextureLibrary.removeAll();
			mGameRoot = new ArrayList<BaseObject>();
			mGameLoader.Load(mRegistry, mGameRoot);
			mRegistry.shortTermTextureLibrary.loadAll(mRegistry.context, mGL);
			Runtime.getRuntime().gc();
			try{
				Thread.sleep(100);
			}catch (InterruptedException e) {}
			DebugLog.v(TAG, "ThreadAlloc: "+Debug.getThreadAllocSize()/1024/1024);
			DebugLog.v(TAG, "NativeHeapAllocated: "+Debug.getNativeHeapAllocatedSize()/1024/1024);
			DebugLog.v(TAG, "GlobalExternalAlloc: "+Debug.getGlobalExternalAllocSize()/1024/1024);
		}

		// Calculate the time between frames; updates get it capped at 100ms.
		long time = SystemClock.uptimeMillis();
		// On the first frame mLastTime is 0; it starts at now, so the first delta is 0.
		if (mLastTime == 0)
			mLastTime = time;
		long time_delta = time - mLastTime;
		mProfileTimeDeltas += time_delta;
		if (mProfileSubmitTime == 0)
			mProfileSubmitTime = time;

		// Blending is reset to GL_ONE and ONE_MINUS_SRC_ALPHA each frame; BitmapRenderer switches
		// away for translucent draws and back afterwards.
		mGL.glEnable(GL10.GL_BLEND);
		mGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		mGL.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);

		mGL.glMatrixMode(GL10.GL_PROJECTION);
		mGL.glPushMatrix();
		mGL.glLoadIdentity();
		// One unit maps to one pixel with the origin at the bottom-left, which is why sprites and
		// shadows use pixel coordinates.
		mGL.glOrthof(0.0f, mViewWidth, 0.0f, mViewHeight, 0.0f, 1.0f);
		mGL.glMatrixMode(GL10.GL_MODELVIEW);
		mGL.glPushMatrix();
		mGL.glLoadIdentity();
		mGL.glEnable(GL10.GL_TEXTURE_2D);

		// Clears the renderer's cached state before any object draws.
		mRegistry.brenderer.begin(mGL);
		for(int i = 0; i < mGameRoot.size(); i++){
			// Paused frames pass 0 seconds, so objects still draw but don't move; otherwise a 250
			// ms stall is capped to 0.1 s.
			mGameRoot.get(i).update(mPaused ? 0 : 0.001f * Math.min(100, time_delta));
		}

		mGL.glMatrixMode(GL10.GL_PROJECTION);
		mGL.glPopMatrix();
		mGL.glMatrixMode(GL10.GL_MODELVIEW);
		mGL.glPopMatrix();

		// Calculate some profiling stats.
		long end = SystemClock.uptimeMillis();
		mProfileFrames++;
		mProfileReportTime += end - time;
		// Stores the frame's start time, so the next delta spans start to start.
		mLastTime = time;
		// Averages are logged and reset once at least 3000 ms have passed since the last report.
		if (mLastTime - mProfileSubmitTime >= PROFILE_REPORT_DELAY) {
			DebugLog.i(TAG, "fps: " + (1000.0f * mProfileFrames) / (mProfileTimeDeltas) +
					" update (ms): " + (mProfileReportTime / mProfileFrames) +
					" sleep (ms): " + (mProfileSleepTime / mProfileFrames) +
					" draws (avg): "+(BitmapRenderer.mProfileDrawsDone / mProfileFrames));
			mProfileFrames = 0;
			mProfileReportTime = 0;
			mProfileSleepTime = 0;
			mProfileTimeDeltas = 0;
			BitmapRenderer.mProfileDrawsDone = 0;
			mProfileSubmitTime = mLastTime;
		}

		// With a 100 ms target and 30 ms of work the caller is asked to sleep 70 ms; sleeps of 1
		// ms or less return as 0.
		long sleepTime = desmoother - (end - time);
		if (sleepTime > 1)
			mProfileSleepTime += sleepTime;
		else
			sleepTime = 0;

		return sleepTime;
	}

	/**
	 * When the surface changes size, store the values and scale accordingly.
	 */
	@Override
	public synchronized void onSurfaceChanged(GL10 pGl, int pWidth, int pHeight) {
		DebugLog.d(TAG, "onSurfaceChanged: " + pWidth + ", " + pHeight);
		// Save the surface size.
		initializeScreenSize();

			// Calculate our surface ratio, which we need to fit the stage into.
			float s_x_mul = (float)pWidth / (float)mViewWidth;
			float s_y_mul = (float)pHeight / (float)mViewHeight;

			// Scale the stage resolution to the surface for the gl viewport.
			int w = (int) (mViewWidth*s_x_mul);
			// Multiplying back gives the surface size, so the viewport covers the whole surface up
			// to float rounding.
			int h = (int) (mViewHeight*s_y_mul);
	        pGl.glViewport(0, 0, w, h);

			final float ratio = (float) mViewWidth / mViewHeight;

			pGl.glMatrixMode(GL10.GL_PROJECTION);
			pGl.glLoadIdentity();
			// onDrawFrame pushes its own orthographic projection over this one before any drawing.
			pGl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
	}

	private synchronized void initializeScreenSize() {
		Context ctx = mRegistry.context;
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		mViewWidth = metrics.widthPixels;
		mViewHeight = metrics.heightPixels;
		WallpaperManager wm = WallpaperManager.getInstance(ctx);
		// World size is the wallpaper's desired minimum, which can exceed the screen; sprites are
		// spread over it.
		mWorldWidth = wm.getDesiredMinimumWidth();
		mWorldHeight = wm.getDesiredMinimumHeight();
		DebugLog.i(TAG, "width: "+mViewWidth+" height: "+mViewHeight);
	}

	/**
	 * Resets each object and nulls the list so the next onDrawFrame reloads everything; being
	 * synchronized like the frame methods, it can't run in the middle of a frame.
	 */
	public synchronized void doReload() {
		DebugLog.d(TAG, "doReload");
		if(mGameRoot != null){
			for(BaseObject management : mGameRoot){
				management.reset();
			}
			mGameRoot.clear();
			mGameRoot = null;
		}
	}

	public void onPause() {
		// Only freezes motion; frames keep drawing with a zero delta.
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

}
