package valrarix._engine30;

import java.util.Random;

public final class RandomUtil
{
	private static final Random random = new Random();

	/**
	 * A float from min up to max.
	 */
	public static float randomFloat(float min, float max)
	{
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * An int from min to max - 1. max is excluded, so (0, length) gives an index into an array.
	 */
	public static int randomInt(int min, int max)
	{
		return min + random.nextInt(max - min);
	}

	public static float randomRange(float min, float max)
	{
		return randomFloat(min, max);
	}

	public static int randomRange(int min, int max)
	{
		return randomInt(min, max);
	}
}
