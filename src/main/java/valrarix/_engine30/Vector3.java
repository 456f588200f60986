/*
 * Mutable 3D float vector with in-place arithmetic and static helpers for dot products, cross
 * products, lengths and angles. Methods such as add and scale change the receiver, so copy first
 * when the original is still needed. Equality compares components exactly.
 */
package valrarix._engine30;

import java.io.Serializable;

public class Vector3 implements Serializable
{
	public float x = 0;
	public float y = 0;
	public float z = 0;
	
	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vector3()
	{
		// Nothing to do.
	}
	
	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void copyFrom(Vector3 v)
	{
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
	public float length()
	{
		return Vector3.magnitudeOf(this.x, this.y, this.z);
	}

	public void add(float dx, float dy, float dz)
	{
		this.x += dx;
		this.y += dy;
		this.z += dz;
	}
	
	public void add(Vector3 v)
	{
		this.add(v.x, v.y, v.z);
	}
	
	public void subtract(float dx, float dy, float dz)
	{
		this.x -= dx;
		this.y -= dy;
		this.z -= dz;
	}
	
	public void subtract(Vector3 v)
	{
		this.subtract(v.x, v.y, v.z);
	}

	public void scale(float factor)
	{
		this.x *= factor;
		this.y *= factor;
		this.z *= factor;
	}
	
	public void normalize()
	{
		float m = Vector3.magnitudeOf(this.x, this.y, this.z);
		// A zero vector is left as it is rather than divided by zero.
		if (m != 0.0f)
		{
			float scale = 1.0f / m;
			this.x *= scale;
			this.y *= scale;
			this.z *= scale;
		}
	}
	
	public float angle()
	{
		// Gives the direction in the x-y plane in degrees and ignores z; (1, 1) gives 45.
		return Vector3.atan2Degrees(this.x, this.y);
	}
	
	/**
	 * Takes x before y, unlike Math.atan2, so (0, 1) gives 90.
	 */
	public static float atan2Degrees(float x, float y)
	{
		// atan2 yields radians in [-pi, pi], so results fall in [-180, 180]; (-1, 0) gives 180.
		return (float)Math.atan2(y, x) * (180 / (float)Math.PI);
	}
	
	public static float dot(
		float x0, float y0, float z0,
		float x1, float y1, float z1)
	{
		return x0 * x1 + y0 * y1 + z0 * z1;
	}
	
	public float dot(float x0, float y0, float z0)
	{
		return Vector3.dot(this.x, this.y, this.z, x0, y0, z0);
	}
	
	public float dot(Vector3 v)
	{
		return Vector3.dot(this.x, this.y, this.z, v.x, v.y, v.z);
	}
	
	public static void cross(
		Vector3 out,
		Vector3 v0, Vector3 v1)
	{
		// Results go to temporaries before out is written, so out may be v0 or v1; (1,0,0) cross
		// (0,1,0) gives (0,0,1).
		float temp_x = v0.y * v1.z - v0.z * v1.y;
		float temp_y = v0.z * v1.x - v0.x * v1.z;
		float temp_z = v0.x * v1.y - v0.y * v1.x;
		
		out.x = temp_x;
		out.y = temp_y;
		out.z = temp_z;
	}
	
	public boolean equalsXyz(float x, float y, float z)
	{
		// Under ==, 0.0 and -0.0 count as equal, while NaN never equals itself.
		return (this.x == x) && (this.y == y) && (this.z == z);
	}

	@Override public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Vector3))
		{
			return false;
		}
		Vector3 that = (Vector3)o;
		return this.equalsXyz(that.x, that.y, that.z);
	}
	
	@Override public int hashCode()
	{
		int result = 17;
		// + 0.0f turns -0.0f into 0.0f, which equals treats as the same
		result = 31 * result + Float.floatToIntBits(x + 0.0f);
		result = 31 * result + Float.floatToIntBits(y + 0.0f);
		result = 31 * result + Float.floatToIntBits(z + 0.0f);
		return result;
	}
	
	public static float magnitudeOf(float x, float y, float z)
	{
		// Euclidean length; (3, 4, 0) gives 5.
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	@Override
	public String toString()
	{
		return "(" + this.x + ", " + this.y + ", " + this.z + ")";
	}
}
