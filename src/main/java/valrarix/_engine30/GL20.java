package valrarix._engine30;

import android.opengl.GLES20;

/**
 * The GL as an object: GL20.gl.glClear(..) and the other calls are android.opengl.GLES20's own.
 */
public class GL20 extends GLES20
{
	public static final GL20 gl = new GL20();
}
