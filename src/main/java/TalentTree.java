/*
 * Loads talent definitions once from the /nabin resource, sorts them into four tables by table
 * index, and saves or restores progress. loadRecords fills records, and dispatchRecords must then
 * run before saveState or loadState, because both walk the first five talents of each table. The
 * saved block is one int and twenty shorts of class-wide Talent bonuses, followed by an active
 * flag and a level for each of the twenty table slots, and loadState reads it back in the same
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class TalentTree {
    /**
     * Null until loadRecords runs; resetRecords and dispatchRecords index it directly.
     */
    public static Talent[] records;
    /**
     * One list per table index, 0 to 3.
     */
    public static ObjectList[] tables = {new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList()};

    public static void loadRecords() {
        // Already loaded, so repeat calls do nothing.
        if (records != null) {
            return;
        }
        try {
            InputStream resourceAsStream = TalentTree.class.getResourceAsStream("/nabin");
            DataInputStream stream;
            // The first byte counts header bytes, which are read and discarded.
            int headerCount = (stream = new DataInputStream(resourceAsStream)).readUnsignedByte();
            for (int i = 0; i < headerCount; i++) {
                stream.readByte();
            }
            int recordCount;
            // The array is assigned before parsing, so if parsing throws, records stays set with
            // empty slots and the guard above stops a later call from loading again.
            records = new Talent[recordCount = stream.readUnsignedShort()];
            for (byte index = 0; index < recordCount; index++) {
                Talent talent;
                (talent = new Talent()).kind = index;
                talent.name = stream.readUTF();
                talent.description = stream.readUTF();
                talent.maxLevelCap = stream.readByte();
                stream.readByte();
                talent.hasPrerequisite = stream.readByte() != 0;
                talent.prerequisiteKind = stream.readByte();
                talent.enabled = stream.readByte() != 0;
                // The three cost bytes fill the first three entries of talent.costs.
                for (int i = 0; i < 3; i++) {
                    talent.costs[i] = stream.readByte();
                }
                stream.readByte();
                talent.tier = stream.readByte();
                talent.condition = stream.readByte();
                talent.threshold = stream.readByte();
                talent.maxLevel = stream.readByte();
                talent.tableIndex = stream.readByte();
                records[index] = talent;
            }
            stream.close();
            resourceAsStream.close();
            System.gc();
            return;
        } catch (Exception e1) {
            GameCanvas.printError(e1);
            return;
        }
    }

    /**
     * Sets every talent's level to zero and has each one recompute its active state through
     * updateActive.
     */
    public static void resetRecords() {
        for (int i = 0; i < records.length; i++) {
            records[i].currentLevel = 0;
            records[i].updateActive();
        }
    }

    /**
     * A talent whose tableIndex is not 0 to 3 goes into no table; each table keeps file order.
     */
    public static void dispatchRecords() {
        for (int i = 0; i < records.length; i++) {
            if (records[i].tableIndex == 0) {
                tables[0].add(records[i]);
            }
            if (records[i].tableIndex == 1) {
                tables[1].add(records[i]);
            }
            if (records[i].tableIndex == 2) {
                tables[2].add(records[i]);
            }
            if (records[i].tableIndex == 3) {
                tables[3].add(records[i]);
            }
        }
    }

    /**
     * Writes 84 bytes: 4 for sharedLevel, 40 for the twenty shorts and 40 for twenty boolean and
     * byte pairs. writeShort keeps only the low 16 bits of each bonus.
     */
    public static void saveState(DataOutputStream stream) throws Exception {
        stream.writeInt(Talent.sharedLevel);
        stream.writeShort(Talent.healthBonus);
        stream.writeShort(Talent.manaBonus);
        stream.writeShort(Talent.attackBonus);
        stream.writeShort(Talent.speedBonus);
        stream.writeShort(Talent.staminaBonus);
        stream.writeShort(Talent.strengthBonus);
        stream.writeShort(Talent.agilityBonus);
        stream.writeShort(Talent.luckBonus);
        stream.writeShort(Talent.lifeSteal);
        stream.writeShort(Talent.healthRegen);
        stream.writeShort(Talent.moraleBonus);
        stream.writeShort(Talent.mpPotionBonus);
        stream.writeShort(Talent.manaCostCut);
        stream.writeShort(Talent.manaRegen);
        stream.writeShort(Talent.defenseBonus);
        stream.writeShort(Talent.focusBonus);
        stream.writeShort(Talent.weaponBonus);
        stream.writeShort(Talent.critBonus);
        stream.writeShort(Talent.dodgeBonus);
        stream.writeShort(Talent.reductionRate);
        // Four tables of five slots each, so every table must hold at least five talents.
        for (int i = 0; i < 4; i++) {
            for (int i1 = 0; i1 < 5; i1++) {
                stream.writeBoolean(tables[i].getTalent(i1).active);
                stream.writeByte(tables[i].getTalent(i1).currentLevel);
            }
        }
    }

    /**
     * Field order must match saveState exactly; a change to one needs the same change in the
     * other.
     */
    public static void loadState(DataInputStream stream) throws Exception {
        Talent.sharedLevel = stream.readInt();
        Talent.healthBonus = stream.readShort();
        Talent.manaBonus = stream.readShort();
        Talent.attackBonus = stream.readShort();
        Talent.speedBonus = stream.readShort();
        Talent.staminaBonus = stream.readShort();
        Talent.strengthBonus = stream.readShort();
        Talent.agilityBonus = stream.readShort();
        Talent.luckBonus = stream.readShort();
        Talent.lifeSteal = stream.readShort();
        Talent.healthRegen = stream.readShort();
        Talent.moraleBonus = stream.readShort();
        Talent.mpPotionBonus = stream.readShort();
        Talent.manaCostCut = stream.readShort();
        Talent.manaRegen = stream.readShort();
        Talent.defenseBonus = stream.readShort();
        Talent.focusBonus = stream.readShort();
        Talent.weaponBonus = stream.readShort();
        Talent.critBonus = stream.readShort();
        Talent.dodgeBonus = stream.readShort();
        Talent.reductionRate = stream.readShort();
        for (int i = 0; i < 4; i++) {
            for (int i1 = 0; i1 < 5; i1++) {
                tables[i].getTalent(i1).active = stream.readBoolean();
                tables[i].getTalent(i1).currentLevel = stream.readByte();
            }
        }
    }
}
