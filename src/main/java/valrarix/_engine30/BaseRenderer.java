package valrarix._engine30;

import android.content.Context;
import android.opengl.GLES20;

/**
 * A wallpaper's drawing, run by BaseWallpaperEngine on the GL context it makes: onCreate on each
 * new context, resize on each new surface size, drawFrame getFrameRate() times a second while the
 * wallpaper is visible, between resume and pause.
 */
public abstract class BaseRenderer
{
	public final Renderer renderer = new Renderer();
	protected final Context context;

	private int width = 0;
	private int height = 0;

	public BaseRenderer(Context context)
	{
		this.context = context;
	}

	/**
	 * Programs made in an earlier context went with it.
	 */
	public void onCreate()
	{
		renderer.shaders.unloadAll();
	}

	void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		resize();
	}

	protected void resize()
	{
		renderer.width = width;
		renderer.height = height;
		GLES20.glViewport(0, 0, width, height);
	}

	public abstract void drawFrame();

	public abstract float getFrameRate();

	protected abstract GlConfig createConfig();

	public void pause()
	{
		// Do nothing, subclasses may override
	}

	public void resume()
	{
		// Do nothing, subclasses may override
	}

	public void release()
	{
		renderer.textures.unloadAll();
		renderer.meshes.unloadAll();
	}

	/**
	 * action is the MotionEvent's.
	 */
	public void onTap(float x, float y, int action)
	{
		// Do nothing, subclasses may override
	}

	/**
	 * The home screen's offsets, 0 to 1.
	 */
	public void onDrag(float x, float y)
	{
		// Do nothing, subclasses may override
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * Width over height; 1 before the size is known.
	 */
	public float getAspect()
	{
		return height == 0 ? 1.0f : (float)width / height;
	}

	public boolean isPortrait()
	{
		return height > width;
	}
}
