/*
 * Runs scripts in the live game. One test walks the player into the elder and records every box,
 * menu and screen effect his script shows, once for each answer. The other hands raw script rows
 * to a bare actor, steps it by hand, and checks the variables and the blocking box.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptTest {
    // walks into the elder and answers his option menu with the given index; returns what the screen showed, in order
    private static String runElder(int answer) {
        Play.newGame(0);
        GameCanvas game = Play.game();
        Actor elder = GameCanvas.actors[2];
        Actor.player.posX = elder.posX;
        Actor.player.baseY = Actor.player.posY = elder.baseY;
        Play.waitFor(() -> elder.scriptRunning, 2000);
        StringBuffer seen = new StringBuffer();
        // A 30 s cap stops the loop if the script never ends.
        long end = System.currentTimeMillis() + 30000;
        while (elder.scriptRunning && System.currentTimeMillis() < end) {
            ActionMenu top = game.getTopWidget();
            // Each screen effect is recorded once, on the first poll it is seen.
            if (GameCanvas.fadeLevel > 0 && seen.indexOf("fade") < 0) {
                seen.append("fade|");
            }
            if (GameCanvas.blackScreen && seen.indexOf("black") < 0) {
                seen.append("black|");
            }
            if (GameCanvas.bannerVisible && seen.indexOf("banner") < 0) {
                seen.append("banner|");
            }
            if (GameCanvas.cameraSprite != Actor.player && seen.indexOf("camera") < 0) {
                seen.append("camera|");
            }
            if (top instanceof MenuBox) {
                seen.append("menu|");
                // Each menu is answered by pressing DOWN answer times, then fire.
                for (int i = 0; i < answer; i++) {
                    Play.press(Play.DOWN);
                }
                Play.press(Play.FIRE);
            } else if (top instanceof TextBox) {
                TextBox box = (TextBox) top;
                // A box without a speaker is recorded as "null:".
                seen.append(box.speaker).append(':').append(box.lines[0]).append('|');
                Play.press(Play.FIRE);
            } else {
                Play.sleep(20);
            }
        }
        return seen.toString();
    }

    @Test
    public void theEldersScriptShowsEachWidgetAndBothAnswersTakeTheirOwnBranch() {
        String seen = runElder(0);
        // Answer 0 leaves script variable 10 at 0, while answer 1 sets it to 1.
        assertEquals(0, GameCanvas.scriptVars[10]);
        assertTrue(seen, seen.contains("老者:少侠留步！老夫给你演示几样本事。|null:（老者捋了捋胡须。）|老者:瞧好了！|menu|老者:好！你且看仔细了。|null:老者的演武开始了。|提示:5键攻击"));
        assertTrue(seen, seen.contains("banner|") && seen.contains("fade|") && seen.contains("black|") && seen.contains("camera|"));
        assertTrue(seen, seen.indexOf("小童:爷爷又在显摆了") > 0 && seen.endsWith("null:|"));
        seen = runElder(1);
        assertEquals(1, GameCanvas.scriptVars[10]);
        assertTrue(seen, seen.indexOf("menu|老者:年轻人莫急，看一看也无妨。|") > 0);
    }

    @Test
    public void rowsComputeCompareJumpCallReturnAndABlockingRowResumesWhenClosed() {
        Play.newGame(0);
        // Two scripts are added, one under id -7 and then one under id -8.
        GameCanvas.addScript((short) -7, new short[][]{{1, 33, 0, 0, 5}, {8}, {-1}});
        GameCanvas.addScript((short) -8, new short[][]{{1, 30, 0, 0, 7}, {1, 30, 3, 0, 6}, {1, 31, 0, 1, 0, 30},
                {2, 31, 5, 0, 42, 0, 4}, {1, 32, 0, 0, 99}, {9, -7}, {1, 32, 1, 0, 1}, {84, 0}, {1, 34, 0, 0, 1}, {-1}});
        Actor host = new Actor().init(-1, 0, 0, 0);
        // The host runs the script in the last slot.
        host.scriptIndex = GameCanvas.scriptSlots - 1;
        // Variables 32 and 34 are cleared because the asserts below depend on their starting
        // values.
        GameCanvas.scriptVars[32] = 0;
        GameCanvas.scriptVars[34] = 0;
        // Four steps run the rows up to the one that opens a TextBox.
        for (int i = 0; i < 4; i++) {
            host.updateBehavior();
        }
        assertEquals(42, GameCanvas.scriptVars[31]);
        assertEquals(5, GameCanvas.scriptVars[33]);
        assertEquals(1, GameCanvas.scriptVars[32]);
        assertTrue(Play.game().getTopWidget() instanceof TextBox);
        host.updateBehavior();
        // With the box still open, a further step leaves variable 34 at 0.
        assertEquals(0, GameCanvas.scriptVars[34]);
        Play.press(Play.FIRE);
        // Closing the box lets the next step run the remaining rows, set variable 34 and end the
        // script.
        host.updateBehavior();
        assertEquals(1, GameCanvas.scriptVars[34]);
        assertFalse(host.scriptRunning);
    }
}
