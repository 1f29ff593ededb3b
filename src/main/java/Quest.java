public final class Quest
{
	public byte type;
	public String title;
	public byte state;
	public byte difficulty;
	public short expReward;
	public boolean repeatable;
	public int goldReward;
	public short[] itemRewards;
	public QuestState[] steps;
	public byte[] flags;
}
