/*
 * Tests starting a new game, walking and the game's end through the running canvas. The first test
 * chooses titleCursor 1 in titleMode 1 and checks hero 124 with weapon item 20. It sets the name
 * through XConnection's private static nameField via reflection and the midlet's confirm command,
 * then shows that Play.newGame(0) gives hero 7 with item 8. The walking test checks blocking
 * tiles, boundTop, camera scrolling and enterField's start point. The last test raises progress,
 * takes the field's final exit and shows that a later new game resets it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class WalkTest {
    @Test
    public void newGamePicksTheHeroAndKeepsANonEmptyName() throws Exception {
        GameCanvas game = Play.game();
        game.screen = 0;
        game.titleMode = 1;
        game.titleCursor = 1;
        Play.press(Play.FIRE);
        // Waits up to 5000 ms, because the player, stage 0 and screen 1 are only set once the
        // canvas has processed the new game.
        Play.waitFor(() -> Actor.player != null && GameCanvas.currentStage == 0 && GameCanvas.getInstance().screen == 1, 5000);
        assertEquals(124, GameCanvas.heroFrameSetId);
        assertEquals(124, Actor.player.typeId);
        assertEquals(20, EquipManager.equipped[0].itemId);
        assertEquals(1, Actor.player.attributes[21]);
        // The field is static, so get(null) reads it.
        Field field = XConnection.class.getDeclaredField("nameField");
        field.setAccessible(true);
        ((TextField) field.get(null)).setString("");
        // Invoked directly with a null Displayable, the same way the midlet would receive the
        // command.
        game.midlet.commandAction(game.midlet.confirmCommand, null);
        assertEquals("", GameCanvas.playerName);
        ((TextField) field.get(null)).setString("阿飞");
        game.midlet.commandAction(game.midlet.confirmCommand, null);
        assertEquals("阿飞", GameCanvas.playerName);
        Play.newGame(0);
        assertEquals(7, Actor.player.typeId);
        assertEquals(8, EquipManager.equipped[0].itemId);
    }

    @Test
    public void thePlayerWalksIsStoppedByWaterAndBoundsAndTakesTheExit() {
        Play.newGame(0);
        Actor hero = Actor.player;
        // (130, 200) gives -1, so walking right from x 96 must stop with posX strictly between 96
        // and 128.
        assertEquals(-1, GameCanvas.getTileValue(130, 200, 2, false, false));
        Play.hold(Play.RIGHT, 1500);
        assertTrue(hero.posX > 96 && hero.posX < 128);
        int y = hero.baseY;
        Play.hold(Play.UP, 3000);
        assertTrue(hero.baseY < y);
        // Holding UP for 3000 ms must lower baseY without passing boundTop.
        assertTrue(hero.baseY > GameCanvas.boundTop);
        int cameraY = GameCanvas.getCameraY();
        Play.hold(Play.DOWN, 3000);
        assertTrue(GameCanvas.getCameraY() > cameraY);
        // enterField puts the player at (60, 240) on a map 640 wide.
        Play.enterField();
        assertEquals(60, Actor.player.posX);
        assertEquals(240, Actor.player.baseY);
        assertEquals(640, GameCanvas.mapW);
    }

    // the field's last exit asks first (不进入关卡 stays), then shows 全剧终; fire goes to the first screen, and the
    // new game there starts with no talent, skill level, side task or gold of the finished one
    @Test
    public void theLastExitEndsTheGameAndTheNextNewGameStartsFresh() {
        Play.newGame(0);
        GameCanvas game = Play.game();
        // Snapshot of a fresh hero's attributes, compared after the next new game.
        short[] fresh = Actor.player.attributes.clone();
        Talent talent = TalentTree.tables[0].getTalent(0);
        assertEquals(2, talent.advance());
        GameCanvas.skillTemplates[0].level = 3;
        GameCanvas.sideTasks[0].unlocked = true;
        Play.enterField();
        GameCanvas.gold = 900;
        // The field's exit is the last entry in GameCanvas.actors.
        Actor exit = GameCanvas.actors[GameCanvas.actorCount - 1];
        // With answer 1, DOWN picks the second row, which must leave screen 1 unchanged; the
        // second pass with answer 0 accepts the exit.
        for (int answer = 1; answer >= 0; answer--) {
            Actor.player.posX = exit.posX;
            Actor.player.baseY = Actor.player.posY = exit.baseY;
            Play.waitFor(() -> game.getTopWidget() instanceof MenuBox, 3000);
            if (answer == 1) {
                Play.press(Play.DOWN);
            }
            Play.press(Play.FIRE);
            // Moves the player off the exit after each answer, before the next pass puts the
            // player back on it.
            Actor.player.posX = 300;
            Play.sleep(200);
            if (answer == 1) {
                assertEquals(1, game.screen);
            }
        }
        // Screen 4 follows the accepted exit, and FIRE there returns to screen 0.
        Play.waitFor(() -> game.screen == 4, 2000);
        Play.press(Play.FIRE);
        assertEquals(0, game.screen);
        Play.newGame(0);
        assertEquals(0, talent.currentLevel);
        assertEquals(0, Talent.healthBonus);
        assertArrayEquals(fresh, Actor.player.attributes);
        assertEquals(1, GameCanvas.skillTemplates[0].level);
        assertFalse(GameCanvas.sideTasks[0].unlocked);
        assertEquals(0, GameCanvas.gold);
    }
}
