/**
 * Wraps one owned item. It keeps an item id and the template Item looked up from
 * EquipManager.items, and the getters add per-item enchant and rank values onto the template's
 * stats. The static tables hold attribute labels, enchant step amounts, enchant costs and success
 * rates.
 */
public final class Hero
{
	public short itemId;
	public byte count;
	public short target;
	public boolean selected;
	public boolean enchanted;
	public byte rank = 0;
	public int rankAttack;
	public int enchantStrength;
	public int enchantAgility;
	public int enchantStamina;
	public int enchantDamage; 
	public int enchantDefense;
	public int enchantCrit;
	public int enchantDodge;
	public Item template;
	/**
	 * Seven labels, the same count as the rows of ENCHANT_STEPS and ENCHANT_COSTS.
	 */
	public static String[] ATTRIBUTE_NAMES = { "力量+", "敏捷+", "耐力+", "伤害+", "物抗+", "暴击+", "闪避+" };
	
	/**
	 * Rows differ in length: the first three have 12 entries, the fourth has 13 and the last three
	 * have 9. Each row has the same length as the matching row of ENCHANT_COSTS.
	 */
	public static int[][] ENCHANT_STEPS = {
		{1, 2, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20}, 
		{2, 4, 6, 10, 16, 24, 32, 40, 48, 56, 64, 72, 80}, 
		{10, 20, 30, 40, 60, 80, 100, 120, 150}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 15}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 15} 
	};
	
	public static int[][] ENCHANT_COSTS = {
		{1000, 2000, 2800, 3750, 5500, 7500, 11500, 15000, 20000, 27500, 38000, 50000}, 
		{650, 1500, 2000, 2600, 3800, 5000, 8000, 11000, 15000, 20000, 26000, 35000}, 
		{650, 1500, 2000, 2600, 3800, 5000, 8000, 11000, 15000, 20000, 26000, 35000}, 
		{300, 800, 1200, 2000, 3000, 4500, 6000, 9000, 12000, 16000, 22000, 30000, 40000}, 
		{300, 800, 1250, 2000, 4000, 7500, 12500, 17500, 25000}, 
		{250, 650, 1000, 1600, 3200, 6000, 10000, 14000, 20000}, 
		{100, 400, 800, 1250, 2000, 4000, 7500, 12500, 17500} 
	};

	public static int[] SUCCESS_RATES = { 95, 90, 85, 80, 75, 70, 65, 60, 50, 40 };

	/**
	 * id must be a valid index into EquipManager.items; target starts at -1.
	 */
	public Hero(int id)
	{
		itemId = (short)id;
		this.template = EquipManager.items[id];
		target = -1;
	}

	public final int getAttack()
	{
		return this.enchantDamage + this.rankAttack + this.template.attackBonus;
	}

	public final int getCritChance()
	{
		return this.enchantCrit + this.template.critChance;
	}

	public final int getDodgeChance()
	{
		return this.enchantDodge + this.template.dodgeChance;
	}

	public final int getDefense()
	{
		return this.enchantDefense + this.template.defenseBonus;
	}

	/**
	 * True exactly for item ids 8 through 19 inclusive.
	 */
	public final boolean isSpecial()
	{
		return (this.itemId == 8) || (this.itemId == 9) || (this.itemId == 10) || (this.itemId == 11) || (this.itemId == 12) || (this.itemId == 13) || (this.itemId == 14) || (this.itemId == 15) || (this.itemId == 16) || (this.itemId == 17) || (this.itemId == 18) || (this.itemId == 19);
	}
}
