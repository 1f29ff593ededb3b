/*
 * Builds and runs the quest windows from TaskManager state. The constructor picks the rows by
 * kind: LIST gets one row per ready quest plus a closing row, and DETAIL gets accept and close
 * rows or a single 完成 row. TASK keeps the single row passed to MenuBox and shows the
 * ProfileRecord's status. choose closes the window first, then accepts or completes the chosen
 * quest, refreshes TaskManager and resumes the waiter. paintContent rebuilds text() on every paint
 * and sizes the panel to it.
 */
import javax.microedition.lcdui.Graphics;

// quest windows, each resumes its waiter when it closes: LIST (op 79) the quests an NPC type offers, choosing one
// accepts it; DETAIL (ops 80/81) accepts a quest or completes its stage; TASK (op 56) shows a side task (ProfileRecord)
public class QuestMenu extends MenuBox {
    public static final int LIST = 0;
    public static final int DETAIL = 1;
    public static final int TASK = 2;
    public ProfileRecord task;
    public Quest[] quests;
    public boolean accepting;

    public QuestMenu(GameCanvas owner, int kind, int questId, String title, ProfileRecord task, Actor waiter) {
        // The single labels[10] row given here is what a TASK window keeps, since only LIST and
        // DETAIL replace items; with quests left null, choose on it only closes and resumes the
        // waiter.
        super(owner, title == null ? labels[13] : title, new String[]{labels[10]}, -1, waiter);
        this.x = 10;
        this.width = 220;
        TaskManager tasks = GameCanvas.questManager;
        this.task = task;
        if (kind == LIST) {
            this.quests = tasks.getReadyTasks(questId);
            // The extra last row is the close row: its index equals quests.length, so choose skips
            // the quest branch. With two quests, rows 0 and 1 accept and row 2 only closes.
            this.items = new String[this.quests.length + 1];
            for (int i = 0; i < this.quests.length; i++) {
                this.items[i] = this.quests[i].title;
            }
            this.items[this.quests.length] = labels[10];
            this.accepting = true;
        } else if (kind == DETAIL) {
            this.quests = new Quest[]{tasks.getTask(questId)};
            // Status 0 of the quest's chain makes this an accepting window; any other status makes
            // it a completion window.
            this.accepting = tasks.getStatus(this.quests[0].chain) == 0;
            // In the accepting case index 1 is past the one-element quests array, so that row only
            // closes.
            this.items = this.accepting ? new String[]{labels[8], labels[10]} : new String[]{"完成"};
        }
    }

    // the quest the cursor (LIST) or the window (DETAIL) is about
    public final Quest quest() {
        if (this.quests == null || this.quests.length == 0) {
            return null;
        }
        // A single quest is returned whatever the cursor, so DETAIL still shows its quest with the
        // cursor on the close row; in a longer LIST the close row gives null, and text() then
        // returns an empty string.
        return this.quests.length == 1 ? this.quests[0] : this.cursor < this.quests.length ? this.quests[this.cursor] : null;
    }

    public void choose(int index) {
        // close() runs before the quest is handled, so any message the handling adds comes after
        // this window is gone.
        close();
        if (this.quests != null && index < this.quests.length) {
            Quest quest = this.quests[index];
            if (this.accepting) {
                GameCanvas.questManager.acceptTask(quest.type);
                GameCanvas.addMessage(new StringBuffer("接受任务 ").append(quest.title).toString(), 0x00FF00);
            } else {
                complete(quest);
            }
            // Called after both accepting and completing, so TaskManager's status data reflects
            // the change before the waiter resumes.
            GameCanvas.questManager.refreshStatus();
        }
        if (this.waiter != null) {
            this.waiter.stepAnimation();
        }
    }

    // the last stage finishes the quest, an earlier one is claimed; TaskManager pays the gold, the items are given here
    public static void complete(Quest quest) {
        TaskManager tasks = GameCanvas.questManager;
        // isLastStage decides between finishing the whole quest and claiming only the current
        // stage; the rewards below are given in either case.
        if (tasks.isLastStage(quest.chain)) {
            tasks.finishTask(quest.type);
        } else {
            tasks.claimTask(quest.type);
        }
        if (quest.goldReward > 0) {
            GameCanvas.addMessage(new StringBuffer("得到").append(quest.goldReward).append("金").toString(), 0x00FF00);
        }
        // itemRewards and rewardCounts are parallel arrays indexed together; a full bag only adds
        // a red notice for that item and the loop goes on, while the quest stays finished or
        // claimed.
        for (int i = 0; i < quest.itemRewards.length; i++) {
            if (EquipManager.addItems(quest.itemRewards[i], quest.rewardCounts[i])) {
                GameCanvas.addMessage(new StringBuffer("得到").append(EquipManager.items[quest.itemRewards[i]].name)
                        .append('x').append(quest.rewardCounts[i]).toString(), 0x00FF00);
            } else {
                GameCanvas.addMessage("背包已满", 0xFF0000);
            }
        }
    }

    public final String text() {
        StringBuffer text = new StringBuffer();
        if (this.task != null) {
            // The first true flag wins, checked in the order flagged, available, visible,
            // unlocked; a record with none set shows 未开启.
            return text.append(this.task.flagged ? "已完成" : this.task.available ? "可交付" : this.task.visible ? "进行中"
                    : this.task.unlocked ? "可接受" : "未开启").toString();
        }
        Quest quest = quest();
        if (quest == null) {
            return "";
        }
        TaskManager tasks = GameCanvas.questManager;
        QuestState next = tasks.getNextStage(quest.chain);
        // While accepting, the body is the next stage, the one about to be taken; otherwise it is
        // the current stage, followed below by the next stage when there is one.
        text.append(quest.title).append('\n').append((this.accepting ? next : tasks.getCurrentStage(quest.chain)).text);
        if (!this.accepting && next != null) {
            text.append("\n下一步：").append(next.text);
        }
        text.append("\n奖励：").append(quest.goldReward).append("金");
        // Each item reward is listed by its name from EquipManager.items with its count, after the
        // gold amount, which is shown even when it is 0.
        for (int i = 0; i < quest.itemRewards.length; i++) {
            text.append(' ').append(EquipManager.items[quest.itemRewards[i]].name).append('x').append(quest.rewardCounts[i]);
        }
        return text.toString();
    }

    public void paintContent(Graphics g) {
        int line = GameCanvas.fontHeight;
        String[] lines = TextBox.wrap(text(), this.width - 16);
        // Height covers the title line, every wrapped line and every item row plus 12 px of
        // padding. With fontHeight 16, three text lines and two items it is (1+3+2)*16+12 = 108,
        // giving y = (320-108)/2 = 106, which centres the panel on a 320 px tall screen.
        this.height = (short) ((1 + lines.length + this.items.length) * line + 12);
        this.y = (short) ((320 - this.height) / 2);
        drawPanel(g);
        g.setColor(0xFFD040);
        GameCanvas.drawText(g, this.title, this.x + 8, this.y + 6, 0);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            GameCanvas.drawText(g, lines[i], this.x + 8, this.y + 6 + (1 + i) * line, 0);
        }
        for (int i = 0; i < this.items.length; i++) {
            g.setColor(i == this.cursor ? 0xFFFF00 : 0xFFFFFF);
            // Item rows start below the title and the wrapped text, with "> " marking the cursor
            // row.
            GameCanvas.drawText(g, (i == this.cursor ? "> " : "  ") + this.items[i], this.x + 8, this.y + 6 + (1 + lines.length + i) * line, 0);
        }
    }
}
