/*
 * Drives FireworksRenderer through the WallpaperHost stub, whose audio has a half-second beat.
 * Checks that launches follow the music, that silence launches nothing, and that AudioAnalyzer
 * keeps a two-second level window. Also checks that the analyzer is released when the wallpaper
 * hides and rebuilt when it shows.
 */
package valrarix.fireworkswp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valrarix.fireworkswp.WallpaperTest.start;
import static valrarix.fireworkswp.WallpaperTest.watchLaunches;

import android.Manifest;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.WallpaperHost;
import valrarix._engine30.AudioAnalyzer;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingManager;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Test
	public void rocketsLaunchOnTheBeatsAndTimedOnesReturnWithoutMusic() {
		WallpaperHost host = new WallpaperHost();
		FireworksRenderer fw = start(host, "pref_musicfireworks=true;pref_fireworksfrequency=10", true);
		List<Long> beatTimes = new ArrayList<>();
		// Replacing the manager records the phase within the beat of every thing added, launches
		// included.
		fw.particles = new ThingManager() {
			@Override
			public synchronized boolean add(Thing thing) {
				// Where in its half-second beat the music is
				beatTimes.add(SystemClock.uptimeMillis() % 500);
				return super.add(thing);
			}
		};
		host.run(3);
		// Three seconds hold six beats, and at least five adds must fall within 150 ms of a beat's
		// start.
		assertTrue(beatTimes.size() >= 5);
		for (long t : beatTimes)
			assertTrue(t < 150);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Intensity: ")));

		// With music off, timed launches return and land anywhere in the beat.
		WallpaperHost.setPrefs("pref_musicfireworks=false");
		beatTimes.clear();
		host.run(3);
		assertTrue(beatTimes.stream().anyMatch(t -> t >= 150));
	}

	@Test
	public void silenceLaunchesNothing() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		WallpaperHost host = new WallpaperHost();
		List<Rocket> launched = watchLaunches(start(host, "pref_musicfireworks=true;pref_fireworksfrequency=10", false));
		host.run(3);
		assertEquals(0, launched.size());
	}

	@Test
	public void theAnalyzerHearsTheLoudestSampleAgainstTheLastTwoSeconds() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		WallpaperHost.Audio.beats = true;
		AudioAnalyzer analyzer = new AudioAnalyzer(2, 1024, RuntimeEnvironment.getApplication());
		analyzer.start();
		// The start of a beat, then the hum between beats
		ShadowLooper.idleMainLooper(500 - SystemClock.uptimeMillis() % 500, TimeUnit.MILLISECONDS);
		int beat = analyzer.getIntensity();
		// 300 ms later the audio is between beats.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		int hum = analyzer.getIntensity();
		assertTrue(beat > 150 && hum < 40);
		// The window's min and max are the two readings taken so far.
		assertEquals(hum, analyzer.getMin());
		assertEquals(beat, analyzer.getMax());
		// Once 2.3 s have passed, the beat reading has left the two-second window, so the max
		// falls back to the hum reading.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		analyzer.getIntensity();
		assertEquals(hum, analyzer.getMax());
		analyzer.release();
	}

	@Test
	public void hidingReleasesTheAnalyzerAndShowingMakesANewOne() {
		WallpaperHost host = new WallpaperHost();
		FireworksRenderer fw = start(host, "pref_musicfireworks=true", false);
		AudioAnalyzer first = fw.audioAnalyzer;
		assertNotNull(first);
		// Hiding the wallpaper drops the analyzer, and showing it again creates a new one.
		host.engine.onVisibilityChanged(false);
		assertNull(fw.audioAnalyzer);
		host.engine.onVisibilityChanged(true);
		assertNotSame(first, fw.audioAnalyzer);
		// Without the RECORD_AUDIO grant it hears silence
		assertEquals(0, fw.audioAnalyzer.getIntensity());
		assertEquals(0, fw.audioAnalyzer.getMax());
	}
}
