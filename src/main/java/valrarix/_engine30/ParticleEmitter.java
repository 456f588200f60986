/*
 * Runs a particle effect over a fixed pool of Particle objects built once in the constructor. Each
 * update either emits one burst or spawns particles at a jittered interval, reusing inactive slots
 * for new particles. It also advances the active particles and steps a frame counter for the
 * shape. draw binds the named mesh, shader and texture, builds the model matrix from an optional
 * direction and the given position, then draws every active particle between the shape's beginDraw
 * and endDraw. loadAssets is expected before draw so the mesh and texture exist. Subclasses adjust
 * the effect through getCapacity, createParticle, initParticle and the draw hooks.
 */
package valrarix._engine30;

public class ParticleEmitter {
  protected final Color4 startColor = new Color4(1f, 1f, 1f, 1f);
  protected final Color4 endColor = new Color4(1f, 1f, 1f, 1f);
  protected Color4[] colorRamp = null;

  protected String shapeName = "plane_16x16";
  protected String shaderName = "p_basic";
  protected String textureName = "white_dot";
  protected Vector3 baseDirection = null;

  /**
   * Acts as the time between continuous spawns and as the stagger step, not as a particle's
   * duration, which reset sets to 1.
   */
  protected float lifetime = 1f;
  protected float spawnJitter = 0.2f;
  /**
   * When positive, update emits this many particles once and then stops spawning.
   */
  protected int burstCount = 0;
  protected float offsetRangeX = 0f;
  protected float offsetRangeY = 0f;
  protected float offsetRangeZ = 0f;
  protected PositionModifier modifier = null;

  // Frame cycling; the current frame is passed to the shape when drawing
  protected int cycleLength = 0;
  protected float cycleRate = 20f;
  protected int currentCycle;
  protected int cycleOffset = 0;

  /**
   * Maps a parameter from 0 to 1 onto the ramp and blends the two nearest entries; for example,
   * three colors and 0.75 give scaled 1.5, entries 1 and 2, and weight 0.5. At 1 both indices
   * clamp to the last entry. An empty ramp throws ArrayIndexOutOfBoundsException.
   */
  public static void sampleColorRamp(Color4 result, float parameter, Color4[] ramp) {
    final int lastIndex = ramp.length-1;
    final float scaledParameter = parameter * lastIndex;
    int indexNear = (int)scaledParameter;
    int indexFar = (int)scaledParameter + 1;
    if (indexNear >= lastIndex) {
      indexNear = lastIndex;
    }
    if (indexFar >= lastIndex) {
      indexFar = lastIndex;
    }
    final float innerInterpolation = scaledParameter - indexNear;
    Color4.lerp(result, ramp[indexNear], ramp[indexFar], innerInterpolation);
  }

  /**
   * Read by each Particle.update; the constructor sets it true.
   */
  boolean interpolateColor;
  protected float elapsedTime = 0f;
  protected boolean rotated = false;

  /**
   * Cleared after the one burst pass; set it true again to emit another burst.
   */
  public boolean spawning = true;
  private float spawnTimer = 0f;
  private float nextSpawnTime = 0f;
  /**
   * Counts active particles; it rises when a new one survives its first step and falls when one
   * dies, and continuous spawning pauses once it reaches capacity.
   */
  private int aliveCount = 0;

  private float cycleTimer = 0f;

  protected final Particle[] particles;

  public ParticleEmitter() {
    interpolateColor = true;
    // getCapacity and createParticle are called from this constructor, so subclass overrides run
    // before the subclass's own field initializers.
    particles = new Particle[getCapacity()];
    for (int i=0; i<particles.length; i++) {
      particles[i] = createParticle();
    }
  }

  protected int getCapacity() {
    return 32;
  }

  public void update(float interval) {
    int spawnCount = 0;
    if (spawning) {
      // New particles only fill inactive slots in this pass, so any part of the burst beyond the
      // free slots is dropped.
      if (burstCount > 0) {
        // Burst spawning
        spawnCount = burstCount;
        spawning = false;
      }
      else if (aliveCount < getCapacity()) {
        // Continuous spawn effects
        spawnTimer += interval;
        // Can spawn several particles per frame: with nextSpawnTime 0 and lifetime 1, a timer of
        // 2.5 spawns twice and keeps 0.5.
        while (spawnTimer+nextSpawnTime > lifetime) {
          // If we exceed lifetime, spawn particle
          spawnTimer -= (lifetime+nextSpawnTime);
          nextSpawnTime = RandomUtil.randomFloat(-spawnJitter, spawnJitter);
          spawnCount++;
        }
      }
    }
    for (int i=0; i<particles.length; i++) {
      Particle p = particles[i];
      if (p.active) {
        boolean stillAlive = p.update(interval);
        if (!stillAlive) {
          aliveCount--;
        }
      } else if (spawnCount > 0) {
        // Staggers particles spawned together in continuous mode: with three due and lifetime 1
        // they get head starts of 2, 1 and 0.001 as spawnCount counts down. With the default
        // duration of 1, the 2-second head start kills the first particle at once.
        float activationDelta = 0.001f;
        if (spawnCount > 1 && burstCount == 0) {
          // These particles are staggered within the system's lifetime
          activationDelta = (spawnCount-1) * lifetime;
        }
        // initParticle must come before initInterpolation, since it resets the particle and may
        // set the start and end fields that initInterpolation inspects.
        initParticle(p);
        p.initInterpolation();
        // Advance the new particle by its activation delta; one that dies in it isn't counted
        if (p.update(activationDelta)) {
          aliveCount++;
        }
        spawnCount--;
      }
    }

    // Frames run from 0 to cycleLength inclusive: rate 20, timer 0.37, offset 0 and cycleLength 4
    // give 7 % 5 = 2.
    if (cycleLength > 0) {
      cycleTimer += interval;
      currentCycle = (int)(cycleTimer * cycleRate);
      currentCycle += cycleOffset;
      currentCycle = currentCycle % (cycleLength+1);
    }

    elapsedTime += interval;
  }

