/*
 * Scatters a crowd of sprites over an area a little larger than the wallpaper world, then moves,
 * spins, wraps and draws them every frame. The constructor sizes parallel per-sprite arrays from a
 * preference count scaled by world area, picks one of four texture sets from a string preference,
 * and seeds each sprite's rotation, velocity, texture index, position and jet heading. update adds
 * a shared drift read from the input system's Z axis to each sprite's own velocity, or, for the
 * jet type, steers toward a heading derived from that axis. It then wraps positions around the
 * world and draws only sprites near the view.
 */
package com.talvalia.flying_androids_lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvalia.system.BaseObject;
import com.talvalia.system.DebugLog;
import com.talvalia.system.Lerp;
import com.talvalia.system.ObjectRegistry;
import com.talvalia.system.Texture;
import com.talvalia.system.Vector2;

public class SpriteManager extends BaseObject {
	private static final String TAG = SpriteManager.class.getSimpleName();
	/**
	 * Size of mJackTexture; every mTexture entry indexes into it.
	 */
	static final int TEXTURES_NUMBER = 4;
	private static final int GREEN_TYPE = 0;
	private static final int MULTICOLOR_TYPE = 1;
	private static final int JET_TYPE = 2;
	private static final int ANGELS_DEVILS_TYPE = 3;

	ObjectRegistry 	mRegistry;
	/**
	 * Sprite edge length in world units; it also sets the margins used for spawning, wrapping and
	 * culling.
	 */
	float  	mPrefSize = 80;
	int 	mAndroidsNumber = 60;
	int type = GREEN_TYPE;
	/**
	 * Scratch vector reused for each sprite's step and screen position, so update allocates
	 * nothing per frame.
	 */
	private Vector2			mTemp = new Vector2();
	/**
	 * Filled by getAxisZ each frame; entries 0 and 1 give the shared drift direction.
	 */
	private float[]			mAxisZ = new float[3];
	private Vector2			mSpeed = new Vector2();
	private float			mPrefSpeed;
	/**
	 * Accumulated spin phase; each sprite's angle is its base rotation times this value.
	 */
	private float 			mAngle;
	private Texture[]		mJackTexture = new Texture[TEXTURES_NUMBER];
	private Texture			mJetPack;
	/**
	 * Parallel per-sprite arrays, all of length mAndroidsNumber.
	 */
	Vector2[] mPosition;
	float[] mBaseRotation;
	Vector2[] mBaseSpeed;
	int[] mTexture;
	//only jet
	float[] jetAngle;
	/**
	 * Per-sprite heading offset in -30..30 degrees, used only by the jet type.
	 */
	float[] mBaseAngle;
	/**
	 * Per-sprite phase in degrees, advanced each frame to add a cosine sway of up to 30 degrees to
	 * the jet heading.
	 */
	float[] mDeflectionAngle;


