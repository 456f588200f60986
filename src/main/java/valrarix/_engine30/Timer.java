package valrarix._engine30;

import android.os.SystemClock;

/**
 * Seconds on the uptime clock, the one the main looper runs on. tick() sets time since the timer
 * was made and delta since the last tick.
 */
public class Timer
{
	public float time = 0.0f;
	public float delta = 0.0f;

	private final long start = SystemClock.uptimeMillis();
	private long last = start;

	public void tick()
	{
		long now = SystemClock.uptimeMillis();
		delta = (now - last) / 1000.0f;
		time = (now - start) / 1000.0f;
		last = now;
	}
}
