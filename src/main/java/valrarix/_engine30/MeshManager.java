package valrarix._engine30;

import java.io.IOException;
import java.util.HashMap;

/**
 * Meshes by name, each read from the raw resource of that name the first time it is asked for.
 */
public class MeshManager
{
	private final HashMap<String, ShaderProgram> meshes = new HashMap<String, ShaderProgram>();

	public ShaderProgram loadMesh(String name)
	{
		ShaderProgram mesh = meshes.get(name);
		if (mesh == null)
		{
			try
			{
				mesh = new ShaderProgram(ResourceHelper.openRawByName(name));
			}
			catch (IOException e)
			{
				throw new RuntimeException("MeshManager: error loading " + name, e);
			}
			meshes.put(name, mesh);
		}
		return mesh;
	}

	public ShaderProgram get(String name)
	{
		return loadMesh(name);
	}

	public void release(String name)
	{
		ShaderProgram mesh = meshes.remove(name);
		if (mesh != null)
		{
			mesh.release();
		}
	}

	public void unloadAll()
	{
		for (ShaderProgram mesh : meshes.values())
		{
			mesh.release();
		}
		meshes.clear();
	}
}
