package com.talvalia.system;

/**
 * Linear interpolation over time.
 */
public class Lerp {
	/**
	 * @return start at time 0 and before, target at duration and after, linear between.
	 */
	public static float lerp(float start, float target, float duration, float timeSinceStart) {
		if (timeSinceStart <= 0) {
			return start;
		}
		if (timeSinceStart >= duration) {
			return target;
		}
		return start + (target - start) * (timeSinceStart / duration);
	}
}
