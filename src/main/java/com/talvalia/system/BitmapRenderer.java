/*
 * Draws textured quads through OpenGL ES 1.0 client arrays, reusing one unit-square vertex buffer
 * that each draw moves, rotates and scales into place. begin has to run before any draw in a
 * frame, since it enables the arrays, sets the buffer pointers and clears the cached texture name,
 * texture-coordinate buffer and blending flag that draw uses to skip redundant state changes. The
 * static draw counter is read and reset by the frame loop for profiling.
 */
package com.talvalia.system;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BitmapRenderer {
	private static final int VERTS_NUMBER = 4;

	private FloatBuffer		mFVertexBuffer;
	private FloatBuffer		mTexBuffer;
	private FloatBuffer		mLastTex;
	private ShortBuffer		mIndexBuffer;
	/**
	 * Cached GL state; -1 means no texture is known to be bound.
	 */
	private int mLastName = -1;
	private boolean lastBlending = true;

	//profile
	public static int mProfileDrawsDone = 0;

	public BitmapRenderer() {
		// A unit-sized quad with origin-relative coordinates.
		float[] verts = {
			0.0f, 0.0f, 0.0f,
		    1.0f, 0.0f, 0.0f,
		    0.0f, 1.0f, 0.0f,
		    1.0f, 1.0f, 0.0f
		};

		// 4 vertices times 3 floats times 4 bytes, in direct native-order memory that GL can read.
		ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS_NUMBER * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		mFVertexBuffer = vbb.asFloatBuffer();

		// 4 shorts of 2 bytes each, holding indices 0..3 for one triangle strip.
		ByteBuffer ibb = ByteBuffer.allocateDirect(VERTS_NUMBER * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();

		for (int i = 0; i < VERTS_NUMBER; i++) {
			for(int j = 0; j < 3; j++) {
				mFVertexBuffer.put(verts[i*3+j]);
			}
		}

		for(int i = 0; i < VERTS_NUMBER; i++) {
			mIndexBuffer.put((short) i);
		}

		mFVertexBuffer.position(0);
		mIndexBuffer.position(0);

		// Default coordinates covering the whole texture, used when draw gets null texCoords.
		mTexBuffer = buildTexBuffer(0f, 0f, 1f, 1f);
	}

	public void begin(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		mLastName = -1;
		mLastTex = null;
		lastBlending = true;
	}

	public void draw(GL10 gl, Texture texture,
			float x, float y, float w, float h, float angle, float alpha,
			FloatBuffer texCoords, boolean blending) {
		if (gl == null || texture == null) {
			return;
		}

		assert texture.loaded;

		// Rebinds only when the texture differs from the last one drawn.
		if (mLastName != texture.name) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
			mLastName = texture.name;
		}

		// only use modulate if we have to
		if (alpha != 1.0f || blending) {

			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
		}

		// Compares references, so null selects the default buffer and any different buffer object
		// triggers a new pointer call.
		if (texCoords != mLastTex) {
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
					texCoords == null ? mTexBuffer : texCoords);
			mLastTex = texCoords;
		}

		// begin records blending as on, so the first draw with blending false disables it.
		if (lastBlending != blending) {
			if (blending) {
				gl.glEnable(GL10.GL_BLEND);
			} else {
				gl.glDisable(GL10.GL_BLEND);
			}
			lastBlending = blending;
		}

		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);

		// With a nonzero angle, (x, y) is the quad's center: the quad rotates about it and then
		// shifts back by half its size; with angle 0, (x, y) is the bottom-left corner.
		if (angle != 0.0f) {
			gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
			gl.glTranslatef(-0.5f * w, -0.5f * h, 0.0f);
		}
		gl.glScalef(w, h, 1.0f);

		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, VERTS_NUMBER, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		gl.glPopMatrix();

		// Only after a translucent draw are the frame's GL_ONE blend function and replace mode put
		// back.
		if (alpha != 1.0f) {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		}
		mProfileDrawsDone += 1;
	}

	public static FloatBuffer buildTexBuffer(float left, float top, float right, float bottom) {
		// Rows follow the vertex order, so the bottom coordinate maps to quad y 0 and the top to y
		// 1.
		float[] tex = {
				left,  bottom,
				right, bottom,
				left,  top,
				right, top
		};

		// 4 vertices times 2 floats times 4 bytes.
		ByteBuffer tbb = ByteBuffer.allocateDirect(VERTS_NUMBER * 2 * 4);
		tbb.order(ByteOrder.nativeOrder());
		FloatBuffer texBuffer = tbb.asFloatBuffer();

		for (int i = 0; i < VERTS_NUMBER; i++) {
			for(int j = 0; j < 2; j++) {
				texBuffer.put(tex[i*2+j]);
			}
		}

		texBuffer.position(0);
		return texBuffer;
	}
}
