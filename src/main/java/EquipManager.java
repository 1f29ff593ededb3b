/*
 * Loads the item template table from the "/itsbin" resource into the static items array, a single
 * time per run, and keeps the player's owned pieces in a shared static Inventory. Instances of
 * Hero are owned pieces that point to an Item template. The equipped array has four slots indexed
 * by the template category. The constructor must run before the static methods because it creates
 * the bag. equip and unequip move pieces in and out of their slot and then re-run the player's
 * setLevel so stats reflect the change. A change to slot 0 also swaps the player's sprite frame
 * set.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class EquipManager {
    public static Item[] items;
    public static Inventory bag;
    public static Hero[] equipped;

    public static int lastUsedItemId = -1;

    public static void loadItemTable() {
        // The table is read only once, because a non-null array skips the read.
        if (items != null) return;
        try {
            InputStream stream = EquipManager.class.getResourceAsStream("/itsbin");
            DataInputStream dataInput = new DataInputStream(stream);
            // skip the header bytes
            int headerLength = dataInput.readUnsignedByte();
            // The header is a length byte followed by that many bytes, all skipped.
            for (int i = 0; i < headerLength; i++) {
                dataInput.readByte();
            }
            int recordCount = dataInput.readUnsignedShort();
            items = new Item[recordCount];
            for (byte index = 0; index < recordCount; index++) {
                Item item;
                (item = new Item()).name = dataInput.readUTF();
                item.description = dataInput.readUTF();
                item.price = dataInput.readShort();
                item.category = dataInput.readByte();
                item.quality = dataInput.readByte();
                item.stackLimit = dataInput.readByte();
                item.count = dataInput.readInt();
                // A zero byte in the resource marks the item as usable.
                item.usable = dataInput.readByte() == 0;
                item.hpBonus = dataInput.readShort();
                item.mpBonus = dataInput.readShort();
                item.attackBonus = dataInput.readShort();
                item.defenseBonus = dataInput.readShort();
                item.critChance = dataInput.readShort();
                item.dodgeChance = dataInput.readShort();
                item.luckBonus = dataInput.readByte();
                item.dodgeBonus = dataInput.readShort();
                item.critBonus = dataInput.readShort();
                item.attackPerRank = dataInput.readShort();
                item.armorBonus = dataInput.readShort();
                items[index] = item;
            }
            dataInput.close();
            stream.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void init() {
        // Resizes the bag to 60 and grants one starting piece that is equipped at once, item 8 for
        // hero class 0 and item 20 for any other class.
        bag.resize(60);
        equipped = new Hero[4];
        if (GameCanvas.heroClass == 0) {
            equipSlot(8, 1, true);
        } else {
            equipSlot(20, 1, true);
        }
    }

    public EquipManager() {
        bag = new Inventory();
    }

    public static void load(DataInputStream stream) throws Exception {
        bag.read(stream);
        equipped = bag.getEquipped();
    }

    public static void save(DataOutputStream stream) throws Exception {
        bag.write(stream);
    }

    public static boolean addItems(int slot, int count) {
        return bag.addItems(slot, count);
    }

    public final boolean equipSlot(int itemId, int count, boolean thenEquip) {
        if (addItems(itemId, count) && thenEquip) {
            // Equips only when the add succeeded and thenEquip is set; the piece found is the
            // first of that item id in the bag.
            return equip(bag.findFirstOfType(itemId));
        }
        return false;
    }

    public static void removeItems(Hero piece, int amount) {
        bag.removeItems(piece, amount);
    }

    /**
     * Consumables of category 7 restore HP when hpBonus is positive and restore MP otherwise. If
     * that value is already at its cap, the method returns early and the item is kept. Any other
     * category simply loses one unit.
     */
    public final void useItem(Hero item) {
        if (item.template.category == 7) {
            if (item.template.hpBonus > 0) {
                if (Actor.player.attributes[2] >= Actor.player.attributes[4]) {
                    GameCanvas.getInstance().showMessage("血量已满", true, true);
                    return;
                } else {
                    // Item 2 heals a flat hpBonus. Other potions heal a percentage of the cap at
                    // index 4; for example, hpBonus 30 with a cap of 500 gives 150.
                    if (item.itemId == 2) {
                        Actor.player.attributes[2] += item.template.hpBonus;
                    } else {
                        Actor.player.attributes[2] += item.template.hpBonus * Actor.player.attributes[4] / 100;
                    }
                    if (Actor.player.attributes[2] >= Actor.player.attributes[4]) {
                        Actor.player.attributes[2] = Actor.player.attributes[4];
                    }
                }
            } else if (Actor.player.attributes[3] >= Actor.player.attributes[5]) {
                GameCanvas.getInstance().showMessage("魔法已满", true, true);
                return;
            } else {
                // The talent bonus adds percentage points; for example, mpBonus 20 plus a bonus of
                // 10 with a cap of 200 gives (30*200)/100 = 60.
                Actor.player.attributes[3] += (item.template.mpBonus + Talent.mpPotionBonus) * Actor.player.attributes[5] / 100;
                if (Actor.player.attributes[3] >= Actor.player.attributes[5]) {
                    Actor.player.attributes[3] = Actor.player.attributes[5];
                }
            }
        }
        // One unit is removed only after a successful restore or for a non-consumable.
        removeItems(item, 1);
    }

    public final boolean equip(Hero piece) {
        if (piece == null) {
            return false;
        } else {
            // The category is used directly as the slot index, so it must be between 0 and 3 to
            // fit the four-slot array.
            byte category = piece.template.category;
            if (equipped[category] != null) {
                // The replaced piece loses its selected flag, so only the piece in the slot is
                // marked.
                equipped[category].selected = false;
            }
            equipped[category] = piece;
            piece.selected = true;
            if (Actor.player != null) {
                if (category == 0) {
                    refreshPlayerFrames();
                }
                // Re-applies the current level from attribute 21 so that sumStats totals are
                // reflected in player stats.
                Actor.player.setLevel(Actor.player.attributes[21], false);
            }
            return true;
        }
    }

    /**
     * Clears whatever piece sits in the slot for this piece's category, even if it is a different
     * piece.
     */
    public final void unequip(Hero piece) {
        byte category = piece.template.category;
        if (equipped[category] != null) {
            equipped[category].selected = false;
            equipped[category] = null;
        }
        if (Actor.player != null) {
            if (category == 0) {
                refreshPlayerFrames();
            }
            Actor.player.setLevel(Actor.player.attributes[21], false);
        }
    }

    /**
     * Fills a buffer sized to the whole table, then trims it to the match count. The break records
     * each item at most once even when types repeats a category.
     */
    public static short[] findIndicesByType(int[] types) {
        short[] matches = new short[items.length];
        int matchCount = 0;
        for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
            for (int typeIndex = 0; typeIndex < types.length; typeIndex++) {
                if (items[itemIndex].category == types[typeIndex]) {
                    matches[matchCount++] = (short) itemIndex;
                    break;
                }
            }
        }
        short[] result = new short[matchCount];
        System.arraycopy(matches, 0, result, 0, matchCount);
        return result;
    }

    public static boolean canLevelUp(Hero hero) {
        if (hero.rank < 10) {
            return true;
        }
        return false;
    }

    public static void levelUp(Hero hero) {
        hero.rank++;
        // Attack bonus scales with rank; for example, rank 3 with attackPerRank 5 gives 15.
        hero.rankAttack = hero.rank * hero.template.attackPerRank;
    }

    /**
     * The first call only sets the enchanted flag. Later calls wipe all seven enchant fields
     * first, so the piece carries only the newly chosen stat. The value comes from the step table
     * row for statIndex. A statIndex outside 0 to 6 sets no value.
     */
    public static void setStat(Hero hero, int statIndex, int step) {
        if (!hero.enchanted) {
            hero.enchanted = true;
        } else {
            hero.enchantStrength = 0;
            hero.enchantAgility = 0;
            hero.enchantStamina = 0;
            hero.enchantDamage = 0;
            hero.enchantDefense = 0;
            hero.enchantCrit = 0;
            hero.enchantDodge = 0;
        }
        switch (statIndex) {
            case 0:
                hero.enchantStrength = Hero.ENCHANT_STEPS[statIndex][step];
                return;
            case 1:
                hero.enchantAgility = Hero.ENCHANT_STEPS[statIndex][step];
                return;
            case 2:
                hero.enchantStamina = Hero.ENCHANT_STEPS[statIndex][step];
                return;
            case 3:
                hero.enchantDamage = Hero.ENCHANT_STEPS[statIndex][step];
                return;
            case 4:
                hero.enchantDefense = Hero.ENCHANT_STEPS[statIndex][step];
                return;
            case 5:
                hero.enchantCrit = Hero.ENCHANT_STEPS[statIndex][step];
                return;
            case 6:
                hero.enchantDodge = Hero.ENCHANT_STEPS[statIndex][step];
            default:
        }
    }

    public static int[] sumStats() {
        int[] totals = new int[12];
        for (int slot = 0; slot < equipped.length; slot++) {
            if (equipped[slot] != null) {
                totals[0] += equipped[slot].template.hpBonus;
                totals[1] += equipped[slot].template.mpBonus;
                // Slot 0 adds nothing to the attack total at index 2.
                if (slot != 0) {
                    totals[2] += equipped[slot].getAttack();
                }
                totals[3] += equipped[slot].getDefense();
                totals[4] += equipped[slot].getCritChance();
                totals[5] += equipped[slot].getDodgeChance();
                totals[6] += equipped[slot].template.luckBonus;
                totals[7] += equipped[slot].template.dodgeBonus;
                totals[8] += equipped[slot].template.critBonus;
                totals[9] += equipped[slot].enchantStrength;
                totals[10] += equipped[slot].enchantAgility;
                totals[11] += equipped[slot].enchantStamina;
            }
        }
        return totals;
    }

    public static Hero getPiece(int itemId) {
        return bag.findFirstOfType(itemId);
    }

    public static int countOf(int itemId) {
        return bag.countOf(itemId);
    }

    public static void refreshPlayerFrames() {
        if (Actor.player != null) {
            // The default frame set is 7, and class 1 uses 124. For class 0 the slot 0 item id
            // chooses the set: ids 8 to 17 give 7, ids 18 and 19 give 123.
            int frameSetId = 7;
            if (GameCanvas.heroClass == 1) {
                frameSetId = 124;
            }
            if (equipped[0] != null && GameCanvas.heroClass == 0) {
                switch (equipped[0].itemId) {
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        frameSetId = 7;
                        break;
                    case 18:
                    case 19:
                        frameSetId = 123;
                }
            }
            // Reloads only when the set changes. The old image and frame set are released, and gc
            // is run, before the new set loads, so both are never held at once.
            if (GameCanvas.heroFrameSetId != frameSetId) {
                GameCanvas.releaseImage(GameCanvas.frameSets[GameCanvas.heroFrameSetId].imageIds[1]);
                GameCanvas.releaseFrameSet(GameCanvas.heroFrameSetId);
                System.gc();
                GameCanvas.heroFrameSetId = frameSetId;
                StageMap frames = GameCanvas.loadFrameSet(frameSetId);
                Actor.player.loadFrames(frameSetId);
                Actor.player.typeId = frameSetId;
                Actor.player.animData = frames;
            }
        }
    }
}
