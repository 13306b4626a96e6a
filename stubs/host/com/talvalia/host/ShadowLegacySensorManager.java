package com.talvalia.host;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Host stand-in: the sensor manager answers the legacy sensor mask from the sensors added to it,
 * which Robolectric's shadow leaves at 0.
 */
@Implements(SensorManager.class)
public class ShadowLegacySensorManager extends ShadowSensorManager {
	@Implementation
	@SuppressWarnings("deprecation")
	protected int getSensors() {
		int sensors = 0;
		if (getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
			sensors |= SensorManager.SENSOR_ORIENTATION;
		}
		if (getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			sensors |= SensorManager.SENSOR_ACCELEROMETER;
		}
		return sensors;
	}
}
