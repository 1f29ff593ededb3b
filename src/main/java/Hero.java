public final class Hero
{
	public short level;
	public byte quality;
	public short target;
	public boolean selected;
	public boolean locked;
	public byte rank = 0;
	public int bonusAttack;
	public int bonusDefense;
	public int bonusSpeed;
	public int bonusHp;
	public int baseAttack; 
	public int baseDefense;
	public int baseSpeed;
	public int baseHp;
	public Item template;
	public static String[] ATTRIBUTE_NAMES = { "力量+", "敏捷+", "耐力+", "伤害+", "物抗+", "暴击+", "闪避+" };
	
	public static int[][] UPGRADE_STEPS = {
		{1, 2, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20}, 
		{2, 4, 6, 10, 16, 24, 32, 40, 48, 56, 64, 72, 80}, 
		{10, 20, 30, 40, 60, 80, 100, 120, 150}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 15}, 
		{1, 2, 3, 4, 6, 8, 10, 12, 15} 
	};
	
	public static int[][] UPGRADE_COSTS = {
		{1000, 2000, 2800, 3750, 5500, 7500, 11500, 15000, 20000, 27500, 38000, 50000}, 
		{650, 1500, 2000, 2600, 3800, 5000, 8000, 11000, 15000, 20000, 26000, 35000}, 
		{650, 1500, 2000, 2600, 3800, 5000, 8000, 11000, 15000, 20000, 26000, 35000}, 
		{300, 800, 1200, 2000, 3000, 4500, 6000, 9000, 12000, 16000, 22000, 30000, 40000}, 
		{300, 800, 1250, 2000, 4000, 7500, 12500, 17500, 25000}, 
		{250, 650, 1000, 1600, 3200, 6000, 10000, 14000, 20000}, 
		{100, 400, 800, 1250, 2000, 4000, 7500, 12500, 17500} 
	};

	public static int[] SUCCESS_RATES = { 95, 90, 85, 80, 75, 70, 65, 60, 50, 40 };

	public Hero(int heroType)
	{
		level = (short)heroType;
		this.template = EquipManager.items[heroType];
		target = (short)-1;
	}

	public final int getAttack()
	{
		return this.baseAttack + this.bonusAttack + this.template.speedBonus;
	}

	public final int getSpeed()
	{
		return this.baseSpeed + this.template.mpBonus;
	}

	public final int getHp()
	{
		return this.baseHp + this.template.luckBonus;
	}

	public final int getDefense()
	{
		return this.baseDefense + this.template.hpBonus;
	}

	public final boolean isSpecial()
	{
		return (this.level == 8) || (this.level == 9) || (this.level == 10) || (this.level == 11) || (this.level == 12) || (this.level == 13) || (this.level == 14) || (this.level == 15) || (this.level == 16) || (this.level == 17) || (this.level == 18) || (this.level == 19);
	}
}
