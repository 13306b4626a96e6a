/*
 * Drives the wallpaper's settings activity under Robolectric and checks what can be seen from
 * outside. It checks which preferences exist and are enabled with and without the pro package and
 * sensors, what the seek bar dialog saves and shows, and which intents the rate, buy and feedback
 * entries start. It also checks what reset clears. open creates the wallpaper service when none is
 * registered and then builds the activity. click finds a preference's list row, clicks it and
 * drains the main looper. find searches a view tree depth-first for the first view of a given
 * type. After each test WallpaperTest.clear ends the engines and resets the static state.
 */
package com.talvalia.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvalia.flying_androids_lib.FA_Preferences;
import com.talvalia.flying_androids_lib.FA_WallpaperService;
import com.talvalia.flying_androids_lib.R;
import com.talvalia.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * These keys are disabled without the pro package and enabled once it is installed.
	 */
	private static final String[] PRO_ONLY = { "jw_shadow", "jw_wave", "jw_clouds", "jw_androids_size" };

	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		WallpaperTest.clear();
	}

	static ActivityController<FA_Preferences> open() {
		// The service is built only when WallpaperService.service is null, so repeated calls
		// within one test reuse the existing one.
		if (WallpaperService.service == null) {
			Robolectric.buildService(FA_WallpaperService.class).create();
		}
		return Robolectric.buildActivity(FA_Preferences.class).setup();
	}

	/** Taps the preference in the list, as a user does. */
	static void click(FA_Preferences activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The comparison is by identity: the adapter's row must be the very preference object
			// that findPreference returns.
			if (adapter.getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
				// Draining the main looper lets the work posted by the click, such as showing a
				// dialog or starting an activity, run before the caller inspects the result.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Fails with the key when no row holds it, as with jw_buy_pro once the pro package is
		// installed.
		fail(key);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// For a view that is not a ViewGroup the loop stops at once, so only the type check
		// applies to it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void liteShowsTheAdAndBuyProWithProOptionsDisabledAndProEnablesThem() {
		FA_Preferences activity = open().get();
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad)).getText().toString());
		assertNotNull(activity.findPreference("jw_buy_pro"));
		for (String key : PRO_ONLY) {
			assertFalse(key, activity.findPreference(key).isEnabled());
		}
		assertTrue(activity.findPreference("jw_speed").isEnabled());

		// After the package is installed, the checks are repeated on a newly opened activity.
		WallpaperTest.installPro(activity);
		activity = open().get();
		assertNull(activity.findViewById(R.id.ad));
		assertNull(activity.findPreference("jw_buy_pro"));
		for (String key : PRO_ONLY) {
			assertTrue(key, activity.findPreference(key).isEnabled());
		}
	}

	@Test
	public void withoutSensorsTheSensorOptionIsOffDisabledAndSaysWhy() {
		// The stored true is forced to false when the activity opens, because no sensors were
		// added. Once sensors are added, the next open enables the option.
		mPrefs.edit().putBoolean("jw_use_sensors", true).commit();
		FA_Preferences activity = open().get();
		assertFalse(mPrefs.getBoolean("jw_use_sensors", true));
		assertFalse(activity.findPreference("jw_use_sensors").isEnabled());
		assertEquals(activity.getString(R.string.jw_sensors_not_available), activity.findPreference("jw_use_sensors").getSummary());
		WallpaperTest.addSensors(activity);
		assertTrue(open().get().findPreference("jw_use_sensors").isEnabled());
	}

	@Test
	public void seekBarStoresThePickedIntWithinItsRangeAndLeavingReloadsTheWallpaper() {
		WallpaperTest.installPro(RuntimeEnvironment.getApplication());
		Host host = WallpaperTest.start();
		ActivityController<FA_Preferences> controller = open();
		click(controller.get(), "jw_androids_size");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar seekBar = find(dialog.getWindow().getDecorView(), SeekBar.class);
		// The dialog starts at progress 80 minus the minimum of 20. Progress -5 is then clamped by
		// the seek bar to 0, which is saved as the minimum, 20.
		assertEquals(80 - 20, seekBar.getProgress());
		seekBar.setProgress(-5);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(20, mPrefs.getInt("jw_androids_size", 0));
		assertEquals("Size of each android in pixels: 20", controller.get().findPreference("jw_androids_size").getSummary());

		// Pausing and stopping the settings activity leads the wallpaper to use the new size. One
		// frame is let pass, and the first green sprite of the next frame must be 20 wide.
		controller.pause().stop();
		host.nextFrame();
		float[] sprite = WallpaperTest.quads(host, host.nextFrame(), WallpaperTest.GREEN).get(0);
		assertEquals(20, sprite[3], 0);
	}

	@Test
	public void rateBuyProAndEmailOpenTheirIntents() {
		FA_Preferences activity = open().get();
		// Email feedback stays disabled until some activity resolves a plain/text send intent.
		// After one is registered, a reopened activity enables it.
		assertFalse(activity.findPreference("jw_feedback_email").isEnabled());
		click(activity, "jw_feedback_rate");
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.talvalia.flying_androids", rate.getDataString());
		click(activity, "jw_buy_pro");
		assertEquals("market://details?id=com.talvalia.flying_androids_pro", shadowOf(activity).getNextStartedActivity().getDataString());

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
		activity = open().get();
		click(activity, "jw_feedback_email");
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "feedback@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.jw_feedback_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.jw_feedback_body), email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void resetAsksThenClearsEverySettingReloadsAndCloses() {
		// The wallpaper starts with red. After reset is confirmed, the key is gone, the activity
		// is finishing, and the frame after next draws the green background.
		Host host = WallpaperTest.start("jw_colors=red");
		FA_Preferences activity = open().get();
		click(activity, "jw_reset");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("red", mPrefs.getString("jw_colors", null));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(mPrefs.contains("jw_colors"));
		assertTrue(activity.isFinishing());
		// One frame is let pass so that the reload has taken effect before the frame that is
		// checked.
		host.nextFrame();
		assertEquals(WallpaperTest.name(host, R.drawable.android_background_green), host.nextFrame().get(0)[0], 0);
	}
}
