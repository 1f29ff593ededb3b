import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Inventory
{
  private Hero[] slots;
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
    size = inputStream.readShort();
    resize(size);
    for (int index = 0; index < slots.length; index++) {
      if (inputStream.readBoolean())
      {
        short level = inputStream.readShort();
        slots[index] = new Hero(level);
        slots[index].rank = inputStream.readByte();
        slots[index].selected = inputStream.readBoolean();
        slots[index].locked = inputStream.readBoolean();
        slots[index].quality = inputStream.readByte();
        slots[index].target = inputStream.readShort();
        slots[index].template.data = inputStream.readShort();
        slots[index].bonusAttack = inputStream.readInt();
        slots[index].bonusDefense = inputStream.readInt();
        slots[index].bonusSpeed = inputStream.readInt();
        slots[index].bonusHp = inputStream.readInt();
        slots[index].baseAttack = inputStream.readInt();
        slots[index].baseDefense = inputStream.readInt();
        slots[index].baseSpeed = inputStream.readInt();
        slots[index].baseHp = inputStream.readInt();
      }
    }
  }
  
  public final void write(DataOutputStream outputStream)
    throws Exception
  {
    outputStream.writeShort(size);
    for (int index = 0; index < slots.length; index++) {
      if (slots[index] == null)
      {
        outputStream.writeBoolean(false);
      }
      else
      {
        outputStream.writeBoolean(true);
        outputStream.writeShort(slots[index].level);
        outputStream.writeByte(slots[index].rank);
        outputStream.writeBoolean(slots[index].selected);
        outputStream.writeBoolean(slots[index].locked);
        outputStream.writeByte(slots[index].quality);
        outputStream.writeShort(slots[index].target);
        outputStream.writeShort(slots[index].template.data);
        outputStream.writeInt(slots[index].bonusAttack);
        outputStream.writeInt(slots[index].bonusDefense);
        outputStream.writeInt(slots[index].bonusSpeed);
        outputStream.writeInt(slots[index].bonusHp);
        outputStream.writeInt(slots[index].baseAttack);
        outputStream.writeInt(slots[index].baseDefense);
        outputStream.writeInt(slots[index].baseSpeed);
        outputStream.writeInt(slots[index].baseHp);
      }
    }
  }
  
  public final boolean addItems(int heroId, int amount)
  {
    if (!hasRoomFor(heroId, amount)) {
      return false;
    }
    int partialIndex;
    int remainingToAdd = amount;
    while ((partialIndex = findPartialSlot(heroId)) != -1)
    {
      int freeSpace = EquipManager.items[heroId].stackLimit - slots[partialIndex].quality;
      if (freeSpace >= remainingToAdd)
      {
        slots[partialIndex].quality += remainingToAdd;
        return true;
      }
      slots[partialIndex].quality += freeSpace;
      remainingToAdd -= freeSpace;
    }
    byte slotsPerHero = EquipManager.items[heroId].stackLimit;
    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
      if (slots[slotIndex] == null)
      {
        slots[slotIndex] = new Hero(heroId);
        if (slotsPerHero >= remainingToAdd)
        {
          slots[slotIndex].quality += remainingToAdd;
          return true;
        }
        slots[slotIndex].quality += slotsPerHero;
        remainingToAdd -= slotsPerHero;
      }
    }
    return true;
  }
  
  public final boolean hasRoomFor(int heroId, int amount)
  {
    int availableSpace = 0;
    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++)
    {
      if (slots[slotIndex] == null) {
        availableSpace += EquipManager.items[heroId].stackLimit;
      } else if (slots[slotIndex].level == heroId) {
        availableSpace += EquipManager.items[heroId].stackLimit - slots[slotIndex].quality;
      }
      if (availableSpace >= amount) {
        return true;
      }
    }
    return false;
  }
  
  private int findPartialSlot(int heroId)
  {
    if (EquipManager.items[heroId].stackLimit == 1) {
      return -1;
    }
    for (int index = 0; index < slots.length; index++) {
      if ((slots[index] != null) && (slots[index].level == heroId) && (slots[index].quality < slots[index].template.stackLimit)) {
        return index;
      }
    }
    return -1;
  }

  public final void removeItems(Hero hero, int amount)
  {
    int slotIndex = indexOf(hero);
    if (slots[slotIndex].quality >= amount)
    {
      slots[slotIndex].quality = ((byte)(slots[slotIndex].quality - amount));
    }
    else
    {
      int remainingToRemove = amount - slots[slotIndex].quality;
      slots[slotIndex].quality = 0;
      removeByType(hero.level, remainingToRemove);
    }
    if ((slots[slotIndex] != null) && (slots[slotIndex].quality == 0)) {
      slots[slotIndex] = null;
    }
  }
  
  private void removeByType(int heroType, int amount)
  {
    int remainingToRemove = amount;
    for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
      if ((slots[slotIndex] != null) && (slots[slotIndex].level == heroType))
      {
        if (slots[slotIndex].quality > remainingToRemove)
        {
          slots[slotIndex].quality = ((byte)(slots[slotIndex].quality - remainingToRemove));
          return;
        }
        remainingToRemove -= slots[slotIndex].quality;
        slots[slotIndex].quality = 0;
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
    return slots[slotIndex].quality;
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
      if ((slots[i] != null) && (slots[i].quality <= 0)) {
        slots[i] = null;
      }
    }
  }

  public final Hero[] getEquipped()
  {
    Hero[] equipped = new Hero[4];
    for (int i = 0; i < slots.length; i++) {
      if ((slots[i] != null) && (slots[i].selected)) {
        equipped[slots[i].template.category] = slots[i];
      }
    }
    return equipped;
  }

  public final int countOf(int heroType)
  {
    int total = 0;
    for (int i = 0; i < slots.length; i++) {
      if ((slots[i] != null) && (slots[i].level == heroType)) {
        total += slots[i].quality;
      }
    }
    return total;
  }

  public final Hero findFirstOfType(int heroType)
  {
    for (int i = 0; i < slots.length; i++) {
      if ((slots[i] != null) && (slots[i].level == heroType)) {
        return slots[i];
      }
    }
    return null;
  }
  
  // Orders by template category, then by id, larger stacks first; empty slots move to the end
  public final void sort()
  {
    for (int i = 1; i < slots.length; i++) {
      if (slots[i] != null) {
        for (int j = 0; j < i; j++) {
          if ((slots[j] == null) || (slots[i].template.category < slots[j].template.category) || ((slots[i].template.category == slots[j].template.category) && ((slots[i].level < slots[j].level) || ((slots[i].level == slots[j].level) && (slots[i].quality > slots[j].quality)))))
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
