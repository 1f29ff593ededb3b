/*
 * Shows the player's stats, skills and talent tables and spends talent points. update reads the
 * keys each frame. The tab keys cycle over the six TABS and reset the cursor, and the vertical
 * keys wrap the cursor over the talent rows plus a final 返回 row. Fire either raises the talent
 * under the cursor or closes. text() and paintContent read the player's attributes, EquipManager
 * and the TalentTree tables on every call, so the screen shows current values.
 */
import javax.microedition.lcdui.Graphics;

// status screen (op 61): tabs 属性 (stats, equipment), 技能 (skills) and the four talent tables of TalentTree.tables;
// left/right change the tab, up/down move over the talents and 返回, fire raises a talent (one talent point) or closes
public class StatusMenu extends ActionMenu {
    /**
     * Tabs 0 and 1 are text only; tab n from 2 on shows tables[n - 2].
     */
    public static final String[] TABS = {"属性", "技能", "天赋一", "天赋二", "天赋三", "天赋四"};
    public int tab;
    public ObjectList[] tables;

    public StatusMenu(GameCanvas owner) {
        super(owner, null, 4, 36, 232, 280);
        // This holds a reference to TalentTree's array, so the tables seen here are the same
        // objects TalentTree holds.
        this.tables = TalentTree.tables;
        // level-gated talents open once the level is reached; nothing else refreshes them on a level-up
        for (int i = 0; i < TalentTree.records.length; i++) {
            TalentTree.records[i].updateActive();
        }
    }

    // the talents of a talent tab; the row after them is 返回
    public final int rows() {
        // Zero on the first two tabs, so there the cursor has only one position, 0, which is the
        // 返回 row.
        return this.tab < 2 ? 0 : this.tables[this.tab - 2].size;
    }

    public void update() {
        if (GameCanvas.isKeyPressed(1 | 2)) {
            // Adding TABS.length - 1 steps back by one modulo six, so key 1 on tab 0 gives (0+5)%6
            // = 5; the other key steps forward and wraps from 5 to 0.
            this.tab = (this.tab + (GameCanvas.isKeyPressed(1) ? TABS.length - 1 : 1)) % TABS.length;
            this.cursor = 0;
        } else if (GameCanvas.isKeyPressed(4 | 8)) {
            // The cursor has rows() + 1 positions, and adding rows() steps back by one: with three
            // talents, key 4 from 0 gives (0+3)%4 = 3, the 返回 row.
            this.cursor = (short) ((this.cursor + (GameCanvas.isKeyPressed(4) ? rows() : 1)) % (rows() + 1));
        } else if (GameCanvas.isKeyPressed(16)) {
            // Only a talent tab can have a cursor below rows(), so tab - 2 is a valid table index
            // here.
            if (this.cursor < rows()) {
                raise(this.tables[this.tab - 2].getTalent(this.cursor));
            } else {
                close();
            }
        }
    }

    public static void raise(Talent talent) {
        // Points are checked before advance(), so with no points the talent is left untouched.
        if (GameCanvas.talentPoints <= 0) {
            GameCanvas.addMessage("天赋点不足", 0xFF0000);
            return;
        }
        // advance() returns 0 for a talent that is not open and 1 for one at its top level; any
        // other result is a raise, and only then is a point spent.
        switch (talent.advance()) {
            case 0:
                GameCanvas.addMessage("天赋未开启", 0xFF0000);
                break;
            case 1:
                GameCanvas.addMessage("天赋已达最高等级", 0xFF0000);
                break;
            default:
                GameCanvas.talentPoints--;
                // setLevel is called with the player's unchanged level from attributes[21], after
                // the talent has changed.
                Actor.player.setLevel(Actor.player.attributes[21], false);
                GameCanvas.addMessage(new StringBuffer(talent.name).append("提升到").append(talent.currentLevel).append("级").toString(), 0x00FF00);
        }
    }

    public final String text() {
        StringBuffer text = new StringBuffer();
        short[] a = Actor.player.attributes;
        if (this.tab == 0) {
            int[] stats = EquipManager.sumStats();
            // Strength and agility add two attribute slots and an equipment sum: a[6] 10, a[11] 2
            // and stats[9] 5 show 力量 17. Stamina adds one slot and one sum.
            text.append(GameCanvas.playerName).append("  等级 ").append(a[21])
                    .append("\n生命 ").append(a[2]).append('/').append(a[4]).append("  法力 ").append(a[3]).append('/').append(a[5])
                    .append("\n力量 ").append(a[6] + a[11] + stats[9]).append("  敏捷 ").append(a[7] + a[12] + stats[10])
                    .append("  耐力 ").append(a[8] + stats[11])
                    .append("\n攻击 ").append(a[27]).append("  防御 ").append(a[29])
                    .append("\n暴击 ").append(a[22]).append("  闪避 ").append(a[23]).append("  幸运 ").append(a[24])
                    .append("\n装备");
            // Empty equipment slots are skipped, so the list has one line per worn piece.
            for (int i = 0; i < EquipManager.equipped.length; i++) {
                if (EquipManager.equipped[i] != null) {
                    text.append("\n  ").append(EquipManager.equipped[i].template.name);
                }
            }
        } else if (this.tab == 1) {
            // The null check sits in the loop condition, so a missing skill list gives no lines.
            for (int i = 0; GameCanvas.playerSkills != null && i < GameCanvas.playerSkills.size; i++) {
                Equipment skill = GameCanvas.playerSkills.getEquipment(i);
                text.append(skill.name).append("  等级 ").append(skill.level)
                        .append("  冷却 ").append(skill.cooldownElapsed).append('/').append(skill.cooldown).append('\n');
            }
        } else if (this.cursor < rows()) {
            // On a talent tab the description follows the cursor; on the 返回 row only the point
            // count below is shown.
            text.append(this.tables[this.tab - 2].getTalent(this.cursor).description);
        }
        return text.append("\n天赋点 ").append(GameCanvas.talentPoints).toString();
    }

    public void paintContent(Graphics g) {
        int line = GameCanvas.fontHeight;
        drawPanel(g);
        g.setColor(0xFFD040);
        // Drawn centred at x 120, the middle of the panel that spans 4 to 236.
        GameCanvas.drawText(g, new StringBuffer("< ").append(TABS[this.tab]).append(" >").toString(), 120, this.y + 6, Graphics.TOP | Graphics.HCENTER);
        int lineY = this.y + 6 + line;
        for (int i = 0; i < rows(); i++) {
            Talent talent = this.tables[this.tab - 2].getTalent(i);
            // Highlighted for the cursor, else white when the talent is active and grey when not.
            g.setColor(i == this.cursor ? 0xFFFF00 : talent.active ? 0xFFFFFF : 0x808080);
            GameCanvas.drawText(g, new StringBuffer(i == this.cursor ? "> " : "  ").append(talent.name).append("  ")
                    .append(talent.currentLevel).append('/').append(talent.maxLevel).toString(), this.x + 8, lineY, 0);
            lineY += line;
        }
        g.setColor(0xFFFFFF);
        String[] lines = TextBox.wrap(text(), this.width - 16);
        for (int i = 0; i < lines.length; i++) {
            GameCanvas.drawText(g, lines[i], this.x + 8, lineY, 0);
            lineY += line;
        }
        g.setColor(this.cursor == rows() ? 0xFFFF00 : 0xFFFFFF);
        // 返回 is drawn one line above the panel's bottom edge whatever the text length, highlighted
        // when the cursor equals rows().
        GameCanvas.drawText(g, (this.cursor == rows() ? "> " : "  ") + labels[10], this.x + 8, this.y + this.height - line - 6, 0);
    }
}
