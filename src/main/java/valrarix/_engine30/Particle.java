/*
 * Simulates one pooled particle owned by a ParticleEmitter, which resets it, fills its start and
 * end fields, calls initInterpolation, and then calls update every frame and draw while it is
 * active. update advances elapsed time and, with t = elapsed / duration, blends velocity, color,
 * scale and value between their start and end settings. It then moves the position by velocity
 * times the interval. Once elapsed passes duration it clears active and stops changing. Color
 * comes from the owner, either from its start and end colors or from its color ramp.
 */
package valrarix._engine30;

public class Particle {
  public Vector3 startVelocity;
  public Vector3 endVelocity;
  public Vector3 startScale;
  public Vector3 endScale;
  public float startValue;
  public float endValue;
  public float rate;
  public float duration;

  public boolean active;

  /**
   * Supplies the color settings read on each update; it is fixed for the particle's life.
   */
  final ParticleEmitter owner;

  protected Vector3 velocity;
  protected Vector3 scale;
  protected Color4 color;
  protected Vector3 position;
  protected float value;

  /**
   * Both flags are set only by initInterpolation, so it must run after the start and end fields
   * are filled and before the first update.
   */
  private boolean useInterpolation;
  private boolean scaleAnimated;
  protected float elapsed;

  public Particle(ParticleEmitter owner) {
    this.owner = owner;
    startVelocity = new Vector3();
    endVelocity = new Vector3();
    startScale = new Vector3();
    endScale = new Vector3();
    active = false;
    velocity = new Vector3(0f, 0f, 0f);
    scale = new Vector3(1f, 1f, 1f);
    color = new Color4(1f, 1f, 1f, 1f);
    position = new Vector3(0f, 0f, 0f);
    value = 0f;
    useInterpolation = false;
    scaleAnimated = false;
    elapsed = 0f;
  }

  /**
   * Restores start and end values to defaults (zero velocity and value, unit scale, duration 1)
   * and clears position and elapsed; rate, active and the current velocity, scale and color keep
   * their values.
   */
  void reset() {
    position.set(0f,0f,0f);
    elapsed = 0f;
    startVelocity.set(0f, 0f, 0f);
    endVelocity.set(0f, 0f, 0f);
    startScale.set(1f, 1f, 1f);
    endScale.set(1f, 1f, 1f);
    startValue = 0f;
    endValue = 0f;
    duration = 1f;
  }

  /**
   * Linear blend where remaining is 1 - elapsedPercent; for example, start x 2 and end x 0 at 25%
   * give 2 * 0.75 + 0 * 0.25 = 1.5.
   */
  public void updateVelocity(float interval, float elapsedPercent, float remaining) {
    float x = startVelocity.x * remaining
        + endVelocity.x * elapsedPercent;
    float y = startVelocity.y * remaining
        + endVelocity.y * elapsedPercent;
    float z = startVelocity.z * remaining
        + endVelocity.z * elapsedPercent;
    velocity.set(x,y,z);
  }

  public void draw(Renderer renderer, ShaderProgram2 shader, ShaderProgram shape) {
    // Writes position, color, scale and value to fixed shader slots, then draws one instance of
    // the shape; the emitter binds the shader, texture and matrices first.
    shader.setVec3(32, position);
    shader.setVec4(42, color);
    shader.setVec3(34, scale);
    shader.setFloat(35, value);
    shape.drawInstance();
  }

  public boolean update(float interval) {
    elapsed += interval;
    boolean active = true;
    // The comparison is strict: with duration 1, an elapsed of exactly 1 still updates at t = 1,
    // so end values are reached before the particle dies; a dying particle is not moved.
    if (elapsed > duration) {
      active = false;
      this.active = false;
    }
    else {
      final float t = elapsed / duration;
      final float tInverse = 1f-t;

      updateVelocity(interval, t, tInverse);
      // Without interpolation the color keeps whatever it was, which is white at first.
      if (owner.interpolateColor) {
        if (owner.colorRamp == null) {
          float r = owner.startColor.red * tInverse + owner.endColor.red * t;
          float g = owner.startColor.green * tInverse + owner.endColor.green * t;
          float b = owner.startColor.blue * tInverse + owner.endColor.blue * t;
          float a = owner.startColor.alpha * tInverse + owner.endColor.alpha * t;
          color.set(r, g, b, a);
        }
        else {
          // Ramp sampling replaces the two-color blend whenever the owner has a ramp.
          ParticleEmitter.sampleColorRamp(color, t, owner.colorRamp);
        }
      }
      if (scaleAnimated) {
        float sx = startScale.x * tInverse + endScale.x * t;
        float sy = startScale.y * tInverse + endScale.y * t;
        float sz = startScale.z * tInverse + endScale.z * t;
        scale.set(sx, sy, sz);
      }
      // An interpolated value runs from startValue to endValue; otherwise initInterpolation set
      // value to startValue and it grows by rate times interval on each update.
      if (useInterpolation) {
        value = tInverse * startValue + t * endValue;
      }
      else {
        value += rate * interval;
      }
      // Uses the velocity blended earlier in this same update.
      position.add(velocity.x * interval
                 , velocity.y * interval
                 , velocity.z * interval);
    }
    return active;
  }

  public Vector3 getPosition() {
    return position;
  }

  public void initInterpolation() {
    if (startValue != endValue) {
      this.useInterpolation = true;
    }
    else {
      this.useInterpolation = false;
      value = startValue;
    }

    // Scale is animated if any start or end component differs from 1; otherwise scale is not
    // written and keeps its previous value.
    if (startScale.x != 1f || startScale.y != 1f || startScale.z != 1f
        || endScale.x != 1f || endScale.y != 1f || endScale.z != 1f) {
      this.scaleAnimated = true;
    }
    else {
      this.scaleAnimated = false;
    }
  }
}
