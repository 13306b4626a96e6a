/*
 * Each test method runs one session. start stores the prefs system property through Host and shows
 * the wallpaper on a world twice the screen width. The middle steps either scroll or open the
 * settings screen. stop then hides and destroys the engine and prints the recorded frames and the
 * filtered log.
 */
package com.talvalia.host;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.talvalia.flying_androids_lib.FA_Preferences;
import com.talvalia.flying_androids_lib.R;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Host stand-in: the system's live-wallpaper picker and a home screen, under Robolectric. It is
 * the start, not a test:
 *   mvn -q test -Dtest=WallpaperPicker#wallpaper -Dprefs=jw_androids_types=jet_packs,jw_colors=red
 *   mvn -q test -Dtest=WallpaperPicker#settings
 * prefs are stored as the settings screen would: true/false as booleans, numbers as ints.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPicker {
	private Host mHost;

	@Test
	public void wallpaper() {
		start();
		mHost.engine.onOffsetsChanged(0.5f, 0f, 0.5f, 0f, -mHost.width / 2, 0);
		System.out.println("scrolled the home screen to the middle: x offset " + (-mHost.width / 2));
		Host.pass(1000);
		stop();
	}

	@Test
	public void settings() {
		start();
		ActivityController<FA_Preferences> controller = Robolectric.buildActivity(FA_Preferences.class).setup();
		System.out.println("settings screen " + controller.get().getTitle() + ":");
		TextView ad = (TextView) controller.get().findViewById(R.id.ad);
		System.out.println("ad banner: " + (ad == null ? "none" : "\"" + ad.getText() + "\""));
		print(controller.get().getPreferenceScreen(), PreferenceManager.getDefaultSharedPreferences(mHost.app));
		controller.pause().stop().destroy();
		System.out.println("left the settings screen");
		int frames = mHost.frameCount();
		Host.pass(500);
		System.out.println("frames drawn after leaving: " + (mHost.frameCount() - frames));
		printLog();
		stop();
	}

	private void start() {
		ShadowLog.clear();
		String prefs = System.getProperty("prefs", "");
		System.out.println("settings given: " + (prefs.isEmpty() ? "none" : prefs));
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		mHost = Host.start(width * 2, prefs.isEmpty() ? new String[0] : prefs.split(","));
		System.out.println("bound " + mHost.engine.getClass().getEnclosingClass().getSimpleName() + ", engine "
				+ mHost.engine.getClass().getSimpleName() + ", screen " + width + "x" + mHost.height
				+ ", desired size " + width * 2 + "x" + mHost.height + ", visible");
		printLog();
	}

	private void stop() {
		mHost.engine.onVisibilityChanged(false);
		Host.pass(50);
		int frames = mHost.frameCount();
		Host.pass(300);
		System.out.println("hidden: frames drawn while hidden: " + (mHost.frameCount() - frames));
		mHost.engine.onSurfaceDestroyed(mHost.engine.getSurfaceHolder());
		mHost.engine.onDestroy();
		System.out.println("surface destroyed, engine destroyed");
		printLog();
		printFrames();
	}

	private void printFrames() {
		List<List<float[]>> frames = mHost.recorded("frames");
		System.out.println("frames drawn: " + frames.size());
		if (frames.isEmpty()) {
			return;
		}
		Map<Integer, Integer> perTexture = new TreeMap<Integer, Integer>();
		int quads = 0;
		for (List<float[]> frame : frames) {
			quads += frame.size();
			for (float[] quad : frame) {
				perTexture.merge((int) quad[0], 1, Integer::sum);
			}
		}
		System.out.println("quads per frame: " + quads / frames.size() + " (first frame " + frames.get(0).size()
				+ ", last " + frames.get(frames.size() - 1).size() + ")");
		System.out.println("quads per texture name over all frames: " + perTexture);
		List<float[]> last = frames.get(frames.size() - 1);
		System.out.println("quads of the last frame where the texture changes (texture, x, y, width, height, angle):");
		int shown = 0;
		for (int i = 0; i < last.size() && shown < 12; i++) {
			float[] q = last.get(i);
			if (i == 0 || q[0] != last.get(i - 1)[0]) {
				System.out.printf("  %d  %.0f, %.0f  %.0fx%.0f  %.1f%n", (int) q[0], q[1], q[2], q[3], q[4], q[5]);
				shown++;
			}
		}
	}

	private void printLog() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("TextureLibrary") || item.tag.equals("GameRenderer") || item.tag.equals("JackEngine")) {
				System.out.println("  log " + item.tag + ": " + item.msg);
			}
		}
		ShadowLog.clear();
	}

	private void print(Preference preference, SharedPreferences prefs) {
		if (preference instanceof PreferenceGroup) {
			PreferenceGroup group = (PreferenceGroup) preference;
			if (group.getTitle() != null) {
				System.out.println("[" + group.getTitle() + "]");
			}
			for (int i = 0; i < group.getPreferenceCount(); i++) {
				print(group.getPreference(i), prefs);
			}
			return;
		}
		System.out.println("  " + preference.getKey() + ": \"" + preference.getTitle() + "\" - \"" + preference.getSummary()
				+ "\" " + (preference.isEnabled() ? "enabled" : "disabled") + ", stored " + prefs.getAll().get(preference.getKey()));
	}
}
