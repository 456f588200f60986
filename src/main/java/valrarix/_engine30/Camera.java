package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A view and a projection matrix, identity at first. The number given at construction only tells
 * cameras apart to their owner.
 */
public class Camera
{
	final Matrix4 view = new Matrix4();
	final Matrix4 projection = new Matrix4();
	private final Vector3 angles = new Vector3();
	private float aspect = 1.0f;

	public Camera(int id)
	{
	}

	public void setIdentity()
	{
		Matrix.setIdentityM(view.values, 0);
		Matrix.setIdentityM(projection.values, 0);
		angles.set(0.0f, 0.0f, 0.0f);
	}

	/**
	 * Width over height; setPerspective uses it.
	 */
	public void setAspect(float aspect)
	{
		this.aspect = aspect;
	}

	public void setPerspective(float verticalFov, float near, float far)
	{
		Matrix.perspectiveM(projection.values, 0, verticalFov, aspect, near, far);
	}

	/**
	 * Also sets the angles: x is the pitch above the x-y plane and z the heading within it, in
	 * degrees as Vector3.angle gives them, so looking along +y gives a heading of 90.
	 */
	public void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ)
	{
		Matrix.setLookAtM(view.values, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		float dx = centerX - eyeX;
		float dy = centerY - eyeY;
		angles.set(Vector3.atan2Degrees(Vector3.magnitudeOf(dx, dy, 0.0f), centerZ - eyeZ), 0.0f, Vector3.atan2Degrees(dx, dy));
	}

	public Vector3 getAngles()
	{
		return angles;
	}

	/**
	 * fov is the field of view across the shorter side of the screen, in degrees. Landscape keeps
	 * it as the vertical one; portrait widens the vertical one to match.
	 */
	public static float verticalFov(float fov, float aspect)
	{
		return aspect >= 1.0f ? fov : widen(fov, 1.0f / aspect);
	}

	public static float horizontalFov(float fov, float aspect)
	{
		return aspect >= 1.0f ? widen(fov, aspect) : fov;
	}

	private static float widen(float fov, float factor)
	{
		return (float)Math.toDegrees(2.0 * Math.atan(Math.tan(Math.toRadians(fov * 0.5)) * factor));
	}
}
