/*
 * Wallpaper service whose engines build the scene by adding the background, then the sprites, then
 * the shadows to the game root, in that order.
 */
package com.talvalia.flying_androids_lib;

import android.content.Context;

import com.talvalia.system.BaseObject;
import com.talvalia.system.GameLoader;
import com.talvalia.system.ObjectRegistry;
import com.talvalia.wallpaper.WallpaperService;

import java.util.ArrayList;

public class FA_WallpaperService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		JackEngine e = new FA_Engine(this);
		// Each created engine is also kept in the inherited je list.
		je.add(e);
		return e;
	}

	@Override
	protected String getProPackageName() {
		return "com.talvalia.flying_androids_pro";
	}
	
	public class FA_Engine extends JackEngine {
		public FA_Engine(Context context) {
			super(context);
		}

		@Override
		protected GameLoader getGameLoader() {
			return new GameLoader() {
				@Override
				public void Load(ObjectRegistry registry,
						ArrayList<BaseObject> gameRoot) {
					gameRoot.add(new BackgroundManager(registry));
					gameRoot.add(new SpriteManager(registry));
					gameRoot.add(new ShadowManager(registry));
				}
			};
		}
	}
}
