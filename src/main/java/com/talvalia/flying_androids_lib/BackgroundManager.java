/*
 * Draws a scrolling tiled background each frame. It is either one plain texture or, when pro
 * features turn on clouds and/or a wave, a clouds layer, an optional band of wave rows and a
 * blended grid on top. The constructor reads the speed and color preferences, picks textures and
 * builds the UV buffers for the wave rows. update then moves the layers by the tilt read from the
 * input system and draws them through the registry's bitmap renderer. pushNewChunk shifts in one
 * randomly chosen wave row for each cell the wave advances, drawing on a shared pool of pre-made
 * random numbers.
 */
package com.talvalia.flying_androids_lib;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.talvalia.system.BaseObject;
import com.talvalia.system.BitmapRenderer;
import com.talvalia.system.DebugLog;
import com.talvalia.system.Lerp;
import com.talvalia.system.ObjectRegistry;
import com.talvalia.system.Texture;
import com.talvalia.system.Vector2;

import java.nio.FloatBuffer;

public class BackgroundManager extends BaseObject {

	private static final int CELL_SIZE = 8;

	private static final String TAG = BackgroundManager.class.getSimpleName();

	private static final int PROFILE_REPORT_DELAY = 3000;

	private static final int WAVE_CHUNKS = 27;

	private static final int WAVE_NUMBER = 10;

	/**
	 * Alpha weights for the wave rows. They are divided by their maximum (8.3) at draw time and
	 * read from the end, so the first drawn row gets 0.1/8.3 and the last gets 2.0/8.3.
	 */
	private static float[] mChunkAlpha = { 2.0f, 4.5f, 5.7f, 6.2f, 7.5f, 8.2f,
			8.3f, 8.2f, 8.0f, 7.5f, 7.0f, 6.3f, 5.7f, 5.0f, 4.5f, 4.0f, 3.5f,
			3.0f, 2.5f, 2.2f, 1.7f, 1.4f, 1.0f, 0.7f, 0.5f, 0.3f, 0.1f };

	private static final int RANDOM_POOL_SIZE = 100;

	/**
	 * Each constructor refills it with Math.random values, and getRandom reads it in a cycle;
	 * being static, it is shared by every instance.
	 */
	private static float[] randomPool = new float[RANDOM_POOL_SIZE];

	private static int randomPoolIndex = 0;

	/**
	 * Shared scratch vector that update reuses for intermediate sums.
	 */
	private static Vector2 mTemp = new Vector2();

	/**
	 * Bit set of MODE_WAVE and MODE_CLOUDS. Zero selects the plain background, and the mode
	 * decides which textures exist: mTexture is set only when it is zero, mGridTexture only when
	 * it is not.
	 */
	private int MODE;

	private static final int MODE_WAVE = 1;

	private static final int MODE_CLOUDS = 2;

	private Texture mTexture;

	private Texture mWaveTexture;

	private Texture mGridTexture;

	float offsetX, offsetY;
	float worldWidth, worldHeight;
	float viewWidth, viewHeight;

	private ObjectRegistry mRegistry;
	int layersDone;
	int linesDone;

	/**
	 * Row indices, each in 0..WAVE_NUMBER-1, that pick one mWaveUVs buffer for each of the
	 * WAVE_CHUNKS drawn rows.
	 */
	private int[] mWaveChunks;
	private FloatBuffer mWaveUVs[];

	private Vector2 mWavePosition;
	private Vector2 mWaveSpeed;

	private Texture mCloudsTexture;
	private Vector2 mCloudsPosition;

	private Vector2 mPosition;
	private Vector2 mSpeed;
	private float[] mAxisZ;
	private float mPrefSpeed;

	private long mLastTime;
	private long mProfileSubmitTime;
	private int mProfileFrames;

