package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A blur into two offscreen targets of its own size: blur averages `samples` taps `radius` texels
 * apart, across into the first target, then up and down into the second; draw binds the result.
 */
public class RenderTarget
{
	private final int width;
	private final int height;
	private final RenderTexture[] targets = new RenderTexture[2];
	private final Vector3 step = new Vector3();
	private int samples = 1;
	private float radius = 1.0f;
	private String programName = null;

	public RenderTarget(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Takes effect at the next setSize.
	 */
	public void setSamples(int samples)
	{
		this.samples = samples;
	}

	public void setBlurRadius(float radius)
	{
		this.radius = radius;
	}

	/**
	 * Makes the targets anew at this blur's size, and its program with the renderer's shaders.
	 */
	public void setSize(Renderer renderer)
	{
		for (int i = 0; i < targets.length; ++i)
		{
			if (targets[i] != null)
			{
				targets[i].release();
			}
			targets[i] = new RenderTexture(width, height, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);
		}
		programName = "blur" + samples;
		renderer.shaders.createProgram(programName, "post_pass_vs", "blur_ps", "#define SAMPLES " + samples);
	}

	public void blur(Renderer renderer, int textureId)
	{
		ShaderProgram2 shader = renderer.shaders.getProgram(programName);
		ShaderProgram plane = renderer.meshes.get("plane_rendertarget");
		renderer.useShader(shader);
		shader.setTexture(15, 0);
		GLES20.glDisable(GLES20.GL_BLEND);
		int source = textureId;
		for (int pass = 0; pass < targets.length; ++pass)
		{
			renderer.bindTarget(targets[pass], GLES20.GL_COLOR_BUFFER_BIT, true);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, source);
			step.set(pass == 0 ? radius / width : 0.0f, pass == 0 ? 0.0f : radius / height, 0.0f);
			shader.setVec3(46, step);
			plane.draw(shader);
			source = targets[pass].getTextureId();
		}
	}

	/**
	 * Binds the blurred texture, to be drawn with.
	 */
	public void draw()
	{
		targets[1].bind();
	}
}
