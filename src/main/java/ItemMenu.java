import javax.microedition.lcdui.Graphics;

// placeholder: filled in by the items/shop/enchant work
public class ItemMenu extends ActionMenu {
    public static final int BAG = 0;
    public static final int SHOP = 1;
    public static final int ENCHANT = 2;

    public ItemMenu(GameCanvas owner, int kind, short[] ids, String title, Actor waiter) {
        super(owner, title, 0, 0, 0, 0);
    }
}
