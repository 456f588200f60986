/*
 * Parses the fixed header of a KTX texture from a buffer whose byte order the caller has already
 * set. It then walks the mip chain to record where each level's image data sits. Construction
 * leaves the buffer position at the end of the last level's data.
 */
package valrarix._engine30;

import java.nio.ByteBuffer;

class KtxHeader
{
	// Metadata
	public final int glType;
	public final int glTypeSize;
	public final int glFormat;
	public final int glInternalFormat;
	public final int glBaseInternalFormat;
	public final int pixelWidth;
	public final int pixelHeight;
	public final int pixelDepth;
	public final int numberOfArrayElements;
	public final int numberOfFaces;
	public final int numberOfMipmapLevels;
	
	// Offsets of each mip level
	public final MipLevel[] mipLevels;
	
	public KtxHeader(ByteBuffer ktxData)
	{
		// Skips the 12-byte identifier and the 4-byte endianness field; the eleven fields read
		// below end at byte 60.
		ktxData.position(16);
		glType = ktxData.getInt();
		glTypeSize = ktxData.getInt();
		glFormat = ktxData.getInt();
		glInternalFormat = ktxData.getInt();
		glBaseInternalFormat = ktxData.getInt();
		pixelWidth = ktxData.getInt();
		pixelHeight = ktxData.getInt();
		pixelDepth = ktxData.getInt();
		numberOfArrayElements = ktxData.getInt();
		numberOfFaces = ktxData.getInt();
		numberOfMipmapLevels = ktxData.getInt();
		
		// Skip this header field and all key/value data
		ktxData.position(ktxData.getInt() + ktxData.position());
		
		// Each level is a 4-byte size followed by its data, so the recorded offset is the position
		// just after the size. With 3 levels, the loop reads three sizes and hops over three data
		// blocks. A count of 0 leaves the array empty.
		mipLevels = new MipLevel[numberOfMipmapLevels];
		for (int mipIndex = 0; mipIndex < numberOfMipmapLevels; ++mipIndex)
		{
			int bytesOfImageData = ktxData.getInt();
			mipLevels[mipIndex] = new MipLevel(mipIndex, bytesOfImageData, ktxData.position());
			ktxData.position(ktxData.position() + bytesOfImageData);
		}
	}
	
	@Override public String toString()
	{
		String s = "";
		for (int i = 0; i < numberOfMipmapLevels; ++i)
		{
			MipLevel mip = mipLevels[i];
			s += String.format("\nmip level %d offset: %d size: %d", mip.level, mip.offset, mip.size);
		}
		return String.format(
				"glType: %x\nglTypeSize: %d\nglFormat: %x\nglInternalFormat: %x\n" +
				"glBaseInternalFormat: %x\nDimensions: %dx%dx%d\nArray Elements: %d\n" +
				"Cube Map Faces: %d\nMipmap Levels: %d%s",
				glType, glTypeSize, glFormat, glInternalFormat, glBaseInternalFormat,
				pixelWidth, pixelHeight, pixelDepth, numberOfArrayElements,
				numberOfFaces, numberOfMipmapLevels, s);
	}
};
