/*
 * Saves at the stone, changes the live state, continues from the title screen and checks that each
 * saved value came back. Then it checks that loading from a deleted store fails.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    @Test
    public void theSaveStoneStoresTheGameAndContinueBringsItBack() throws Exception {
        Play.newGame(0);
        GameCanvas game = Play.game();
        GameCanvas.gold = 1234;
        EquipManager.addItems(2, 3);
        GameCanvas.scriptVars[40] = 7;
        GameCanvas.eventFlags[5] = true;
        GameCanvas.killCounts[21] = 2;
        Actor.player.attributes[21] = 4;
        // Actor 10 is the save stone; standing on it opens its menu, and fire on the first row
        // saves.
        Actor stone = GameCanvas.actors[10];
        Actor.player.posX = stone.posX;
        Actor.player.baseY = Actor.player.posY = stone.baseY;
        Play.waitFor(() -> game.getTopWidget() instanceof MenuBox, 3000);
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.getTopWidget() instanceof TextBox && "保存成功".equals(((TextBox) game.getTopWidget()).lines[0]), 3000);
        Play.press(Play.FIRE);
        // These are undone and the player moves to stage 1, so each restored value below differs
        // from the live one.
        GameCanvas.gold = 0;
        EquipManager.removeItems(EquipManager.getPiece(2), 3);
        GameCanvas.scriptVars[40] = 0;
        Play.enterField();

        // titleMode 2 with cursor 0 continues from the saved slot.
        game.screen = 0;
        game.titleMode = 2;
        game.titleCursor = 0;
        Play.press(Play.FIRE);
        Play.waitFor(() -> GameCanvas.currentStage == 0 && game.screen == 1, 3000);
        assertEquals(1234, GameCanvas.gold);
        assertEquals(3, EquipManager.bag.countOf(2));
        assertEquals(7, GameCanvas.scriptVars[40]);
        assertTrue(GameCanvas.eventFlags[5]);
        assertEquals(2, GameCanvas.killCounts[21]);
        assertEquals(4, Actor.player.attributes[21]);
        assertEquals(stone.posX, Actor.player.posX);
        assertEquals(8, EquipManager.equipped[0].itemId);
        assertEquals("李淳风", GameCanvas.playerName);
        // continue puts the player on the stone: its menu opens, and 返回 closes it without saving or quitting
        Play.waitFor(() -> game.getTopWidget() instanceof MenuBox, 3000);
        for (int i = 0; i < 3; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.getTopWidget() == null && !GameCanvas.actors[10].scriptRunning, 2000);
        assertTrue(GameCanvas.running);

        try {
            // Deleting save2 first makes loadGame(2) find no record; the exception thrown when the
            // store is absent is ignored.
            RecordStore.deleteRecordStore("save2");
        } catch (Exception e) {
        }
        assertFalse(game.loadGame(2));
    }
}
