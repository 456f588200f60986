package valrarix.fireworkswp;

public class SpiralRocket extends Rocket {

	public SpiralRocket(float x, float y, float z, float launchZ) {
		super(x, y, z, launchZ);
	}
	
	@Override
	protected void updateExplosion(float elapsedTime) {
		if (age > (1.5f + burstDelay)) {
				markDead();
		}
	}

	@Override
	protected void startExplosion() {
		position.copyFrom(burstPosition);
		// An end time of 1.5 s matches the 1.5 s death time, so the particles end as the rocket dies.
		model = new SpiralSpark(1.5f);
	}
}
