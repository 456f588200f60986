/*
 * Holds one attribute or uniform slot of a linked program: its GL location and its component
 * count.
 */
package valrarix._engine30;

class ShaderHandle {
	final ShaderProgram2 program;
	public final int location;
	public final int size;

	public ShaderHandle(ShaderProgram2 program, String name, int location, int size){
		this.program = program;
		this.location = location;
		this.size = size;
	}
}
