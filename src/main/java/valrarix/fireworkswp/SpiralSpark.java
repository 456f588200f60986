/*
 * Emitter for one spiral arm of up to 16 particles that all travel along one direction, picked
 * once from a shared spawn shape. initParticle counts spawns and sets each particle's duration so
 * that it ends within the last 0.2 s before endTime. Particles spawned too late, or from the 16th
 * on, get zero duration.
 */
package valrarix.fireworkswp;

import android.opengl.GLES20;

import valrarix._engine30.RandomUtil;
import valrarix._engine30.SpawnShape;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Particle;
import valrarix._engine30.Renderer;
import valrarix._engine30.Vector3;
import valrarix._engine30.Color4;

/**
 * Spiral burst whose particles all finish close to endTime seconds of emitter time.
 */
public class SpiralSpark extends ParticleEmitter {

	/**
	 * Static, so all spirals share one shape object. Each instance uses it only once, calling
	 * randomPoint in its constructor.
	 */
	private static SpawnShape path = new SpawnShape(
			new Vector3(0, 0, 0), new Vector3(0, -1, 0), 10, 17);
	private Vector3 pathPoint = new Vector3();
	/**
	 * Counts initParticle calls. The count drives the duration cutoff and the larger first
	 * particle.
	 */
	private int spawnedCount = 0;
	private final float endTime;
	
	public SpiralSpark(float endTime) {
		this.endTime = endTime;
		lifetime = 0.05f;
		spawnJitter = 0.01f;
		
		shapeName = "fw_dot_offset";
		textureName = "spiral";
		
		int numColors = FireworksRenderer.PALETTE.length;
		Color4 headColor = FireworksRenderer.PALETTE[RandomUtil.randomInt(0, numColors)];
		
		colorRamp = new Color4[7];
		colorRamp[0] = new Color4(headColor.red + 0.6f, headColor.green + 0.6f, headColor.blue + 0.6f, 0.0f);
		colorRamp[1] = new Color4(headColor.red + 0.45f, headColor.green + 0.45f, headColor.blue + 0.45f, 1.0f);
		colorRamp[2] = new Color4(headColor.red + 0.3f, headColor.green + 0.3f, headColor.blue + 0.3f, 1.0f);
		colorRamp[3] = new Color4(headColor.red + 0.15f, headColor.green + 0.15f, headColor.blue + 0.15f, 1.0f);
		colorRamp[4] = new Color4(headColor.red + 0.05f, headColor.green + 0.05f, headColor.blue + 0.05f, 0.66f);
		colorRamp[5] = new Color4(headColor.red, headColor.green, headColor.blue, 0.33f);
		colorRamp[6] = new Color4(headColor.red, headColor.green, headColor.blue, 0.0f);
		
		offsetRangeX = 0.01f;
		offsetRangeY = 0.1f;
		offsetRangeZ = 0.01f;
		
		path.randomPoint(pathPoint);
	}
	
	@Override
	protected int getCapacity() {
		return 16;
	}
	
	@Override
	public void initParticle(Particle particle) {
		super.initParticle(particle);

		// The count rises before the check, so the 1st particle sees 1 and the 16th sees 16, which
		// fails the < 16 test.
		spawnedCount += 1;
		// Only the first 15 particles get a lifetime, and only while at least 0.2 s remains before
		// endTime. Later ones get duration 0.
		if (spawnedCount < getCapacity() && elapsedTime < (endTime - 0.2f)) {
			// Chosen so the particle ends between endTime - 0.2 and endTime. With endTime
			// 1.5 and elapsedTime 0.3 the duration is 1.0 to 1.2.
			particle.duration = RandomUtil.randomFloat(endTime - elapsedTime - 0.2f, endTime - elapsedTime);
		}
		else {
			particle.duration = 0.0f;
		}
		// Every particle of this spiral copies the same pathPoint, so all of them share one
		// velocity and differ by spawn time.
		particle.startVelocity.copyFrom(pathPoint);
		particle.endVelocity.copyFrom(particle.startVelocity);
		particle.endVelocity.z -= 6.0f;
		
		float scale = 0.15f;
		// The first particle ends larger than the rest, at 0.2 instead of 0.15.
		if (spawnedCount == 1) {
			scale = 0.2f;
		}
		particle.startScale.set(0.01f, 0.01f, 0.01f);
		particle.endScale.set(scale, scale, scale);
		particle.rate = RandomUtil.randomFloat(1080.0f, 1800.0f);
		
		// The start and end values are the same angle, worked out from the shared velocity, so
		// this value stays constant through each particle's life.
		particle.startValue = -Vector3.atan2Degrees(particle.startVelocity.z, particle.startVelocity.x) + 180.0f;
		particle.endValue = -Vector3.atan2Degrees(particle.startVelocity.z, particle.startVelocity.x) + 180.0f;
	}

	@Override
	public void onBeforeDraw(Renderer renderer) {
		// Additive blending with source alpha, as in the other emitters here.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
	}

	@Override
	public void onAfterDraw(Renderer renderer) {
		
	}

}
