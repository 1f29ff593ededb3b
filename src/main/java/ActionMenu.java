/*
 * Defines the base class for framed menu panels drawn on the game canvas. The constructor loads
 * frame set 16 and keeps an Actor whose animation data supplies the panel's width and height for
 * the current action. Subclasses override paintContent and update, while paintClipped calls
 * paintContent only when visible and then restores a full 240x320 clip. close removes the panel
 * from its owner and re-shows the next panel below it. Static helpers size text boxes and map menu
 * labels to indices.
 */
import javax.microedition.lcdui.Graphics;

public class ActionMenu {
    public GameCanvas owner;
    public short x;
    public short y;
    public short width;
    public short height;
    public short scrollOffset;
    public short cursor;
    public boolean visible = true;
    public Actor panelSprite;
    /**
     * Menu label strings; indexOfLabel returns a label's position in this array.
     */
    public static String[] labels = new String[]{"查看", "装备", "附魔", "升级", "卸下", "丢弃", "买入", "卖出", "接受", "使用",
            "返回", "设置", "对话", "任务", "离开"};

    public ActionMenu(GameCanvas owner, String title, int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
        this.owner = owner;
        this.ensurePanel();
    }

    /**
     * Frame set 16 is loaded on every call, but the Actor is created only once.
     */
    private void ensurePanel() {
        GameCanvas.loadFrameSet(16);
        if (this.panelSprite == null) {
            this.panelSprite = new Actor();
            this.panelSprite.init(0, 16, 0, 0);
        }
    }

    public final int getPanelWidth() {
        // Each action owns a five-entry record in sequenceExtra, and entry 1 holds the width; the
        // mask reads the stored byte as unsigned, 0 to 255.
        return this.panelSprite.animData.sequenceExtra[1 + this.panelSprite.getAction() * 5] & 255;
    }

    public final int getPanelHeight() {
        return this.panelSprite.animData.sequenceExtra[2 + this.panelSprite.getAction() * 5] & 255;
    }

    public final void drawCloseButton(Graphics g) {
        this.drawCloseLabel(g, this.y + this.getPanelHeight() - GameCanvas.fontHeight - 1);
    }

    public final void drawPanel(Graphics g) {
        g.setColor(0x101838);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0xC0C0FF);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
    }

    public final void drawCloseLabel(Graphics g, int labelY) {
        int previousColor = g.getColor();
        g.setColor(16777215);
        // Right-aligns a two-character label 8 pixels inside the panel's right edge, using the
        // wide character width.
        GameCanvas.drawText(g, "关闭", this.x + this.getPanelWidth() - 8 - GameCanvas.charWidthWide * 2, labelY, 0);
        g.setColor(previousColor);
    }

    public final void paintClipped(Graphics g) {
        if (this.visible) {
            this.paintContent(g);
        }
        // Runs even when hidden, so any clip set by a subclass is reset before other drawing.
        g.setClip(0, 0, 240, 320);
    }

    public void paintContent(Graphics g) {
    }

    public void update() {
    }

    public final void close() {
        this.owner.removeWidget(this);
        // Once this panel is gone, the topmost remaining widget is made visible again; with none
        // left, the owner is flagged to redraw from a first frame.
        if (this.owner.widgetCount > 0) {
            this.owner.widgets[this.owner.widgetCount - 1].visible = true;
        } else {
            this.owner.firstFrame = true;
        }
        GameCanvas.resetInput();
    }

    /**
     * Grows the top offset by 12 pixels per character beyond two; for example, a longest line of 5
     * gives (5-2)*12+42 = 78.
     */
    public final int computeTop(String[] lines) {
        int top;
        switch (maxLength(lines)) {
            case 0:
            case 1:
            case 2:
                top = 42;
                break;
            default:
                top = (maxLength(lines) - 2) * 12 + 42;
        }
        return top;
    }

    public static int computeHeight(String[] lines) {
        if (lines == null) {
            return 0;
        } else {
            // 18 pixels per extra line plus 27 for the first line; for example, 3 lines give
            // 2*18+27 = 63.
            return (lines.length - 1) * 18 + 27;
        }
    }

    public static int maxLength(String[] lines) {
        // An empty array returns this starting value of 2; otherwise the first line's length
        // replaces it before the comparisons.
        int longest = 2;

        for (int i = 0; i < lines.length; i++) {
            if (i == 0) {
                longest = lines[0].length();
            } else if (lines[i].length() > longest) {
                longest = lines[i].length();
            }
        }

        return longest;
    }

    public void configure(String first, String second, short value) {
    }

    public static int indexOfLabel(String label) {
        for (int i = 0; i < labels.length; i++) {
            if (label.equals(labels[i])) {
                return i;
            }
        }

        System.out.println("没有与菜单项匹配的图片");
        // Returns 123456789 when no label matches, after printing a console message.
        return 123456789;
    }
}
