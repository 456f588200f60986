package valrarix._engine30;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Listens to what the phone plays through a Visualizer on the output mix. getIntensity is the
 * loudest sample of the latest waveform, and getMin and getMax the lowest and highest intensity
 * of the last few seconds, all 0 to 255, so that a beat stands out above their midpoint. Without
 * the RECORD_AUDIO grant or a Visualizer it hears silence.
 */
public class AudioAnalyzer
{
	private final long window;
	private final byte[] waveform;
	private final byte[] spectrum;
	private final ArrayDeque<long[]> history = new ArrayDeque<long[]>();
	private Visualizer visualizer = null;
	private int min = 0;
	private int max = 0;

	/**
	 * seconds is how far back min and max look; captureSize the number of waveform samples and
	 * spectrum bytes.
	 */
	public AudioAnalyzer(int seconds, int captureSize, Context context)
	{
		window = seconds * 1000L;
		waveform = new byte[captureSize];
		spectrum = new byte[captureSize];
		if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			Logger.info("AudioAnalyzer: no RECORD_AUDIO permission, hearing silence");
			return;
		}
		try
		{
			visualizer = new Visualizer(0);
			visualizer.setCaptureSize(captureSize);
		}
		catch (RuntimeException e)
		{
			Logger.error("AudioAnalyzer: no Visualizer, hearing silence: " + e);
			visualizer = null;
		}
	}

	public void start()
	{
		if (visualizer != null)
		{
			visualizer.setEnabled(true);
		}
	}

	public void stop()
	{
		if (visualizer != null)
		{
			visualizer.setEnabled(false);
		}
	}

	public void release()
	{
		if (visualizer != null)
		{
			visualizer.release();
			visualizer = null;
		}
	}

	/**
	 * The Visualizer's FFT bytes; all zero in silence.
	 */
	public byte[] getSpectrum()
	{
		if (visualizer != null)
		{
			visualizer.getFft(spectrum);
		}
		return spectrum;
	}

	/**
	 * Reads a new waveform and adds its intensity to what getMin and getMax look back on.
	 */
	public int getIntensity()
	{
		int intensity = 0;
		if (visualizer != null && visualizer.getWaveForm(waveform) == Visualizer.SUCCESS)
		{
			// Samples are unsigned 8-bit with silence at 128
			for (byte sample : waveform)
			{
				intensity = Math.max(intensity, Math.min(255, Math.abs((sample & 0xff) - 128) * 2));
			}
		}
		long now = SystemClock.uptimeMillis();
		history.addLast(new long[] { now, intensity });
		while (now - history.peekFirst()[0] > window)
		{
			history.removeFirst();
		}
		min = 255;
		max = 0;
		for (long[] entry : history)
		{
			min = Math.min(min, (int)entry[1]);
			max = Math.max(max, (int)entry[1]);
		}
		return intensity;
	}

	public int getMin()
	{
		return min;
	}

	public int getMax()
	{
		return max;
	}
}
