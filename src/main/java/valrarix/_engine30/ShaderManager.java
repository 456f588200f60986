/*
 * Compiles vertex and fragment shaders from raw resources, caches shader ids by resource name plus
 * define list, and links pairs of them into named ShaderProgram2 objects. createProgram builds and
 * stores a program, falling back to the built-in default shaders when loading or linking throws.
 * getProgram looks a program up by name and maps an unknown name to the default program.
 * initDefaults compiles that default pair lazily, and unloadAll deletes every program and shader
 * and then rebuilds the defaults. All of these issue GL calls, so they need a current GL context.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.HashMap;

public final class ShaderManager {
	/**
	 * Remembers the last name getProgram found in the map, together with its program.
	 */
	private String currentName = null;
	private ShaderProgram2 currentProgram = null;

	private HashMap<String, ShaderProgram2> programs = new HashMap<String, ShaderProgram2>();
	/**
	 * Keyed by the name plus each define, so the same source compiled with different defines gets
	 * its own shader id.
	 */
	private HashMap<String, Integer> shaderIds = new HashMap<String, Integer>();

	private boolean initialized = false;

	/**
	 * Returns a compiled shader id or throws; on a compile failure it logs the driver's info log
	 * and deletes the shader object first, so no half-built shader is left behind.
	 */
	private int compileShader(int type, String source){
		int shaderId = GLES20.glCreateShader(type);
		if(shaderId == 0){
			throw new RuntimeException("ShaderManager: error creating the shader object.");
		}
		GLES20.glShaderSource(shaderId, source);
		GLES20.glCompileShader(shaderId);
		IntBuffer compiled = Utility.newIntBuffer(1);
		GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compiled);
		if(compiled.get(0) == 0){
			String msg = "ShaderManager: compile error log:\n";
			msg += GLES20.glGetShaderInfoLog(shaderId);
			Logger.error(msg);
			GLES20.glDeleteShader(shaderId);
			throw new RuntimeException("ShaderManager: error compiling the shader.");
		}
		return shaderId;
	}

	/**
	 * Example: name "lit" with defines "#define A" and "#define B" gives key "lit;#define
	 * A;#define B" and the source "#define A\n#define B\n" followed by the file text. The file is
	 * read and compiled only on a cache miss.
	 */
	private int loadShader(int type, String name, String...defines){
		Integer shaderId;
		String source = "";
		String key = name;
		for(String def : defines){
			key += ";" + def;
			source += def + "\n";
		}
		shaderId = shaderIds.get(key);
		if(shaderId == null){
			try{
				// the defines are prepended to the shader source
				source += readShaderSource(name);
			}catch(Exception e){
				// The original exception is replaced, so the caller only sees which resource
				// failed.
				throw new RuntimeException("ShaderManager: error loading " + name);
			}
			shaderId = compileShader(type, source);
			shaderIds.put(key, shaderId);
		}
		return shaderId;
	}

	/**
	 * Reads a raw resource line by line and splices in included files recursively, so nested
	 * includes are expanded too.
	 */
	private String readShaderSource(String name) throws IOException{
		InputStream stream = ResourceHelper.openRawByName(name);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 4096);
		String str;
		String line;
		String source = "";
		while((line = reader.readLine()) != null){
			str = line;
			String[] tokens = line.split("\\s");
			// A line starting with "#include common.glsl" is replaced by the whole text of the raw
			// resource "common", because raw resource names carry no extension.
			if( (tokens.length > 0) && (tokens[0].contentEquals("#include")) ){
				String filename = tokens[1];
				if(filename.contains(".")){
					filename = filename.split("\\.")[0];
				}
				try{
					str = readShaderSource(filename);
				}catch(Exception e){
					Logger.error("ShaderManager: error loading include file: " + filename);
					throw e;
				}
			}
			source += str + "\n";
		}
		reader.close();
		return source;
	}

	private void initDefaults(){
		if(!initialized){
			String vs =
				"attribute vec4 a_position;  \n" +
				"attribute vec2 a_texcoord_0;  \n" +
				"varying vec2 v_texcoord_0;  \n" +
				"uniform mat4 u_mtx_modelviewproj;  \n" +
				"void main()  \n" +
				"{  \n" +
				"\tgl_Position = u_mtx_modelviewproj * a_position;  \n" +
				"\tv_texcoord_0 = a_texcoord_0;  \n" +
				"}  \n";
			String ps =
				"precision mediump float;  \n" +
				"varying vec2 v_texcoord_0;  \n" +
				"uniform sampler2D s_diffuse;  \n" +
				"void main()  \n" +
				"{  \n" +
				"\tgl_FragColor = vec4( v_texcoord_0.x, 1.0, v_texcoord_0.y, 1.0 );  \n" +
				"}  \n";
			int vsId = compileShader(GLES20.GL_VERTEX_SHADER, vs);
			int psId = compileShader(GLES20.GL_FRAGMENT_SHADER, ps);
			// These keys match the names createProgram's fallback passes to loadShader with no
			// defines, so that fallback finds them in the cache instead of reading a resource.
			shaderIds.put("def_vs", vsId);
			shaderIds.put("def_ps", psId);
			programs.put("def", new ShaderProgram2(vsId, psId));
			initialized = true;
		}
	}

	public ShaderProgram2 getProgram(String name){
		ShaderProgram2 program;
		// This compares references, so only the same String object as the last successful lookup
		// takes this shortcut; an equal but distinct string goes through the map.
		if(name == currentName){
			program = currentProgram;
		}else{
			try{
				program = programs.get(name);
				if(program == null){
					throw new Exception();
				}
				currentProgram = program;
				currentName = name;
			}catch(Exception e){
				Logger.error("ERROR: couldn't find ShaderProgram: " + name);
				initDefaults();
				program = programs.get("def");
				programs.put(name, program);
			}
		}
		return program;
	}

	public ShaderProgram2 createProgram(String name, String vs, String ps, String...defines){
		ShaderProgram2 program;
		if(programs.containsKey(name)){
			Logger.info("ShaderManager: Already have a program with name: " + name);
			program = programs.get(name);
		}else{
			// The defaults must exist before the try block, because the fallback relies on the
			// cached "def_vs" and "def_ps" ids.
			if(!initialized){
				initDefaults();
			}
			int vs_id;
			int ps_id;
			try{
				Logger.info("ShaderManager reading " + vs + ", " + ps);
				vs_id = loadShader(GLES20.GL_VERTEX_SHADER, vs, defines);
				ps_id = loadShader(GLES20.GL_FRAGMENT_SHADER, ps, defines);
				program = new ShaderProgram2(vs_id, ps_id);
				programs.put(name, program);
			}catch(Exception e){
				Logger.error("CreateProgram: Error creating new ShaderProgram " + name + "!");
				e.printStackTrace();
				Logger.info("CreateProgram: Creating from default!");
				vs_id = loadShader(GLES20.GL_VERTEX_SHADER, "def_vs");
				ps_id = loadShader(GLES20.GL_FRAGMENT_SHADER, "def_ps");
				program = new ShaderProgram2(vs_id, ps_id);
				programs.put(name, program);
			}
		}
		return program;
	}

	/**
	 * Programs are deleted before their shaders, and initialized is reset so that initDefaults
	 * really recompiles the default pair afterwards.
	 */
	public void unloadAll(){
		Logger.info("ShaderManager unloading all shaders");
		for(ShaderProgram2 program : programs.values()){
			program.delete();
		}
		initialized = false;
		programs.clear();
		currentName = null;
		for(int shaderId : shaderIds.values()){
			GLES20.glDeleteShader(shaderId);
		}
		shaderIds.clear();
		initDefaults();
	}

}
