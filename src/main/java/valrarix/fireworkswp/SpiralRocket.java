package valrarix.fireworkswp;

public class SpiralRocket extends Rocket {

	public SpiralRocket(float x, float y, float z, float targetZ) {
		super(x, y, z, targetZ);
	}
	
	@Override
	protected void updateExplosion(float elapsedTime) {
		if (age > (1.5f + burstDelay)) {
				markDead();
		}
	}

	@Override
	protected void startExplosion() {
		position.copyFrom(startPosition);
		// Radius 1.5 matches the 1.5 s death time, so spiral particles end as the rocket dies.
		model = new SpiralSpark(1.5f);
	}
}
