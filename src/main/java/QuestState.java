/**
 * Mutable record of one quest's data, with public fields and no behavior or checks.
 */
public final class QuestState
{
	public short id;
	public String text;
	public short target;
	public byte kind;
	public short param;
	public byte threshold;
}
