package valrarix._engine30;

import android.opengl.EGL14;

/**
 * What a renderer asks of its EGL surface: 8-bit RGB for OpenGL ES 2, and a depth buffer only
 * when asked for one.
 */
public class GlConfig
{
	private final boolean depth;

	public GlConfig(boolean depth)
	{
		this.depth = depth;
	}

	int[] getAttributes()
	{
		return new int[] {
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
			EGL14.EGL_DEPTH_SIZE, depth ? 16 : 0,
			EGL14.EGL_NONE };
	}
}
