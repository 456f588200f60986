/*
 * Holds a color as four float channels that start at 1 (opaque white). It provides in-place
 * arithmetic, blending, parsing and conversion to and from Android's packed ARGB ints. Mutating
 * methods change the receiver, so callers reuse instances as scratch output. Thing also stores a
 * rotation axis and angle, and a projected homogeneous position, in this type.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.graphics.Color;

import java.io.Serializable;

@SuppressLint("FloatMath") public class Color4 implements Serializable
{
	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	public float alpha = 1.0f;
	
	public Color4(float red, float green, float blue, float alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	public Color4()
	{
		
	}
	
	public String toSpacedString() {
		return this.red + " " + this.green + " " + this.blue + " " + this.alpha;
	}
	
	/**
	 * Every argument to set is computed before any field is written, so out may be start or end
	 * itself; mix 0 gives start, mix 1 gives end, and mix 0.25 between red 0 and red 1 gives 0.25.
	 */
	public static void lerp(Color4 out, Color4 start, Color4 end, float mix)
	{
		float invMix = 1.0f - mix;
		out.set(
			start.red * invMix + end.red * mix,
			start.green * invMix + end.green * mix,
			start.blue * invMix + end.blue * mix,
			start.alpha * invMix + end.alpha * mix);
	}
	
	/**
	 * This multiplies by the reciprocal, so alpha is divided too: divide(2) halves every channel.
	 */
	public void divide(float n)
	{
		this.scale(1.0f / n);
	}
	
	public void scale(float n)
	{
		this.multiply(n, n, n, n);
	}
	
	public void multiply(float red, float green, float blue, float alpha)
	{
		this.red *= red;
		this.green *= green;
		this.blue *= blue;
		this.alpha *= alpha;
	}

	public void set(float red, float green, float blue, float alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	public boolean equalsRgba(float r, float g, float b, float a)
	{
		// The comparison is exact, with no tolerance.
		return (this.red == r) && (this.green == g) && (this.blue == b) && (this.alpha == a);
	}
	
	public void setRgb(Vector3 rgb, float alpha)
	{
		this.red = rgb.x;
		this.green = rgb.y;
		this.blue = rgb.z;
		this.alpha = alpha;
	}
	
	@Override public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Color4))
		{
			return false;
		}
		Color4 that = (Color4)o;
		
		if (!this.equalsRgba(that.red, that.green, that.blue, that.alpha))
		{
			return false;
		}
		return true;
	}
	
	@Override public int hashCode()
	{
		int result = 17;
		result = 31 * result + Float.floatToIntBits(red);
		result = 31 * result + Float.floatToIntBits(green);
		result = 31 * result + Float.floatToIntBits(blue);
		result = 31 * result + Float.floatToIntBits(alpha);
		return result;
	}
	
	/**
	 * Each channel is scaled to 0..255 and truncated, not rounded, so 0.5 becomes 127.
	 */
	public static int packArgb(float red, float green, float blue, float alpha) {
		return Color.argb(
			(int)(alpha * 255.0f), (int)(red * 255.0f),
			(int)(green * 255.0f), (int)(blue * 255.0f));
	}
	
	public void setFromArgb(int color) {
		// This undoes packArgb up to truncation: 255 maps back to 1.0.
		red = Color.red(color) / 255f;
		green = Color.green(color) / 255f;
		blue = Color.blue(color) / 255f;
		alpha = Color.alpha(color) / 255f;
	}
	
	public int toArgb() {
		return packArgb(red, green, blue, alpha);
	}
	
	/**
	 * Reads space-separated numbers and maps each as value * scale + offset. Fewer than three
	 * numbers leave the color untouched, and a missing fourth keeps the old alpha. A bad number
	 * resets all four channels to 1.
	 */
	public void parse(String s, float offset, float scale) {
		String rgba[] = s.split(" ");
		try {
			if (rgba.length >= 3) {
				red = Float.parseFloat(rgba[0]) * scale + offset;
				green = Float.parseFloat(rgba[1]) * scale + offset;
				blue = Float.parseFloat(rgba[2]) * scale + offset;
			}
			if (rgba.length >= 4) {
				alpha = Float.parseFloat(rgba[3]) * scale + offset;
			}
		}
		catch (Exception e) {
			red = green = blue = alpha = 1.0f;
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString()
	{
		return String.format("(%f, %f, %f, %f)", this.red, this.green, this.blue, this.alpha);
	}
}
