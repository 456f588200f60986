/*
 * Plain holder of one vertex stream's layout and bytes, tied to its owning BufferPool, with a
 * 15-byte heap scratch buffer.
 */
package valrarix._engine30;

import java.nio.ByteBuffer;

class VertexData {		
	int index;
	int stride;
	int count;
	ByteBuffer data;
	int type;
	int offset;
	final BufferPool owner;
	ByteBuffer scratch;
	
	VertexData(final BufferPool buffer){
		owner = buffer;
		scratch = ByteBuffer.allocate(15);
	}
}
