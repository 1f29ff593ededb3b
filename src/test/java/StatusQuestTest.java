import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

// status/talents and quests, driven with keys in the running MIDlet
public class StatusQuestTest {

    // op 61's screen, tab to a talent, fire raises it for one point and the player's stats change; no point, no raise
    @Test
    public void statusScreenRaisesTalent() {
        Play.newGame(0);
        GameCanvas game = Play.game();
        int tab = 0, row = 0;
        // The kind list is padded with spaces, so " 1 " cannot match 12 or 17.
        find:
        for (tab = 0; tab < 4; tab++) {
            for (row = 0; row < 5; row++) {
                Talent t = TalentTree.tables[tab].getTalent(row);
                if (t.active && t.currentLevel < t.maxLevel && " 0 1 2 3 12 17 18 ".contains(" " + t.kind + " ")) {
                    break find;
                }
            }
        }
        Talent talent = TalentTree.tables[tab].getTalent(row);
        // A copy is taken, so the later compare sees whether raising the talent changed the stats.
        short[] before = Actor.player.attributes.clone();
        GameCanvas.talentPoints = 1;
        GameCanvas.openStatusScreen(game);
        StatusMenu menu = (StatusMenu) game.getTopWidget();
        // a press per step until the menu shows it (two quick presses can fall into one tick)
        while (menu.tab != tab + 2) {
            Play.press(Play.RIGHT);
        }
        while (menu.cursor != row) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.waitFor(() -> talent.currentLevel == 1, 2000);
        assertEquals(0, GameCanvas.talentPoints);
        assertFalse(Arrays.equals(before, Actor.player.attributes));
        // With no point left, fire must keep level 1 and post 天赋点不足.
        Play.press(Play.FIRE);
        assertEquals(1, talent.currentLevel);
        assertTrue(Arrays.asList(GameCanvas.notices).contains("天赋点不足"));
        // The row just after the last one, rows(), is the one that closes the menu.
        while (menu.cursor != menu.rows()) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.waitFor(() -> !(game.getTopWidget() instanceof StatusMenu), 2000);
    }

    // a talent behind another opens only at the prerequisite's level, and stops at its maximum
    @Test
    public void talentPrerequisiteAndLimit() {
        // records is swapped for a two-talent table. The finally block restores it and clears the
        // statics that advancing can change.
        Talent[] saved = TalentTree.records;
        Talent base = new Talent(), gated = new Talent();
        base.kind = 15;
        gated.kind = 16;
        gated.condition = 1;
        gated.hasPrerequisite = true;
        gated.prerequisiteKind = 15;
        gated.threshold = 2;
        gated.maxLevel = 1;
        base.maxLevel = 5;
        base.active = true;
        base.currentLevel = 1;
        TalentTree.records = new Talent[]{base, gated};
        try {
            // base is at level 1, below threshold 2, so gated stays shut. advance returns 0 while
            // locked, 2 on a raise, and 1 once at maxLevel.
            gated.updateActive();
            assertEquals(0, gated.advance());
            // Raising base to 2 meets the threshold, and gated opens without another updateActive
            // call.
            assertEquals(2, base.advance());
            assertTrue(gated.active);
            assertEquals(2, gated.advance());
            assertEquals(1, gated.advance());
            assertEquals(1, gated.currentLevel);
        } finally {
            TalentTree.records = saved;
            Talent.healthRegen = Talent.moraleBonus = 0;
        }
    }

