package valrarix._engine30;

/**
 * A scene object with an optional particle model and/or mesh. While disabled or paused, update()
 * and draw() do nothing. Once marked dead, ThingManager drops it on its next update.
 */
public class Thing
{
	// Big fancy model thing
	public ParticleEmitter model;
	public Vector3 modelOffset = null;
	
	// What effect should be applied to the thing while it's drawn?
	public Effect effect = null;

	// Mesh info
	public String programName = null;
	public String textureName = null;
	public String meshName = null;

	// Has the object done his part and should he be forgotten?
	private boolean dead = false;
	
	// If paused, the thing won't be updated or drawn
	protected boolean paused = false;
	
	// If not enabled, the thing won't be updated or drawn
	protected boolean enabled = true;
	
	public float cullDistance = 3.0f;
	
	// Should the on-screen position be computed while drawing?
	public boolean billboard = false;
	
	public Vector3 direction = null;
	protected Color4 worldPosition = null;
	
	public float radius = 0.1f;
	
	private final Vector3 tmpVector = new Vector3();
	
	protected Color4 defaultColor = new Color4();
	
	private Matrix4 transform = null;
	private Vector3 pivot = null;
	private Vector3 anchor = null;
	private Color4 tint = null;
	
	// What is the transform of the object?
	public Vector3 position = new Vector3(0.0f, 0.0f, 0.0f);
	public Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);
	/**
	 * Alpha is the angle and red/green/blue the axis. The default alpha of 0 means no rotation.
	 */
	public Color4 rotation = new Color4(0.0f, 0.0f, 1.0f, 0.0f);
	
	// Where is the object going?
	public Vector3 velocity = null;
	
	// How long has the thing been alive?
	public float age = 0.0f;
	
	// How long should the thing remain alive?
	public float lifetime = 0.0f;
	
	public Material material = null;
	
	// My thingManager
	public ThingManager manager;
	
	public void detach()
	{
		this.manager = null;
	}
	
	public void update(float deltaTime)
	{
		if (!enabled || paused)
		{
			return;
		}
		// advance() itself ignores enabled and paused, and ThingManager.update calls it directly.
		advance(deltaTime);
	}

	/**
	 * Projects direction, or the origin when direction is null, as a point with w = 1, then
	 * divides by the resulting w. When w is 0 or negative, the result is set to (-999, -999, -999,
	 * 1) instead.
	 */
	protected void applyWorldPosition(Renderer renderer)
	{
		if (worldPosition == null)
		{
			worldPosition = new Color4();
		}
		if (direction != null)
		{
			worldPosition.setRgb(direction, 1.0f);
		}
		else
		{
			worldPosition.set(0.0f, 0.0f, 0.0f, 1.0f);
		}
		renderer.project(worldPosition, worldPosition);
		if (worldPosition.alpha > 0.0f)
		{
			worldPosition.divide(worldPosition.alpha);
		}
		else
		{
			worldPosition.set(-999.0f, -999.0f, -999.0f, 1.0f);
		}
	}

	/**
	 * A null transform falls back to the rotation, scale and position held in this thing's fields.
	 */
	protected void applyTransform(Renderer renderer, Matrix4 transform)
	{
		if (transform == null)
		{
			applyDefaultTransform(renderer);
		}
		else
		{
			renderer.setModelMatrix(transform);
		}
	}
	
	protected void drawModel(Renderer renderer, ParticleEmitter model, Vector3 modelOffset)
	{
		if (modelOffset != null)
		{
			model.draw(renderer,
				position.x + modelOffset.x,
	    		position.y + modelOffset.y,
	    		position.z + modelOffset.z);
		}
		else
		{
			model.draw(renderer, position);
		}
	}
	
	/**
	 * The mesh is fetched by meshName and the shader by programName.
	 */
	protected void drawMesh(Renderer renderer, String programName, String textureName, String meshName, Material material, Matrix4 transform, Effect effect)
	{
		ShaderProgram mesh = renderer.meshes.get(meshName);
		ShaderProgram2 shader = renderer.shaders.getProgram(programName);
		
		renderer.useShader(shader);

		applyTransform(renderer, transform);
		
		if (textureName != null)
		{
			shader.setTexture(15, 0);
			renderer.textures.bind(textureName);
		}
		
		if (effect != null)
		{
			effect.apply(renderer, shader);
		}
		
		renderer.updateMatrices();
		
		if (billboard)
		{
			// Work out where this object currently is
			applyWorldPosition(renderer);
		}
		
		// Material colours are passed only when the program reports material support. Otherwise
		// the plain draw is used.
		if (material != null && mesh.getMaterialSupport() != 0)
		{
			mesh.draw(shader, material.getAmbient(), material.getDiffuse(), material.getSpecular());
		}
		else
		{
			mesh.draw(shader);
		}
	}
	
	protected void drawMesh(Renderer renderer, String programName, String textureName, String meshName, Material material, Effect effect)
	{
		drawMesh(renderer, programName, textureName, meshName, material, null, effect);
	}
	
	public void markDead()
	{
		dead = true;
	}
	
	public void advance(float deltaTime)
	{
		age += deltaTime;
		// A lifetime of 0 or less never expires. Marking the thing dead doesn't stop the rest of
		// this step.
		if (lifetime > 0 && age > lifetime)
		{
			this.markDead();
		}
		
		if (velocity != null)
		{
			// Plain Euler step: a velocity of (2, 0, 0) over 0.5 s moves x by 1.
			position.add(velocity.x * deltaTime, velocity.y * deltaTime, velocity.z * deltaTime);
		}
		
		if (material != null)
		{
			material.update(deltaTime);
		}
		
		if (model != null)
		{
			model.update(deltaTime);
		}
	}
	
	public void draw(Renderer renderer)
	{
		if (!enabled || paused)
		{
			return;
		}
		
		drawSelf(renderer);
	}
	
	public boolean isDead()
	{
		return dead;
	}
	
	protected void drawSelf(Renderer renderer)
	{
		if (model != null)
		{
			drawModel(renderer, model, modelOffset);
		}
		// Model and mesh are independent, so a thing with both draws both. A mesh needs both
		// programName and meshName.
		if (programName != null && meshName != null)
		{
			drawMesh(renderer, programName, textureName, meshName, material, effect);
		}
	}
	
	public void release(Renderer renderer)
	{
		if (meshName != null)
		{
			renderer.meshes.release(meshName);
		}
		if (textureName != null)
		{
			renderer.textures.release(textureName);
		}
		if (model != null)
		{
			renderer.meshes.release(model.shapeName);
			renderer.textures.release(model.textureName);
		}
	}
	
	/**
	 * Rotation is set before scale and translation.
	 */
	protected void applyDefaultTransform(Renderer renderer)
	{
		if (rotation.alpha != 0.0f)
		{
			renderer.setRotation(rotation.alpha, rotation.red, rotation.green, rotation.blue);
		}
		else
		{
			renderer.resetRotation();
		}
		
		renderer.setScale(scale.x, scale.y, scale.z);
		renderer.setTranslation(position.x, position.y, position.z);
	}
}
