package valrarix._engine30;

/**
 * Points around an origin in the plane facing the normal: with the normal (0, -1, 0), the
 * camera's view of the x-z plane. randomPoint gives one at a random angle, between min and max
 * from the origin.
 */
public class SpawnShape
{
	protected final Vector3 origin;
	protected final Vector3 normal;
	protected final Vector3 across = new Vector3();
	protected final Vector3 up = new Vector3();
	protected final float min;
	protected final float max;

	public SpawnShape(Vector3 origin, Vector3 normal, float min, float max)
	{
		this.origin = origin;
		this.normal = normal;
		this.min = min;
		this.max = max;
		normal.normalize();
		// across and up span the plane; z is up unless the normal lies along z
		Vector3.cross(across, normal, Math.abs(normal.z) < 0.99f ? new Vector3(0, 0, 1) : new Vector3(1, 0, 0));
		across.normalize();
		Vector3.cross(up, across, normal);
	}

	public void randomPoint(Vector3 out)
	{
		ringPoint(out, RandomUtil.randomFloat(min, max), up);
	}

	/**
	 * A point at a random angle on the circle of the given radius spanned by across and second.
	 */
	protected void ringPoint(Vector3 out, float radius, Vector3 second)
	{
		float angle = RandomUtil.randomFloat(0.0f, 6.2831855f);
		float a = radius * (float)Math.cos(angle);
		float b = radius * (float)Math.sin(angle);
		out.set(origin.x + across.x * a + second.x * b, origin.y + across.y * a + second.y * b, origin.z + across.z * a + second.z * b);
	}
}
