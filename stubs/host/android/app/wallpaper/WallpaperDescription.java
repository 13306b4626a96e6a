package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Host stand-in: Robolectric's wallpaper manager shadow names this Android 16 class, which the
 * SDK 35 jar lacks. A description without crop hints.
 */
public class WallpaperDescription {
	public SparseArray<Rect> getCropHints() {
		return new SparseArray<Rect>();
	}
}
