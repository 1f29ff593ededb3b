/*
 * Runs the bag, shop and enchant screens as one box that switches between three views kept in
 * mode: a list of entries, the verbs for one entry, and the seven enchant attributes. The
 * inherited update moves the cursor and calls choose. choose dispatches by mode to act, enchant,
 * buy, sell or a change of view, and back walks the views in reverse until the box closes. Each
 * verb that changes the bag rebuilds the list from EquipManager.bag, while chosen and listCursor
 * carry the picked entry between views. Gold moves only through pay, and successful upgrades and
 * enchants call refreshPlayer.
 */
import javax.microedition.lcdui.Graphics;

// bag (op 17), shop (op 12) and enchant/upgrade (op 89): a list of entries, the verbs of the chosen one,
// the enchant attributes; the fire key chooses, each list ends with 返回, and the menu resumes its waiter when it closes
public class ItemMenu extends MenuBox {
    public static final int BAG = 0;
    public static final int SHOP = 1;
    public static final int ENCHANT = 2;
    public static final byte LIST = 0;
    public static final byte VERBS = 1;
    public static final byte ATTRS = 2;
    public static final String[] BONUS_NAMES = {"生命+", "法力+", "攻击+", "防御+", "暴击+", "闪避+", "幸运+"};
    /**
     * Holds the shop stock after the constructor drops unusable ids. It stays null for the other
     * kinds, so it is read only while buying.
     */
    public short[] ids;
    public Hero[] entries;
    /**
     * Holds the entry whose verbs are shown. It is null in the shop, which is how showVerbs and
     * paintContent tell the shop's 买入/卖出 view apart.
     */
    public Hero chosen;
    public byte mode;
    /**
     * Set by 买入/卖出: true lists the shop's ids at full price, false lists the bag's entries at half
     * price.
     */
    public boolean buying;
    /**
     * Holds the row that back returns to when it leaves an entry's verbs.
     */
    public short listCursor;

