public final class Equipment
{
	public byte type;
	public String name;
	public String description;
	public byte slot;
	public short basePower;
	public short baseDefense;
	public byte quality;
	public short weight; 
	public short value;
	public short durability;
	public byte level = 0;
	public boolean equipped;
	public byte tier;
	public byte sockets;
	public byte enchant;
	public byte rarity;
	public short reqStrength;
	public short reqAgility;
	public byte maxLevel;
	public byte minLevel;
	public byte element;
	public short cooldown;
	public byte rank;
	public short range;
	public byte speedMod;
	public short ammo;
	public byte flags;

	public final Equipment copy()
	{
		Equipment copy = new Equipment();
		copy.type = this.type;
		copy.name = this.name;
		copy.description = this.description;
		copy.slot = this.slot;
		copy.basePower = this.basePower;
		copy.baseDefense = this.baseDefense;
		copy.quality = this.quality;
		copy.weight = this.weight;
		copy.value = this.value;
		copy.durability = this.durability;
		copy.level = this.level;
		copy.equipped = this.equipped;
		copy.tier = this.tier;
		copy.sockets = this.sockets;
		copy.enchant = this.enchant;
		copy.rarity = this.rarity;
		copy.reqStrength = this.reqStrength;
		copy.reqAgility = this.reqAgility;
		copy.maxLevel = this.maxLevel;
		copy.minLevel = this.minLevel;
		copy.element = this.element;
		copy.cooldown = this.cooldown;
		copy.rank = this.rank;
		copy.range = this.range;
		copy.speedMod = this.speedMod;
		copy.ammo = this.ammo;
		copy.flags = this.flags;
		return copy;
	}

	public final boolean levelUp()
	{
		if (this.level < 6) {
			this.level =(byte)(this.level + 1);
			return true;
		}
		else
			return false;
	}

	public final int getPowerBonus()
	{
		if (this.type == 0)
			return this.level * 130;
		if (this.type == 1)
			return this.level * 150;
		if (this.type == 2)
			return this.level * 50;
		if (this.type == 3)
			return this.level * 70;
		if (this.type == 4)
			return this.level * 90;
		if (this.type == 5) {
			return this.level * 100;
		}

		return 0;
	}

	public static short getBaseCount()
	{
		return 1;
	}

	public final short calcDamage(Actor p_Player)
	{
		short total = (short)(p_Player.attributes[9] * 4 + p_Player.attributes[25]);
		short scaled = (short)(total * this.weight / 100);
		short baseAtk = (short)GameCanvas.scaleByParts(scaled, Talent.regenBonus, 2, false, false);
		return baseAtk;
	}
}
