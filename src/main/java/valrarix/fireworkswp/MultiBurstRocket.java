/*
 * Rocket whose burst is a set of concentric DotSpark rings at one shared angle, each ring further
 * out and with more particles. updateExplosion advances every ring, drawSelf draws them after the
 * base model in the burst phase, and the rocket dies 2 s after burstDelay.
 */
package valrarix.fireworkswp;

import valrarix._engine30.RandomUtil;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Renderer;

public class MultiBurstRocket extends Rocket {

	// No initializer: a rocket started at its burst height sets it inside super()
	ParticleEmitter[] dots;
		
	public MultiBurstRocket(float x, float y, float z, float launchZ) {
		super(x, y, z, launchZ);
	}
		
	@Override
	protected void updateExplosion(float elapsedTime) {
		if (dots != null) {
			for (int i = 0; i < dots.length; i++) {
				dots[i].update(elapsedTime);
			}
		}
			
		if (age > (2.0f + burstDelay)) {
				markDead();
		}
	}
		
	@Override
	public void drawSelf(Renderer renderer) {
		super.drawSelf(renderer);
			
		if (phase == 1 && dots != null) {
			for (int i = 0; i < dots.length; i++) {
				drawModel(renderer, dots[i], modelOffset);
			}
		}
	}
		
	@Override
	protected void startExplosion() {
		position.copyFrom(burstPosition);

		int numBursts = RandomUtil.randomInt(1, 5);
		float rangeStart = RandomUtil.randomFloat(2.0f, 6.0f);
		float rangeLength = rangeStart + RandomUtil.randomFloat(0.0f, 4.0f);
		float angle = RandomUtil.randomFloat(0.0f, 360.0f);
		// Capacity is 16 per whole 2 units of inner radius. A radius of 5.3 gives floor(2.65) = 2,
		// so 32 particles; the minimum start of 2.0 gives 16.
		int capacity = (int) Math.floor(rangeStart / 2) * 16;
		
		dots = new ParticleEmitter[numBursts];
		for (int i = 0; i < numBursts; i++) {
			dots[i] = new DotSpark(rangeStart, rangeLength, angle, capacity);
			// Each next ring starts 2 to 4 units beyond the previous inner radius, and its outer
			// radius and capacity are recomputed from that.
			rangeStart += RandomUtil.randomFloat(2.0f, 4.0f);
			rangeLength = rangeStart + RandomUtil.randomFloat(0.0f, 4.0f);
			capacity = (int) Math.floor(rangeStart / 2) * 16;
		}
	}
}
