/*
 * Emitter for a small ring of dots that appear in place and then sink. It shares DotSpark's spawn
 * shape, texture choice and color ramp. Instead of a burst count it sets a very short emitter
 * lifetime with spawn jitter, and its particles start motionless and live 0.1 to 0.25 s.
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

public class FadingDot extends ParticleEmitter {

	public FadingDot(float innerRadius, float outerRadius, float angle) {
		lifetime = 0.01f;
		spawnJitter = 0.05f;
		
		modifier = new AngledSpawnShape(
				new Vector3(0, 0, 0), new Vector3(0, -1, 0), 
				innerRadius, innerRadius, outerRadius, outerRadius, angle);
		
		shapeName = "fw_dot";
		textureName = "dot" + (RandomUtil.randomInt(0, 3) + 1);
		
		int numColors = FireworksRenderer.PALETTE.length;
		Color4 headColor = FireworksRenderer.PALETTE[RandomUtil.randomInt(0, numColors)];
		
		// Seven stops: transparent and lightened by 0.6 first, then opaque while darkening toward
		// the palette color, then alpha 0.66, 0.33 and finally 0.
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
	
		particle.duration = RandomUtil.randomFloat(0.1f, 0.25f);
		// With zero start velocity and the end z lowered by 4, each dot starts still and picks up
		// a downward drift over its short life.
		particle.startVelocity.set(0,0,0);
		particle.endVelocity.copyFrom(particle.startVelocity);
		particle.endVelocity.z -= 4.0f;

		particle.startScale.set(0.0875f, 0.0875f, 0.0875f);
		particle.endScale.set(0.1f, 0.1f, 0.1f);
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