	public BackgroundManager(ObjectRegistry registry) {
		for (int i = 0; i < RANDOM_POOL_SIZE; i++) {
			randomPool[i] = (float) Math.random();
		}
		MODE = 0;
		mWaveChunks = new int[WAVE_CHUNKS];
		mWaveUVs = new FloatBuffer[WAVE_NUMBER];
		mWavePosition = new Vector2(0, 0);
		mWaveSpeed = new Vector2(0, 200);
		mCloudsPosition = new Vector2(0, 0);
		mPosition = new Vector2(0, 0);
		mSpeed = new Vector2();
		mAxisZ = new float[3];
		DebugLog.d(TAG, "constructor");
		mRegistry = registry;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mRegistry.context);

		// Scaled so that the default of 30 gives 1.0; for example, 60 gives 2.0.
		mPrefSpeed = sp.getInt("jw_speed", 30);
		mPrefSpeed /= 30.0f;

		int waveDrawable = R.drawable.background_wave_green;
		int cloudsDrawable = R.drawable.background_clouds_green;
		int gridDrawable = R.drawable.background_grid_green;
		int backgroundDrawable = R.drawable.android_background_green;
		
		// The wave moves a fifth of the world height per unit of timeDelta, scaled by the speed
		// setting but never below 0.2 of that.
		mWaveSpeed.set(0, mRegistry.renderer.worldHeight() / 5);
		mWaveSpeed.multiply(Math.max(mPrefSpeed, 0.2f));

		String s = sp.getString("jw_colors", "green");
		if (s.equals("red")) {
			waveDrawable = R.drawable.background_wave_red;
			cloudsDrawable = R.drawable.background_clouds_red;
			gridDrawable = R.drawable.background_grid_red;
			backgroundDrawable = R.drawable.android_background_red;
		} else if (s.equals("gray")) {
			waveDrawable = R.drawable.background_wave_gray;
			cloudsDrawable = R.drawable.background_clouds_gray;
			gridDrawable = R.drawable.background_grid_gray;
			backgroundDrawable = R.drawable.android_background_gray;
		}
		
		// Without pro features MODE stays 0, so the plain background is used.
		if (mRegistry.PRO_FEATURES) {
			if (sp.getBoolean("jw_clouds", true)) {
				MODE |= MODE_CLOUDS;
			}
		
			if (sp.getBoolean("jw_wave", false)) {
				MODE |= MODE_WAVE;
			}
		}

