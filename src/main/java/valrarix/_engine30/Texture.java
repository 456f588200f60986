package valrarix._engine30;

/**
 * A GL texture: width and height as stored, realWidth and realHeight of the picture in it. A
 * loader leaves the id at 0; TextureManager sets the id of the texture it made.
 */
public class Texture
{
	public int id;
	public final int type;
	public final int width;
	public final int height;
	public final int realWidth;
	public final int realHeight;
	public final boolean alpha;

	public Texture(int id, int type, int width, int height, int realWidth, int realHeight, boolean alpha)
	{
		this.id = id;
		this.type = type;
		this.width = width;
		this.height = height;
		this.realWidth = realWidth;
		this.realHeight = realHeight;
		this.alpha = alpha;
	}

	public float getAspectRatio()
	{
		return (float)realWidth / realHeight;
	}
}
