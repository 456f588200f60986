/*
 * Rocket whose burst pairs a FireworkBurst model with one 32-particle DotSpark ring at a random
 * angle, with inner radius 2 to 5 and outer radius 5 to 8. The ring is updated and drawn through
 * the whole burst phase, and the rocket dies 2 s after burstDelay.
 */
package valrarix.fireworkswp;

import valrarix._engine30.RandomUtil;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Renderer;

public class SparkRocket extends Rocket {

	// No initializer: a rocket started at its burst height sets it inside super()
	ParticleEmitter dot;
	
	public SparkRocket(float x, float y, float z, float launchZ) {
		super(x, y, z, launchZ);
	}
	
	@Override
	protected void updateExplosion(float elapsedTime) {
		if (dot != null) {
			dot.update(elapsedTime);
		}
		
		if (age > (2.0f + burstDelay)) {
			markDead();
		}
	}
	
	@Override
	public void drawSelf(Renderer renderer) {
		super.drawSelf(renderer);
		
		if (phase == 1 && dot != null) {
				drawModel(renderer, dot, modelOffset);
		}
	}
	
	@Override
	protected void startExplosion() {
		position.copyFrom(burstPosition);
		model = new FireworkBurst();
		dot = new DotSpark(RandomUtil.randomFloat(2.0f, 5.0f), RandomUtil.randomFloat(5.0f, 8.0f), RandomUtil.randomFloat(0.0f, 360.0f), 32);
	}

}