  /**
   * Resets p and places it at a random offset within each axis range, or lets the modifier write
   * the position in place; a range of 0.01 or less gives 0 on that axis.
   */
  public void initParticle(Particle p) {
    p.reset();
    Vector3 position = p.getPosition();
    if (modifier == null) {
      float posX = offsetRangeX > 0.01f
          ? RandomUtil.randomFloat(-offsetRangeX, offsetRangeX)
          : 0f;
      float posY = offsetRangeY > 0.01f
          ? RandomUtil.randomFloat(-offsetRangeY, offsetRangeY)
          : 0f;
      float posZ = offsetRangeZ > 0.01f
          ? RandomUtil.randomFloat(-offsetRangeZ, offsetRangeZ)
          : 0f;
      position.set(posX, posY, posZ);
    }
    else {
      modifier.modify(position);
    }
    p.active = true;
  }

  /**
   * Null names skip loading; the shader is not loaded here.
   */
  public void loadAssets(Renderer renderer) {
    if (shapeName != null) {
      renderer.meshes.loadMesh(shapeName);
    }
    if (textureName != null) {
      renderer.textures.load(textureName, false, true);
    }
  }

  public void draw(Renderer renderer, float x, float y, float z) {
    draw(renderer, x, y, z, null);
  }
  public void draw(Renderer renderer, float x, float y, float z, Vector3 direction) {
    // Setup
    ShaderProgram shape = renderer.meshes.get(shapeName);
    ShaderProgram2 shader = renderer.shaders.getProgram(shaderName);
    renderer.useShader(shader);
    renderer.textures.bind(textureName);

    // Apply effect matrix
    if (direction == null || baseDirection == null) {
      renderer.loadIdentity();
    } else {
      applyRotation(renderer, direction);
    }
    // Adds a z-axis rotation by the camera's z angle minus 90 degrees, before the translation.
    if (rotated) {
      renderer.rotate(renderer.getCamera().getAngles().z-90f, 0f, 0f, 1f);
    }
    renderer.translate(x,y,z);
    renderer.updateMatrices();
    prepareDraw(renderer, shader, shape);

    // Draw particles
    shape.beginDraw(shader, currentCycle, -1, 0);
    for (int i=0; i < particles.length; i++) {
      Particle p = particles[i];
      if (p.active)
        p.draw(renderer, shader, shape);
    }
    shape.endDraw();

    onAfterDraw(renderer);
  }

  protected Particle createParticle() {
    return new Particle(this);
  }

  protected void prepareDraw(Renderer renderer, ShaderProgram2 shader, ShaderProgram shape) {
    onBeforeDraw(renderer);
  }

  protected void onBeforeDraw(Renderer renderer) {
    // Do nothing, subclasses may override
  }

  protected void onAfterDraw(Renderer renderer) {
    // Do nothing, subclasses may override
  }

  // Rotates the effect from its base direction to the given direction
  private Vector3 scratch;
  protected void applyRotation(Renderer renderer, Vector3 direction) {
    if (scratch == null) {
      scratch = new Vector3(); 
    }
    Vector3.cross(scratch, baseDirection, direction);
    scratch.normalize();
    // The angle is the acos of the dot product, converted from radians to degrees (57.295776 is
    // 180/π), so both vectors must be unit length; base (0,1,0) to (1,0,0) gives dot 0 and 90
    // degrees. A dot outside -1 to 1 makes Math.acos return NaN.
    renderer.setRotation((float) Math.acos(direction.dot(baseDirection)) * 57.295776f, scratch.x, scratch.y, scratch.z);
  }

  /**
   * Draws at the position without a direction, so the identity matrix is used.
   */
  public void draw(Renderer renderer, Vector3 position) {
    draw(renderer, position.x, position.y, position.z, null);
  }
}
