package valrarix._engine30;

/**
 * A ring tilted out of the plane by angle degrees about the across axis, so that it shows as an
 * ellipse. Each point lies between an inner radius (from innerMin to innerMax) and an outer one
 * (from outerMin to outerMax).
 */
public class AngledSpawnShape extends SpawnShape implements PositionModifier
{
	private final float outerMin;
	private final float outerMax;
	private final Vector3 tilted = new Vector3();

	public AngledSpawnShape(Vector3 origin, Vector3 normal, float innerMin, float innerMax, float outerMin, float outerMax, float angle)
	{
		super(origin, normal, innerMin, innerMax);
		this.outerMin = outerMin;
		this.outerMax = outerMax;
		float radians = (float)Math.toRadians(angle);
		tilted.copyFrom(up);
		tilted.scale((float)Math.cos(radians));
		tilted.add(normal.x * (float)Math.sin(radians), normal.y * (float)Math.sin(radians), normal.z * (float)Math.sin(radians));
	}

	@Override
	public void modify(Vector3 position)
	{
		float radius = RandomUtil.randomFloat(RandomUtil.randomFloat(min, max), RandomUtil.randomFloat(outerMin, outerMax));
		ringPoint(position, radius, tilted);
	}
}
