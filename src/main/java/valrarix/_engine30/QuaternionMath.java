/*
 * Supplies static quaternion helpers that store a quaternion in a Color4, with red, green and blue
 * as x, y, z and alpha as w. They rotate vectors and points, build a quaternion from
 * rotation-matrix columns, conjugate, multiply and spherically interpolate. Each helper writes
 * into a caller-supplied result and reads its inputs before writing, so result may be the same
 * object as a quaternion input. The rotation formulas assume unit quaternions.
 */
package valrarix._engine30;

import android.util.FloatMath;

public class QuaternionMath {
  /**
   * Static scratch reused by every rotatePoint call, so no vector is allocated per call.
   */
  private static final Vector3 scratchVector = new Vector3();

  /**
   * Applies the rotation matrix of a unit quaternion; for example, 90 degrees about z,
   * (0,0,0.7071,0.7071), gives zz = 1 and wz = 1 and turns (1,0,0) into (0,1,0). All three results
   * are computed before writing, so result may be vec.
   */
  public static void rotateVector(Vector3 result, Color4 quat, Vector3 vec) {
    float xx = 2 * quat.red * quat.red;
    float yy = 2 * quat.green * quat.green;
    float zz = 2 * quat.blue * quat.blue;
    float wx = 2 * quat.alpha * quat.red;
    float wy = 2 * quat.alpha * quat.green;
    float wz = 2 * quat.alpha * quat.blue;
    float xy = 2 * quat.red * quat.green;
    float xz = 2 * quat.red * quat.blue;
    float yz = 2 * quat.green * quat.blue;
    float x = vec.x * (1-yy-zz) + vec.y * (xy-wz) + vec.z * (xz+wy);
    float y = vec.x * (xy+wz) + vec.y * (1-xx-zz) + vec.z * (yz-wx);
    float z = vec.x * (xz-wy) + vec.y * (yz+wx) + vec.z * (1-xx-yy);
    result.x = x;
    result.y = y;
    result.z = z;
  }

  // Builds a quaternion from the three columns of a rotation matrix
  public static void matrixToQuaternion(Color4 result, Vector3 col1, Vector3 col2, Vector3 col3) {
    // Adds 1 to the matrix trace, so the first branch runs when the trace is above -1; the
    // identity gives 4, s = 4, x = y = z = 0 and w = 1.
    final float trace = col1.x + 1f + col2.y + col3.z;
    if (trace > 0.00001f) {
      float s = FloatMath.sqrt(trace) * 2f;
      result.red = (col2.z - col3.y) / s;
      result.green = (col3.x - col1.z) / s;
      result.blue = (col1.y - col2.x) / s;
      result.alpha = 0.25f * s;
    }
    else if (col1.x > col2.y && col1.x > col3.z) {
      float s = FloatMath.sqrt(1f + col1.x - col2.y - col3.z) * 2f;
      result.red = 0.25f * s;
      result.green = (col1.y + col2.x) / s;
      result.blue = (col3.x + col1.z) / s;
      result.alpha = (col2.z - col3.y) / s;
    }
    else if (col2.y > col3.z) {
      float s = FloatMath.sqrt(1f + col2.y - col1.x - col3.z) * 2f;
      result.red = (col1.y + col2.x) / s;
      result.green = 0.25f * s;
      result.blue = (col2.z + col3.y) / s;
      result.alpha = (col3.x - col1.z) / s;
    }
    else {
      float s = FloatMath.sqrt(1f + col3.z - col1.x - col2.y) * 2f;
      result.red = (col3.x + col1.z) / s;
      result.green = (col2.z + col3.y) / s;
      result.blue = 0.25f * s;
      result.alpha = (col1.y - col2.x) / s;
    }
  }

  /**
   * For a unit quaternion this is the inverse rotation.
   */
  public static void conjugate(Color4 result, Color4 quat) {
    result.set(-quat.red, -quat.green, -quat.blue, quat.alpha);
  }

