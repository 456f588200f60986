package valrarix._engine30;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Textures by name. Each gets a GL texture of its own, filled by the first of the loaders that
 * can read it; a loader looks for a raw resource, then an asset, then an app file.
 */
public class TextureManager
{
	private final TextureLoader[] loaders = { new KtxTextureLoader() };
	private final HashMap<String, Texture> textures = new HashMap<String, Texture>();

	/**
	 * Returns the texture, loaded now if it isn't yet, or null when no loader can read it. mipmaps
	 * loads every mip level of the file; clamp keeps texture coordinates to the edges.
	 */
	public Texture load(String name, boolean mipmaps, boolean clamp)
	{
		Texture texture = textures.get(name);
		if (texture != null)
		{
			return texture;
		}
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		for (TextureLoader loader : loaders)
		{
			texture = loader.load(name, mipmaps);
			if (texture != null)
			{
				break;
			}
		}
		if (texture == null)
		{
			Logger.error("TextureManager: couldn't load texture " + name);
			GLES20.glDeleteTextures(1, ids, 0);
			return null;
		}
		texture.id = ids[0];
		int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mipmaps ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		textures.put(name, texture);
		return texture;
	}

	/**
	 * null when the texture isn't loaded.
	 */
	public Texture get(String name)
	{
		return textures.get(name);
	}

	/**
	 * Whether some loader can find the texture, loaded or not.
	 */
	public boolean exists(String name)
	{
		for (TextureLoader loader : loaders)
		{
			if (loader.exists(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Binds the texture to GL_TEXTURE_2D, loading it first if need be, or binds none when it can't
	 * be loaded.
	 */
	public void bind(String name)
	{
		Texture texture = load(name, false, true);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture == null ? 0 : texture.id);
	}

	public void release(String name)
	{
		Texture texture = textures.remove(name);
		if (texture != null)
		{
			GLES20.glDeleteTextures(1, new int[] { texture.id }, 0);
		}
	}

	public void unloadAll()
	{
		for (String name : new ArrayList<String>(textures.keySet()))
		{
			release(name);
		}
	}
}