    public ItemMenu(GameCanvas owner, int kind, short[] ids, String title, Actor waiter) {
        // A null title falls back to a name chosen by kind. The single 返回 label is replaced as
        // soon as a view is built.
        super(owner, title != null ? title : kind == SHOP ? "商店" : kind == ENCHANT ? "装备强化" : "物品", new String[]{"返回"}, kind, waiter);
        this.x = 8;
        this.y = 36;
        this.width = 224;
        this.height = 278;
        // The shop opens on its 买入/卖出 view. Its stock keeps, in their given order, only ids above
        // 0 that index EquipManager.items; with 50 items, {3, 0, 99, 5} becomes {3, 5}.
        if (kind == SHOP) {
            short[] stock = new short[ids.length];
            int count = 0;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] > 0 && ids[i] < EquipManager.items.length) {
                    stock[count++] = ids[i];
                }
            }
            this.ids = new short[count];
            System.arraycopy(stock, 0, this.ids, 0, count);
            showVerbs();
        } else {
            showList(0);
        }
    }

    // the inventory entries of the menu's kind (quest items are not sold), or the shop's stock
    public final void showList(int at) {
        this.mode = LIST;
        // Empty slots are dropped and the bag is sorted before filtering, so row i always matches
        // entries[i].
        EquipManager.bag.removeEmpty();
        EquipManager.bag.sort();
        this.entries = EquipManager.bag.filterByTypes(this.kind == ENCHANT ? new int[]{0, 1, 2, 3}
                : this.kind == SHOP ? new int[]{0, 1, 2, 3, 4, 5, 7, 8} : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8});
        // While buying, rows come from the shop's ids instead of entries. Either way, one extra
        // row at the end holds 返回.
        int count = this.buying ? this.ids.length : this.entries.length;
        this.items = new String[count + 1];
        for (int i = 0; i < count; i++) {
            StringBuffer row = new StringBuffer();
            if (this.buying) {
                row.append(EquipManager.items[this.ids[i]].name).append(' ').append(EquipManager.items[this.ids[i]].price).append('金');
            } else {
                Hero entry = this.entries[i];
                row.append(entry.template.name);
                if (entry.rank > 0) {
                    row.append(" +").append(entry.rank);
                }
                if (entry.count > 1) {
                    row.append(" x").append(entry.count);
                }
                if (entry.selected) {
                    row.append(" (装备中)");
                }
                // Selling shows half the template price, rounded down by integer division, which
                // is the same amount sell pays.
                if (this.kind == SHOP) {
                    row.append(' ').append(entry.template.price / 2).append('金');
                }
            }
            this.items[i] = row.toString();
        }
        this.items[count] = "返回";
        // The cursor is clamped to the 返回 row. Selling the last of three entries calls this with 2
        // while two entries remain, so the cursor lands on 返回.
        this.cursor = (short) Math.min(at, count);
    }

    // the shop's 买入/卖出, or the verbs that apply to the chosen entry
    public final void showVerbs() {
        this.mode = VERBS;
        this.cursor = 0;
        if (this.chosen == null) {
            this.items = new String[]{"买入", "卖出", "返回"};
        } else if (this.kind == ENCHANT) {
            this.items = new String[]{"查看", "升级", "附魔", "返回"};
        } else {
            int category = this.chosen.template.category;
            String[] verbs = new String[5];
            int count = 0;
            verbs[count++] = "查看";
            // Categories 0 to 3 get 装备 or 卸下, category 7 gets 使用, and category 6 cannot be
            // dropped. So at most four of the five slots fill, and category 6 shows only 查看 and
            // 返回.
            if (category <= 3) {
                verbs[count++] = this.chosen.selected ? "卸下" : "装备";
            }
            if (category == 7) {
                verbs[count++] = "使用";
            }
            if (category != 6) {
                verbs[count++] = "丢弃";
            }
            verbs[count++] = "返回";
            this.items = new String[count];
            System.arraycopy(verbs, 0, this.items, 0, count);
        }
    }

    // the next enchant step of each attribute, its cost and chance (an entry holds one enchant at a time)
    public final void showAttrs() {
        this.mode = ATTRS;
        // Holds seven attribute rows plus 返回. An attribute past its last step shows 已满 instead of
        // a cost.
        this.items = new String[8];
        for (int stat = 0; stat < 7; stat++) {
            int step = nextStep(this.chosen, stat);
            StringBuffer row = new StringBuffer(Hero.ATTRIBUTE_NAMES[stat]);
            if (step < 0) {
                row.append(" 已满");
            } else {
                row.append(Hero.ENCHANT_STEPS[stat][step]).append(' ').append(Hero.ENCHANT_COSTS[stat][step]).append("金 ").append(rate(step)).append('%');
            }
            this.items[stat] = row.toString();
        }
        this.items[7] = "返回";
    }

    public static int[] enchants(Hero entry) {
        return new int[]{entry.enchantStrength, entry.enchantAgility, entry.enchantStamina, entry.enchantDamage, entry.enchantDefense, entry.enchantCrit, entry.enchantDodge};
    }

    // index of the first step above the entry's current value of the attribute, -1 at the top
    public static int nextStep(Hero entry, int stat) {
        int value = enchants(entry)[stat];
        int step = 0;
        // The scan assumes the steps ascend. With steps 5, 10, 20, a value of 10 gives index 2, a
        // value of 0 gives 0, and a value of 20 runs off the end and gives -1.
        while (step < Hero.ENCHANT_STEPS[stat].length && Hero.ENCHANT_STEPS[stat][step] <= value) {
            step++;
        }
        return step < Hero.ENCHANT_STEPS[stat].length ? step : -1;
    }

    /**
     * Steps past the end of SUCCESS_RATES reuse its last rate.
     */
    public static int rate(int step) {
        return Hero.SUCCESS_RATES[Math.min(step, Hero.SUCCESS_RATES.length - 1)];
    }

    /**
     * Cost is the price times the next rank: a 100 gold item at rank 2 costs 300 to raise.
     */
    public static int upgradeCost(Hero entry) {
        return entry.template.price * (entry.rank + 1);
    }

    /**
     * In VERBS mode every row, 返回 included, goes through act by its label, so the verb number
     * follows the text, not the row. In the other views the last row is 返回 and goes to back.
     */
    public final void choose(int index) {
        if (this.mode == VERBS) {
            act(ActionMenu.indexOfLabel(this.items[index]));
        } else if (index == this.items.length - 1) {
            back();
        } else if (this.mode == ATTRS) {
            enchant(index);
        } else if (this.kind != SHOP) {
            this.chosen = this.entries[index];
            this.listCursor = (short) index;
            showVerbs();
        } else if (this.buying) {
            buy(this.ids[index]);
        } else {
            sell(this.entries[index]);
        }
    }

    public final void back() {
        // ATTRS and the shop's lists step back to verbs, and an entry's verbs step back to the
        // list. Anything else, meaning the shop's own verbs or the bag and enchant lists, closes
        // the box and resumes the waiter.
        if (this.mode == ATTRS || this.mode == LIST && this.kind == SHOP) {
            showVerbs();
        } else if (this.mode == VERBS && this.chosen != null) {
            showList(this.listCursor);
        } else {
            close();
            if (this.waiter != null) {
                this.waiter.stepAnimation();
            }
        }
    }

    // a verb of ActionMenu.labels
    public final void act(int verb) {
        // Cases that break have changed the bag or equipment. They fall through to the showList at
        // the end, which rebuilds the rows at listCursor. Cases that return keep the current view.
        Hero entry = this.chosen;
        switch (verb) {
            case 0: // 查看
                GameCanvas.showMessage(this.owner, info(entry.template, entry), -1, 3, null, null);
                return;
            case 1: // 装备
                GameCanvas.equipmentManager.equip(entry);
                break;
            case 2: // 附魔
                showAttrs();
                return;
            case 3: // 升级
                // Gold is taken before the roll, so a failed upgrade still costs. The roll passes
                // when a number from 1 to 100 is at most the rate for the current rank, and the
                // box stays on the verbs either way.
                if (!EquipManager.canLevelUp(entry)) {
                    GameCanvas.addMessage("已达最高等级", 0xFF0000);
                } else if (pay(upgradeCost(entry))) {
                    if (GameCanvas.randomInRange(1, 100) <= rate(entry.rank)) {
                        EquipManager.levelUp(entry);
                        refreshPlayer();
                        GameCanvas.addMessage("升级成功", 0x00FF00);
                    } else {
                        GameCanvas.addMessage("升级失败", 0xFF0000);
                    }
                }
                return;
            case 4: // 卸下
                GameCanvas.equipmentManager.unequip(entry);
                break;
            case 5: // 丢弃
                remove(entry, entry.count);
                break;
            case 6: // 买入
            case 7: // 卖出
                this.buying = verb == 6;
                showList(0);
                return;
            case 9: // 使用: a full bar is refused here, in the menu's own box
                boolean hp = entry.template.hpBonus > 0;
                short[] stats = Actor.player.attributes;
                // The template's hpBonus decides which pair is checked. The player's attribute 2
                // (or 3) is compared with attribute 4 (or 5), and use is refused once it has
                // reached it.
                if (stats[hp ? 2 : 3] >= stats[hp ? 4 : 5]) {
                    GameCanvas.showMessage(this.owner, hp ? "血量已满" : "魔法已满", -1, 3, null, null);
                    return;
                }
                // The item id is recorded before useItem runs.
                EquipManager.lastUsedItemId = entry.itemId;
                GameCanvas.equipmentManager.useItem(entry);
                break;
            default: // 返回
                back();
                return;
        }
        showList(this.listCursor);
    }

    public final void buy(int id) {
        // Room is checked before paying, so a full bag takes no gold. The stock list is not
        // rebuilt because buying does not change it.
        if (!EquipManager.bag.hasRoomFor(id, 1)) {
            GameCanvas.addMessage("背包已满", 0xFF0000);
        } else if (pay(EquipManager.items[id].price)) {
            EquipManager.addItems(id, 1);
            GameCanvas.addMessage("买入" + EquipManager.items[id].name, 0x00FF00);
        }
    }

    // one of the entry for half its price
    public final void sell(Hero entry) {
        // Integer division halves the price, so an item priced 15 sells for 7. The message reads
        // the name from the entry after it has been removed.
        GameCanvas.addGold(entry.template.price / 2);
        remove(entry, 1);
        GameCanvas.addMessage("卖出" + entry.template.name, 0x00FF00);
        showList(this.cursor);
    }

    public final void remove(Hero entry, int count) {
        // An equipped entry is unequipped before it is taken out of the bag.
        if (entry.selected) {
            GameCanvas.equipmentManager.unequip(entry);
        }
        EquipManager.removeItems(entry, count);
    }

    public final void enchant(int stat) {
        // If payment fails, the rows stay as they were. Otherwise they are rebuilt so the next
        // step and its cost show.
        int step = nextStep(this.chosen, stat);
        if (step < 0) {
            GameCanvas.addMessage("已达上限", 0xFF0000);
        } else if (pay(Hero.ENCHANT_COSTS[stat][step])) {
            // Gold is spent whether or not the roll succeeds. setStat receives the step index, not
            // the step's value.
            if (GameCanvas.randomInRange(1, 100) <= rate(step)) {
                EquipManager.setStat(this.chosen, stat, step);
                refreshPlayer();
                GameCanvas.addMessage("附魔成功", 0x00FF00);
            } else {
                GameCanvas.addMessage("附魔失败", 0xFF0000);
            }
            showAttrs();
        }
    }

    public static boolean pay(int cost) {
        // Gold equal to the cost is enough and leaves 0.
        if (GameCanvas.gold < cost) {
            GameCanvas.addMessage("金钱不足", 0xFF0000);
            return false;
        }
        GameCanvas.gold -= cost;
        return true;
    }

    public static void refreshPlayer() {
        if (Actor.player != null) {
            // Re-runs setLevel with the player's attribute 21 and false after an upgrade or
            // enchant has changed an entry.
            Actor.player.setLevel(Actor.player.attributes[21], false);
        }
    }

    // name, category, price, bonuses (with the entry's upgrade and enchant), description
    public final String info(Item item, Hero entry) {
        StringBuffer text = new StringBuffer(item.name);
        if (entry != null && entry.rank > 0) {
            text.append(" +").append(entry.rank);
        }
        text.append(" [").append(item.getCategoryName()).append("] ").append(item.price).append("金\n");
        // The order matches BONUS_NAMES. With an entry, attack, defense, crit and dodge come from
        // its getters; with a bare item they come from the template. Zero values are skipped.
        int[] bonuses = {item.hpBonus, item.mpBonus, entry == null ? item.attackBonus : entry.getAttack(),
                entry == null ? item.defenseBonus : entry.getDefense(), entry == null ? item.critChance : entry.getCritChance(),
                entry == null ? item.dodgeChance : entry.getDodgeChance(), item.luckBonus};
        for (int i = 0; i < bonuses.length; i++) {
            if (bonuses[i] != 0) {
                text.append(BONUS_NAMES[i]).append(bonuses[i]).append(' ');
            }
        }
        if (entry != null) {
            int[] enchanted = enchants(entry);
            // Only the first three enchant attributes are listed here.
            for (int i = 0; i < 3; i++) {
                if (enchanted[i] != 0) {
                    text.append(Hero.ATTRIBUTE_NAMES[i]).append(enchanted[i]).append(' ');
                }
            }
            // The enchant screen adds the upgrade cost and chance, or 已满级 when canLevelUp refuses.
            if (this.kind == ENCHANT) {
                text.append(EquipManager.canLevelUp(entry) ? "\n升级" + upgradeCost(entry) + "金 " + rate(entry.rank) + "%" : "\n已满级");
            }
        }
        return text.append('\n').append(item.description).toString();
    }

    public void paintContent(Graphics g) {
        int lineHeight = GameCanvas.fontHeight;
        drawPanel(g);
        g.setColor(0xFFD040);
        GameCanvas.drawText(g, this.mode == LIST || this.chosen == null ? this.title : this.chosen.template.name, this.x + 8, this.y + 6, 0);
        GameCanvas.drawText(g, "金" + GameCanvas.gold, this.x + this.width - 8, this.y + 6, Graphics.TOP | Graphics.RIGHT);
        // rows between the title and a four-line footer that describes the entry under the cursor, or the chosen one
        int shown = (this.height - 15) / lineHeight - 5;
        // With height 278 and a 16-pixel font, shown is 263 / 16 - 5 = 11 rows. Moving the cursor
        // to row 11 sets the offset to 1, and moving above the offset pulls it up to the cursor.
        if (this.cursor < this.scrollOffset) {
            this.scrollOffset = this.cursor;
        } else if (this.cursor >= this.scrollOffset + shown) {
            this.scrollOffset = (short) (this.cursor - shown + 1);
        }
        for (int i = this.scrollOffset; i < this.items.length && i < this.scrollOffset + shown; i++) {
            g.setColor(i == this.cursor ? 0xFFFF00 : 0xFFFFFF);
            // Rows start one line below the title.
            GameCanvas.drawText(g, (i == this.cursor ? "> " : "  ") + this.items[i], this.x + 8, this.y + 6 + (i - this.scrollOffset + 1) * lineHeight, 0);
        }
        String text = null;
        // Verbs and attributes describe the chosen entry, and the shop's 买入/卖出 view, where chosen
        // is null, has no footer. The list describes the row under the cursor and shows nothing on
        // 返回.
        if (this.mode != LIST) {
            text = this.chosen == null ? null : info(this.chosen.template, this.chosen);
        } else if (this.cursor < this.items.length - 1) {
            text = this.buying ? info(EquipManager.items[this.ids[this.cursor]], null) : info(this.entries[this.cursor].template, this.entries[this.cursor]);
        }
        if (text != null) {
            // The footer's top leaves room for four lines above the bottom margin. Wrapped text
            // beyond four lines is not drawn.
            int top = this.y + this.height - 6 - 4 * lineHeight;
            g.setColor(0xC0C0FF);
            g.drawLine(this.x + 4, top - 3, this.x + this.width - 5, top - 3);
            String[] lines = TextBox.wrap(text, this.width - 16);
            for (int i = 0; i < lines.length && i < 4; i++) {
                GameCanvas.drawText(g, lines[i], this.x + 8, top + i * lineHeight, 0);
            }
        }
    }
}
