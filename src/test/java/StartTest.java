/*
 * Checks that Play.game() returns the GameCanvas singleton with its item, talent, quest, skill and
 * stage tables loaded. It then checks that on the first screen DOWN moves titleCursor from 0 to 1,
 * and FIRE on that row opens titleMode 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsItsCanvasWithTheTablesLoadedAndTheFirstScreenAnswersKeys() {
        GameCanvas game = Play.game();
        assertSame(game, GameCanvas.getInstance());
        assertEquals(78, EquipManager.items.length);
        for (int tab = 0; tab < 4; tab++) {
            assertEquals(5, TalentTree.tables[tab].size);
        }
        assertNotNull(GameCanvas.questManager.getTask(1));
        assertEquals(6, GameCanvas.skillTemplates.length);
        assertEquals(2, GameCanvas.stageCount);
        game.screen = 0;
        game.titleMode = 0;
        game.titleCursor = 0;
        Play.press(Play.DOWN);
        assertEquals(1, game.titleCursor);
        Play.press(Play.FIRE);
        assertEquals(2, game.titleMode);
    }
}
