import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class EquipManager {
    public static Item[] items;
    public static Inventory pieceManager;
    public static Hero[] equipped;

    public static int lastType = -1;

    public static void loadItemTable() {
        if (items != null) return;
        try {
            InputStream stream = EquipManager.class.getResourceAsStream("/itsbin");
            DataInputStream dataInput = new DataInputStream(stream);
            // skip the header bytes
            int headerLength = dataInput.readUnsignedByte();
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
                item.usable = dataInput.readByte() == 0;
                item.attackBonus = dataInput.readShort();
                item.defenseBonus = dataInput.readShort();
                item.speedBonus = dataInput.readShort();
                item.hpBonus = dataInput.readShort();
                item.mpBonus = dataInput.readShort();
                item.luckBonus = dataInput.readShort();
                item.level = dataInput.readByte();
                item.dodgeBonus = dataInput.readShort();
                item.critBonus = dataInput.readShort();
                item.healBonus = dataInput.readShort();
                item.armorBonus = dataInput.readShort();
                items[index] = item;
            }
            dataInput.close();
            stream.close();
            System.gc();
        } catch (Exception e) {
            Exception failure = e;
            e.printStackTrace();
        }
    }

    public final void init() {
        pieceManager.resize(60);
        equipped = new Hero[4];
        if (GameCanvas.heroClass == 0) {
            equipSlot(8, 1, true);
        } else {
            equipSlot(20, 1, true);
        }
    }

    public EquipManager() {
        pieceManager = new Inventory();
    }

    public static void load(DataInputStream stream) throws Exception {
        pieceManager.read(stream);
        equipped = pieceManager.getEquipped();
    }

    public static void save(DataOutputStream stream) throws Exception {
        pieceManager.write(stream);
    }

    public static boolean canUse(int slot, int count) {
        return pieceManager.addItems(slot, count);
    }

    public final boolean equipSlot(int slot, int count, boolean force) {
        boolean added;
        if ((added = canUse(slot, count)) && force) {
            return equip(pieceManager.findFirstOfType(slot));
        }
        return false;
    }

    public static void applyToPiece(Hero piece, int amount) {
        pieceManager.removeItems(piece, amount);
    }

    public final void useItem(Hero item) {
        if (item.template.category == 7) {
            if (item.template.attackBonus > 0) {
                if (Actor.player.attributes[2] >= Actor.player.attributes[4]) {
                    GameCanvas.getInstance().showMessage("血量已满", true, true);
                    return;
                } else {
                    if (item.level == 2) {
                        Actor.player.attributes[2] += item.template.attackBonus;
                    } else {
                        Actor.player.attributes[2] += item.template.attackBonus * Actor.player.attributes[4] / 100;
                    }
                    if (Actor.player.attributes[2] >= Actor.player.attributes[4]) {
                        Actor.player.attributes[2] = Actor.player.attributes[4];
                    }
                }
            } else if (Actor.player.attributes[3] >= Actor.player.attributes[5]) {
                GameCanvas.getInstance().showMessage("魔法已满", true, true);
                return;
            } else {
                Actor.player.attributes[3] += (item.template.defenseBonus + Talent.luckBonus) * Actor.player.attributes[5] / 100;
                if (Actor.player.attributes[3] >= Actor.player.attributes[5]) {
                    Actor.player.attributes[3] = Actor.player.attributes[5];
                }
            }
        }
        applyToPiece(item, 1);
    }

    public final boolean equip(Hero piece) {
        if (piece == null) {
            return false;
        } else {
            byte category = piece.template.category;
            if (equipped[category] != null) {
                equipped[category].selected = false;
            }
            equipped[category] = piece;
            piece.selected = true;
            if (Actor.player != null) {
                if (category == 0) {
                    refreshSlots();
                }
                Actor.player.setLevel(Actor.player.attributes[21], false);
            }
            return true;
        }
    }

    public final void unequip(Hero piece) {
        byte category = piece.template.category;
        if (equipped[category] != null) {
            equipped[category].selected = false;
            equipped[category] = null;
        }
        if (Actor.player != null) {
            if (category == 0) {
                refreshSlots();
            }
            Actor.player.setLevel(Actor.player.attributes[21], false);
        }
    }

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
        hero.bonusAttack = hero.rank * hero.template.healBonus;
    }

    public static void setStat(Hero hero, int statIndex, int step) {
        if (!hero.locked) {
            hero.locked = true;
        } else {
            hero.bonusDefense = 0;
            hero.bonusSpeed = 0;
            hero.bonusHp = 0;
            hero.baseAttack = 0;
            hero.baseDefense = 0;
            hero.baseSpeed = 0;
            hero.baseHp = 0;
        }
        switch (statIndex) {
            case 0:
                hero.bonusDefense = Hero.UPGRADE_STEPS[statIndex][step];
                return;
            case 1:
                hero.bonusSpeed = Hero.UPGRADE_STEPS[statIndex][step];
                return;
            case 2:
                hero.bonusHp = Hero.UPGRADE_STEPS[statIndex][step];
                return;
            case 3:
                hero.baseAttack = Hero.UPGRADE_STEPS[statIndex][step];
                return;
            case 4:
                hero.baseDefense = Hero.UPGRADE_STEPS[statIndex][step];
                return;
            case 5:
                hero.baseSpeed = Hero.UPGRADE_STEPS[statIndex][step];
                return;
            case 6:
                hero.baseHp = Hero.UPGRADE_STEPS[statIndex][step];
            default:
        }
    }

    public static int[] sumStats() {
        int[] totals = new int[12];
        for (int slot = 0; slot < equipped.length; slot++) {
            if (equipped[slot] != null) {
                totals[0] += equipped[slot].template.attackBonus;
                totals[1] += equipped[slot].template.defenseBonus;
                if (slot != 0) {
                    totals[2] += equipped[slot].getAttack();
                }
                totals[3] += equipped[slot].getDefense();
                totals[4] += equipped[slot].getSpeed();
                totals[5] += equipped[slot].getHp();
                totals[6] += equipped[slot].template.level;
                totals[7] += equipped[slot].template.dodgeBonus;
                totals[8] += equipped[slot].template.critBonus;
                totals[9] += equipped[slot].bonusDefense;
                totals[10] += equipped[slot].bonusSpeed;
                totals[11] += equipped[slot].bonusHp;
            }
        }
        return totals;
    }

    public static Hero getPiece(int type) {
        return pieceManager.findFirstOfType(type);
    }

    public static int getSlotValue(int type) {
        return pieceManager.countOf(type);
    }

    public static void refreshSlots() {
        if (Actor.player != null) {
            Hero[] slots = equipped;
            int frameSetId = 7;
            if (GameCanvas.heroClass == 1) {
                frameSetId = 124;
            }
            if (slots[0] != null && GameCanvas.heroClass == 0) {
                switch (equipped[0].level) {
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
