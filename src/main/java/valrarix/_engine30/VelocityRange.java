package valrarix._engine30;

/**
 * A SpawnShape used for velocities: applyTo sets a speed between min and max in a random
 * direction of the plane.
 */
public class VelocityRange extends SpawnShape
{
	public VelocityRange(Vector3 origin, Vector3 normal, float min, float max)
	{
		super(origin, normal, min, max);
	}

	public void applyTo(Vector3 velocity)
	{
		randomPoint(velocity);
	}
}
