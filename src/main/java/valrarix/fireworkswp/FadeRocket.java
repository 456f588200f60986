/*
 * Rocket whose burst is a single FadingDot ring: inner radius 2 to 8, outer radius up to 6 beyond
 * that, at a random angle. The rocket dies 1 s after burstDelay.
 */
package valrarix.fireworkswp;

import valrarix._engine30.RandomUtil;

public class FadeRocket extends Rocket {
	
	public FadeRocket(float x, float y, float z, float launchZ) {
		super(x, y, z, launchZ);
	}
	
	@Override
	protected void updateExplosion(float elapsedTime) {	
		if (age > (1.0f + burstDelay)) {
				markDead();
		}
	}
	
	@Override
	protected void startExplosion() {
		position.copyFrom(burstPosition);
		
		float rangeStart = RandomUtil.randomFloat(2.0f, 8.0f);
		float rangeLength = rangeStart + RandomUtil.randomFloat(0.0f, 6.0f);
		float angle = RandomUtil.randomFloat(0.0f, 360.0f);
		
		model = new FadingDot(rangeStart, rangeLength, angle);
	}

}
