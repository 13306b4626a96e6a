package com.talvalia.host;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host stand-in: the system's wallpaper manager remembers the desired size that a home screen
 * suggests and answers it, which Robolectric's shadow does not.
 */
@Implements(WallpaperManager.class)
public class ShadowDesiredSizeWallpaperManager extends ShadowWallpaperManager {
	private static int sWidth;
	private static int sHeight;

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
		sWidth = minimumWidth;
		sHeight = minimumHeight;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return sWidth;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return sHeight;
	}

	@Resetter
	public static void reset() {
		ShadowWallpaperManager.reset();
		sWidth = 0;
		sHeight = 0;
	}
}
