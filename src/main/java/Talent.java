/**
 * Represents one talent together with the static bonuses that all talents share. advance raises
 * the level of an active talent below maxLevel. applyLevel then overwrites the one static field
 * chosen by kind with a value derived from the new level. After that, every talent in
 * TalentTree.records re-runs updateActive, so talents that depend on this one can unlock.
 */
public final class Talent
{
	public byte kind;
	public String name;
	public String description;
	public byte[] costs;
	public static short healthBonus;
	public static short manaBonus;
	public static short attackBonus;
	public static short speedBonus;
	public static short staminaBonus;
	public static short strengthBonus;
	public static short agilityBonus;
	public static short luckBonus;
	public static short lifeSteal;
	public static short healthRegen;
	public static short moraleBonus;
	public static short mpPotionBonus;
	public static short manaCostCut;
	public static short manaRegen;
	public static short defenseBonus;
	public static short focusBonus;
	public static short weaponBonus;
	public static short critBonus;
	public static short dodgeBonus;
	public static short reductionRate;
	public byte maxLevelCap;
	public boolean hasPrerequisite;
	public boolean enabled;
	public byte prerequisiteKind;
	public byte tier;
	public byte condition;
	public byte threshold;
	public byte currentLevel = 0;
	public byte maxLevel;
	public byte tableIndex;
	public boolean active = false;
	public static int sharedLevel;

	public Talent()
	{
		this.costs = new byte[3];
	}

	/**
	 * Condition 0 always activates, and condition 1 needs the prerequisite talent at level
	 * threshold or higher. Condition 2 needs a non-null player with attributes[21] of at least
	 * threshold, plus a prerequisite result other than 2. Any other condition leaves active as it
	 * was, and so does result 0 under condition 1 after its message.
	 */
	public final void updateActive()
	{
		if (this.condition == 0)
			this.active = true;
		else if (this.condition == 1) {
			switch (checkPrerequisite(this.threshold)) {
			case 0:
				System.out
						.println("限制类型选择的上级等级限制，限制数值异常");
				break;
			case 1:
				this.active = true;
				break;
			case 2:
				this.active = false;
			}

		} else if (this.condition == 2)
			if ((Actor.player != null) && (Actor.player.attributes[21] >= this.threshold)) {
				switch (checkPrerequisite(1)) {
				case 0:
					this.active = true;
					break;
				case 1:
					this.active = true;
					break;
				case 2:
					this.active = false;
				}

			} else
				this.active = false;
	}

	/**
	 * Returns 0 when there is no prerequisite or no record of prerequisiteKind. Otherwise the
	 * first matching record alone decides: 1 if its currentLevel reaches minLevel, else 2.
	 */
	private int checkPrerequisite(int minLevel)
	{
		Talent[] talents = TalentTree.records;
		if (this.hasPrerequisite) {
			for (int i = 0; i < talents.length; i++) {
				if (talents[i].kind != this.prerequisiteKind)
					continue;
				if (talents[i].currentLevel >= minLevel)
					return 1;

				return 2;
			}

		}

		return 0;
	}

	/**
	 * Returns 0 when inactive, 1 when already at maxLevel and 2 after advancing.
	 */
	public final int advance()
	{
		if (this.active)
		{
			if (this.currentLevel < this.maxLevel)
			{
				applyLevel();

				for (int i = 0; i < TalentTree.records.length; i++)
				{
					TalentTree.records[i].updateActive();
				}

				return 2;
			}

			return 1;
		}

		return 0;
	}

	/**
	 * Each kind replaces its field rather than adding to it, e.g. kind 2 at level 3 sets
	 * attackBonus to 15. Kinds outside 0 to 19 only raise the level.
	 */
	private void applyLevel()
	{
		this.currentLevel = (byte)(this.currentLevel + 1);
		switch (this.kind)
		{
		case 0:
			healthBonus = this.currentLevel;
			break;
		case 1:
			manaBonus = (short)(this.currentLevel * 2);
			break;
		case 2:
			attackBonus = (short)(this.currentLevel * 5);
			break;
		case 3:
			speedBonus = (short)(this.currentLevel * 2);
			break;
		case 4:
			staminaBonus = (short)(this.currentLevel * 5);
			break;
		case 5:
			strengthBonus = this.currentLevel;
			break;
		case 6:
			luckBonus = this.currentLevel;
			break;
		case 7:
			mpPotionBonus = (short)(this.currentLevel * 2);
			break;
		case 8:
			manaCostCut = (short)(this.currentLevel * 4);
			break;
		case 9:
			manaRegen = (short)(this.currentLevel * 3);
			break;
		case 10:
			agilityBonus = this.currentLevel;
			break;
		case 11:
			lifeSteal = (short)(this.currentLevel * 2);
			break;
		case 12:
			defenseBonus = (short)(this.currentLevel * 20);
			break;
		case 13:
			focusBonus = (short)(this.currentLevel * 2);
			break;
		case 14:
			weaponBonus = (short)(this.currentLevel * 5);
			break;
		case 15:
			healthRegen = this.currentLevel;
			break;
		case 16:
			moraleBonus = (short)(this.currentLevel * 2);
			break;
		case 17:
			critBonus = (short)(this.currentLevel * 2);
			break;
		case 18:
			dodgeBonus = (short)(this.currentLevel * 2);
			break;
		case 19:
			// Level 4 gives a rate of 80, so a base cooldown of 50 becomes 40, and cooldownElapsed
			// is overwritten with that same value.
			reductionRate = (short)(100 - this.currentLevel * 5);
			// rescale every active entry by the new rate
			for (int i = 0; i < GameCanvas.playerSkills.size; i++)
			{
				GameCanvas.playerSkills.getEquipment(i).cooldown = (short)(GameCanvas.playerSkills.getEquipment(i).baseCooldown * reductionRate / 100);
				GameCanvas.playerSkills.getEquipment(i).cooldownElapsed = GameCanvas.playerSkills.getEquipment(i).cooldown;
			}
		}
	}
}
