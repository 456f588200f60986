/*
 * Decodes a single-face 2D ETC1 KTX buffer and uploads its mip levels into whichever GL_TEXTURE_2D
 * is currently bound. The signature check and then the byte-order fix must run before KtxHeader
 * reads any field. Anything that is not plain 2D ETC1 throws.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@SuppressLint("DefaultLocale") public class KtxTextureLoader extends TextureLoader
{
	public KtxTextureLoader()
	{
		super("ktx");
	}
	
	private static boolean hasKtxSignature(ByteBuffer ktxData)
	{
		final byte[] KTX_SIGNATURE =
			{(byte)0xAB, (byte)0x4B, (byte)0x54, (byte)0x58, (byte)0x20, 
			 (byte)0x31, (byte)0x31, (byte)0xBB, (byte)0x0D, (byte)0x0A, 
			 (byte)0x1A, (byte)0x0A};
		
		// Buffers shorter than the identifier are rejected before reading; otherwise the check
		// leaves the position at 12.
		if (ktxData.limit() < KTX_SIGNATURE.length)
		{
			return(false);
		}
		
		byte[] fileSignature = new byte[KTX_SIGNATURE.length];
		ktxData.position(0);
		ktxData.get(fileSignature);
		return(Arrays.equals(KTX_SIGNATURE, fileSignature));
	}
	
	private static void fixByteOrder(ByteBuffer ktxData)
	{
		// The endianness field reads 0x04030201 when the byte order is already correct
		// If it comes out as 0x01020304, the byte order needs to be flipped
		if (0x01020304 != ktxData.getInt(0x0C))
		{
			return;
		}
		// The order setting lives on the buffer, so every later getInt, including those in
		// KtxHeader, uses it; the absolute read above does not move the position.
		ktxData.order(ktxData.order() == ByteOrder.LITTLE_ENDIAN ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}
	
	@Override
	protected Texture decode(ByteBuffer ktxData, boolean loadAllMipLevels)
	{
		if (!hasKtxSignature(ktxData))
		{
			throw new RuntimeException("Invalid .ktx format");
		}
		fixByteOrder(ktxData);
		KtxHeader header = new KtxHeader(ktxData);
		
		// A height of 0 marks a 1D texture, while array elements, depth or extra faces mark array,
		// 3D or cube textures.
		if (header.numberOfFaces > 1 || header.numberOfArrayElements > 0 || header.pixelDepth > 0 || header.pixelHeight == 0)
		{
			Logger.log(" - Error: skipping non-2D texture in .ktx file:\n" + header);
			throw new RuntimeException();
		}
		// 0x8D64 is GL_ETC1_RGB8_OES
		if (header.glType != 0 || header.glTypeSize != 1 || header.glFormat != 0 || header.glInternalFormat != 0x8D64)
		{
			Logger.log(" - Error: skipping non-ETC1 texture in .ktx file:\n" + header);
			throw new RuntimeException();
		}
		
		// Without loadAllMipLevels, only level 0 is uploaded, or no level if the file lists none.
		int numLevelsToLoad = loadAllMipLevels ? header.mipLevels.length : Math.min(1, header.mipLevels.length);

		// Clear last error flag
		int e0 = GLES20.glGetError();
		// A pending earlier error is only logged, not thrown, so the uploads still proceed.
		if (e0 != GLES30.GL_NO_ERROR)
		{
			Logger.error(String.format(" - TextureLoader detected error before uploading mips: 0x%x", e0));
		}
		
		for (int mipIndex = 0; mipIndex < numLevelsToLoad; ++mipIndex)
		{
			MipLevel mip = header.mipLevels[mipIndex];
			// glCompressedTexImage2D reads from the buffer's current position, so the buffer must
			// first seek to the level's data.
			ktxData.position(mip.offset);
			// Dimensions halve per level and stop at 1: a 256-wide texture is 32 wide at level 3
			// and 1 wide at level 9.
			int width = Math.max(1, header.pixelWidth >> mip.level);
			int height = Math.max(1, header.pixelHeight >> mip.level);
			
			GLES20.glCompressedTexImage2D(
				GLES30.GL_TEXTURE_2D, mip.level, header.glInternalFormat,
				width, height, 0, mip.size, ktxData);
			int e = GLES20.glGetError();
			if (e != GLES30.GL_NO_ERROR)
			{
				Logger.error(String.format(" - Error %d uploading mip level 0x%x to OpenGL!", e, mip.level));
				throw new RuntimeException();
			}
			GLES20.glFinish();
		}
		
		return new Texture(
			0, header.glType, header.pixelWidth, header.pixelHeight,
			header.pixelWidth, header.pixelHeight, false);
	}
}
