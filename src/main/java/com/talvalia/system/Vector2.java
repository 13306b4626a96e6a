/*
 * Holds a mutable pair of floats. Its set, add, subtract and scale operations each overwrite the
 * receiver's own fields and return nothing, so callers keep and reuse one instance rather than
 * receiving new results.
 */
package com.talvalia.system;

/**
 * A mutable 2D vector; every operation changes it in place.
 */
public class Vector2 {
	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		set(x, y);
	}

	public void set(Vector2 other) {
		set(other.x, other.y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void add(Vector2 other) {
		add(other.x, other.y);
	}

	public void add(float x, float y) {
		this.x += x;
		this.y += y;
	}

	public void subtract(Vector2 other) {
		x -= other.x;
		y -= other.y;
	}

	public void multiply(float magnitude) {
		x *= magnitude;
		y *= magnitude;
	}
}
