public final class Track
{
	public short[] data;
	public int length;
}
