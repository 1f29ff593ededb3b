/*
 * Keeps a fixed-size array of Hero entries, each holding an item id, a stack count and enchant
 * values, and handles stacking, removal, filtering, sorting and binary persistence for them.
 * addItems first checks capacity with hasRoomFor, then tops up partial stacks found by
 * findPartialSlot before it fills empty slots. removeItems drains the given entry and passes any
 * shortfall to removeByType. read and write share one field order per slot, so a change to either
 * must be mirrored in the other. Per-item stack limits come from the EquipManager.items table,
 * indexed by item id.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Inventory
{
  /**
   * A null entry is an empty slot, and the array length is the capacity that every loop walks.
   */
  private Hero[] slots;
  /**
   * resize and setContents keep this equal to slots.length, and write stores it as the slot count
   * that read expects back.
   */
  public short size;
  
  public final void resize(int newSize)
  {
    size = (short)newSize;
    slots = new Hero[newSize];
  }
  
  public final void setContents(Hero[] contents)
  {
    // At least 12 slots, otherwise rounded up to the next multiple of 6 with one spare row
    if (contents.length < 12) {
      size = 12;
    } else {
      // For 12 or more entries, 12 gives 12/6*6+6 = 18 slots and 17 gives 12+6 = 18, so at least
      // one empty slot follows the copied contents.
      size = ((short)(contents.length / 6 * 6 + 6));
    }
    slots = new Hero[size];
    for (int index = 0; index < contents.length; index++) {
      slots[index] = contents[index];
    }
  }
  
  public final void read(DataInputStream inputStream)
    throws Exception
  {
    // The leading short sets the slot count, and resize leaves every slot null until its presence
    // flag says otherwise.
    size = inputStream.readShort();
    resize(size);
    for (int index = 0; index < slots.length; index++) {
      if (inputStream.readBoolean())
      {
        // Fields are read in exactly the order write emits them, and template.data is overwritten
        // from the stream after construction.
        slots[index] = new Hero(inputStream.readShort());
        slots[index].rank = inputStream.readByte();
        slots[index].selected = inputStream.readBoolean();
        slots[index].enchanted = inputStream.readBoolean();
        slots[index].count = inputStream.readByte();
        slots[index].target = inputStream.readShort();
        slots[index].template.data = inputStream.readShort();
        slots[index].rankAttack = inputStream.readInt();
        slots[index].enchantStrength = inputStream.readInt();
        slots[index].enchantAgility = inputStream.readInt();
        slots[index].enchantStamina = inputStream.readInt();
        slots[index].enchantDamage = inputStream.readInt();
        slots[index].enchantDefense = inputStream.readInt();
        slots[index].enchantCrit = inputStream.readInt();
        slots[index].enchantDodge = inputStream.readInt();
      }
    }
  }
  
  public final void write(DataOutputStream outputStream)
    throws Exception
  {
    // Layout is a short slot count, then one boolean presence flag per slot, followed, when true,
    // by the fixed field sequence that read consumes.
    outputStream.writeShort(size);
    for (int index = 0; index < slots.length; index++) {
      if (slots[index] == null)
      {
        outputStream.writeBoolean(false);
      }
      else
      {
        outputStream.writeBoolean(true);
        outputStream.writeShort(slots[index].itemId);
        outputStream.writeByte(slots[index].rank);
        outputStream.writeBoolean(slots[index].selected);
        outputStream.writeBoolean(slots[index].enchanted);
        outputStream.writeByte(slots[index].count);
        outputStream.writeShort(slots[index].target);
        outputStream.writeShort(slots[index].template.data);
        outputStream.writeInt(slots[index].rankAttack);
        outputStream.writeInt(slots[index].enchantStrength);
        outputStream.writeInt(slots[index].enchantAgility);
        outputStream.writeInt(slots[index].enchantStamina);
        outputStream.writeInt(slots[index].enchantDamage);
        outputStream.writeInt(slots[index].enchantDefense);
        outputStream.writeInt(slots[index].enchantCrit);
        outputStream.writeInt(slots[index].enchantDodge);
      }
    }
  }
  
  public final boolean addItems(int itemId, int amount)
  {
    // Checking first means the filling below never runs out of slots partway through for an amount
    // that hasRoomFor accepted.
    if (!hasRoomFor(itemId, amount)) {
      return false;
    }
    int partialIndex;
    int remainingToAdd = amount;
    // Partial stacks are filled before empty slots are used; with a limit of 10 and one stack of
    // 7, adding 5 puts 3 there and the remaining 2 in a new slot.
    while ((partialIndex = findPartialSlot(itemId)) != -1)
    {
      int freeSpace = EquipManager.items[itemId].stackLimit - slots[partialIndex].count;
      if (freeSpace >= remainingToAdd)
      {
        slots[partialIndex].count += remainingToAdd;
        return true;
      }
      slots[partialIndex].count += freeSpace;
      remainingToAdd -= freeSpace;
    }
    byte stackLimit = EquipManager.items[itemId].stackLimit;
    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
      if (slots[slotIndex] == null)
      {
        // Each new entry starts from the count the Hero constructor gives it and receives at most
        // stackLimit more.
        slots[slotIndex] = new Hero(itemId);
        if (stackLimit >= remainingToAdd)
        {
          slots[slotIndex].count += remainingToAdd;
          return true;
        }
        slots[slotIndex].count += stackLimit;
        remainingToAdd -= stackLimit;
      }
    }
    return true;
  }
  
  public final boolean hasRoomFor(int itemId, int amount)
  {
    int availableSpace = 0;
    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++)
    {
      if (slots[slotIndex] == null) {
        // An empty slot counts as a full stack's worth and a matching entry counts as its free
        // room; the sum is checked after every slot, so the method returns as soon as it covers
        // the amount.
        availableSpace += EquipManager.items[itemId].stackLimit;
      } else if (slots[slotIndex].itemId == itemId) {
        availableSpace += EquipManager.items[itemId].stackLimit - slots[slotIndex].count;
      }
      if (availableSpace >= amount) {
        return true;
      }
    }
    return false;
  }
  
  private int findPartialSlot(int itemId)
  {
    // Items limited to one per stack never have a partial slot, so addItems goes straight to empty
    // slots.
    if (EquipManager.items[itemId].stackLimit == 1) {
      return -1;
    }
    for (int index = 0; index < slots.length; index++) {
      if ((slots[index] != null) && (slots[index].itemId == itemId) && (slots[index].count < slots[index].template.stackLimit)) {
        return index;
      }
    }
    return -1;
  }

  public final void removeItems(Hero hero, int amount)
  {
    int slotIndex = indexOf(hero);
    // If the given entry holds enough, only it shrinks; otherwise it is emptied and the rest comes
    // from entries with the same item id, in slot order.
    if (slots[slotIndex].count >= amount)
    {
      slots[slotIndex].count = ((byte)(slots[slotIndex].count - amount));
    }
    else
    {
      int remainingToRemove = amount - slots[slotIndex].count;
      slots[slotIndex].count = 0;
      removeByType(hero.itemId, remainingToRemove);
    }
    // removeByType may already have cleared this slot when it passed over its zero count, so the
    // null check comes first.
    if ((slots[slotIndex] != null) && (slots[slotIndex].count == 0)) {
      slots[slotIndex] = null;
    }
  }
  
  private void removeByType(int itemId, int amount)
  {
    int remainingToRemove = amount;
    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
      if ((slots[slotIndex] != null) && (slots[slotIndex].itemId == itemId))
      {
        // A slot holding more than what is left keeps the remainder and ends the loop; any other
        // matching slot is drained and cleared.
        if (slots[slotIndex].count > remainingToRemove)
        {
          slots[slotIndex].count = ((byte)(slots[slotIndex].count - remainingToRemove));
          return;
        }
        remainingToRemove -= slots[slotIndex].count;
        slots[slotIndex].count = 0;
        slots[slotIndex] = null;
      }
    }
  }
  
  public final Hero getSlot(int slotIndex)
  {
    return slots[slotIndex];
  }
  
  public final int getAmount(int slotIndex)
  {
    if (slots[slotIndex] == null) {
      return 0;
    }
    return slots[slotIndex].count;
  }

  private int indexOf(Hero hero)
  {
    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
      if (slots[slotIndex] == hero) {
        return slotIndex;
      }
    }
    return -1;
  }
  
  public final Hero[] filterByTypes(int[] types)
  {
    // Sized for the worst case and then trimmed to count, so the result holds no nulls and keeps
    // slot order.
    Hero[] filtered = new Hero[slots.length];
    int count = 0;
    
    for (int i = 0; i < slots.length; i++) {
      if (slots[i] != null)
      {
        for (int j = 0; j < types.length; j++) {
          if (slots[i].template.category == types[j])
          {
            filtered[count++] = slots[i];
            break;
          }
        }
      }
    }
    
    Hero[] result = new Hero[count];
    System.arraycopy(filtered, 0, result, 0, count);
    return result;
  }
  
  public final void removeEmpty()
  {
    for (int i = 0; i < slots.length; i++) {
      // Clears entries whose count reached zero or below without going through removeItems.
      if ((slots[i] != null) && (slots[i].count <= 0)) {
        slots[i] = null;
      }
    }
  }

  public final Hero[] getEquipped()
  {
    Hero[] equipped = new Hero[4];
    for (int i = 0; i < slots.length; i++) {
      if ((slots[i] != null) && (slots[i].selected)) {
        // Indexed by template category, so a later selected entry of the same category replaces an
        // earlier one, and categories must lie between 0 and 3.
        equipped[slots[i].template.category] = slots[i];
      }
    }
    return equipped;
  }

  public final int countOf(int itemId)
  {
    // Sums every stack of the id, unlike getAmount, which reads a single slot.
    int total = 0;
    for (int i = 0; i < slots.length; i++) {
      if ((slots[i] != null) && (slots[i].itemId == itemId)) {
        total += slots[i].count;
      }
    }
    return total;
  }

  public final Hero findFirstOfType(int itemId)
  {
    for (int i = 0; i < slots.length; i++) {
      if ((slots[i] != null) && (slots[i].itemId == itemId)) {
        return slots[i];
      }
    }
    return null;
  }
  
  // Orders by template category, then by id, larger stacks first; empty slots move to the end
  public final void sort()
  {
    // Each filled slot i is compared with every earlier slot and swapped whenever it ranks first,
    // and an earlier null slot always gives way to a filled one.
    for (int i = 1; i < slots.length; i++) {
      if (slots[i] != null) {
        for (int j = 0; j < i; j++) {
          if ((slots[j] == null) || (slots[i].template.category < slots[j].template.category) || ((slots[i].template.category == slots[j].template.category) && ((slots[i].itemId < slots[j].itemId) || ((slots[i].itemId == slots[j].itemId) && (slots[i].count > slots[j].count)))))
          {
            Hero tmp = slots[i];
            slots[i] = slots[j];
            slots[j] = tmp;
          }
        }
      }
    }
  }
  
  public Inventory() {}
}
