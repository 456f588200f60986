/*
 * Runs whole shows through the WallpaperHost stub: timed launches as preferences change, each
 * firework type from launch through burst to death, taps that burst where the finger is, and
 * home-screen panning of the background. Burst heights and tap positions are checked as ratios of
 * the burst position's coordinates to the tangent of half the field of view.
 */
package valrarix.fireworkswp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valrarix.fireworkswp.WallpaperTest.nextFrame;
import static valrarix.fireworkswp.WallpaperTest.program;
import static valrarix.fireworkswp.WallpaperTest.start;
import static valrarix.fireworkswp.WallpaperTest.watchLaunches;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.WallpaperHost;
import valrarix._engine30.Camera;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	/**
	 * A point at depth y with z = y * tanHalf(fov) sits on the view's edge.
	 */
	private static float tanHalf(float fov) {
		return (float)Math.tan(Math.toRadians(fov / 2));
	}

	@Test
	public void timedLaunchesFollowTheSettingsAsTheyChange() {
		WallpaperHost host = new WallpaperHost();
		FireworksRenderer fw = start(host, "pref_fireworksfrequency=10;pref_burstfrequency=0;pref_fireworksrange=1", false);
		List<Rocket> launched = watchLaunches(fw);
		host.run(3);
		assertTrue(launched.size() >= 7);
		// Range 1 bursts them all between 0.72 and 0.9 of the way up from the middle of the screen
		float tanV = tanHalf(Camera.verticalFov(45, 1080f / 1920));
		for (Rocket rocket : launched) {
			float height = rocket.burstPosition.z / (rocket.burstPosition.y * tanV);
			assertTrue(height >= 0.719f && height <= 0.901f);
		}

		WallpaperHost.setPrefs("pref_fireworksfrequency=1");
		// One second lets the new frequency take over before counting.
		host.run(1);
		launched.clear();
		host.run(2);
		assertTrue(launched.size() <= 1);

		WallpaperHost.setPrefs("pref_burstfrequency=10");
		host.run(3);
		// launched was not cleared, so this count includes any launch from the previous two
		// seconds.
		assertTrue(launched.size() >= 8);

		WallpaperHost.setPrefs("pref_fireworks=");
		host.run(1);
		launched.clear();
		host.run(2);
		assertEquals(0, launched.size());

		WallpaperHost.setPrefs("pref_fireworksfrequency=often;pref_fireworksrange=15");
		// A frequency that is not a number gives 5, and a range of 15 gives a spread of 10.
		assertEquals(5, fw.launchFrequency);
		assertEquals(10, fw.spread);
	}

	@Test
	public void eachTypeRisesBurstsIntoDrawnParticlesAndDies() {
		WallpaperHost host = new WallpaperHost();
		FireworksRenderer fw = start(host, "pref_fireworks=;pref_fireworksfrequency=1;pref_burstfrequency=0", false);
		List<Rocket> launched = watchLaunches(fw);
		String[] names = { "normal", "ring", "spiral", "ringburst", "sparkle", "burstsparkle", "fountain" };
		// The fountain launches a plain Rocket, like normal.
		Class<?>[] types = { Rocket.class, MultiBurstRocket.class, SpiralRocket.class, SparkRocket.class, FadeRocket.class, GlowRocket.class, Rocket.class };
		for (int i = 0; i < names.length; ++i) {
			launched.clear();
			// A new frequency launches at once
			WallpaperHost.setPrefs("pref_fireworks=" + names[i] + ";pref_fireworksfrequency=" + (2 - i % 2));
			// Allows up to three frames for the launch.
			for (int frame = 0; frame < 3 && launched.isEmpty(); ++frame)
				nextFrame();
			Rocket rocket = launched.get(0);
			assertEquals(types[i], rocket.getClass());
			assertEquals(0, rocket.phase);
			int particles = 0;
			// Only draws made while the rocket is in phase 1, the burst, with a program other than
			// simple count as particles.
			for (int frame = 0; frame < 120; ++frame) {
				for (int[] draw : nextFrame())
					if (rocket.phase == 1 && draw[0] != program(fw.renderer, "simple"))
						particles++;
			}
			assertTrue(particles > 0);
			// Three more seconds end the rocket, and once dead it is dropped from its manager.
			host.run(3);
			assertTrue(rocket.isDead());
			assertNull(rocket.manager);
		}
	}

	@Test
	public void aTapBurstsAFireworkWhereTheFingerIsOncePerQuarterSecond() {
		WallpaperHost host = new WallpaperHost();
		// No timed launches: a tap launches a normal rocket
		FireworksRenderer fw = start(host, "pref_tapfireworks=true;pref_fireworks=", false);
		host.run(1);
		List<Rocket> launched = watchLaunches(fw);
		// The first tap is at the top right corner (1080, 0). The tap at 0.1 s falls inside the
		// quarter second and is ignored.
		host.tapAt(0.0f, 1080, 0);
		host.tapAt(0.1f, 540, 960);
		host.run(1);
		assertEquals(1, launched.size());
		// The top right corner of the screen
		Rocket rocket = launched.get(0);
		// A tap's rocket starts at phase 1, bursting at once.
		assertEquals(1, rocket.phase);
		// At the right edge x / y equals tanHalf of the horizontal fov, and at the top z / y
		// equals tanHalf of the vertical fov.
		assertEquals(tanHalf(Camera.horizontalFov(45, 1080f / 1920)), rocket.burstPosition.x / rocket.burstPosition.y, 1e-3f);
		assertEquals(tanHalf(Camera.verticalFov(45, 1080f / 1920)), rocket.burstPosition.z / rocket.burstPosition.y, 1e-3f);

		host.tapAt(0.0f, 540, 960);
		// A second later, a tap launches again.
		host.run(1);
		assertEquals(2, launched.size());

		WallpaperHost.setPrefs("pref_tapfireworks=false");
		host.tapAt(0.0f, 540, 960);
		host.run(1);
		assertEquals(2, launched.size());
	}

	@Test
	public void aRocketStartedAtItsBurstHeightKeepsItsExtraBursts() {
		// As a tap starts one: the burst begins inside the constructor
		assertNotNull(new MultiBurstRocket(0, 50, 10, 10).dots);
		assertNotNull(new SparkRocket(0, 50, 10, 10).dot);
		assertNotNull(new GlowRocket(0, 50, 10, 10).dot);
	}

	@Test
	public void theHomeScreenOffsetPansAcrossTheWideBackground() {
		WallpaperHost host = new WallpaperHost();
		FireworksRenderer fw = start(host, "", false);
		host.swipeAt(0.0f, 0.0f);
		host.run(3);
		float left = fw.offsetX;
		host.swipeAt(0.0f, 1.0f);
		host.run(3);
		// The background is twice as wide as high; the screen shows 0.5625 of its height across
		float halfWidth = 100 * tanHalf(Camera.verticalFov(45, 1080f / 1920));
		assertEquals(-(2 - 0.5625f) * halfWidth, left, 0.02f * halfWidth);
		assertEquals(-left, fw.offsetX, 0.02f * halfWidth);
	}
}
