/*
 * Gathers the renderers, input system, context, texture library, scroll offsets and pro flag into
 * one object that the wallpaper engine shares with its parts.
 */
package com.talvalia.system;

import android.content.Context;

/**
 * Holds references to objects shared across the engine.
 */
public class ObjectRegistry extends BaseObject{
	public GameRenderer renderer;
	public BitmapRenderer brenderer;
	public InputSystem jackInputSystem;
	
	public Context context;
	
	public TextureLibrary shortTermTextureLibrary;
	public int offsetX;
	public int offsetY;
	
	public boolean PRO_FEATURES = false;
	
	@Override
	public void reset() {
	}
}