	public SpriteManager(ObjectRegistry registry){
		DebugLog.d(TAG, "constructor");
		mRegistry = registry;
    	// Scales the count by world area relative to 768000 square units; a 1600 by 960 world
    	// gives a factor of 2.0.
    	float androids_number_factor = (mRegistry.renderer.worldHeight()*mRegistry.renderer.worldWidth()) / 768000f;
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(registry.context);
    	// With the default 30 and a factor of 2.0 this is (int) 60.0 * 2 = 120 sprites; the cast
    	// truncates before doubling, so the count is always even.
    	mAndroidsNumber = (int) (pref.getInt("jw_androids_quantity", 30) * androids_number_factor) * 2;
    	mPosition = new Vector2[mAndroidsNumber];
    	mBaseRotation = new float[mAndroidsNumber];
    	mBaseSpeed = new Vector2[mAndroidsNumber];
    	mTexture = new int[mAndroidsNumber];
    	jetAngle = new float[mAndroidsNumber];
    	mBaseAngle = new float[mAndroidsNumber];
    	mDeflectionAngle = new float[mAndroidsNumber];

    	// Speed preference normalised so the default 30 becomes 1.0.
    	mPrefSpeed = pref.getInt("jw_speed", 30);
		mPrefSpeed /= 30f;
		// Without pro features the size stays at 80 whatever the preference holds.
		mPrefSize = 80f;
		if(mRegistry.PRO_FEATURES){
			mPrefSize = pref.getInt("jw_androids_size", 80);
		}

    	// An unrecognised string leaves type as GREEN_TYPE but allocates no textures, so every
    	// mJackTexture entry stays null and the renderer's draw returns without drawing.
    	String type_text = pref.getString("jw_androids_types", "green");
    	if(type_text.equals("green")){
    		type = GREEN_TYPE;
    		mJackTexture[0] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_01);
    		mJackTexture[1] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_02);
    		mJackTexture[2] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_03);
    		mJackTexture[3] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_04);
    	}else if(type_text.equals("multicolor")){
    		type = MULTICOLOR_TYPE;
    		mJackTexture[0] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_01_m);
    		mJackTexture[1] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_02_m);
    		mJackTexture[2] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_03_m);
    		mJackTexture[3] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_04_m);
    	}else if(type_text.equals("jet_packs")){
    		type = JET_TYPE;
    		mJackTexture[0] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_01_j);
    		mJackTexture[1] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_02_j);
    		mJackTexture[2] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_03_j);
    		mJackTexture[3] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_04_j);
    		// Jet sprites get a second overlay texture whose colour comes from a separate
    		// preference, green by default.
    		int jetpack = R.drawable.jetpack_green;
    		String color_text = pref.getString("jw_colors", "green");
        	if(color_text.equals("red")){
        		jetpack = R.drawable.jetpack_red;
        	}else if(color_text.equals("gray")){
        		jetpack = R.drawable.jetpack_gray;
        	}
    		mJetPack = mRegistry.shortTermTextureLibrary.allocateTexture(jetpack);
    	}else if(type_text.equals("angels_devils")){
    		type = ANGELS_DEVILS_TYPE;
    		mJackTexture[0] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_01_ad);
    		mJackTexture[1] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_02_ad);
    		// This set repeats its two images, so indices 1 and 3 share one look, and update
    		// reverses their motion.
    		mJackTexture[2] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_01_ad);
    		mJackTexture[3] = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.android_02_ad);
    	}

		// The spawn area reaches 1.5 sizes past each world edge; with size 80 that is 120 units on
		// each side.
		float boundsY = mRegistry.renderer.worldHeight() + mPrefSize * 1.5f * 2f;
		float boundsX = mRegistry.renderer.worldWidth() + mPrefSize * 1.5f * 2f;
		for(int i = 0; i < mAndroidsNumber; i++){
			// Jet sprites get no spin because their angle comes from their heading; the others get
			// a rotation factor in -0.5..0.5.
			mBaseRotation[i] = type_text.equals("jet_packs") ? 0 : (float)(Math.random() - 0.5d);
			if(type == ANGELS_DEVILS_TYPE){
				// Angel and devil sprites spin at 30 percent of that rate.
				mBaseRotation[i] *= 0.3f;
			}
			// Own velocity with each component in -0.5..0.5, scaled in update by speed, time and
			// 100.
			mBaseSpeed[i] = new Vector2((float)(Math.random() - 0.5d), (float)(Math.random() - 0.5d));
			// Math.random() is below 1, so the index stays in 0..TEXTURES_NUMBER - 1.
			mTexture[i] = (int) Math.floor(Math.random() * TEXTURES_NUMBER);
			// Positions span from -1.5 sizes to the world extent plus 1.5 sizes on each axis.
			mPosition[i] = new Vector2((float)Math.random() * boundsX - mPrefSize * 1.5f,
					(float)(Math.random() * boundsY - mPrefSize * 1.5f));

	    	//only jet
			jetAngle[i] = 0f;
			mBaseAngle[i] = (float) (Math.random()*60d - 30d);
			mDeflectionAngle[i] = (float) (Math.random()*360d);
		}
	}

	@Override
	public void update(float timeDelta) {
		// At speed factor 1.0 and a 16 ms frame the phase grows by 1000 * 0.016 / 2 = 8, so a
		// sprite with base rotation 0.5 turns 4 degrees that frame.
		mAngle += 1000f * timeDelta * mPrefSpeed / 2f;
        float boundsx = mRegistry.renderer.worldWidth();
        float boundsy = mRegistry.renderer.worldHeight();
        float screenw = mRegistry.renderer.viewWidth();
        float screenh = mRegistry.renderer.viewHeight();

        Texture texture = null;
        float size = 0;
        float angle = 0f;
        // The shared drift is read once per frame and added to every non-jet sprite's step.
        mRegistry.jackInputSystem.getAxisZ(mAxisZ);
        mSpeed.set(mAxisZ[0], mAxisZ[1]);
        // Uses the same 100 units per second scale as each sprite's own velocity.
        mSpeed.multiply(mPrefSpeed * timeDelta * 100f);
		for(int i = 0; i < mAndroidsNumber; i++){
			angle = mBaseRotation[i] * mAngle;
			if(type != JET_TYPE){
				mTemp.set(mBaseSpeed[i]);
				mTemp.multiply(mPrefSpeed * timeDelta * 100f);
				mTemp.add(mSpeed);
				// Angel and devil textures 1 and 3 move opposite to the combined step, so they
				// travel against the shared drift.
				if(type == ANGELS_DEVILS_TYPE && (mTexture[i] == 1 || mTexture[i] == 3)){
					mTemp.x = -mTemp.x;
					mTemp.y = -mTemp.y;
				}
				mPosition[i].add(mTemp);
			}else{
		    	//only jet
	            mDeflectionAngle[i] += 60f*timeDelta*mPrefSpeed;
	            // Keeps the phase within one turn so the float never grows without bound.
	            mDeflectionAngle[i] %= 360f;

				float deflectionAngle = (float) Math.cos(Math.toRadians(mDeflectionAngle[i]));
				// Target heading in degrees points opposite the axis direction, offset by 90, plus
				// the cosine sway of up to 30 degrees and the sprite's fixed offset.
				float necessaryAngle = (float)Math.toDegrees(Math.atan2(-mAxisZ[1], -mAxisZ[0])) + 90f + 30f*deflectionAngle + mBaseAngle[i];
				// When the target is more than half a turn away, the current angle jumps a full
				// turn toward it so the lerp takes the short way; current 10 with target 350
				// becomes 370.
				if(Math.abs(necessaryAngle - this.jetAngle[i]) > 180f){
					this.jetAngle[i] += (360f * Math.signum(necessaryAngle - this.jetAngle[i]));
				}
		    	this.jetAngle[i] = Lerp.lerp(this.jetAngle[i], necessaryAngle, 0.5f, timeDelta);
		    	angle = this.jetAngle[i];

		    	// The step direction is taken from the smoothed heading by undoing the 90-degree
		    	// offset, so the sprite flies the way it faces.
		    	mTemp.x = -(float)Math.cos(Math.toRadians(angle - 90f));
		    	mTemp.y = -(float)Math.sin(Math.toRadians(angle - 90f));
		    	mTemp.multiply(mPrefSpeed * timeDelta * 100f);
		    	mPosition[i].add(mTemp);
			}

			texture = mJackTexture[mTexture[i]];
			size = mPrefSize;

	        // Wrap-around: once a sprite is a full size past an edge it reappears a full size
	        // beyond the opposite edge.
	        if(mPosition[i].x - size > boundsx)
		        	mPosition[i].x = 0f - size;
	        if(mPosition[i].x + size < 0)
		        	mPosition[i].x = boundsx + size;
	        if(mPosition[i].y - size > boundsy)
		        	mPosition[i].y = 0f - size;
	        if(mPosition[i].y + size < 0)
		        	mPosition[i].y = boundsy + size;

	        // Screen position adds the registry offsets, which shift the world relative to the
	        // view.
	        mTemp.set(mPosition[i]);
	        mTemp.add(mRegistry.offsetX, mRegistry.offsetY);
	        // Culls sprites more than two sizes outside the view; continue skips only the drawing,
	        // since the position was already updated.
	        if(mTemp.x + mPrefSize*2 < 0 || screenw < mTemp.x - mPrefSize*2){
	        	continue;
	        }
	        if(mTemp.y + mPrefSize*2 < 0 || screenh < mTemp.y - mPrefSize*2){
	        	continue;
	        }
	    	// Positions are rounded to whole pixels before drawing.
	    	mRegistry.brenderer.draw(mRegistry.renderer.getGL(), texture, Math.round(mTemp.x), Math.round(mTemp.y), size, size, angle, 1f, null, true);

	        if(type == JET_TYPE){
	        	// The jetpack overlay is drawn after the sprite with the same transform, so it
	        	// appears on top.
	        	mRegistry.brenderer.draw(mRegistry.renderer.getGL(), mJetPack, Math.round(mTemp.x), Math.round(mTemp.y), size, size, angle, 1f, null, true);
	        }
		}
	}

	@Override
	public void reset(){}
}
