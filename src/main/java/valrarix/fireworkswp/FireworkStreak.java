/*
 * Fires one streak particle at a fixed angle and speed. The particle sinks as it flies and is
 * drawn with additive blending.
 */
package valrarix.fireworkswp;

import android.opengl.GLES20;

import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.Renderer;
import valrarix._engine30.Vector3;

/**
 * Single-particle emitter for one streak in the x–z plane. angle is in degrees, and the lifetime
 * is 85–100% of flightTime.
 */
public class FireworkStreak
		extends ParticleEmitter {
	protected final float angle;
	protected final float speed;
	protected final float flightTime;

	public FireworkStreak(
			float angle,
			float speed,
			float flightTime) {
		super();

		this.angle = angle;
		this.speed = speed;
		this.flightTime = flightTime;

		this.burstCount = 1;
		this.shapeName = "fw_single";
		this.textureName = "streak";

		this.startColor.set(1.6f, 1.6f, 1.6f, 1.5f);
		this.endColor.set(1, 1, 1, 0);

		this.offsetRangeX = 0.04f;
		this.offsetRangeY = 0.04f;
		this.offsetRangeZ = 0.8f;
	}

	@Override
	public void initParticle(
			Particle particle) {
		super.initParticle(particle);

		particle.duration = RandomUtil.randomRange((flightTime * 0.85f), flightTime);

		// Dividing by 57.295776 turns degrees into radians. For example, angle 90 at speed 10
		// gives a start velocity of (0, 0, 10) and an end velocity of (0, 0, 6), so the end z
		// scale is 6 × 0.045 = 0.27.
		particle.startVelocity = new Vector3((speed * (float)Math.cos(angle / 57.295776f)), 0, (speed * (float)Math.sin(angle / 57.295776f)));
		particle.endVelocity.copyFrom(particle.startVelocity);
		particle.endVelocity.z -= 4.0f;

		particle.startScale.set(0.0075f, 0.015f, 0.015f);
		particle.endScale.set(0.015f, 0.015f, (particle.endVelocity.length() * 0.045f));

		// The rotation is fixed for the whole lifetime, unlike the burst, whose rotation follows
		// the bent velocity.
		particle.startValue = (angle + 90.0f);
		particle.endValue = (angle + 90.0f);
	}

	@Override
	public void onBeforeDraw(
			Renderer renderer) {
		// Additive blending lets the start colour, which is above 1 with alpha 1.5, saturate
		// towards white where streaks overlap.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
	}

	@Override
	public void onAfterDraw(
			Renderer renderer) {
		// Do nothing
	}
}