		if (MODE != 0) {
			mCloudsTexture = mRegistry.shortTermTextureLibrary.allocateTexture(
					cloudsDrawable);
			mGridTexture = mRegistry.shortTermTextureLibrary.allocateTexture(
					gridDrawable);
			if ((MODE & MODE_WAVE) != 0) {
				mWaveTexture = mRegistry.shortTermTextureLibrary
						.allocateTexture(waveDrawable);
			}
			// wave rows are spaced in 1/32 steps of the texture height
			for (int i = 0; i < WAVE_NUMBER; i++) {
				// Each band is 1/32 high and starts half a band down; for example, i = 2 spans v
				// from 2.5/32 to 3.5/32.
				mWaveUVs[i] = BitmapRenderer.buildTexBuffer(0.0f, 0.5f
						/ 32.0f + i
						* (1.0f / 32.0f), 1.0f, 0.5f
						/ 32.0f + i
						* (1.0f / 32.0f)
						+ (1.0f / 32.0f));
			}
			// Pushing WAVE_CHUNKS times replaces every initial zero with a random row before the
			// first draw.
			for (int i = 0; i < WAVE_CHUNKS; i++) {
				pushNewChunk();
			}
		} else {
			mTexture = mRegistry.shortTermTextureLibrary.allocateTexture(
					backgroundDrawable);
		}
	}

	float floor(float x) {
		return (float) Math.floor(x);
	}

	private void drawLayer(Texture texture, Vector2 offset, boolean blending) {
		// Moves the start into (-width, 0] so tiles cover the view from its left edge. Java's %
		// keeps the dividend's sign: 100 with width 64 gives 36, shifted to -28, while -100 stays
		// at -36.
		float startx = ( floor(offset.x) + floor(offsetX) )
				% texture.width;
		if (startx > 0) {
			startx -= texture.width;
		}
		float starty = ( floor(offset.y) + floor(offsetY) )
				% texture.height;
		if (starty > 0) {
			starty -= texture.height;
		}
		for (float y = starty; y <= viewHeight; y+= texture.height) {
			for (float x = startx; x <= viewWidth; x+= texture.width) {
				mRegistry.brenderer.draw(mRegistry.renderer.getGL(), texture,
						x, y, texture.width, texture.height,
						0, 1, null, blending);
			}
		}
		layersDone ++;
	}

	private void pushNewChunk() {
		// Shifts the rows toward index 0, then redraws the last row until it differs from each of
		// the three before it.
		for (int i = 1; i < WAVE_CHUNKS; ++i) {
			mWaveChunks[i - 1] = mWaveChunks[i];
		}
		while (mWaveChunks[WAVE_CHUNKS - 1] == mWaveChunks[WAVE_CHUNKS - 2]
				|| mWaveChunks[WAVE_CHUNKS - 1] == mWaveChunks[WAVE_CHUNKS - 3]
				|| mWaveChunks[WAVE_CHUNKS - 1] == mWaveChunks[WAVE_CHUNKS - 4]) {
			float chunk = BackgroundManager.getRandom() * WAVE_NUMBER;
			mWaveChunks[WAVE_CHUNKS - 1] = (int) chunk;
		}
	}

	/**
	 * Rounds down to a multiple of to: 13 with 8 gives 8, and -3 gives -8 because a negative
	 * remainder adds one step of -to.
	 */
	float alignTo(float y, float to) {
		return (y % to < 0 ? -to : 0) + (y - (y % to));
	}
	
	float alignToCell(float y) {
		return alignTo(y, CELL_SIZE);
	}

	@Override
	public void update(float timeDelta) {
		// Nothing is drawn until the texture this mode relies on has loaded.
		if ((MODE == 0 && !mTexture.loaded)
				|| (MODE != 0 && !mGridTexture.loaded)) {
			return;
		}
		mLastTime = SystemClock.uptimeMillis();

		if (mProfileSubmitTime == 0)
			mProfileSubmitTime = mLastTime;

		offsetX = mRegistry.offsetX / 2;
		offsetY = 0;
		worldWidth = mRegistry.renderer.worldWidth();
		worldHeight = mRegistry.renderer.worldHeight();
		viewWidth = mRegistry.renderer.viewWidth();
		viewHeight = mRegistry.renderer.viewHeight();

		mRegistry.jackInputSystem.getAxisZ(mAxisZ);
		// The background moves against the tilt reading, scaled by the speed setting and the frame
		// time.
		mSpeed.set(-mAxisZ[0], -mAxisZ[1]);
		mSpeed.multiply(mPrefSpeed * timeDelta * 100.0f);

		mPosition.add(mSpeed);

		if (MODE == 0) {
			// Wrapping by whole tiles keeps the values bounded without moving the image, since
			// drawLayer works modulo the texture size.
			while (-mPosition.x > mTexture.width)
				mPosition.x += mTexture.width;
			while (-mPosition.y > mTexture.height)
				mPosition.y += mTexture.height;

			drawLayer(mTexture, mPosition, false);
			return;
		}

		// The grid wrap also shifts mWavePosition the other way, so the wave's on-screen position
		// (mWavePosition + mPosition) is unchanged.
		while (-mPosition.x > mGridTexture.width) {
			mPosition.x += mGridTexture.width;
			mWavePosition.x -= mGridTexture.width;
		}
		while (-mPosition.y > mGridTexture.height) {
			mPosition.y += mGridTexture.height;
			mWavePosition.y -= mGridTexture.height;
		}

		mTemp.set(mSpeed);
		// With clouds on, they move at half the tilt speed, giving parallax against the grid.
		if ((MODE & MODE_CLOUDS) != 0) {
			mTemp.multiply(0.5f);
		}
		mCloudsPosition.add(mTemp);

		float prevwy = alignToCell(mWavePosition.y);

		// mSpeed is subtracted because the wave is drawn relative to mPosition, so its net
		// on-screen motion is only mWaveSpeed * timeDelta.
		mTemp.set(mWaveSpeed);
		mTemp.multiply(timeDelta);
		mTemp.subtract(mSpeed);
		mWavePosition.add(mTemp);

		float nowwy = alignToCell(mWavePosition.y);
		// One row is pushed for each cell boundary crossed. For example, 14 to 31 aligns to 8 and
		// 24, so two rows are pushed.
		while (prevwy < nowwy) {
			pushNewChunk();
			nowwy -= CELL_SIZE;
		}

		// The wave restarts one full wave height above y = 0.
		if (mWavePosition.y + mPosition.y > worldHeight * 2) {
			// With 27 rows of 8, this puts the on-screen top at -216.
			mWavePosition.y = -mPosition.y - WAVE_CHUNKS * CELL_SIZE;
		}
		
		drawLayer(mCloudsTexture, mCloudsPosition, false);

		if ( (MODE & MODE_WAVE) != 0 && mWavePosition.x <= worldHeight) {
			float startx = ( floor(mPosition.x) + floor(offsetX) )
					% mWaveTexture.width;
			if (startx > 0) {
				startx -= mWaveTexture.width;
			}
			// The wave's offset within its cell, in [0,1), which slides the alpha fade smoothly
			// between rows.
			float texturePart = ( mWavePosition.y - alignToCell(mWavePosition.y))
					/ CELL_SIZE;
			float starty = alignToCell(mWavePosition.y);
			starty += floor(mPosition.y);
			starty += CELL_SIZE / 2;

			float maxAlpha = 0;
			for (int i = 0; i < WAVE_CHUNKS; i++) {
				maxAlpha = Math.max(maxAlpha, mChunkAlpha[i]);
			}

			// Weights are read in reverse, so the top rows fade in from 0.1 and the peak lies near
			// the bottom. The last row blends toward 0 because it has no successor.
			for (int w = 0; w < WAVE_CHUNKS; w++) {
				float first = mChunkAlpha[WAVE_CHUNKS - w - 1] / maxAlpha;
				float second = 0;
				if (w < (WAVE_CHUNKS - 1)) {
					second = mChunkAlpha[(WAVE_CHUNKS - w - 1) - 1] / maxAlpha;
				}
				// Blends this row's weight toward the next one, using 1 - texturePart as the
				// position over a span of 1.0.
				float alpha = Lerp.lerp(first, second, 1.0f, 1.0f - texturePart);
				float ystart = starty + w * CELL_SIZE;
				for (float x = startx; x <= viewWidth; x += mWaveTexture.width) {
					mRegistry.brenderer.draw(mRegistry.renderer.getGL(),
							mWaveTexture, x, ystart, mWaveTexture.width,
							CELL_SIZE, 0, alpha, mWaveUVs[mWaveChunks[w]],
							true);
					linesDone ++;
				}
			}
		}

		// The grid is drawn last and with blending, so it overlays the clouds and the wave.
		drawLayer(mGridTexture, mPosition, true);

		mProfileFrames++;
		// The counters restart every PROFILE_REPORT_DELAY (3000) ms.
		if (mLastTime - mProfileSubmitTime >= PROFILE_REPORT_DELAY) {
			layersDone = 0;
			linesDone = 0;
			mProfileFrames = 0;
			mProfileSubmitTime = mLastTime;
		}
	}

	@Override
	public void reset() {		
	}
	
    /**
     * Returns pool values in order and wraps after 100, so the sequence repeats every 100 calls
     * across all instances.
     */
    public static float getRandom() {
    	float result =  randomPool[randomPoolIndex++];
    	randomPoolIndex %= RANDOM_POOL_SIZE;
    	return result;
    }

}
