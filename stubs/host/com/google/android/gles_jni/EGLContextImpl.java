package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Device stand-in for a GL context, which Robolectric lacks. Its GL10 hands out texture names and
 * records each quad drawn: {texture, x, y, width, height, angle}, taken from the texture bound
 * and the translate, scale and rotate since the last glPushMatrix. The GL's invocation handler
 * is a Supplier of {"frames": each swapped frame's quads, "deleted": deleted texture names}.
 */
public class EGLContextImpl extends EGLContext {
	private final Recorder mRecorder = new Recorder();
	private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, mRecorder);

	/** The platform's EGL10 makes EGL_NO_CONTEXT with handle 0. */
	public EGLContextImpl(long handle) {
	}

	public GL getGL() {
		return mGL;
	}

	void endFrame() {
		mRecorder.endFrame();
	}

	static class Recorder implements InvocationHandler, Supplier<Map<String, List<?>>> {
		private final List<List<float[]>> mFrames = new ArrayList<List<float[]>>();
		private final List<Integer> mDeleted = new ArrayList<Integer>();
		private List<float[]> mFrame = new ArrayList<float[]>();
		private float[] mQuad = new float[6];
		private int mBound;
		private boolean mMoved;
		private int mNextName = 1;

		public synchronized Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("glGenTextures")) {
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					names[(Integer) args[2] + i] = mNextName++;
				}
			} else if (name.equals("glDeleteTextures")) {
				for (int i = 0; i < (Integer) args[0]; i++) {
					mDeleted.add(((int[]) args[1])[(Integer) args[2] + i]);
				}
			} else if (name.equals("glBindTexture")) {
				mBound = (Integer) args[1];
			} else if (name.equals("glPushMatrix")) {
				mQuad = new float[] { mBound, 0, 0, 1, 1, 0 };
				mMoved = false;
			} else if (name.equals("glTranslatef") && !mMoved) {
				mMoved = true;
				mQuad[1] = (Float) args[0];
				mQuad[2] = (Float) args[1];
			} else if (name.equals("glScalef")) {
				mQuad[3] = (Float) args[0];
				mQuad[4] = (Float) args[1];
			} else if (name.equals("glRotatef")) {
				mQuad[5] = (Float) args[0];
			} else if (name.equals("glDrawElements")) {
				mQuad[0] = mBound;
				mFrame.add(mQuad.clone());
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) {
				return 0;
			}
			return type == boolean.class ? Boolean.FALSE : null;
		}

		synchronized void endFrame() {
			mFrames.add(mFrame);
			mFrame = new ArrayList<float[]>();
		}

		public synchronized Map<String, List<?>> get() {
			Map<String, List<?>> result = new HashMap<String, List<?>>();
			result.put("frames", new ArrayList<List<float[]>>(mFrames));
			result.put("deleted", new ArrayList<Integer>(mDeleted));
			return result;
		}
	}
}
