package valrarix._engine30;

import android.util.Log;

/**
 * Writes to the Android log under one tag. log is debug output; info and error are levels of
 * their own.
 */
public final class Logger
{
	private static final String TAG = "engine30";

	public static void log(String message)
	{
		Log.d(TAG, message);
	}

	public static void info(String message)
	{
		Log.i(TAG, message);
	}

	public static void error(String message)
	{
		Log.e(TAG, message);
	}
}
