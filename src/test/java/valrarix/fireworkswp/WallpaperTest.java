/*
 * Tests the fireworks wallpaper under Robolectric, with the WallpaperHost and Gpu stubs standing
 * in for the system and the GPU. The helpers set preferences, start a 1080x1920 surface, step the
 * main looper and read back each draw call's program, texture and framebuffer. The draw list and
 * frame counter are static and grow as a test runs, so checks compare against a count taken first.
 * The tests cover frame pacing and pausing, draw order and the background's projection, and the
 * glow pipeline.
 */
package valrarix.fireworkswp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.Gpu;
import stubs.WallpaperHost;
import valrarix._engine30.Renderer;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/** Starts the wallpaper on a portrait screen. */
	static FireworksRenderer start(WallpaperHost host, String prefs, boolean beats) {
		WallpaperHost.setPrefs(prefs);
		host.start(1080, 1920, beats);
		return FireworksRenderer.getInstance();
	}

	/** The rockets launched from now on. */
	static List<Rocket> watchLaunches(FireworksRenderer fw) {
		List<Rocket> launched = new ArrayList<>();
		// Replacing the manager after start means only rockets added from here on are recorded.
		fw.particles = new ThingManager() {
			@Override
			public synchronized boolean add(Thing thing) {
				launched.add((Rocket)thing);
				return super.add(thing);
			}
		};
		return launched;
	}

	/** The draw calls of the next frame. */
	static List<int[]> nextFrame() {
		// The returned subList is a view over the shared list, so it should be read before the
		// looper runs again.
		int from = Gpu.draws.size();
		// 33 ms is one frame's share of the roughly 30 frames per second the pacing checks expect.
		ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
		return Gpu.draws.subList(from, Gpu.draws.size());
	}

	static int program(Renderer renderer, String name) {
		return renderer.shaders.getProgram(name).getProgramId();
	}

	@Test
	public void startsDrawsAndPausesWhileHidden() {
		WallpaperHost host = new WallpaperHost();
		start(host, "pref_fireworks=", false);
		int frames = WallpaperHost.Display.frames;
		host.run(1);
		// At least 29 buffer swaps in one second allows one frame of slack on a 30-per-second
		// pace.
		assertTrue(WallpaperHost.Display.frames - frames >= 29);

		host.engine.onVisibilityChanged(false);
		frames = WallpaperHost.Display.frames;
		host.run(1);
		assertEquals(frames, WallpaperHost.Display.frames);

		host.engine.onVisibilityChanged(true);
		host.run(1);
		assertTrue(WallpaperHost.Display.frames - frames >= 29);

		// A new surface brings a new GL context, drawn with the programs made for it
		host.engine.onSurfaceCreated(host.engine.getSurfaceHolder());
		int simple = program(FireworksRenderer.getInstance().renderer, "simple");
		// The first draw after a new surface must use the program id looked up now, whose source
		// the Gpu stub recorded on attach.
		assertEquals(simple, nextFrame().get(0)[0]);
		assertTrue(Gpu.source(simple).contains("v_texcoord_0"));
	}

	@Test
	public void eachFrameDrawsTheBackgroundToTheScreenEdgesThenTheParticles() {
		WallpaperHost host = new WallpaperHost();
		FireworksRenderer fw = start(host, "pref_tapfireworks=true;pref_fireworksglow=false", false);
		host.tapAt(0.5f, 540, 960);
		host.run(1);
		List<int[]> frame = nextFrame();

		int simple = program(fw.renderer, "simple");
		// The third entry is the bound framebuffer, and 0 means the screen.
		assertArrayEquals(new int[] { simple, fw.renderer.textures.get("night_sky").id, 0 }, frame.get(0));
		assertTrue(frame.size() > 1);
		for (int[] draw : frame.subList(1, frame.size()))
			assertTrue(draw[0] == program(fw.renderer, "p_basic") || draw[0] == program(fw.renderer, "p_fireworks"));

		// The background is twice as wide as high: its top meets the screen's, its side lies beyond
		float[] corner = new float[4];
		// After dividing by w, the corner's y of 1.0 is the screen's top edge, and an x above 1.5
		// lies past its side.
		Matrix.multiplyMV(corner, 0, Gpu.uniform(simple, "u_mtx_modelviewproj"), 0, new float[] { 8, 0, 8, 1 }, 0);
		assertEquals(1.0f, corner[1] / corner[3], 1e-3f);
		assertTrue(corner[0] / corner[3] > 1.5f);
	}

	@Test
	public void glowDrawsParticlesOffscreenBlursThemAndAddsBothOverTheBackground() {
		WallpaperHost host = new WallpaperHost();
		FireworksRenderer fw = start(host, "pref_tapfireworks=true;pref_fireworksglow=true", false);
		host.tapAt(0.5f, 540, 960);
		host.run(1);
		List<int[]> frame = nextFrame();
		int n = frame.size();
		Renderer renderer = fw.renderer;

		// Every draw but the last five goes to an offscreen framebuffer.
		for (int[] draw : frame.subList(0, n - 5))
			assertNotEquals(0, draw[2]);
		int blur = program(renderer, "blur5");
		// Two blur passes come first, then the sky, the offscreen texture and the postblur pass,
		// which all draw to the screen.
		assertEquals(blur, frame.get(n - 5)[0]);
		assertEquals(blur, frame.get(n - 4)[0]);
		assertArrayEquals(new int[] { program(renderer, "simple"), renderer.textures.get("night_sky").id, 0 }, frame.get(n - 3));
		assertArrayEquals(new int[] { program(renderer, "simple"), fw.renderTarget.getTextureId(), 0 }, frame.get(n - 2));
		assertEquals(program(renderer, "postblur"), frame.get(n - 1)[0]);
		assertEquals(0, frame.get(n - 1)[2]);

		// A preference changed mid-run is read by the next frame, so every draw goes straight to
		// the screen.
		WallpaperHost.setPrefs("pref_fireworksglow=false");
		for (int[] draw : nextFrame())
			assertEquals(0, draw[2]);

		// A resized surface must resize the offscreen render target to match.
		host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 800, 600);
		assertEquals(800, fw.renderTarget.width);
		assertEquals(600, fw.renderTarget.height);
	}
}
