/**
 * Holds one item's data and its per-item counters, with a copy method that returns an independent
 * duplicate. The eleven-entry attributes array and the data byte array are copied element by
 * element, so editing the copy leaves the source untouched. The strings are shared, but they are
 * immutable. copy requires data to be non-null and expects attributes to hold eleven entries.
 */
public final class ItemData {
    public byte level;
    public byte quality;
    public String name;
    public String description;
    public byte category;
    public byte slot;
    public byte[] data;
    public short price;
    public short attack;
    public short defense;
    public short weight;
    public short[] attributes;
    public int count;
    public boolean equipped;
    public byte rank = 0;

    public ItemData() {
        this.attributes = new short[11];
    }

    public final ItemData copy() {
        ItemData copy;
        (copy = new ItemData()).name = this.name;
        copy.description = this.description;
        copy.category = this.category;
        copy.slot = this.slot;
        copy.level = this.level;
        copy.quality = this.quality;
        copy.price = this.price;
        copy.attack = this.attack;
        copy.defense = this.defense;
        copy.weight = this.weight;
        for (int i = 0; i < this.attributes.length; i++) {
            copy.attributes[i] = this.attributes[i];
        }
        copy.count = this.count;
        copy.equipped = this.equipped;
        copy.rank = this.rank;
        copy.data = new byte[this.data.length];
        for (int i = 0; i < this.data.length; i++) {
            copy.data[i] = this.data[i];
        }
        return copy;
    }
}
