/*
 * Gives the wallpaper settings screen its lite and full preference XML, the pro package name and
 * the keys of pro-only settings. After the base update, it switches off and disables the sensor
 * setting on devices without sensors.
 */
package com.talvalia.flying_androids_lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvalia.system.InputSystem;
import com.talvalia.wallpaper.Preferences;

public class FA_Preferences extends Preferences {
 @Override
 protected String getProPackageName() {
  return "com.talvalia.flying_androids_pro";
 }
	@Override
	protected int getLitePreferences() {
		return R.xml.lite_preference;
	}
	@Override
	protected int getPreferences() {
		return R.xml.preference;
	}
	@Override
	protected String getProPreferences() {
		return "jw_shadow,jw_wave,jw_clouds,jw_androids_size";
	}
	@Override
	protected void updatePreferences() {
		super.updatePreferences();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
		if (!InputSystem.sensorsAvailable(getApplicationContext())) {
			if (!InputSystem.sensorsAvailable(getApplicationContext()) && sp.getBoolean("jw_use_sensors", true)) {
				// Writes false only while the setting is still on; the preference is then greyed
				// out with an explanatory summary.
				sp.edit().putBoolean("jw_use_sensors", false).commit();
				
			}
			findPreference("jw_use_sensors").setEnabled(false);
			findPreference("jw_use_sensors").setSummary(R.string.jw_sensors_not_available);
		}
	}
}
