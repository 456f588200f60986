package valrarix._engine30;

/**
 * Places a new particle: ParticleEmitter.initParticle uses it in place of its offset ranges.
 */
public interface PositionModifier
{
	void modify(Vector3 position);
}
