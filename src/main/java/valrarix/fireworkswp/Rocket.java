package valrarix.fireworkswp;

import valrarix._engine30.RandomUtil;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

public class Rocket extends Thing {

	/*
	 * Phase 0 is the launch, phase 1 the burst. A rocket that starts at its
	 * target height goes straight to the burst.
	 */
	
	protected float burstDelay = 0.0f;
	protected final Vector3 burstPosition;
	protected final float launchHeight;
	protected int phase;
	
	/**
	 * The burst happens at (x, y, z), after a launch from height launchZ; equal heights skip the
	 * launch.
	 */
	public Rocket(float x, float y, float z, float launchZ) {
		burstPosition = new Vector3(x, y, z);
		launchHeight = launchZ;
		if (z == launchZ) {
			phase = 1;
			startExplosion();
		}
		else {
			phase = 0;
			startLaunch();
		}
	}
	
	@Override
	public void advance(float elapsedTime) {
		super.advance(elapsedTime);
		
		if (phase == 1) {
			updateExplosion(elapsedTime);
		}
		else {
			updateLaunch(elapsedTime);
		}
	}
	
	protected void updateExplosion(float elapsedTime) {
		// age counts from construction, so the burst lasts 2 s after the launch ends.
		if (age > (2.0f + burstDelay)) {
			markDead();
		}
	}
	
	protected void startExplosion() {
		position.copyFrom(burstPosition);
		model = new FireworkBurst();
	}
	
	protected void updateLaunch(float elapsedTime) {
		if (age >= burstDelay) {
			phase = 1;
			startExplosion();
		}
	}
	
	protected void startLaunch() {
		// Places the rocket on a straight line at angleDeg that reaches burstPosition, within 22.5
		// degrees of vertical. For angle 67.5 and deltaZ 10, deltaX is -10 / 2.414 = -4.14. At
		// exactly 90 deltaX is near zero.
		float deltaZ = burstPosition.z - launchHeight;
		float angleDeg = RandomUtil.randomFloat(67.5f, 112.5f);
		float speed = RandomUtil.randomFloat(25.0f, 35.0f);
		float deltaX;
		if (angleDeg > 90) {
			deltaX = deltaZ / (float) Math.tan((180 - angleDeg)/57.295776f);
		}
		else {
			deltaX = -deltaZ / (float) Math.tan(angleDeg/57.295776f);
		}
		
		position.set(burstPosition.x + deltaX, burstPosition.y, launchHeight);
		// Flight time is path length / speed / 1.5. Length 10.83 at speed 30 gives about 0.24 s.
		burstDelay = new Vector3(deltaX, 0, burstPosition.z - launchHeight).length() / speed / 1.5f;
		
		model = new FireworkStreak(angleDeg, speed, burstDelay);
	}
}
