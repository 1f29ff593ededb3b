/*
 * Drives the bag, shop and enchant menus by key presses through Play and checks the gold, counts
 * and equipment slots they change, then checks Inventory's stacking directly. open() starts a new
 * game and opens a menu through GameCanvas, pick() steers the cursor to a row and chooses it, and
 * dismiss() closes popups. The static game and menu fields carry the open window between these
 * helpers and each test.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

// bag, shop and enchant menus in the running MIDlet, driven by keys; and the inventory rules under them
public class ItemsTest {
    static GameCanvas game;
    static ItemMenu menu;

    // first item id of the category (potions: the HP ones)
    static int find(int category) {
        // The game is started first so EquipManager.items is filled before the scan.
        Play.game();
        // The loop has no upper bound and relies on a matching item existing; ids start at 1.
        for (int id = 1; ; id++) {
            Item item = EquipManager.items[id];
            if (item.category == category && (category != 7 || item.hpBonus > 0)) {
                return id;
            }
        }
    }

    // a new game with the given items, then the menu of that kind opened by its GameCanvas factory
    static void open(int kind, int[] give) {
        Play.newGame(0);
        game = Play.game();
        GameCanvas.healLevel = 0;
        for (int i = 0; i < give.length; i++) {
            EquipManager.addItems(give[i], 1);
        }
        if (kind == ItemMenu.SHOP) {
            // The shop is stocked from give[0], the first given item.
            GameCanvas.showItemList(game, true, 0, new short[]{0, (short) give[0], -1, 999}, null, null);
        } else if (kind == ItemMenu.BAG) {
            GameCanvas.openItemDialog(game, "物品", 0, 0, null, null);
        } else {
            GameCanvas.openEnchantMenu(game, null, null);
        }
        // Each factory leaves its menu as the top widget, which is read back here.
        menu = (ItemMenu) game.getTopWidget();
    }

    // moves the cursor to the row that starts with text and chooses it
    static void pick(String text) {
        // At most items.length presses, so a missing row ends the loop and the assert below fails
        // with the text as its message.
        for (int i = 0; i < menu.items.length && !menu.items[menu.cursor].startsWith(text); i++) {
            Play.press(Play.DOWN);
        }
        assertTrue(text, menu.items[menu.cursor].startsWith(text));
        Play.press(Play.FIRE);
    }

    // pages through a popup until it closes
    static void dismiss() {
        // Each fire press turns a page or closes the box, until no TextBox is on top.
        while (game.getTopWidget() instanceof TextBox) {
            Play.press(Play.FIRE);
        }
    }

    static boolean noticed(String text) {
        return Arrays.asList(GameCanvas.notices).contains(text);
    }

    @Test
    public void bagEquipsAndUsesPotions() {
        int armour = find(1);
        int potion = find(7);
        open(ItemMenu.BAG, new int[]{armour, potion, potion});
        short[] stats = Actor.player.attributes;
        String before = Arrays.toString(stats);
        pick(EquipManager.items[armour].name);
        pick("查看");
        assertTrue(((TextBox) game.getTopWidget()).lines[0].startsWith(EquipManager.items[armour].name));
        dismiss();
        pick("装备");
        // The armour goes to slot 1 while slot 0 keeps the starting weapon, and the attribute
        // array must change.
        assertSame(EquipManager.getPiece(armour), EquipManager.equipped[1]);
        assertNotNull(EquipManager.equipped[0]);
        assertNotEquals(before, Arrays.toString(stats));
        pick(EquipManager.items[armour].name);
        pick("卸下");
        assertNull(EquipManager.equipped[1]);
        // HP is set to 1 so a potion has room to heal; the first use leaves one of the two
        // potions.
        stats[2] = 1;
        pick(EquipManager.items[potion].name);
        pick("使用");
        assertTrue(stats[2] > 1);
        assertEquals(1, EquipManager.countOf(potion));
        // At full HP the use is refused with 血量已满 and no potion is spent.
        stats[2] = stats[4];
        pick(EquipManager.items[potion].name);
        pick("使用");
        assertEquals("血量已满", ((TextBox) game.getTopWidget()).lines[0]);
        assertEquals(1, EquipManager.countOf(potion));
        dismiss();
        // Discarding the last potion removes its entry entirely.
        pick("丢弃");
        assertNull(EquipManager.getPiece(potion));
        pick("返回");
        // 返回 closes the bag, leaving no widgets.
        assertEquals(0, game.widgetCount);
    }

    @Test
    public void shopBuysAndSellsForGold() {
        int potion = find(7);
        int price = EquipManager.items[potion].price;
        open(ItemMenu.SHOP, new int[]{potion});
        // Exactly one potion's price, so one purchase leaves 0 gold and a second fire fails with
        // 金钱不足.
        GameCanvas.gold = price;
        pick("买入");
        assertEquals(2, menu.items.length);
        pick(EquipManager.items[potion].name);
        assertEquals(0, GameCanvas.gold);
        assertEquals(2, EquipManager.countOf(potion));
        Play.press(Play.FIRE);
        assertTrue(noticed("金钱不足"));
        assertEquals(2, EquipManager.countOf(potion));
        pick("返回");
        pick("卖出");
        pick(EquipManager.items[potion].name);
        // Selling one potion pays half its price; a price of 30 gives 15.
        assertEquals(price / 2, GameCanvas.gold);
        assertEquals(1, EquipManager.countOf(potion));
        GameCanvas.gold = price;
        // A zero-slot bag makes the next purchase fail with 背包已满 and keeps the gold.
        EquipManager.bag.resize(0);
        pick("返回");
        pick("买入");
        Play.press(Play.FIRE);
        assertTrue(noticed("背包已满"));
        assertEquals(price, GameCanvas.gold);
    }

    @Test
    public void upgradeAndEnchantPayAndRaiseAttack() {
        open(ItemMenu.ENCHANT, new int[0]);
        Hero weapon = EquipManager.equipped[0];
        short[] stats = Actor.player.attributes;
        int attack = stats[27];
        GameCanvas.gold = 900000;
        pick(weapon.template.name);
        pick("升级");
        int tries = 1;
        // tries counts every upgrade attempt, including the one made by pick(): if the third
        // attempt succeeds, tries is 3 and three prices are paid.
        for (; tries < 10 && weapon.rank == 0; tries++) {
            Play.press(Play.FIRE);
        }
        assertEquals(1, weapon.rank);
        assertEquals(900000 - tries * weapon.template.price, GameCanvas.gold);
        assertTrue(stats[27] > attack);
        attack = stats[27];
        // At rank 10 a further press charges nothing.
        weapon.rank = 10;
        int gold = GameCanvas.gold;
        Play.press(Play.FIRE);
        assertEquals(gold, GameCanvas.gold);
        pick("附魔");
        pick("伤害+");
        // pick() made the first enchant attempt, so tries restarts at 1 and counts attempts the
        // same way.
        for (tries = 1; tries < 10 && weapon.enchantDamage == 0; tries++) {
            Play.press(Play.FIRE);
        }
        assertEquals(Hero.ENCHANT_STEPS[3][0], weapon.enchantDamage);
        assertEquals(gold - tries * Hero.ENCHANT_COSTS[3][0], GameCanvas.gold);
        assertTrue(stats[27] > attack);
    }

    @Test
    public void stacksFillSlotsAndAWeaponReplacesTheWeapon() {
        int potion = find(7);
        int limit = EquipManager.items[potion].stackLimit;
        Inventory bag = new Inventory();
        bag.resize(2);
        // limit + 1 splits into a full stack in slot 0 and one item in slot 1.
        assertTrue(bag.addItems(potion, limit + 1));
        assertEquals(limit, bag.getAmount(0));
        assertEquals(1, bag.getAmount(1));
        // Only limit - 1 more fits, so a full stack is refused.
        assertFalse(bag.hasRoomFor(potion, limit));
        assertFalse(bag.addItems(potion, limit));
        // Removing 2 from the one-item stack takes the other item from slot 0, leaving limit - 1
        // there and slot 1 empty.
        bag.removeItems(bag.getSlot(1), 2);
        assertEquals(limit - 1, bag.getAmount(0));
        assertNull(bag.getSlot(1));
        // an addition is shared between two part stacks when no slot is empty
        assertTrue(bag.addItems(potion, limit));
        bag.removeItems(bag.getSlot(0), 1);
        // Before this add the two slots hold 2·limit − 2 between them, so the 2 added fill both to
        // the limit.
        assertTrue(bag.addItems(potion, 2));
        assertEquals(limit, bag.getAmount(0));
        assertEquals(limit, bag.getAmount(1));
        Play.newGame(0);
        EquipManager.addItems(9, 1);
        Hero first = EquipManager.equipped[0];
        // Equipping item 9 puts it in slot 0 in place of the starting weapon, whose selected flag
        // is cleared.
        GameCanvas.equipmentManager.equip(EquipManager.getPiece(9));
        assertFalse(first.selected);
        assertSame(EquipManager.getPiece(9), EquipManager.equipped[0]);
    }
}
