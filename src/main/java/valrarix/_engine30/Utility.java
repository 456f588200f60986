package valrarix._engine30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class Utility
{
	/**
	 * Direct and in native order, as GL reads it.
	 */
	public static IntBuffer newIntBuffer(int count)
	{
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	public static FloatBuffer newFloatBuffer(int count)
	{
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Writes count values from source, starting at offset, to the start of target.
	 */
	public static void copyToBuffer(float[] source, int offset, FloatBuffer target, int count)
	{
		target.position(0);
		target.put(source, offset, count);
	}

	/**
	 * The point at the given distance along the view ray through pixel (px, py) of a width x
	 * height screen, for a camera at the origin looking along +y with z up and the given vertical
	 * field of view in degrees. The centre of the screen gives (0, distance, 0).
	 */
	public static void spherePoint(Vector3 out, float verticalFov, int width, int height, float px, float py, float distance)
	{
		float tanHalf = (float)Math.tan(Math.toRadians(verticalFov * 0.5f));
		out.set((2.0f * px / width - 1.0f) * tanHalf * width / height, 1.0f, (1.0f - 2.0f * py / height) * tanHalf);
		out.normalize();
		out.scale(distance);
	}
}
