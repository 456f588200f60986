package valrarix._engine30;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draw state: the shader, mesh and texture stores, the shader in use, a camera's view and
 * projection, and a model matrix. translate, rotate and scale multiply onto the model matrix as
 * GL's old matrix calls did; updateMatrices sends all of them to the shader in use.
 */
public class Renderer
{
	public final ShaderManager shaders = new ShaderManager();
	public final MeshManager meshes = new MeshManager();
	public final TextureManager textures = new TextureManager();

	private final Matrix4 model = new Matrix4();
	private final Matrix4 view = new Matrix4();
	private final Matrix4 projection = new Matrix4();
	private final Matrix4 modelView = new Matrix4();
	private final Matrix4 modelViewProj = new Matrix4();
	private final Matrix4 inverse = new Matrix4();
	private final float[] point = new float[8];
	private ShaderProgram2 shader = null;
	private Camera camera = null;

	// The screen's size, set by BaseRenderer
	int width = 0;
	int height = 0;

	public void useShader(ShaderProgram2 shader)
	{
		this.shader = shader;
		GLES20.glUseProgram(shader.getProgramId());
	}

	public void loadIdentity()
	{
		Matrix.setIdentityM(model.values, 0);
	}

	public void translate(float x, float y, float z)
	{
		Matrix.translateM(model.values, 0, x, y, z);
	}

	public void rotate(float angle, float x, float y, float z)
	{
		Matrix.rotateM(model.values, 0, angle, x, y, z);
	}

	public void scale(float x, float y, float z)
	{
		Matrix.scaleM(model.values, 0, x, y, z);
	}

	/**
	 * setRotation and resetRotation start the model matrix afresh, so that setScale then sets the
	 * scale and setTranslation the position.
	 */
	public void setRotation(float angle, float x, float y, float z)
	{
		Matrix.setRotateM(model.values, 0, angle, x, y, z);
	}

	public void resetRotation()
	{
		loadIdentity();
	}

	public void setScale(float x, float y, float z)
	{
		scale(x, y, z);
	}

	public void setTranslation(float x, float y, float z)
	{
		model.values[12] = x;
		model.values[13] = y;
		model.values[14] = z;
	}

	public void setModelMatrix(Matrix4 transform)
	{
		System.arraycopy(transform.values, 0, model.values, 0, 16);
	}

	/**
	 * Sends model, view, projection and their products to the shader in use; the inverses only
	 * where the shader has them.
	 */
	public void updateMatrices()
	{
		Matrix.multiplyMM(modelView.values, 0, view.values, 0, model.values, 0);
		Matrix.multiplyMM(modelViewProj.values, 0, projection.values, 0, modelView.values, 0);
		shader.setMatrix(23, model);
		shader.setMatrix(24, view);
		shader.setMatrix(25, modelView);
		shader.setMatrix(26, projection);
		shader.setMatrix(27, modelViewProj);
		if (shader.hasHandle(28))
		{
			Matrix.invertM(inverse.values, 0, model.values, 0);
			shader.setMatrix(28, inverse);
		}
		if (shader.hasHandle(29))
		{
			Matrix.invertM(inverse.values, 0, modelView.values, 0);
			shader.setMatrix(29, inverse);
		}
	}

	/**
	 * Applies the model-view-projection of the last updateMatrices to a point; out may be in.
	 */
	public void project(Color4 out, Color4 in)
	{
		point[0] = in.red;
		point[1] = in.green;
		point[2] = in.blue;
		point[3] = in.alpha;
		Matrix.multiplyMV(point, 4, modelViewProj.values, 0, point, 0);
		out.set(point[4], point[5], point[6], point[7]);
	}

	public void applyCamera(Camera camera)
	{
		this.camera = camera;
		System.arraycopy(camera.view.values, 0, view.values, 0, 16);
		System.arraycopy(camera.projection.values, 0, projection.values, 0, 16);
	}

	public Camera getCamera()
	{
		return camera;
	}

	/**
	 * Draws into target from now on, or into the screen when target is null, over the whole of
	 * it; clear then clears the buffers in clearMask.
	 */
	public void bindTarget(RenderTexture target, int clearMask, boolean clear)
	{
		if (target == null)
		{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(0, 0, width, height);
		}
		else
		{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.framebufferId);
			GLES20.glViewport(0, 0, target.width, target.height);
		}
		if (clear)
		{
			GLES20.glClear(clearMask);
		}
	}
}
