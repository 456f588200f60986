/*
 * Reads a texture file into a direct ByteBuffer and hands it to a subclass's decode for a given
 * file extension. The file is looked up in three places in turn. load turns any failure into a
 * null result, and exists and loadDimensions build on load or readFile.
 */
package valrarix._engine30;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class TextureLoader {
	private final String extension;
	protected abstract Texture decode(ByteBuffer data, boolean loadAllMipLevels);

	public TextureLoader(String ext){
		extension = ext;
	}

	private ByteBuffer readFile(String resourceName) throws IOException{
		InputStream ins = null;
		try{
			// The lookup order is: the raw resource "name_ext", then the asset "name.ext", then
			// the app-private file "name.ext". resourceName keeps the extension it gains here for
			// both later attempts.
			ins = ResourceHelper.openRawByName(resourceName + "_" + extension);
		}catch(Exception e1){
			resourceName += "." + extension;
			try{
				ins = ResourceHelper.openAsset(resourceName);
			}catch(Exception e2){
				Context ctx = ResourceHelper.getContext();
				try{
					// When all three lookups fail, ins stays null and the next use throws, which
					// load and exists catch.
					ins = ctx.openFileInput(resourceName);
				}catch(Exception e3){ }
			}
		}

		// Reads to the end of the stream: available() and a single read may both come up short.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(ins.available());
		byte[] chunk = new byte[4096];
		for(int n; (n = ins.read(chunk)) != -1; ){
			bytes.write(chunk, 0, n);
		}
		// The bytes are copied into a direct buffer and rewound so decode reads from the start.
		byte[] myByteArray = bytes.toByteArray();
		ByteBuffer buffer = ByteBuffer.allocateDirect(myByteArray.length);
		buffer.put(myByteArray);
		buffer.position(0);
		try{
			ins.close();
		}catch(Exception e3){ }
		return buffer;
	}

	public Texture load(String file, boolean loadAllMipLevels){
		Texture texture = null;
		try{
			ByteBuffer buffer = readFile(file);
			texture = decode(buffer, loadAllMipLevels);
		}catch(Exception e){ }
		return texture;
	}

	/**
	 * Whether readFile finds the texture in any of its three places.
	 */
	public boolean exists(String resourceName){
		try{
			readFile(resourceName);
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Loads and decodes the whole texture, then fills size and real with width and height at
	 * indices 0 and 1 only on success; the arrays are untouched when it returns false.
	 */
	public boolean loadDimensions(String resourceName, int type, int[] size, int[] real, boolean loadAllMipLevels){
		Texture texture = load(resourceName, loadAllMipLevels);
		if(texture != null){
			size[0] = texture.width;
			size[1] = texture.height;
			real[0] = texture.realWidth;
			real[1] = texture.realHeight;
		}
		return (texture != null);
	}
}
