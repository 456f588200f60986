package stubs;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the GPU: a Robolectric shadow of GLES20 that draws nothing. It answers what the
 * engine reads back (compile and link status, buffer ids, the locations of the names a program's
 * source holds, -1 for the others) and counts draw calls, each with the program, texture and
 * framebuffer bound at the time. It keeps each program's matrix and vec3 uniforms, as a GPU
 * does. Robolectric's ShadowGLES20 answers the rest.
 */
@Implements(GLES20.class)
public class Gpu extends ShadowGLES20
{
	/** One entry a draw call: program, texture, framebuffer. */
	public static final List<int[]> draws = new ArrayList<>();

	private static final HashMap<Integer, String> shaders = new HashMap<>();
	private static final HashMap<Integer, String> programs = new HashMap<>();
	private static final HashMap<String, float[]> uniforms = new HashMap<>();
	private static int program, texture, framebuffer, buffers;

	/** The sources of the shaders attached to a program, one after another. */
	public static String source(int program)
	{
		return programs.getOrDefault(program, "");
	}

	/** The value a program's uniform was last given, or null. */
	public static float[] uniform(int program, String name)
	{
		return uniforms.get(program + " " + glGetUniformLocation(program, name));
	}

	@Implementation
	protected static void glShaderSource(int shader, String source)
	{
		shaders.put(shader, source);
	}

	@Implementation
	protected static void glAttachShader(int program, int shader)
	{
		programs.put(program, source(program) + shaders.get(shader));
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params)
	{
		params.put(0, 1);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params)
	{
		params.put(0, 1);
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name)
	{
		return glGetUniformLocation(program, name);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name)
	{
		return Pattern.compile("\\b" + name + "\\b").matcher(source(program)).find() ? name.hashCode() & 0xffff : -1;
	}

	@Implementation
	protected static void glGenBuffers(int n, int[] ids, int offset)
	{
		for (int i = 0; i < n; ++i)
		{
			ids[offset + i] = ++buffers;
		}
	}

	@Implementation
	protected static void glUseProgram(int id)
	{
		program = id;
	}

	@Implementation
	protected static void glBindTexture(int target, int id)
	{
		texture = id;
	}

	@Implementation
	protected static void glBindFramebuffer(int target, int id)
	{
		framebuffer = id;
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value)
	{
		float[] matrix = new float[16];
		value.duplicate().get(matrix);
		uniforms.put(program + " " + location, matrix);
	}

	@Implementation
	protected static void glUniform3f(int location, float x, float y, float z)
	{
		uniforms.put(program + " " + location, new float[] { x, y, z });
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count)
	{
		draws.add(new int[] { program, texture, framebuffer });
	}
}
