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
        Play.waitFor(() -> Actor.player != null && GameCanvas.lastFrame == 0 && GameCanvas.getInstance().screen == 1, 5000);
        assertEquals(124, GameCanvas.lastFrameSetId);
        assertEquals(124, Actor.player.typeId);
        assertEquals(20, EquipManager.equipped[0].level);
        assertEquals(1, Actor.player.attributes[21]);
        Field field = XConnection.class.getDeclaredField("nameField");
        field.setAccessible(true);
        ((TextField) field.get(null)).setString("");
        game.midlet.commandAction(game.midlet.confirmCommand, null);
        assertEquals("", GameCanvas.message);
        ((TextField) field.get(null)).setString("阿飞");
        game.midlet.commandAction(game.midlet.confirmCommand, null);
        assertEquals("阿飞", GameCanvas.message);
        Play.newGame(0);
        assertEquals(7, Actor.player.typeId);
        assertEquals(8, EquipManager.equipped[0].level);
    }

    @Test
    public void thePlayerWalksIsStoppedByWaterAndBoundsAndTakesTheExit() {
        Play.newGame(0);
        Actor hero = Actor.player;
        assertEquals(-1, GameCanvas.getTileValue(130, 200, 2, false, false));
        Play.hold(Play.RIGHT, 1500);
        assertTrue(hero.posX > 96 && hero.posX < 128);
        int y = hero.baseY;
        Play.hold(Play.UP, 3000);
        assertTrue(hero.baseY < y);
        assertTrue(hero.baseY > GameCanvas.boundTop);
        int cameraY = GameCanvas.getCameraY();
        Play.hold(Play.DOWN, 3000);
        assertTrue(GameCanvas.getCameraY() > cameraY);
        Play.enterField();
        assertEquals(60, Actor.player.posX);
        assertEquals(240, Actor.player.baseY);
        assertEquals(640, GameCanvas.screenW);
    }
}
