/**
 * Plain public-field holder for one profile entry with no behaviour; enabled starts true, other
 * flags false and both arrays null.
 */
public final class ProfileRecord {
    public byte category;
    public String name;
    public byte level;
    public byte kind;
    public byte group;
    public byte slot;
    public byte rank;
    public byte[] costs;
    public byte[] effects;
    public short cost;
    public boolean unlocked;
    public boolean visible;
    public boolean hidden;
    public boolean flagged;
    public boolean available;
    public boolean enabled = true;
}
