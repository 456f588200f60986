package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Owns the vertex streams of one mesh and puts them, one after another, in a single GL array
 * buffer.
 */
class BufferPool
{
	private final ArrayList<VertexData> streams = new ArrayList<VertexData>();
	private int bufferId = 0;

	/**
	 * A tightly packed float stream for the attribute with the given ShaderProgram2 key.
	 */
	VertexData add(int index, float[] values)
	{
		VertexData stream = new VertexData(this);
		stream.index = index;
		stream.count = values.length;
		stream.type = GLES20.GL_FLOAT;
		stream.data = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder());
		stream.data.asFloatBuffer().put(values);
		streams.add(stream);
		return stream;
	}

	/**
	 * Makes the GL buffer and sets each stream's offset in it.
	 */
	void upload()
	{
		int size = 0;
		for (VertexData stream : streams)
		{
			stream.offset = size;
			size += stream.data.capacity();
		}
		int[] ids = new int[1];
		GLES20.glGenBuffers(1, ids, 0);
		bufferId = ids[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, null, GLES20.GL_STATIC_DRAW);
		for (VertexData stream : streams)
		{
			GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, stream.offset, stream.data.capacity(), stream.data);
		}
	}

	/**
	 * Feeds the stream to the shader's attribute key, which need not be the stream's own.
	 */
	void bind(ShaderProgram2 shader, VertexData stream, int key)
	{
		shader.setAttributeStride(key, bufferId, stream.type, false, stream.stride, stream.offset);
	}

	void release()
	{
		GLES20.glDeleteBuffers(1, new int[] { bufferId }, 0);
	}
}
