/*
 * Runs a centred list box that sizes itself from its labels. Up and down move a wrapping cursor,
 * and the fire key picks a row. On a pick the box closes and acts by kind: an option writes the
 * row into a script variable and resumes its waiter, a choice clears actor flag 8 and may enter a
 * stage, and a save writes one of three slots. Subclasses such as ItemMenu replace choose and
 * paintContent but keep update.
 */
import javax.microedition.lcdui.Graphics;

// list menu: the cursor moves with up/down, the fire key chooses
public class MenuBox extends ActionMenu {
    public static final int OPTION = 0;
    public static final int CHOICE = 1;
    public static final int SAVE = 2;
    public String title;
    public String[] items;
    public int kind;
    /**
     * The actor whose stepAnimation is called once the pick is made.
     */
    public Actor waiter;
    /**
     * Must be filled before an OPTION or CHOICE box is chosen: OPTION reads index 0, CHOICE reads
     * indexes 0 to 6.
     */
    public int[] args;

    public MenuBox(GameCanvas owner, String title, String[] items, int kind, Actor waiter) {
        super(owner, title, 0, 0, 0, 0);
        this.title = title;
        this.items = items;
        this.kind = kind;
        this.waiter = waiter;
        // Width is the longer of the longest label and the title, in wide characters, plus 40. The
        // box is then centred on a 240 by 320 screen.
        this.width = (short) (Math.max(maxLength(items), title == null ? 0 : title.length()) * GameCanvas.charWidthWide + 40);
        this.height = (short) ((items.length + (title == null ? 0 : 1)) * GameCanvas.fontHeight + 12);
        this.x = (short) ((240 - this.width) / 2);
        this.y = (short) ((320 - this.height) / 2);
    }

    public void update() {
        if (GameCanvas.isKeyPressed(4)) {
            // Adding length - 1 instead of subtracting 1 keeps the modulo non-negative: pressing
            // up on row 0 of three goes to row 2.
            this.cursor = (short) ((this.cursor + this.items.length - 1) % this.items.length);
        } else if (GameCanvas.isKeyPressed(8)) {
            this.cursor = (short) ((this.cursor + 1) % this.items.length);
        } else if (GameCanvas.isKeyPressed(16)) {
            choose(this.cursor);
        }
    }

    public void choose(int index) {
        close();
        switch (this.kind) {
            case OPTION:
                GameCanvas.scriptVars[this.args[0]] = (short) index;
                if (this.waiter != null) {
                    this.waiter.stepAnimation();
                }
                break;
            case CHOICE:
                for (int i = 0; i < GameCanvas.actors.length; i++) {
                    if (GameCanvas.actors[i] != null && GameCanvas.actors[i].animData != null) {
                        GameCanvas.actors[i].setFlag(8, false);
                    }
                }
                // Only the first row enters the stage. args 0 and 1 become booleans by comparison
                // with 1.
                if (index == 0) {
                    Actor.enterStage(this.args[0] == 1, this.args[1] == 1, (short) this.args[2], (short) this.args[3], this.args[4], this.args[5], this.args[6]);
                }
                break;
            case SAVE:
                // Rows 0 to 2 are save slots, and any later row just closes the box.
                if (index < 3) {
                    GameCanvas.saveGame(index);
                    GameCanvas.showMessage(this.owner, "保存成功", -1, 1, null, null);
                }
                break;
        }
    }

    /**
     * There is no scrolling: every row is drawn, so the constructor's height must fit them all.
     */
    public void paintContent(Graphics g) {
        drawPanel(g);
        int lineY = this.y + 6;
        if (this.title != null) {
            g.setColor(0xFFD040);
            GameCanvas.drawText(g, this.title, this.x + 8, lineY, 0);
            lineY += GameCanvas.fontHeight;
        }
        for (int i = 0; i < this.items.length; i++) {
            g.setColor(i == this.cursor ? 0xFFFF00 : 0xFFFFFF);
            GameCanvas.drawText(g, (i == this.cursor ? "> " : "  ") + this.items[i], this.x + 8, lineY, 0);
            lineY += GameCanvas.fontHeight;
        }
    }
}
