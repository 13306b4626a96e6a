package com.talvalia.system;

import java.util.ArrayList;

/**
 * Called on the render thread before textures are loaded, so textures allocated here are loaded
 * right after it returns.
 */
public interface GameLoader {
	/**
	 * LoadGame object implement this interface to initialize all the game mechanics
	 * into the game root.
	 * @param registry - registry with all the allocated resources
	 * @param game_root - destination array for the game mechanics
	 */
	void Load(ObjectRegistry registry, ArrayList<BaseObject> game_root);
}