    // the NPC's list accepts a two-stage kill quest; each stage's kills put the hand-in mark on its target, and the
    // chief's op 81 pays gold and items with 阶段完成, then with 任务完成 at the last stage, and moves the chain on
    @Test
    public void questAcceptProgressComplete() {
        Play.newGame(0);
        GameCanvas game = Play.game();
        TaskManager tasks = GameCanvas.questManager;
        Quest found = null;
        // Picks the quest findTaskByLevel returns for its chain, still unaccepted, with a kill
        // first stage and more than one stage.
        for (int i = 0; found == null; i++) {
            Quest q = tasks.getTask(i);
            if (tasks.findTaskByLevel(q.chain) == q && tasks.getStatus(q.chain) == 0 && q.steps[0].kind == 1 && q.steps.length > 1) {
                found = q;
            }
        }
        Quest quest = found;
        // Mark 1 on the giver shows an offer is waiting.
        assertEquals(1, tasks.getMark(quest.giverId));
        QuestMenu list = new QuestMenu(game, QuestMenu.LIST, quest.giverId, null, null, null);
        game.addWidget(list);
        while (list.quests[list.cursor] != quest) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        // Status 1 means accepted and on the first stage.
        Play.waitFor(() -> tasks.getStatus(quest.chain) == 1, 2000);
        for (int s = 0; s < quest.steps.length; s++) {
            QuestState stage = quest.steps[s];
            assertFalse(tasks.isFinished(quest.chain));
            // Setting kills straight to the threshold and refreshing must put mark 2, the hand-in
            // mark, on the stage's target.
            GameCanvas.killCounts[stage.param] = stage.threshold;
            tasks.refreshStatus();
            assertEquals(2, tasks.getMark(stage.target));
            int gold = GameCanvas.gold;
            int count = EquipManager.countOf(quest.itemRewards[0]);
            boolean last = s == quest.steps.length - 1;
            // Actor 11 is the chief whose op 81 pays out.
            String seen = visit(11, 0);
            assertTrue(seen, seen.startsWith(last ? "任务完成|" : "阶段完成|"));
            assertEquals(gold + quest.goldReward, GameCanvas.gold);
            assertEquals(count + quest.rewardCounts[0], EquipManager.countOf(quest.itemRewards[0]));
            // Status counts stages from 1 and drops to 0 after the last. For two stages it goes 1
            // → 2 → 0.
            assertEquals(last ? 0 : s + 2, tasks.getStatus(quest.chain));
        }
    }

    // encodeState gives level * 1000 + stage id * 10 + 9 when the stage is met; setState takes it back
    @Test
    public void questStateEncodesAndDecodes() {
        TaskManager tasks = new TaskManager();
        tasks.loadTasks();
        tasks.initialize();
        Quest quest = tasks.getTask(0);
        // For example, level 3 with stage id 4 encodes as 3049.
        int code = quest.level * 1000 + quest.steps[0].id * 10 + 9;
        tasks.setState(quest.chain, code);
        assertEquals(1, tasks.getStatus(quest.chain));
        assertTrue(tasks.isFinished(quest.chain));
        assertEquals(code, tasks.encodeState(quest.chain));
    }

    // walks into actor id and answers every menu with the given index until its script ends; returns the quest windows' titles
    private static String visit(int id, int answer) {
        GameCanvas game = Play.game();
        Actor npc = GameCanvas.actors[id];
        Actor.player.posX = npc.posX;
        Actor.player.baseY = Actor.player.posY = npc.baseY;
        Play.waitFor(() -> npc.scriptRunning, 2000);
        StringBuffer seen = new StringBuffer();
        // Runs while the script runs or any window is open. Each fire advances text or picks the
        // answer.
        while (npc.scriptRunning || game.getTopWidget() != null) {
            if (game.getTopWidget() instanceof QuestMenu) {
                seen.append(((QuestMenu) game.getTopWidget()).title).append('|');
            }
            if (game.getTopWidget() instanceof MenuBox && !(game.getTopWidget() instanceof QuestMenu)) {
                for (int i = 0; i < answer; i++) {
                    Play.press(Play.DOWN);
                }
            }
            Play.press(Play.FIRE);
        }
        // Moving the player off the NPC keeps its script from starting again. The pause lets the
        // game see the move.
        Actor.player.posX = 96;
        Actor.player.baseY = Actor.player.posY = 200;
        Play.sleep(200);
        return seen.toString();
    }

    // the girl's gifts and the hunter's side task reward come once: a second visit gives nothing and offers nothing
    @Test
    public void aSideTaskOfferIsDeclinedThenAcceptedFoundAndRewardedOnceAsTheGirlsGifts() {
        Play.newGame(0);
        visit(5, 0);
        // The second visit must add nothing, so item 2 stays at 4.
        visit(5, 0);
        assertEquals(4, EquipManager.bag.countOf(2));
        ProfileRecord task = GameCanvas.sideTasks[0];
        // Answer 1 declines. The task unlocks but is not shown.
        visit(12, 1);
        assertTrue(task.unlocked && !task.visible);
        // Accepting shows the task. Visiting actor 13 then makes it available to hand in.
        visit(12, 0);
        assertTrue(task.visible && !task.available);
        visit(13, 0);
        assertTrue(task.available);
        // Handing in pays 2 of item 3 and hides the task. The next visit must pay nothing.
        visit(12, 0);
        assertEquals(2, EquipManager.bag.countOf(3));
        assertFalse(task.visible);
        visit(12, 0);
        assertEquals(2, EquipManager.bag.countOf(3));
        assertFalse(task.visible);
    }
}
