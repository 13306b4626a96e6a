/*
 * Settings screen for the wallpaper. It picks a full or lite layout from the pro flag, adds the
 * lite and regular preference resources, disables the pro-only keys and wires click handlers for
 * rating, email feedback, buying pro and resetting. Leaving the screen reloads every running
 * engine through WallpaperService.restart so changed settings take effect. Subclasses supply the
 * resource ids, the pro-only keys and the pro package name through the protected getters.
 */
package com.talvalia.wallpaper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.talvalia.system.DebugLog;

public class Preferences extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	
	@Override
	protected void onStop() {
		// Each live engine reloads its renderer and re-registers its sensor listener when this
		// screen stops.
		WallpaperService.restart();
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// proFeatures is read once here, and it decides both the layout and whether the ad and
		// lite entries are added.
		boolean PRO_FEATURES = WallpaperService.proFeatures();
		LinearLayout mainLayout = (LinearLayout)LinearLayout.inflate(Preferences.this, PRO_FEATURES ? R.layout.container : R.layout.lite_container, null);
		if (!PRO_FEATURES){
			// Any failure while building the WebView or requesting the ad is swallowed, so the
			// screen still opens without an ad.
			try{
				if (WebViewDatabase.getInstance(Preferences.this) != null){
					WebView webview = new WebView(getApplicationContext());
					webview.clearCache(true);
					// The ad view is looked up by R.id.ad; this branch runs only for the lite
					// layout.
					final AdView adView = (AdView)mainLayout.findViewById(R.id.ad);
					adView.loadAd(new AdRequest());
				}
			}catch (Throwable e) {}
		}
		// The custom layout is set before any preferences are added; PreferenceActivity expects it
		// to contain a ListView with the id android:list.
		setContentView(mainLayout);
		
		if (!PRO_FEATURES){
			// Lite entries are added first, so they appear above the regular ones.
			addPreferencesFromResource(getLitePreferences());
		}
		addPreferencesFromResource(getPreferences());

		// This runs after both resources are inflated because findPreference only finds entries
		// already added.
		updatePreferences();
		
		// These keys must exist in the loaded XML, since findPreference returns null for an
		// unknown key.
		findPreference("jw_feedback_rate").setOnPreferenceClickListener(this);
		findPreference("jw_feedback_email").setOnPreferenceClickListener(this);
		// The email entry stays visible but is disabled when no activity can handle ACTION_SEND.
		if (!emailAvailable()){
			findPreference("jw_feedback_email").setEnabled(false);
		}
		// jw_buy_pro is optional, so it is looked up and null-checked before its listener is set.
		if (findPreference("jw_buy_pro") != null){
			findPreference("jw_buy_pro").setOnPreferenceClickListener(this);
		}
		findPreference("jw_reset").setOnPreferenceClickListener(this);
	}

	/**
	 * @return The id of the lite preferences.
	 */
	protected int getLitePreferences(){
		return 0;
	}

	/**
	 * @return The id of the regular preferences.
	 */
	protected int getPreferences(){
		return 0;
	}

	/**
	 * Enables/disables all preferences defined at getProPreferences list.
	 * You should call this when the PRO_FEATURES flag changes.
	 */
	protected void updatePreferences() {
		boolean PRO_FEATURES = WallpaperService.proFeatures();
		String pro = getProPreferences();
		// Keys are split on commas without trimming, so "a, b" looks up " b"; keys with no
		// matching preference are skipped.
		String[] features = pro.split(",");
		for (String item : features) {
			Preference preference = findPreference(item);
			if (preference != null) {
				preference.setEnabled(PRO_FEATURES);
			}
		}
	}
	
	/**
	 * @return A comma separated list of keys of preferences exclusive of PRO versions.
	 */
	protected String getProPreferences(){
		return "";
	}
	
	/**
	 * @return The package name of the PRO version of the game.
	 */
	protected String getProPackageName(){
		return "";
	}

	/**
	 * Checks if we can use email from the application
	 */
	boolean emailAvailable(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		// This uses the same action and type as the real feedback intent, so a non-null resolve
		// means the later startActivity has a handler.
		return (getPackageManager().resolveActivity(emailIntent, 0) != null);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns false only for unknown keys, which leaves them to the default handling.
		boolean result = true;
		if (preference.getKey().equals("jw_feedback_rate")) {
			DebugLog.i("Jack", "Goto: " + "market://details?id=" + getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName())));
		} else if (preference.getKey().equals("jw_feedback_email")) {
			// Add the recipients
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			Resources res = getResources();
			String eMail = res.getString(R.string.jw_feedback_email);
			String aEmailList[] = { eMail };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			// Add the subject
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					res.getString(R.string.jw_feedback_subject));
			// Now add the real Intent text
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					res.getString(R.string.jw_feedback_body));
			startActivity(emailIntent);
		} else if (preference.getKey().equals("jw_reset")) {
			// The Yes button calls this activity's onClick; the No button only dismisses the
			// dialog.
			new AlertDialog.Builder(Preferences.this)
					.setMessage(R.string.jw_reset_are_you_sure)
					.setPositiveButton(android.R.string.yes, this)
					.setNegativeButton(android.R.string.no, null).create()
					.show();
		} else if (preference.getKey().equals("jw_buy_pro")) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getProPackageName())));
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clears every default preference, including jw_use_sensors, then refreshes the enabled
		// states and reloads the engines. finish then leads to onStop, which calls restart once
		// more.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
		updatePreferences();
		WallpaperService.restart();
		finish();
	}
}
