/**
 * Holds the stats of one item type. getCategoryName maps category, which must be 0 to 8, to one of
 * nine labels; any other value throws ArrayIndexOutOfBoundsException.
 */
public final class Item
{
	public String name;
	public String description;
	public short price;
	public byte category;
	public byte quality;
	public byte stackLimit;
	public int count;
	public boolean usable;
	public short hpBonus;
	public short mpBonus;
	public short attackBonus;
	public short defenseBonus;
	public short critChance;
	public short dodgeChance;
	public byte luckBonus;
	public short dodgeBonus;
	public short critBonus;
	public short attackPerRank;
	public short armorBonus;
	public short data;
	private static String[] CATEGORY_NAMES = { "武器", "护甲", "靴子", "饰品", "宝物", "书籍", "任务物品", "药品", "消耗品" };

	public final String getCategoryName()
	{
		return CATEGORY_NAMES[this.category];
	}
}
