/*
 * Wraps one linked GL program made from a vertex shader id and a fragment shader id. At
 * construction it links the pair and then looks up a fixed table of attribute and uniform names,
 * each stored under a numeric key from 0 to 51. Keys 0 to 14 are attributes and the rest are
 * uniforms. The setters then address a slot by key, quietly doing nothing when the program lacks
 * that name and throwing when a scalar or vector setter meets the wrong component count. Uniform
 * setters write to whichever program GL currently uses, so the caller must make this program
 * current first through its id.
 */
package valrarix._engine30;

import android.opengl.GLES20;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class ShaderProgram2 {
	/**
	 * Maps a unit number 0 to 9 to its GL enum; setTexture and disableAttributes index this table
	 * directly.
	 */
	private static final int[] TEXTURE_UNITS = {
		GLES20.GL_TEXTURE0,
		GLES20.GL_TEXTURE1,
		GLES20.GL_TEXTURE2,
		GLES20.GL_TEXTURE3,
		GLES20.GL_TEXTURE4,
		GLES20.GL_TEXTURE5,
		GLES20.GL_TEXTURE6,
		GLES20.GL_TEXTURE7,
		GLES20.GL_TEXTURE8,
		GLES20.GL_TEXTURE9
	};

	/**
	 * -1 until linking succeeds; delete sets it to -2.
	 */
	private int programId = -1;
	private final int fragmentShaderId;
	private final int vertexShaderId;
	/**
	 * One slot per key; a null slot means the linked program has no active variable of that name.
	 */
	private final ShaderHandle[] handles = new ShaderHandle[52];
	/**
	 * Scratch buffer used only by setMatrix on the pre-Gingerbread path.
	 */
	private final FloatBuffer matrixBuffer = Utility.newFloatBuffer(16);

	public ShaderProgram2(int vertShaderId, int fragShaderId){
		// Linking must come first, because registerHandles queries locations from programId.
		programId = linkProgram(vertShaderId, fragShaderId);
		vertexShaderId = vertShaderId;
		fragmentShaderId = fragShaderId;
		registerHandles();
	}

	/**
	 * Returns a linked program id or throws. On failure the program is deleted, but the shader ids
	 * are left alone, since ShaderManager caches and deletes those.
	 */
	private int linkProgram(int vs, int ps){
		int progId = GLES20.glCreateProgram();
		if(progId == 0){
			throw new RuntimeException("Creating program didn't work");
		}else{
			GLES20.glAttachShader(progId, vs);
			GLES20.glAttachShader(progId, ps);
			GLES20.glLinkProgram(progId);
			ByteBuffer bb = ByteBuffer.allocateDirect(1 * 4);
			bb.order(ByteOrder.nativeOrder());
			IntBuffer result = bb.asIntBuffer();
			GLES20.glGetProgramiv(progId, GLES20.GL_LINK_STATUS, result);
			if(result.get(0) == 0){
				GLES20.glGetProgramiv(progId, GLES20.GL_INFO_LOG_LENGTH, result);
				// The GL log length counts the terminating null, so a length of 1 or less means an
				// empty log.
				if(result.get(0) > 1){
					Logger.error("ERROR: Couldn't link program: " + GLES20.glGetProgramInfoLog(progId));
				}
				GLES20.glDeleteProgram(progId);
				throw new RuntimeException("Creating program didn't work");
			}
		}
		return progId;
	}

	/**
	 * Gives the number of components per key. Keys not listed fall back to 3, for example 0
	 * (a_position), 1 (a_normal), the samplers 15 to 22 and 30 (u_mtx_misc).
	 */
	private int componentCount(int key){
		int count;
		switch(key){
			case 9:  // a_index
			case 11: // a_float_position
			case 12: // a_float_size
			case 31: // u_float_blendamount
			case 35: // u_float_angle
			case 36: // u_float_decay
			case 37: // u_float_size
			case 38: // u_float_speed
			case 39: // u_float_timeoffset
			case 40: // u_float_gloss
				count = 1;
				break;
			case 4:  // a_texcoord_0
			case 5:  // a_texcoord_1
			case 10: // a_vec2_position
			case 49: // u_vec2_size
				count = 2;
				break;
			case 2:  // a_color_0
			case 3:  // a_tangent
			case 8:  // a_tangent_blend
			case 13: // a_skinindex
			case 14: // a_skinweight
			case 42: // u_color_0
			case 43: // u_color_1
			case 44: // u_color_2
			case 45: // u_color_3
			case 50: // u_vec4a_bonequat
			case 51: // u_vec4a_bonepos
				count = 4;
				break;
			case 23: // u_mtx_model
			case 24: // u_mtx_view
			case 25: // u_mtx_modelview
			case 26: // u_mtx_proj
			case 27: // u_mtx_modelviewproj
			case 28: // u_mtx_model_inverse
			case 29: // u_mtx_modelview_inverse
				count = 16;
				break;
			default:
				count = 3;
		}
		return count;
	}

	private void registerHandle(int key, String name){
		int location;
		// keys below 15 are vertex attributes, the rest are uniforms
		if(key < 15){
			location = GLES20.glGetAttribLocation(programId, name);
		}else{
			location = GLES20.glGetUniformLocation(programId, name);
		}
		// GL returns -1 for names that are absent or inactive after linking, and such slots stay
		// null.
		if(location == -1){
			handles[key] = null;
		}else{
			int size = componentCount(key);
			ShaderHandle sh = new ShaderHandle(this, name, location, size);
			handles[key] = sh;
		}
	}

	private void registerHandles(){
		registerHandle(0, "a_position");
		registerHandle(10, "a_vec2_position");
		registerHandle(11, "a_float_position");

		registerHandle(4, "a_texcoord_0");
		registerHandle(5, "a_texcoord_1");

		registerHandle(1, "a_normal");
		registerHandle(2, "a_color_0");
		registerHandle(3, "a_tangent");
		registerHandle(12, "a_float_size");
		registerHandle(13, "a_skinindex");
		registerHandle(14, "a_skinweight");

		registerHandle(6, "a_position_blend");
		registerHandle(7, "a_normal_blend");
		registerHandle(8, "a_tangent_blend");
		registerHandle(9, "a_index");

		registerHandle(15, "s_diffuse");
		registerHandle(16, "s_normals");
		registerHandle(17, "s_fluid");
		registerHandle(18, "s_intensity");
		registerHandle(19, "s_reflect");
		registerHandle(20, "s_detail");
		registerHandle(21, "s_ex1");
		registerHandle(22, "s_ex2");

		registerHandle(23, "u_mtx_model");
		registerHandle(24, "u_mtx_view");
		registerHandle(25, "u_mtx_modelview");
		registerHandle(26, "u_mtx_proj");
		registerHandle(27, "u_mtx_modelviewproj");
		registerHandle(28, "u_mtx_model_inverse");
		registerHandle(29, "u_mtx_modelview_inverse");
		registerHandle(30, "u_mtx_misc");

		registerHandle(31, "u_float_blendamount");

		registerHandle(32, "u_vec3_translation");
		registerHandle(33, "u_vec3_offset");
		registerHandle(34, "u_vec3_scale");

		registerHandle(35, "u_float_angle");
		registerHandle(37, "u_float_size");
		registerHandle(38, "u_float_speed");
		registerHandle(39, "u_float_timeoffset");
		registerHandle(40, "u_float_gloss");
		registerHandle(36, "u_float_decay");

		registerHandle(41, "u_gravity");
		registerHandle(42, "u_color_0");
		registerHandle(43, "u_color_1");
		registerHandle(44, "u_color_2");
		registerHandle(45, "u_color_3");

		registerHandle(46, "u_vec3_texelsize");
		registerHandle(47, "u_vec3_wind");
		registerHandle(48, "u_vec3_direction");

		registerHandle(49, "u_vec2_size");
		registerHandle(50, "u_vec4a_bonequat");
		registerHandle(51, "u_vec4a_bonepos");
	}

	public int getProgramId(){
		return programId;
	}

	/**
	 * Example: setFloat on key 42 (u_color_0, 4 components) throws, while setFloat on a key this
	 * program lacks does nothing.
	 */
	public void setFloat(int key, float f){
		ShaderHandle sh = handles[key];
		if(sh != null){
			if(1 != sh.size){
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			GLES20.glUniform1f(sh.location, f);
		}
	}

	public void setVec2(int key, float x, float y){
		ShaderHandle sh = handles[key];
		if(sh != null){
			if(2 != sh.size){
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			GLES20.glUniform2f(sh.location, x, y);
		}
	}

	/**
	 * Activates the unit and points the sampler at it; the texture must be bound afterwards while
	 * that unit is active. texUnit must lie between 0 and 9.
	 */
	public void setTexture(int key, int texUnit){
		ShaderHandle sh = handles[key];
		if(sh != null){
			GLES20.glActiveTexture(TEXTURE_UNITS[texUnit]);
			GLES20.glUniform1i(sh.location, texUnit);
		}
	}

	public void setAttribute(int key, int vboId, int type, boolean normalized){
		setAttributeStride(key, vboId, type, normalized, 0, 0);
	}

	/**
	 * Binds the VBO first, because glVertexAttribPointer reads from the currently bound array
	 * buffer. The handle's component count is used as the size, so key 4 (a_texcoord_0) reads 2
	 * values per vertex. Stride 0 means tightly packed, and offset is a byte offset into the
	 * buffer.
	 */
	public void setAttributeStride(int key, int vboId, int type, boolean normalized, int stride, int offset){
		ShaderHandle sh = handles[key];
		if(sh != null){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
			GLES20.glVertexAttribPointer(sh.location, sh.size, type, normalized, stride, offset);
			GLES20.glEnableVertexAttribArray(sh.location);
		}
	}

	/**
	 * The size check is skipped here. The matrix is sent untransposed, as column-major data,
	 * because GLES 2.0 accepts only false for transpose.
	 */
	public void setMatrix(int key, Matrix4 mtx){
		ShaderHandle sh = handles[key];
		if(sh != null){
			// Before Gingerbread the values are copied into matrixBuffer; later versions pass the
			// matrix's own buffer. Either way the position is reset to 0, because GL reads from
			// the buffer's current position.
			if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD){
				Utility.copyToBuffer(mtx.values, 0, matrixBuffer, 16);
				matrixBuffer.position(0);
				GLES20.glUniformMatrix4fv(sh.location, 1, false, matrixBuffer);
			}else{
				FloatBuffer b = mtx.buffer;
				b.position(0);
				GLES20.glUniformMatrix4fv(sh.location, 1, false, b);
			}
		}
	}

	public void setVec3(int key, Vector3 v){
		ShaderHandle sh = handles[key];
		if(sh != null){
			if(3 != sh.size){
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			GLES20.glUniform3f(sh.location, v.x, v.y, v.z);
		}
	}

	/**
	 * Any 4-component key takes a Color4, so bone quaternions and positions are passed through the
	 * red, green, blue and alpha fields.
	 */
	public void setVec4(int key, Color4 color){
		ShaderHandle sh = handles[key];
		if(sh != null){
			if(4 != sh.size){
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			GLES20.glUniform4f(sh.location, color.red, color.green, color.blue, color.alpha);
		}
	}

	public boolean hasHandle(int key){
		return (handles[key] != null);
	}

	/**
	 * Undoes the enabling done by setAttributeStride for every attribute slot from 0 to 14 that
	 * this program has.
	 */
	public void disableAttributes(){
		for(int i = 0; i < 15; ++i){
			ShaderHandle sh = handles[i];
			if(sh != null){
				GLES20.glDisableVertexAttribArray(sh.location);
			}
		}
		// leave the first texture unit active
		GLES20.glActiveTexture(TEXTURE_UNITS[0]);
	}

	/**
	 * Only the program is deleted; the detached shaders stay alive for ShaderManager to delete or
	 * reuse.
	 */
	public void delete(){
		GLES20.glDetachShader(programId, vertexShaderId);
		GLES20.glDetachShader(programId, fragmentShaderId);
		GLES20.glDeleteProgram(programId);
		programId = -2;
	}
}
