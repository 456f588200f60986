/*
 * Rocket whose burst shows a FireworkBurst model at once. Half a second after the burst time it
 * adds a FadingDot ring, which is updated and drawn only from then on. The rocket dies 1.5 s after
 * burstDelay.
 */
package valrarix.fireworkswp;

import valrarix._engine30.RandomUtil;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Renderer;

public class GlowRocket extends Rocket {

	// No initializer: a rocket started at its burst height sets it inside super()
	ParticleEmitter dot;
	
	public GlowRocket(float x, float y, float z, float launchZ) {
		super(x, y, z, launchZ);
	}
	
	@Override
	protected void updateExplosion(float elapsedTime) {
		// Because update is held back, the dot emitter's own clock starts at the half-second mark
		// rather than at the burst.
		if (age > 0.5f + burstDelay && dot != null) {
			dot.update(elapsedTime);
		}
		
		if (age > (1.5f + burstDelay)) {
			markDead();
		}
	}
	
	@Override
	public void drawSelf(Renderer renderer) {
		super.drawSelf(renderer);
		
		if (phase == 1 && age > 0.5f + burstDelay) {
			if (dot != null) {
				drawModel(renderer, dot, modelOffset);
			}
		}
	}
	
	@Override
	protected void startExplosion() {
		position.copyFrom(burstPosition);
		model = new FireworkBurst();
		dot = new FadingDot(RandomUtil.randomFloat(2.0f, 5.0f), RandomUtil.randomFloat(5.0f, 8.0f), RandomUtil.randomFloat(0.0f, 360.0f));
	}

}
