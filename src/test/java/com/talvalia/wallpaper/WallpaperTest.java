/*
 * Runs the live wallpaper against a Host that records each drawn frame as a list of float arrays.
 * It checks what is drawn and how settings, sensors, home screen scrolling and visibility change
 * it, and how old settings are upgraded. The assertions treat index 0 of each quad as a texture
 * name and indices 1 to 4 as x, y, width and height. The helpers start a host with key=value
 * settings and turn drawables into loaded texture names through the engine's registry, which they
 * read by reflection. They also filter a frame's quads by those names and fake the pro package and
 * sensors. clear runs after every test to end each engine and reset the service's static field.
 */
package com.talvalia.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.WindowManager;

import com.talvalia.flying_androids_lib.FA_WallpaperService;
import com.talvalia.flying_androids_lib.R;
import com.talvalia.host.Host;
import com.talvalia.system.ObjectRegistry;
import com.talvalia.system.Texture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * These are the four green sprite drawables; tests filter frames by them to count or inspect
	 * the sprites.
	 */
	static final int[] GREEN = { R.drawable.android_01, R.drawable.android_02, R.drawable.android_03, R.drawable.android_04 };

	@After
	public void tearDown() {
		clear();
	}

	/** The wallpaper on a world the size of the 320x470 screen. */
	static Host start(String... prefs) {
		return Host.start(320, prefs);
	}

	/** Ends every engine as the system does and forgets the static state. */
	static void clear() {
		for (WallpaperService.JackEngine engine : new ArrayList<WallpaperService.JackEngine>(WallpaperService.je)) {
			engine.onVisibilityChanged(false);
			engine.onDestroy();
		}
		// Resetting the static service makes the next PreferencesTest.open build a fresh one.
		WallpaperService.service = null;
	}

	static ObjectRegistry registry(Host host) {
		try {
			// The registry is a private field reached by reflection. If the lookup fails, it
			// becomes an AssertionError that fails the test.
			Field field = WallpaperService.JackEngine.class.getDeclaredField("mRegistry");
			field.setAccessible(true);
			return (ObjectRegistry) field.get(host.engine);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int name(Host host, int drawable) {
		// allocateTexture returns the existing entry for a drawable already in use, so this reads
		// its GL name. A drawable that was never loaded gets a fresh entry whose loaded is false,
		// and the assertion fails.
		Texture texture = registry(host).shortTermTextureLibrary.allocateTexture(drawable);
		assertTrue(texture.loaded);
		return texture.name;
	}

	/** The quads of the frame drawn with any of these drawables. */
	static List<float[]> quads(Host host, List<float[]> frame, int... drawables) {
		Set<Integer> names = new HashSet<Integer>();
		for (int drawable : drawables) {
			names.add(name(host, drawable));
		}
		List<float[]> quads = new ArrayList<float[]>();
		for (float[] quad : frame) {
			// Texture names are stored as floats in the quad and are cast back to int to compare
			// with the set.
			if (names.contains((int) quad[0])) {
				quads.add(quad);
			}
		}
		return quads;
	}

	static void installPro(Context context) {
		PackageInfo pro = new PackageInfo();
		// Registering a package record under the pro package name is what turns proFeatures on in
		// these tests.
		pro.packageName = "com.talvalia.flying_androids_pro";
		pro.applicationInfo = new ApplicationInfo();
		pro.applicationInfo.packageName = pro.packageName;
		shadowOf(context.getPackageManager()).installPackage(pro);
	}

	static SensorManager addSensors(Context context) {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Both an orientation sensor and an accelerometer are added. The tests then find exactly
		// one listener registered while the wallpaper is visible.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sensors;
	}

	@Test
	public void engineDrawsBackgroundAndSpritesSleepingAsSmoothnessSays() {
		Host host = start("jw_smoothness=0");
		assertTrue(host.engine instanceof FA_WallpaperService.FA_Engine);
		List<float[]> frame = host.nextFrame();
		Texture background = registry(host).shortTermTextureLibrary.allocateTexture(R.drawable.android_background_green);
		assertEquals(128, background.width);
		// The first quad of the frame uses the background texture.
		assertEquals(frame.get(0)[0], background.name, 0);
		assertEquals(10, quads(host, frame, GREEN).size());
		// Smoothness 0 is 100 ms a frame.
		int from = host.frameCount();
		long start = System.nanoTime();
		Host.pass(1000);
		int drawn = host.frameCount() - from;
		long elapsed = (System.nanoTime() - start) / 1000000;
		// About one second must give at least 3 frames and no more than the elapsed milliseconds
		// divided by 90, plus 2. For example, 1005 ms allows at most 13, which leaves slack for
		// timing.
		assertTrue(drawn + " frames in " + elapsed + " ms", drawn >= 3 && drawn <= elapsed / 90 + 2);
	}

	@Test
	public void androidTypesUseTheirOwnTexturesAndJetPacksTheirOverlay() {
		int[][] types = {
			{ R.drawable.android_01_m, R.drawable.android_02_m, R.drawable.android_03_m, R.drawable.android_04_m },
			{ R.drawable.android_01_ad, R.drawable.android_02_ad },
			{ R.drawable.android_01_j, R.drawable.android_02_j, R.drawable.android_03_j, R.drawable.android_04_j },
		};
		String[] names = { "multicolor", "angels_devils", "jet_packs" };
		for (int t = 0; t < types.length; t++) {
			Host host = start("jw_androids_types=" + names[t], "jw_colors=gray");
			List<float[]> frame = host.nextFrame();
			List<float[]> sprites = quads(host, frame, types[t]);
			assertEquals(names[t], 10, sprites.size());
			// Only the jet pack type, index 2, draws an overlay. Each of its sprites is followed
			// directly by a gray jet pack quad with the same x, y and index 5, sized 80 by 80.
			if (t == 2) {
				int jetpack = name(host, R.drawable.jetpack_gray);
				for (float[] sprite : sprites) {
					float[] pack = frame.get(frame.indexOf(sprite) + 1);
					assertEquals(jetpack, pack[0], 0);
					assertArrayEquals(new float[] { sprite[1], sprite[2], 80, 80, sprite[5] },
							new float[] { pack[1], pack[2], pack[3], pack[4], pack[5] }, 0);
				}
			} else {
				// For the other types the frame holds nothing but sprites and gray background
				// quads.
				assertEquals(frame.size(), sprites.size() + quads(host, frame, R.drawable.android_background_gray).size());
			}
			clear();
		}
	}

	@Test
	public void spritesWrapAtTheWorldsEdgesAndOffScreenOnesAreNotDrawn() {
		Host host = start("jw_speed=100");
		for (int i = 0; i < 40; i++) {
			for (float[] quad : quads(host, host.nextFrame(), GREEN)) {
				// A sprite past one edge of the world comes back in just beyond the other.
				assertTrue(quad[1] >= -80 && quad[1] <= host.width + 80 && quad[2] >= -80 && quad[2] <= host.height + 80);
			}
		}
		// A -2000 pixel offset scrolls the view away from every sprite. After one frame to apply
		// it, the next frame has no green sprites.
		host.engine.onOffsetsChanged(0f, 0f, 0f, 0f, -2000, 0);
		host.nextFrame();
		assertEquals(0, quads(host, host.nextFrame(), GREEN).size());
	}

	@Test
	public void liteDrawsThePlainBackgroundOnlyAndProAddsCloudsWaveGridAndShadow() {
		// Without the pro package the wave, shadow and size settings have no effect. The frame
		// holds only sprites and the red background, and the sprites are 80 wide.
		Host host = start("jw_colors=red", "jw_wave=true", "jw_androids_size=40", "jw_shadow=50");
		List<float[]> frame = host.nextFrame();
		List<float[]> sprites = quads(host, frame, GREEN);
		assertEquals(80, sprites.get(0)[3], 0);
		assertEquals(frame.size(), sprites.size() + quads(host, frame, R.drawable.android_background_red).size());
		float y = frame.get(0)[2];
		Host.pass(100);
		assertTrue("tilt scrolls the background", y != host.nextFrame().get(0)[2]);
		clear();

		// With pro installed, a plain start uses the settings stored by the first start. Clouds
		// come first at 256 wide, then wave quads 8 high, then the grid after the last wave quad,
		// and the sprites are 40 wide.
		installPro(host.app);
		host = start();
		frame = host.nextFrame();
		int clouds = name(host, R.drawable.background_clouds_red);
		int grid = name(host, R.drawable.background_grid_red);
		assertEquals(clouds, frame.get(0)[0], 0);
		assertEquals(256, frame.get(0)[3], 0);
		List<float[]> wave = quads(host, frame, R.drawable.background_wave_red);
		assertTrue(wave.size() > 0);
		assertEquals(8, wave.get(0)[4], 0);
		assertTrue(frame.indexOf(wave.get(0)) > 0);
		List<float[]> gridQuads = quads(host, frame, R.drawable.background_grid_red);
		assertTrue(frame.indexOf(gridQuads.get(0)) > frame.indexOf(wave.get(wave.size() - 1)));
		assertEquals(40, quads(host, frame, GREEN).get(0)[3], 0);
		// Shadow bands last: 50% of half the height, mirrored from the top and up from the bottom.
		float[] top = frame.get(frame.size() - 2);
		float[] bottom = frame.get(frame.size() - 1);
		assertEquals(name(host, R.drawable.background_attenuation_black), bottom[0], 0);
		// With a 470-pixel height, half is 235 and 50% of that is 117.5. The top band's negative
		// height flips it downward from the top edge.
		assertArrayEquals(new float[] { 0, host.height, host.width, -117.5f }, new float[] { top[1], top[2], top[3], top[4] }, 0);
		assertArrayEquals(new float[] { 0, 0, host.width, 117.5f }, new float[] { bottom[1], bottom[2], bottom[3], bottom[4] }, 0);
		// The grid quad sits 13 from the end, just ahead of the 10 sprites and the 2 shadow bands.
		assertEquals(grid, frame.get(frame.size() - 13)[0], 0);
		clear();

		// With pro still installed, turning shadow, clouds and wave off leaves only sprites and
		// the red background.
		host = start("jw_shadow=0", "jw_clouds=false", "jw_wave=false");
		frame = host.nextFrame();
		sprites = quads(host, frame, GREEN);
		assertEquals(frame.size(), sprites.size() + quads(host, frame, R.drawable.android_background_red).size());
	}

	@Test
	public void tiltSteersByTheOrientationSensorTurnedWithTheDisplay() {
		SensorManager sensors = addSensors(RuntimeEnvironment.getApplication());
		Host host = start();
		// While the wallpaper is visible with sensors present, it registers exactly one listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// Roll 90 degrees, pitch 0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 0, 0, 90 }).build());
		float[] axis = new float[3];
		registry(host).jackInputSystem.getAxisZ(axis);
		// A roll of 90 degrees on an unrotated display gives x 1 and y 0. A 90-degree display
		// rotation turns the same reading into x 0 and y 1.
		assertEquals(1, axis[0], 1e-6);
		assertEquals(0, axis[1], 1e-6);
		shadowOf(((WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		registry(host).jackInputSystem.getAxisZ(axis);
		assertEquals(0, axis[0], 1e-6);
		assertEquals(1, axis[1], 1e-6);
		clear();

		// Switched off, the axis is fixed and nothing listens.
		host.store("jw_use_sensors=false");
		// With the stored false, the next start registers no listener and reports the fixed axis
		// 0, 1, 0.
		host = start();
		assertEquals(0, shadowOf(sensors).getListeners().size());
		registry(host).jackInputSystem.getAxisZ(axis);
		assertArrayEquals(new float[] { 0, 1, 0 }, axis, 0);
	}

	@Test
	public void withoutSensorsTheSensorOptionIsForcedOff() {
		Host host = start("jw_use_sensors=true");
		// No sensors were added, so the stored true reads back false once the engine has started.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("jw_use_sensors", true));
	}

	@Test
	public void homeScreenScrollingShiftsSpritesAndHalfAsFarTheBackground() {
		Host host = start("jw_speed=0");
		List<float[]> before = host.nextFrame();
		// Speed 0 keeps sprites from moving on their own, so positions compare exactly. After one
		// frame to apply it, a -100 pixel offset shifts the sprites by 100 and the background's x
		// by 50.
		host.engine.onOffsetsChanged(0.5f, 0f, 0.5f, 0f, -100, 0);
		host.nextFrame();
		List<float[]> after = host.nextFrame();
		assertEquals(before.get(0)[1] - 50, after.get(0)[1], 0);
		List<float[]> moved = quads(host, after, GREEN);
		assertFalse(moved.isEmpty());
		for (float[] sprite : moved) {
			boolean found = false;
			for (float[] old : quads(host, before, GREEN)) {
				// Each sprite after scrolling must match some earlier sprite moved 100 left with
				// the same y, without assuming the sprites keep their order.
				found |= old[1] - 100 == sprite[1] && old[2] == sprite[2];
			}
			assertTrue(found);
		}
	}

	@Test
	public void hiddenTheWallpaperStopsDrawingAndListeningAndResumesWhenShown() {
		SensorManager sensors = addSensors(RuntimeEnvironment.getApplication());
		Host host = start();
		host.nextFrame();
		host.engine.onVisibilityChanged(false);
		assertEquals(0, shadowOf(sensors).getListeners().size());
		Host.pass(50); // a frame under way when hidden still ends
		int frames = host.frameCount();
		// While hidden, no frame is drawn during 200 ms.
		Host.pass(200);
		assertEquals(frames, host.frameCount());
		host.engine.onVisibilityChanged(true);
		host.nextFrame();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		host.engine.onVisibilityChanged(false);
		// The surface is destroyed and then the engine, in the order the system uses. After that,
		// no frame is drawn in 100 ms.
		host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
		host.engine.onDestroy();
		frames = host.frameCount();
		Host.pass(100);
		assertEquals(frames, host.frameCount());
		WallpaperService.restart(); // a destroyed engine is not reloaded and listens no more
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void proFeaturesOnlyWithTheProPackageInstalled() {
		Host host = start();
		assertFalse(WallpaperService.proFeatures());
		// The registry's flag stays false after the install until a restart, while proFeatures
		// already reports true.
		assertFalse(registry(host).PRO_FEATURES);
		installPro(host.app);
		assertTrue(WallpaperService.proFeatures());
		WallpaperService.restart();
		assertTrue(registry(host).PRO_FEATURES);
	}

	@Test
	public void reloadDeletesTheOldTexturesAndLoadsThoseOfTheNewSettings() {
		Host host = start();
		host.nextFrame();
		Texture green = registry(host).shortTermTextureLibrary.allocateTexture(R.drawable.android_background_green);
		host.store("jw_colors=red");
		// Restarting after red is stored deletes the green textures, as TextureLibrary.deleteAll
		// does. Their GL name appears among the host's recorded deletions, and red is loaded for
		// the background.
		WallpaperService.restart();
		host.nextFrame();
		List<float[]> frame = host.nextFrame();
		assertFalse(green.loaded);
		assertTrue(host.<Integer>recorded("deleted").contains(green.name));
		assertEquals(name(host, R.drawable.android_background_red), frame.get(0)[0], 0);
	}

	@Test
	public void oldMulticolorSettingIsUpgradedWithAToastOnlyOnUpgrade() {
		Context app = RuntimeEnvironment.getApplication();
		// Version numbers are kept in a separate preferences file named versions.
		SharedPreferences versions = app.getSharedPreferences("versions", 0);
		// With no stored versions, the old boolean becomes jw_androids_types set to multicolor and
		// is removed, no toast is shown, and both version numbers become 7.
		start("jw_multicolor_androids=true");
		assertEquals("multicolor", PreferenceManager.getDefaultSharedPreferences(app).getString("jw_androids_types", null));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("jw_multicolor_androids"));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(7, versions.getInt("minVersionNumber", 0));
		assertEquals(7, versions.getInt("lastVersionNumber", 0));
		clear();

		// Stored versions 5 and 6 mark an upgrade. The migration overrides the stored green and a
		// toast announces it. lastVersionNumber moves to 7 while minVersionNumber stays at 5.
		versions.edit().putInt("minVersionNumber", 5).putInt("lastVersionNumber", 6).commit();
		start("jw_androids_types=green", "jw_multicolor_androids=true");
		assertEquals("multicolor", PreferenceManager.getDefaultSharedPreferences(app).getString("jw_androids_types", null));
		assertEquals("Transferring preferences to new version completed.", ShadowToast.getTextOfLatestToast());
		assertEquals(5, versions.getInt("minVersionNumber", 0));
		assertEquals(7, versions.getInt("lastVersionNumber", 0));
	}
}
