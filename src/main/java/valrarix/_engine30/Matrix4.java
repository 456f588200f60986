package valrarix._engine30;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A column-major 4x4 matrix, identity at first. buffer wraps values, so what GL reads is always
 * equal to them.
 */
public class Matrix4
{
	public final float[] values = new float[16];
	public final FloatBuffer buffer = FloatBuffer.wrap(values);

	public Matrix4()
	{
		Matrix.setIdentityM(values, 0);
	}
}
