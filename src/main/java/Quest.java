/**
 * Plain data record for a quest, with reward arrays and its step states.
 */
public final class Quest
{
	public byte type;
	public String title;
	public byte chain;
	public byte level;
	public short giverId;
	public boolean repeatable;
	public int goldReward;
	public short[] itemRewards;
	public QuestState[] steps;
	public byte[] rewardCounts;
}
