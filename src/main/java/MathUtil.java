/**
 * Gives the Euclidean length of offset (dx, dy), truncated toward zero: (1, 1) yields 1.
 */
public final class MathUtil
{
	public static int distance(int dx, int dy)
	{
		return (int) Math.sqrt(dx * dx + dy * dy);
	}
}
