/*
 * Draws two dark gradient bands along the top and bottom edges of the view, each as tall as a
 * preference-driven percentage of half the view height. The constructor reads the size and
 * allocates the texture only when pro features are on and the size is nonzero, and update draws
 * only when that texture exists.
 */
package com.talvalia.flying_androids_lib;

import android.preference.PreferenceManager;

import com.talvalia.system.BaseObject;
import com.talvalia.system.DebugLog;
import com.talvalia.system.ObjectRegistry;
import com.talvalia.system.Texture;

public class ShadowManager extends BaseObject {
	private static final String TAG = ShadowManager.class.getSimpleName();

	private Texture			mAttenuation;
	private float 			mSize = 0f;
	ObjectRegistry	mRegistry;

	ShadowManager(ObjectRegistry registry){
		DebugLog.d(TAG, "constructor");
		mRegistry = registry;
		mSize = PreferenceManager.getDefaultSharedPreferences(mRegistry.context).getInt("jw_shadow", 35);
		if(mRegistry.PRO_FEATURES){
			if(mSize != 0f){
				mAttenuation = mRegistry.shortTermTextureLibrary.allocateTexture(R.drawable.background_attenuation_black);
			}
		}
	}

	@Override
	public void reset(){}

	@Override
	public void update(float timeDelta) {
		if(mAttenuation != null){
			int screenw = mRegistry.renderer.viewWidth();
			int screenh = mRegistry.renderer.viewHeight();

		    // With the default 35 on a 1000-pixel-high view this gives 35 * 0.01 * 0.5 * 1000 =
		    // 175 pixels per band.
		    float shadow_size = mSize * 0.01f * 0.5f * screenh;
		    if(mAttenuation != null){
		    	// The top band starts at screenh with a negative height, so the quad is flipped
		    	// vertically and mirrors the bottom band drawn next.
		    	mRegistry.brenderer.draw(mRegistry.renderer.getGL(), mAttenuation, 0f, screenh, screenw, -shadow_size, 0f, 1f, null, true);
		    	mRegistry.brenderer.draw(mRegistry.renderer.getGL(), mAttenuation, 0f, 0f, screenw, shadow_size, 0f, 1f, null, true);
		    }
		}
	}
}
