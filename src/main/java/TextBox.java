/*
 * Shows wrapped text in a sized panel, lets the player scroll or page it, and on the last page
 * closes and resumes the waiter. The panel sprite's action sets the size, and wrap() splits the
 * text to that width once in the constructor.
 */
import javax.microedition.lcdui.Graphics;

// dialog, message, prompt and credits box: pages through its lines, closes on the fire key and resumes its waiter
public class TextBox extends ActionMenu {
    public String speaker;
    public String[] lines;
    public Actor waiter;
    public Actor portrait;
    public int top;

    public TextBox(GameCanvas owner, String speaker, String text, int panel, Actor waiter) {
        super(owner, speaker, 0, 0, 0, 0);
        this.panelSprite.setAction(panel, true, true);
        this.width = (short) getPanelWidth();
        this.height = (short) getPanelHeight();
        this.x = (short) ((240 - this.width) / 2);
        // Panel 0 sits 4 px above the bottom of the 320 px screen; any other panel is centred.
        this.y = (short) (panel == 0 ? 316 - this.height : (320 - this.height) / 2);
        this.speaker = speaker;
        this.waiter = waiter;
        // With null text, lines stays null, and update and paintContent index it, so a caller must
        // set lines before the box runs.
        if (text != null) {
            this.lines = wrap(text, this.width - 16);
        }
    }

    public static String[] wrap(String text, int width) {
        ObjectList lines = new ObjectList();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A break comes at each newline or when the next character would pass width; the
            // newline itself is dropped, so "ab\ncd" gives "ab" and "cd".
            if (c == '\n' || GameCanvas.font.stringWidth(line.toString()) + GameCanvas.font.charWidth(c) > width) {
                lines.add(line.toString());
                line = new StringBuffer();
            }
            if (c != '\n') {
                line.append(c);
            }
        }
        // The last line is always added, so empty text gives one empty line and a trailing newline
        // gives an empty last line.
        lines.add(line.toString());
        String[] result = new String[lines.size];
        lines.copyTo(result);
        return result;
    }

    private int rows() {
        // Counts the rows left after 26 px of padding and the speaker line: height 100 with
        // fontHeight 16 and a speaker gives (100-26-16)/16 = 3, never less than 1.
        return Math.max(1, (this.height - 26 - (this.speaker != null ? GameCanvas.fontHeight : 0)) / GameCanvas.fontHeight);
    }

    public void update() {
        if (GameCanvas.isKeyPressed(8) && this.top + rows() < this.lines.length) {
            this.top++;
        } else if (GameCanvas.isKeyPressed(4) && this.top > 0) {
            this.top--;
        } else if (GameCanvas.isKeyPressed(16)) {
            // Fire turns a whole page while more lines remain below, and closes only when the last
            // page is shown.
            if (this.top + rows() < this.lines.length) {
                this.top += rows();
                return;
            }
            close();
            GameCanvas.emoteSprite.setFlag(16, true);
            if (this.waiter != null) {
                this.waiter.stepAnimation();
            }
        }
    }

    public void paintContent(Graphics g) {
        drawPanel(g);
        int lineY = this.y + 6;
        if (this.speaker != null) {
            g.setColor(0xFFD040);
            GameCanvas.drawText(g, this.speaker, this.x + 8, lineY, 0);
            lineY += GameCanvas.fontHeight;
        }
        if (this.portrait != null) {
            // The portrait's animation advances once per paint.
            this.portrait.updateAnimation();
            this.portrait.drawAt(g, this.x + this.width / 2, this.y + this.height - 30, false, false);
        }
        g.setColor(0xFFFFFF);
        for (int i = this.top; i < this.lines.length && i < this.top + rows(); i++) {
            GameCanvas.drawText(g, this.lines[i], this.x + 8, lineY, 0);
            lineY += GameCanvas.fontHeight;
        }
        drawCloseButton(g);
    }
}
