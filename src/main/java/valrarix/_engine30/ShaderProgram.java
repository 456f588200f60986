package valrarix._engine30;

import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A mesh: triangles whose vertex streams sit in a BufferPool, drawn with a ShaderProgram2. Its
 * text has one entry a line: an attribute name from ShaderProgram2's table and that stream's
 * values, or "tag", a name and an x y z. Each a_position line is one frame of the mesh, and each
 * x y z of a tag the tag's point in one frame. Lines starting with # are comments.
 */
public class ShaderProgram
{
	private static final List<String> ATTRIBUTES = Arrays.asList(
		"a_position", "a_normal", "a_color_0", "a_tangent", "a_texcoord_0", "a_texcoord_1",
		"a_position_blend", "a_normal_blend", "a_tangent_blend", "a_index", "a_vec2_position",
		"a_float_position", "a_float_size", "a_skinindex", "a_skinweight");

	private final BufferPool pool = new BufferPool();
	private final ArrayList<VertexData> frames = new ArrayList<VertexData>();
	private final ArrayList<VertexData> streams = new ArrayList<VertexData>();
	private final HashMap<String, Tag> tags = new HashMap<String, Tag>();
	private int vertexCount = 0;
	private int materialSupport = 0;
	private ShaderProgram2 shader = null;

	ShaderProgram(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null)
		{
			String[] tokens = line.trim().split("\\s+");
			if (tokens[0].isEmpty() || tokens[0].startsWith("#"))
			{
				continue;
			}
			int first = tokens[0].equals("tag") ? 2 : 1;
			float[] values = new float[tokens.length - first];
			for (int i = 0; i < values.length; ++i)
			{
				values[i] = Float.parseFloat(tokens[first + i]);
			}
			int key = ATTRIBUTES.indexOf(tokens[0]);
			if (first == 2)
			{
				tags.put(tokens[1], new Tag(values));
			}
			else if (key == 0)
			{
				frames.add(pool.add(key, values));
				vertexCount = values.length / 3;
			}
			else
			{
				streams.add(pool.add(key, values));
				// Lighting with material colours needs normals
				if (key == 1)
				{
					materialSupport = 1;
				}
			}
		}
		reader.close();
		pool.upload();
	}

	/**
	 * Binds the streams of frame, wrapped to the frames there are. A blendFrame of 0 or more is
	 * bound as a_position_blend, with blend as u_float_blendamount.
	 */
	public void beginDraw(ShaderProgram2 shader, int frame, int blendFrame, float blend)
	{
		this.shader = shader;
		pool.bind(shader, frames.get(frame % frames.size()), 0);
		if (blendFrame >= 0)
		{
			pool.bind(shader, frames.get(blendFrame % frames.size()), 6);
			shader.setFloat(31, blend);
		}
		for (VertexData stream : streams)
		{
			pool.bind(shader, stream, stream.index);
		}
	}

	/**
	 * Draws with what beginDraw bound and the uniforms set since.
	 */
	public void drawInstance()
	{
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

	public void endDraw()
	{
		shader.disableAttributes();
	}

	public void draw(ShaderProgram2 shader)
	{
		beginDraw(shader, 0, -1, 0.0f);
		drawInstance();
		endDraw();
	}

	/**
	 * The colours go to u_color_1, u_color_2 and u_color_3.
	 */
	public void draw(ShaderProgram2 shader, Color4 ambient, Color4 diffuse, Color4 specular)
	{
		shader.setVec4(43, ambient);
		shader.setVec4(44, diffuse);
		shader.setVec4(45, specular);
		draw(shader);
	}

	/**
	 * 1 when the mesh has normals to light it by, else 0.
	 */
	public int getMaterialSupport()
	{
		return materialSupport;
	}

	public Tag getTag(String name)
	{
		return tags.get(name);
	}

	void release()
	{
		pool.release();
	}

	public static class Tag
	{
		private final float[] points;

		Tag(float[] points)
		{
			this.points = points;
		}

		/**
		 * Writes the tag's point in the given frame, wrapped to the frames there are.
		 */
		public void setVector(Vector3 out, int frame)
		{
			int i = frame % (points.length / 3) * 3;
			out.set(points[i], points[i + 1], points[i + 2]);
		}
	}
}
