/**
 * Holds one equipment entry as public fields. copy duplicates it, levelUp and getPowerBonus work
 * on level, and getManaCost derives a cost from a caster's attributes, costPercent and the static
 * Talent.manaCostCut.
 */
public final class Equipment
{
	public byte type;
	public String name;
	public String description;
	public byte slot;
	public short baseCooldown;
	public short cooldown;
	public byte quality;
	public short costPercent; 
	public short cooldownElapsed;
	public short requiredLevel;
	public byte level = 0;
	public boolean equipped;
	public byte tier;
	public byte sockets;
	public byte enchant;
	public byte inflictChance2;
	public short reqStrength;
	public short inflictTicks2;
	public byte maxLevel;
	public byte minLevel;
	public byte inflictChance3;
	public short inflictTicks3;
	public byte inflictChance4;
	public short inflictTicks4;
	public byte inflictChance5;
	public short inflictTicks5;
	public byte flags;

	/**
	 * Copies field by field, so a field added to the class must be added here as well; name and
	 * description share the same immutable String objects.
	 */
	public final Equipment copy()
	{
		Equipment copy = new Equipment();
		copy.type = this.type;
		copy.name = this.name;
		copy.description = this.description;
		copy.slot = this.slot;
		copy.baseCooldown = this.baseCooldown;
		copy.cooldown = this.cooldown;
		copy.quality = this.quality;
		copy.costPercent = this.costPercent;
		copy.cooldownElapsed = this.cooldownElapsed;
		copy.requiredLevel = this.requiredLevel;
		copy.level = this.level;
		copy.equipped = this.equipped;
		copy.tier = this.tier;
		copy.sockets = this.sockets;
		copy.enchant = this.enchant;
		copy.inflictChance2 = this.inflictChance2;
		copy.reqStrength = this.reqStrength;
		copy.inflictTicks2 = this.inflictTicks2;
		copy.maxLevel = this.maxLevel;
		copy.minLevel = this.minLevel;
		copy.inflictChance3 = this.inflictChance3;
		copy.inflictTicks3 = this.inflictTicks3;
		copy.inflictChance4 = this.inflictChance4;
		copy.inflictTicks4 = this.inflictTicks4;
		copy.inflictChance5 = this.inflictChance5;
		copy.inflictTicks5 = this.inflictTicks5;
		copy.flags = this.flags;
		return copy;
	}

	/**
	 * Caps level at 6: from 0 to 5 it increments and returns true, while at 6 or above it changes
	 * nothing and returns false.
	 */
	public final boolean levelUp()
	{
		if (this.level < 6) {
			this.level =(byte)(this.level + 1);
			return true;
		}
		else
			return false;
	}

	/**
	 * Multiplies level by a per-type factor, e.g. type 1 at level 3 gives 3 * 150 = 450; a type
	 * outside 0 to 5 gives 0.
	 */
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

	/**
	 * With attributes[9] = 50 and attributes[25] = 20 the total is 220, and costPercent 30 gives
	 * 66, which GameCanvas.scaleByParts then adjusts with Talent.manaCostCut. Both intermediate
	 * values are cast to short, so anything above 32767 wraps.
	 */
	public final short getManaCost(Actor caster)
	{
		short total = (short)(caster.attributes[9] * 4 + caster.attributes[25]);
		short scaled = (short)(total * this.costPercent / 100);
		return (short)GameCanvas.scaleByParts(scaled, Talent.manaCostCut, 2, false, false);
	}
}
