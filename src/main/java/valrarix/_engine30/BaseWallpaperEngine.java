/*
 * Ties a renderer's GL context to the wallpaper surface and its frame loop to visibility.
 * onSurfaceCreated builds display, config, context and window surface in that order and makes them
 * current before renderer.onCreate, so the renderer's GL calls land in the new context. The engine
 * is itself the Runnable that the main-looper handler runs; each run draws, swaps and posts itself
 * again, so frames keep coming until removeCallbacks stops them when visibility changes, the
 * surface goes or the engine is destroyed.
 */
package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Runs a BaseRenderer for a live wallpaper: an EGL context on the wallpaper's surface, and while
 * visible a frame every 1 / getFrameRate() seconds on the main looper. Touches go to onTap and
 * home-screen offsets to onDrag.
 */
public class BaseWallpaperEngine extends WallpaperService.Engine implements Runnable
{
	private final BaseRenderer renderer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	private EGLContext context = EGL14.EGL_NO_CONTEXT;
	private EGLSurface surface = EGL14.EGL_NO_SURFACE;

	public BaseWallpaperEngine(WallpaperService service, BaseRenderer renderer)
	{
		service.super();
		this.renderer = renderer;
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		super.onSurfaceCreated(holder);
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		// Reused: eglInitialize writes the major and minor version here, then eglChooseConfig
		// writes the number of matching configs into values[0].
		int[] values = new int[2];
		EGL14.eglInitialize(display, values, 0, values, 1);
		EGLConfig[] configs = new EGLConfig[1];
		// Only one config is asked for; configs[0], the first match, is used for both the context
		// and the surface.
		EGL14.eglChooseConfig(display, renderer.createConfig().getAttributes(), 0, configs, 0, 1, values, 0);
		// Client version 2 matches the GLES20 calls the renderers make.
		context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		surface = EGL14.eglCreateWindowSurface(display, configs[0], holder, new int[] { EGL14.EGL_NONE }, 0);
		EGL14.eglMakeCurrent(display, surface, surface, context);
		renderer.onCreate();
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		super.onSurfaceChanged(holder, format, width, height);
		renderer.setSize(width, height);
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
		// Removing first keeps a second visible report from starting a second chain of
		// self-posting frames.
		handler.removeCallbacks(this);
		if (visible)
		{
			renderer.resume();
			handler.post(this);
		}
		else
		{
			renderer.pause();
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		renderer.onTap(event.getX(), event.getY(), event.getAction());
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
	{
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		renderer.onDrag(xOffset, yOffset);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		handler.removeCallbacks(this);
		// The context is released from the thread before the surface and context are destroyed.
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, surface);
		EGL14.eglDestroyContext(display, context);
		surface = EGL14.EGL_NO_SURFACE;
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacks(this);
		renderer.release();
		super.onDestroy();
	}

	/**
	 * One frame, then the next one is due.
	 */
	@Override
	public void run()
	{
		renderer.drawFrame();
		EGL14.eglSwapBuffers(display, surface);
		// The delay is truncated to whole milliseconds, so 30 frames a second gives 1000 / 30 =
		// 33.3, posted as 33 ms; drawing time comes on top, so frames arrive a little slower than
		// asked.
		handler.postDelayed(this, (long)(1000.0f / renderer.getFrameRate()));
	}
}
