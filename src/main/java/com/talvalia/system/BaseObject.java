package com.talvalia.system;

/**
 * Base object for all game mechanics.
 */
public abstract class BaseObject {

	/**
	 * Called every frame with elapsed seconds, capped at 0.1 and zero while paused.
	 */
	public void update(float timeDelta) {}
	public abstract void reset();
}
