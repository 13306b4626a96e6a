package com.talvalia.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.SparseArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps one texture per drawable id and loads them into GL in one go.
 */
public class TextureLibrary {
	private static final String TAG = TextureLibrary.class.getSimpleName();

	private SparseArray<Texture> mTextures = new SparseArray<Texture>();
	private int[] mName = new int[1];

	/**
	 * @return the texture of this drawable, created on the first call and shared after it.
	 */
	public Texture allocateTexture(int resource) {
		Texture texture = mTextures.get(resource);
		if (texture == null) {
			texture = new Texture(resource);
			mTextures.put(resource, texture);
		}
		return texture;
	}

	/**
	 * Uploads every texture that is not loaded yet, at the drawable's pixel size.
	 */
	public void loadAll(Context context, GL10 gl) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		for (int i = 0; i < mTextures.size(); i++) {
			Texture texture = mTextures.valueAt(i);
			if (texture.loaded) {
				continue;
			}
			gl.glGenTextures(1, mName, 0);
			texture.name = mName[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), texture.resource, options);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			texture.width = bitmap.getWidth();
			texture.height = bitmap.getHeight();
			texture.loaded = true;
			bitmap.recycle();
			DebugLog.v(TAG, "loaded " + context.getResources().getResourceEntryName(texture.resource) + " as " + texture.name + ": " + texture.width + "x" + texture.height);
		}
	}

	/**
	 * Frees the GL names of the loaded textures; they stay allocated and can be loaded again.
	 */
	public void deleteAll(GL10 gl) {
		for (int i = 0; i < mTextures.size(); i++) {
			Texture texture = mTextures.valueAt(i);
			if (texture.loaded) {
				mName[0] = texture.name;
				gl.glDeleteTextures(1, mName, 0);
				texture.loaded = false;
			}
		}
	}

	public void removeAll() {
		mTextures.clear();
	}
}
