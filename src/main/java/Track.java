/**
 * Plain data holder pairing a short array with an integer type id.
 */
public final class Track
{
	public short[] data;
	public int typeId;
}
