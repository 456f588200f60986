/*
 * Builds the texture, then the framebuffer around it, and checks completeness; an incomplete
 * framebuffer is only logged, not refused. Creation leaves this texture bound to target and the
 * default framebuffer bound. release deletes both objects, which then must not be used.
 */
package valrarix._engine30;

import android.opengl.GLES20;

/**
 * An offscreen target: a framebuffer drawing into a colour texture of the given size, target
 * (such as GL_TEXTURE_2D) and format (such as GL_RGBA). Renderer.bindTarget draws into it.
 */
public class RenderTexture
{
	public final int width;
	public final int height;
	final int framebufferId;
	private final int target;
	private final int textureId;

	public RenderTexture(int width, int height, int target, int format)
	{
		this.width = width;
		this.height = height;
		this.target = target;
		// The one-element array serves for the texture id and then the framebuffer id.
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(target, textureId);
		// Null data allocates level 0 with no contents; nothing is defined until something is
		// drawn into it.
		GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
		// A non-mipmap minifying filter is needed, since only level 0 exists and a mipmap filter
		// would leave the texture incomplete.
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// GLES 2 samples sizes that are not powers of two only with CLAMP_TO_EDGE.
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glGenFramebuffers(1, ids, 0);
		framebufferId = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, textureId, 0);
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
		{
			Logger.error(String.format("RenderTexture: framebuffer %dx%d incomplete: 0x%x", width, height, status));
		}
		// Rebinding the screen keeps later drawing from going into this target by accident.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Binds the colour texture, to be drawn with.
	 */
	public void bind()
	{
		GLES20.glBindTexture(target, textureId);
	}

	public int getTextureId()
	{
		return textureId;
	}

	public void release()
	{
		GLES20.glDeleteFramebuffers(1, new int[] { framebufferId }, 0);
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
	}
}
