package com.talvalia.system;

/**
 * A drawable resource as a GL texture; name, width and height are valid once loaded.
 */
public class Texture {
	public final int resource;
	public int name;
	public int width;
	public int height;
	public boolean loaded;

	public Texture(int resource) {
		this.resource = resource;
	}
}
