/*
 * Drives the running game through the Play helpers and checks skill casting and potion use by
 * reading GameCanvas, Actor and EquipManager statics. The skill test casts key '7' at a wolf
 * standing by, and waits for the player's attribute 3 to drop and for the wolf's effect slot 2 to
 * fill and then empty. Between those steps it checks the refusal notices for '7', '0' and '1'. The
 * potion test checks automatic use below healLevel and then the '*' quick key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest {
    /**
     * Scans every entry of GameCanvas.notices with text.equals, so null entries never match.
     */
    private static boolean noticed(String text) {
        for (int i = 0; i < GameCanvas.notices.length; i++) {
            if (text.equals(GameCanvas.notices[i])) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSkillSpendsEpStunsAWolfThatWearsOffAndIsRefusedUntilReady() {
        Play.newGame(0);
        Play.enterField();
        Actor wolf = Play.standBy(3);
        GameCanvas.skillTemplates[2].inflictChance2 = 100;
        Equipment stun = GameCanvas.skillTemplates[2];
        // Waits up to 6000 ms for the skill's cooldown, so the first press is not refused with a
        // cooldown notice.
        Play.waitFor(() -> stun.cooldownElapsed >= stun.cooldown, 6000);
        int ep = Actor.player.attributes[3];
        Play.press('7');
        // The attribute 3 snapshot taken before the press must fall, so the cast has really spent
        // it.
        Play.waitFor(() -> Actor.player.attributes[3] < ep && !GameCanvas.battleMode, 2000);
        Play.waitFor(() -> wolf.activeEffects != null && wolf.activeEffects[2] != null, 3000);
        // a bite that landed before the stun leaves the player hurt (state 4) for a while, and a hurt player casts nothing
        Play.waitFor(() -> Actor.player.state == 0, 2000);
        // Pressed while the cooldown restarted by the first cast is still running.
        Play.press('7');
        assertTrue(noticed("魔法未冷却"));
        Play.waitFor(() -> wolf.activeEffects[2] == null, 6000);
        Play.press('0');
        assertTrue(noticed("释放等级不足"));
        // Zeroing attribute 3 makes the '1' skill fail on cost.
        Actor.player.attributes[3] = 0;
        Play.press('1');
        assertTrue(noticed("法力不足"));
    }

    @Test
    public void potionsAreTakenBelowTheHealLevelAndWithTheQuickKey() {
        Play.newGame(0);
        EquipManager.addItems(2, 3);
        Actor hero = Actor.player;
        // With healLevel 5 and attribute 2 set to 10, the game takes one potion by itself, and the
        // bag goes from 3 to 2.
        GameCanvas.healLevel = 5;
        hero.attributes[2] = 10;
        Play.waitFor(() -> hero.attributes[2] > 10, 2000);
        assertEquals(2, EquipManager.bag.countOf(2));
        // healLevel 0 stops automatic use, so only the '*' key, acting on lastUsedItemId, spends
        // the next potion.
        GameCanvas.healLevel = 0;
        hero.attributes[2] = 10;
        EquipManager.lastUsedItemId = 2;
        Play.press('*');
        assertTrue(hero.attributes[2] > 10);
        assertEquals(1, EquipManager.bag.countOf(2));
    }
}
