/*
 * Burst emitter that throws a ring of dots outward from the emitter origin. The constructor sets
 * the burst size, the angled spawn shape, a texture and a seven-stop color ramp built from one
 * random palette color. initParticle turns each particle's spawn position into an outward
 * velocity, and onBeforeDraw switches to additive blending before drawing.
 */
package valrarix.fireworkswp;

import android.opengl.GLES20;

import valrarix._engine30.RandomUtil;
import valrarix._engine30.AngledSpawnShape;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Particle;
import valrarix._engine30.Renderer;
import valrarix._engine30.Vector3;
import valrarix._engine30.Color4;

public class DotSpark extends ParticleEmitter {

	public DotSpark(float innerRadius, float outerRadius, float angle, int capacity) {
		// All particles come out at once. MultiBurstRocket sizes this from the ring radius, and
		// SparkRocket passes 32.
		burstCount = capacity;
		
		modifier = new AngledSpawnShape(
				new Vector3(0, 0, 0), new Vector3(0, -1, 0), 
				innerRadius, innerRadius, outerRadius, outerRadius, angle);
		
		shapeName = "fw_dot";
		textureName = "dot" + (RandomUtil.randomInt(0, 3) + 1);
		
		int numColors = FireworksRenderer.PALETTE.length;
		Color4 headColor = FireworksRenderer.PALETTE[RandomUtil.randomInt(0, numColors)];
		
		// The stops start lightened and transparent, turn opaque while darkening toward the
		// palette color, then fade out. Components can pass 1: a red of 0.5 becomes 1.1 at stop 0.
		colorRamp = new Color4[7];
		colorRamp[0] = new Color4(headColor.red + 0.6f, headColor.green + 0.6f, headColor.blue + 0.6f, 0.0f);
		colorRamp[1] = new Color4(headColor.red + 0.45f, headColor.green + 0.45f, headColor.blue + 0.45f, 1.0f);
		colorRamp[2] = new Color4(headColor.red + 0.3f, headColor.green + 0.3f, headColor.blue + 0.3f, 1.0f);
		colorRamp[3] = new Color4(headColor.red + 0.15f, headColor.green + 0.15f, headColor.blue + 0.15f, 1.0f);
		colorRamp[4] = new Color4(headColor.red + 0.05f, headColor.green + 0.05f, headColor.blue + 0.05f, 0.66f);
		colorRamp[5] = new Color4(headColor.red, headColor.green, headColor.blue, 0.33f);
		colorRamp[6] = new Color4(headColor.red, headColor.green, headColor.blue, 0.0f);
	}
	
	@Override
	public void initParticle(Particle particle) {
		super.initParticle(particle);
	
		particle.duration = RandomUtil.randomFloat(0.75f, 0.95f);
		// The spawn position becomes the direction from the origin. A particle at (3, 0, 4) with
		// speed 2 gets (1.2, 0, 1.6) and ends at (1.2, 0, -2.4).
		particle.startVelocity.copyFrom(particle.getPosition());
		particle.startVelocity.normalize();
		particle.startVelocity.scale(RandomUtil.randomFloat(1.0f, 4.0f));
		particle.endVelocity.copyFrom(particle.startVelocity);
		particle.endVelocity.z -= 4.0f;

		particle.startScale.set(0.0875f, 0.0875f, 0.0875f);
		particle.endScale.set(0.1f, 0.1f, 0.1f);
	}

	@Override
	public void onBeforeDraw(Renderer renderer) {
		// Source-alpha additive blending, so overlapping dots brighten instead of covering each
		// other.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
	}

	@Override
	public void onAfterDraw(Renderer renderer) {
		
	}

}
