package com.talvalia.system;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Reads the orientation sensor and exposes the device's z axis,
 * adjusted to the current display rotation.
 */
public class InputSystem extends BaseObject {
	
	private static final String TAG = InputSystem.class.getSimpleName();
	
	private Context mContext;

    // handle the hacky method to get the current device orientation. This is
    // for differentiating between portrait, landscape and top-down.
    private static Method mGetRotation = null;
    /**
     * Empty argument array passed to getRotation, so no array is allocated on each call.
     */
    private static Object[] mEmptyArguments = {};
	private float[] mRotationM = new float[16];
    private float[] mGravs = new float[3];
    private float[] mGeoMags = new float[3];
    
	private boolean mDummySensors = false;
	private int mCounter = 0;
	private static final int mSensorType = Sensor.TYPE_ORIENTATION;
	
	private Display mDisplay;
	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	
	static {
        try {
            // Looked up once. It stays null where Display has no getRotation, and getAxisZ then
            // falls back to getOrientation.
            mGetRotation = Display.class.getMethod("getRotation");
        }
        // see if the platform supports the getRotation method
        catch (NoSuchMethodException e) {
        	/* ignore! */
        }
    }
    
	public InputSystem(Context context) {
		mContext = context;
		mDisplay = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		mSensorEventListener = new SensorEventListener() {
			@Override
			public synchronized void onAccuracyChanged(Sensor sensor, int accuracy) { }

            @Override
            public synchronized void onSensorChanged(SensorEvent event) {
                // This should be enough to build the rotation matrix (only z)
                switch (event.sensor.getType()){
                	case Sensor.TYPE_ACCELEROMETER: {
                		System.arraycopy(event.values, 0, mGravs, 0, 3);
                		break;
                	}
                	case Sensor.TYPE_MAGNETIC_FIELD: {
                		System.arraycopy(event.values, 0, mGeoMags, 0, 3);
                		break;
                	}
                	case Sensor.TYPE_ORIENTATION: {
                		float pitch = (float)Math.toRadians(event.values[1]);
                		float roll = (float)Math.toRadians(event.values[2]);
                		// Only elements 8 and 9 of the third row are written from the angles, and
                		// the rest keep earlier values. Example: roll 90°, pitch 0 gives m[8] = 1,
                		// m[9] = 0.
                		mRotationM[8] = (float)Math.sin(roll);
                		mRotationM[9] = -(float)(Math.cos(roll) * Math.sin(pitch));
                		return;
                	}
                	default:
                		return;
                }
                // Reached only for accelerometer and magnetic events. The orientation case and
                // other types return before this.
                SensorManager.getRotationMatrix(mRotationM, null, mGravs, mGeoMags);
            }
        };
        // Start listening to the sensor right away.
        onResume();
    }
	
    /**
     * Check if the sensors are available
     * @param context needed to get system service
     * @return true if the sensor is available
     */
    public static boolean sensorsAvailable(Context context) {
    	SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    	int sensors = sensorManager.getSensors();
    	// True when the orientation bit is set in the getSensors mask.
    	return ((sensors & SensorManager.SENSOR_ORIENTATION) == SensorManager.SENSOR_ORIENTATION);
    }
    
    /**
     * Writes three floats into val, which must hold at least 3 elements.
     */
    public synchronized void getAxisZ(float[] val) {
    	// mCounter > 0 means the listener is registered. Otherwise the fixed vector (0, 1, 0) is
    	// returned.
    	if (mCounter > 0) {
            // The forward vector, m[8:9:10], copied under the listener's lock that guards its writes
    		synchronized (mSensorEventListener) {
    			for (int i = 0; i < 3; i++) {
    				val[i] = mRotationM[i+8];
    			}
    		}
    		
    		// Adjust axis depending on the device orientation
    		boolean rotation_ok = false;
    		if (mGetRotation != null) {
                try {
                	// Locks the shared static Method, so concurrent callers invoke it one at a
                	// time.
                	synchronized (mGetRotation) {
                		int rotation = ((Integer) mGetRotation.invoke(mDisplay, mEmptyArguments)).intValue();
                		// Example for ROTATION_90: (x, y) = (0.2, 0.5) becomes (-0.5, 0.2).
                		if (rotation == Surface.ROTATION_90) {
                			float temp = val[0];
                			val[0] = -val[1];
                			val[1] = temp;
                		} else if (rotation == Surface.ROTATION_270) {
                			float temp = -val[0];
                			val[0] = val[1];
                			val[1] = temp;
                		} else if (rotation == Surface.ROTATION_180) {
                			val[0] = -val[0];
                			val[1] = -val[1];
                		}
                		// Set only after a successful invoke, so any exception falls through to
                		// the getOrientation path below.
                		rotation_ok = true;
                	}
                }
                catch (Exception e) {
                	/* ignore */
                }
            }
            if (!rotation_ok && mDisplay.getOrientation() != Surface.ROTATION_0) {
            	float temp = val[0];
            	val[0] = -val[1];
            	val[1] = temp;
            	// Keeps y non-negative after the swap. Example: (-0.5, 0.2) swaps to (-0.2, -0.5),
            	// then flips to (0.2, 0.5).
            	if (val[1] < 0) {
            		val[0] = -val[0];
            		val[1] = -val[1];
            	}
            }
    	}else{
    		val[0]=0f;
    		val[1]=1f;
    		val[2]=0f;
    	}
    }
    
	public synchronized void onPause() {
		DebugLog.v(TAG, "onPause (" + mCounter + ")");
		// Unregisters once per counted registration, leaving mCounter at 0.
		while (mCounter > 0) {
			mSensorManager.unregisterListener(mSensorEventListener, mSensorManager.getDefaultSensor(mSensorType));
			DebugLog.d(TAG, "Listener - OFF");
			mCounter--;
		}
	}

	public synchronized void onResume() {
		DebugLog.v(TAG, "onResume (" + mCounter + ")");
		// Registers at most once, so repeated resumes don't double count. When jw_use_sensors is
		// false the counter stays 0 and getAxisZ returns the fixed vector.
		if (mCounter <= 0) {
			mDummySensors = !PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("jw_use_sensors", true);
			if (mDummySensors) {
				DebugLog.d(TAG, "Using dummy sensors");
			}else{
				mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(mSensorType), SensorManager.SENSOR_DELAY_UI);
				DebugLog.d(TAG, "Listener - ON");
				mCounter++;
			}
		}
	}
    
	@Override
	public void reset() {
		// Unregisters the listener. A later onResume reads jw_use_sensors again.
		onPause();
	}
}
