/*
 * Builds a 48-particle explosion in one palette colour, picked at random when the burst is
 * constructed. Each particle gets a random lifetime and a random velocity from a range shared by
 * all bursts. It sinks along z and fades through a five-step colour ramp. prepareDraw turns on
 * additive blending and passes the shape's bounds vectors to the shader before drawing.
 */
package valrarix.fireworkswp;

import android.opengl.GLES20;

import valrarix._engine30.Color4;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.Renderer;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.ShaderProgram2;
import valrarix._engine30.Vector3;
import valrarix._engine30.VelocityRange;

public class FireworkBurst
		extends ParticleEmitter {
	/**
	 * Shared by every burst and only read in initParticle, so a change here alters all bursts at
	 * once.
	 */
	private static VelocityRange velocityRange;
	static {
		velocityRange = new VelocityRange(new Vector3(0, 0, 0), new Vector3(0, -1.0f, 0), 7.0f, 12.0f);
	}

	/**
	 * Reused on every prepareDraw call instead of being allocated per frame.
	 */
	private final Vector3 minBounds = new Vector3();
	private final Vector3 maxBounds = new Vector3();

	public FireworkBurst() {
		super();

		this.burstCount = 48;
		this.shapeName = "fw";
		this.textureName = "streak";
		this.shaderName = "p_fireworks";

		// The random index must stay below PALETTE.length for the lookup on the next line.
		int colorIndex = RandomUtil.randomRange(0, FireworksRenderer.PALETTE.length);
		Color4 chosenColor = FireworksRenderer.PALETTE[colorIndex];

		// The ramp brightens the chosen colour and fades alpha 0, 1, 1, 0.5, 0. Pure red gives
		// (1.6, 0.6, 0.6) first and (1, 0, 0) last.
		this.colorRamp = new Color4[5];
		this.colorRamp[0] = new Color4(chosenColor.red + 0.6f, chosenColor.green + 0.6f, chosenColor.blue + 0.6f, 0.0f);
		this.colorRamp[1] = new Color4(chosenColor.red + 0.45f, chosenColor.green + 0.45f, chosenColor.blue + 0.45f, 1.0f);
		this.colorRamp[2] = new Color4(chosenColor.red + 0.3f, chosenColor.green + 0.3f, chosenColor.blue + 0.3f, 1.0f);
		this.colorRamp[3] = new Color4(chosenColor.red + 0.15f, chosenColor.green + 0.15f, chosenColor.blue + 0.15f, 0.5f);
		this.colorRamp[4] = new Color4(chosenColor.red, chosenColor.green, chosenColor.blue, 0.0f);

		this.offsetRangeX = 0.01f;
		this.offsetRangeY = 0.1f;
		this.offsetRangeZ = 0.01f;
	}

	/**
	 * Matches burstCount, so one burst fills the emitter exactly.
	 */
	@Override
	protected int getCapacity() {
		return 48;
	}

	@Override
	public void initParticle(
			Particle particle) {
		super.initParticle(particle);

		particle.duration = RandomUtil.randomRange(0.75f, 0.95f);

		velocityRange.applyTo(particle.startVelocity);
		// The end velocity is the start velocity lowered by 4 on z, the axis the renderer's camera
		// uses as up, so sparks sink as they age.
		particle.endVelocity.copyFrom(particle.startVelocity);
		particle.endVelocity.z -= 4.0f;

		particle.startScale.set(0.01f, 0.02f, 0.02f);
		// Streak length grows with final speed: a final speed of 10 gives a z scale of 0.5.
		particle.endScale.set(0.025f, 0.025f, (particle.endVelocity.length() * 0.05f));

		// Rotation follows the velocity direction in the x–z plane, so the streak lines up with
		// its travel. Start and end values differ because the z change bends that direction.
		particle.startValue = (-Vector3.atan2Degrees(particle.startVelocity.z, particle.startVelocity.x) + 180.0f);
		particle.endValue = (-Vector3.atan2Degrees(particle.endVelocity.z, particle.endVelocity.x) + 180.0f);
	}

	@Override
	public void onAfterDraw(
			Renderer renderer) {
		// Do nothing
	}

	@Override
	public void prepareDraw(
			Renderer renderer,
			ShaderProgram2 shader,
			ShaderProgram shape) {
		// SRC_ALPHA, ONE adds alpha-weighted colour to the framebuffer, so overlapping sparks only
		// ever brighten.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

		// Take min/max XYZ tags and pour them straight into the shader
		shape.getTag("tag_xyz_min").setVector(minBounds, 0);
		shape.getTag("tag_xyz_max").setVector(maxBounds, 0);
		shader.setVec3(47, minBounds);
		shader.setVec3(48, maxBounds);
	}
}
