package stubs;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.audiofx.Visualizer;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the system's wallpaper side, and the wallpaper's start. Under Robolectric, which
 * plays Android, it starts WallpaperService, creates its engine, gives it a surface of a given
 * size and makes it visible, then runs the main looper, on which the engine draws. It can set
 * WallpaperPrefs entries first, as a settings screen would, and deliver taps and home-screen
 * offsets at given times. Each second it prints the frames drawn (buffer swaps, counted by
 * Display) and the draw calls (counted by Gpu); what the code logs goes to standard output. With
 * beats on, it grants RECORD_AUDIO and every Visualizer hears the beating Music; else silence.
 *
 * The start (see the README): mvn -q test -Dtest=WallpaperHost -Dseconds=10 -Dsize=1080x1920
 * -Dprefs="pref_tapfireworks=true;pref_fireworks=ring,spiral" -Dtaps="2:540,700" -Dswipes="4:1"
 * -Dbeats=true
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost
{
	public WallpaperService.Engine engine;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		setPrefs(System.getProperty("prefs", ""));
		String[] size = System.getProperty("size", "1080x1920").split("x");
		start(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Boolean.getBoolean("beats"));
		for (String tap : System.getProperty("taps", "").split(";"))
		{
			String[] t = tap.split("[:,]");
			if (t.length == 3)
			{
				tapAt(Float.parseFloat(t[0]), Float.parseFloat(t[1]), Float.parseFloat(t[2]));
			}
		}
		for (String swipe : System.getProperty("swipes", "").split(";"))
		{
			String[] s = swipe.split(":");
			if (s.length == 2)
			{
				swipeAt(Float.parseFloat(s[0]), Float.parseFloat(s[1]));
			}
		}
		run(Integer.getInteger("seconds", 10));
		engine.onDestroy();
	}

	/**
	 * Sets WallpaperPrefs entries from "key=value;key=value": true and false as booleans, the
	 * rest as strings, as the wallpaper reads them.
	 */
	public static void setPrefs(String entries)
	{
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).edit();
		for (String entry : entries.split(";"))
		{
			String[] pair = entry.split("=", 2);
			if (pair.length < 2)
			{
				continue;
			}
			if (pair[1].equals("true") || pair[1].equals("false"))
			{
				editor.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
			}
			else
			{
				editor.putString(pair[0], pair[1]);
			}
		}
		editor.commit();
	}

	/**
	 * With beats, the phone plays the beating Music and the wallpaper may hear it; else silence.
	 */
	public void start(int width, int height, boolean beats)
	{
		Audio.beats = beats;
		if (beats)
		{
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		}
		WallpaperService service = Robolectric.setupService(valrarix.fireworkswp.WallpaperService.class);
		engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	public void run(int seconds)
	{
		for (int second = 1; second <= seconds; ++second)
		{
			int frames = Display.frames;
			int draws = Gpu.draws.size();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			System.out.println("[host] second " + second + ": " + (Display.frames - frames) + " frames, " + (Gpu.draws.size() - draws) + " draw calls");
		}
	}

	/**
	 * A finger put down at (x, y) in pixels, the given seconds from now.
	 */
	public void tapAt(float seconds, float x, float y)
	{
		handler.postDelayed(() -> {
			MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
			engine.onTouchEvent(event);
			event.recycle();
		}, (long)(seconds * 1000));
	}

	/**
	 * The home screen moved to an offset from 0 (leftmost) to 1 (rightmost).
	 */
	public void swipeAt(float seconds, float offset)
	{
		handler.postDelayed(() -> engine.onOffsetsChanged(offset, 0.0f, 0.25f, 0.0f, 0, 0), (long)(seconds * 1000));
	}

	/** The display side of EGL: counts the frames shown. */
	@Implements(EGL14.class)
	public static class Display extends ShadowEGL14
	{
		public static int frames = 0;

		@Implementation
		protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
		{
			frames++;
			return true;
		}
	}

	/** What the phone plays: Music, with beats when beats is on, else silence. */
	@Implements(Visualizer.class)
	public static class Audio extends ShadowVisualizer
	{
		public static boolean beats = false;

		public Audio()
		{
			setSource(new Music(beats));
		}
	}

	/**
	 * With beats, a beat every half second, a 60 Hz thump that fades out over 150 ms, over a
	 * quiet 440 Hz hum; else silence. 8-bit samples centred on 128 at 44.1 kHz, on the looper's
	 * clock.
	 */
	static class Music implements ShadowVisualizer.VisualizerSource
	{
		private final boolean beats;

		Music(boolean beats)
		{
			this.beats = beats;
		}

		@Override
		public int getWaveForm(byte[] waveform)
		{
			long t = SystemClock.uptimeMillis() % 500;
			double beat = beats && t < 150 ? 80.0 * (1.0 - t / 150.0) : 0.0;
			double hum = beats ? 15.0 : 0.0;
			for (int i = 0; i < waveform.length; ++i)
			{
				double seconds = i / 44100.0;
				waveform[i] = (byte)(128 + beat * Math.sin(2 * Math.PI * 60 * seconds) + hum * Math.sin(2 * Math.PI * 440 * seconds));
			}
			return Visualizer.SUCCESS;
		}

		/**
		 * A plain DFT of the waveform in the Visualizer's layout: bin 0 and bin n/2 (real only) in
		 * slots 0 and 1, then the real and imaginary parts of each bin in between.
		 */
		@Override
		public int getFft(byte[] fft)
		{
			int n = fft.length;
			byte[] wave = new byte[n];
			getWaveForm(wave);
			double[] cos = new double[n];
			for (int i = 0; i < n; ++i)
			{
				cos[i] = Math.cos(2 * Math.PI * i / n);
			}
			for (int k = 0; k <= n / 2; ++k)
			{
				double re = 0.0;
				double im = 0.0;
				for (int i = 0; i < n; ++i)
				{
					int sample = (wave[i] & 0xff) - 128;
					re += sample * cos[k * i % n];
					im -= sample * cos[(k * i + 3 * n / 4) % n];
				}
				fft[k == n / 2 ? 1 : 2 * k] = (byte)(re / n);
				if (k > 0 && k < n / 2)
				{
					fft[2 * k + 1] = (byte)(im / n);
				}
			}
			return Visualizer.SUCCESS;
		}
	}
}
