package valrarix._engine30;

/**
 * One mip level of a .ktx file: its number, its byte count and where its data starts.
 */
class MipLevel
{
	public final int level;
	public final int size;
	public final int offset;

	public MipLevel(int level, int size, int offset)
	{
		this.level = level;
		this.size = size;
		this.offset = offset;
	}
}