  /**
   * Hamilton product quat1 * quat2; for example, the x unit times the y unit gives the z unit.
   * Rotating by the result applies quat2 first, then quat1.
   */
  public static void multiply(Color4 result, Color4 quat1, Color4 quat2) {
    float w = quat1.alpha * quat2.alpha - quat1.red * quat2.red - quat1.green * quat2.green - quat1.blue * quat2.blue;
    float x = quat1.alpha * quat2.red + quat1.red * quat2.alpha + quat1.green * quat2.blue - quat1.blue * quat2.green;
    float y = quat1.alpha * quat2.green - quat1.red * quat2.blue + quat1.green * quat2.alpha + quat1.blue * quat2.red;
    float z = quat1.alpha * quat2.blue + quat1.red * quat2.green - quat1.green * quat2.red + quat1.blue * quat2.alpha;
    result.set(x,y,z,w);
  }

  /**
   * A percent of 0 returns a and 1 returns b or its negation; for example, identity to 90 degrees
   * about z at 0.5 gives omega π/4, both scales 0.5412, and (0,0,0.3827,0.9239), which is 45
   * degrees about z.
   */
  public static void slerp(Color4 result, Color4 a, Color4 b, float percent) {
    final float epsilon = Float.MIN_VALUE;
    float startW = a.alpha,
       startX = a.red,
       startY = a.green,
       startZ = a.blue;
    float endW, endY, endZ, endX;
    float dot = a.red * b.red + a.green * b.green + a.blue * b.blue + a.alpha * b.alpha;
    // A negative dot flips b, giving the same rotation along the shorter arc.
    if(dot >= 0) {
      endW=b.alpha;
      endX=b.red;
      endY=b.green;
      endZ=b.blue;
    } else {
      endW=-b.alpha;
      endX=-b.red;
      endY=-b.green;
      endZ=-b.blue;
      dot=-dot;
    }

    // Epsilon is used for testing whether or not the inputs are inside an
    // adequate tolerance to be treated as parallel/antiparallel.
    float startScale;
    float endScale;
    if(1.0f + dot > epsilon) {
      // The linear blend runs only when 1 - dot does not exceed Float.MIN_VALUE, which for floats
      // means dot is at least 1.
      if(1.0f - dot > epsilon) {
        // standard case (slerp)
        double omega = Math.acos(dot);
        double sinOmega = Math.sin(omega);
        startScale = (float)(Math.sin((1.0f - percent) * omega) / sinOmega);
        endScale = (float)(Math.sin((percent * omega)) / sinOmega);
      } else {
        // quaternions are parallel therefore linear interpolate works
        startScale = 1.0f - percent;
        endScale = percent;
      }
      result.red=(startX * startScale + endX * endScale);
      result.green=(startY * startScale + endY * endScale);
      result.blue=(startZ * startScale + endZ * endScale);
      result.alpha=(startW * startScale + endW * endScale);
    } else {
      // The quaternions are opposite, which makes the rotational plane
      // undefined, so the blend is treated as a half-PI rotation
      startScale = (float)(Math.sin((1.0f - percent) * Math.PI * .5f));
      endScale = (float)(Math.sin((percent * Math.PI * .5f)));
      result.red=(startX * startScale + endX * endScale);
      result.green=(startY * startScale + endY * endScale);
      result.blue=(startZ * startScale + endZ * endScale);
      result.alpha=(startW);
    }
  }

  /**
   * Rotates the x, y, z of point and copies its alpha unchanged into result; the shared scratch
   * lets result be point itself.
   */
  public static void rotatePoint(Color4 result, Color4 quat, Color4 point) {
    scratchVector.set(point.red, point.green, point.blue);
    QuaternionMath.rotateVector(scratchVector, quat, scratchVector);
    result.setRgb(scratchVector, point.alpha); 
  }
}
