/*
 * Hook that Thing.drawMesh calls after binding the shader and before updating matrices.
 */
package valrarix._engine30;

public abstract class Effect
{
	public abstract void apply(Renderer renderer, ShaderProgram2 shader);
}
