package valrarix._engine30;

/**
 * The colours a mesh is drawn with when it supports materials. update(dt) runs each step, for
 * subclasses that change their colours over time.
 */
public class Material
{
	protected final Color4 ambient = new Color4();
	protected final Color4 diffuse = new Color4();
	protected final Color4 specular = new Color4();

	public Color4 getAmbient()
	{
		return ambient;
	}

	public Color4 getDiffuse()
	{
		return diffuse;
	}

	public Color4 getSpecular()
	{
		return specular;
	}

	public void update(float deltaTime)
	{
		// Do nothing, subclasses may override
	}
}
