/*
 * Tests the settings screen, pause handling and exit from the first screen. The settings test sets
 * titleMode 3 and moves titleCursor with DOWN and FIRE. Sound off must leave music null even after
 * restartMusic and playSound. The heal level steps by one and wraps through (level + 1) % 11, so
 * 10 becomes 0. hideNotify freezes the loop until a key. The exit test runs main in a child JVM
 * and waits for its "exited" line.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class SoundTest {
    @Test
    public void settingsTurnSoundOffAndSetTheHealLevelAndAPauseStopsTheLoopUntilAKey() {
        GameCanvas game = Play.game();
        GameCanvas.soundOn = true;
        game.screen = 0;
        game.titleMode = 3;
        game.titleCursor = 0;
        Play.press(Play.FIRE);
        assertFalse(GameCanvas.soundOn);
        assertNull(GameCanvas.music);
        GameCanvas.restartMusic();
        GameCanvas.playSound(2, 1);
        assertNull(GameCanvas.music);
        assertEquals(0, GameCanvas.players.size);
        int level = GameCanvas.healLevel;
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals((level + 1) % 11, GameCanvas.healLevel);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(0, game.titleMode);

        // After hideNotify, hitComboTimer staying unchanged across 300 ms shows the loop is
        // halted, and a DOWN press must clear suspended.
        game.hideNotify();
        int before = GameCanvas.hitComboTimer;
        Play.sleep(300);
        assertEquals(before, GameCanvas.hitComboTimer);
        Play.press(Play.DOWN);
        Play.sleep(300);
        assertFalse(game.suspended);
        // GameCanvas statics are shared by every test in this JVM, so sound is turned back on.
        GameCanvas.soundOn = true;
    }

    @Test
    public void exitOnTheFirstScreenEndsTheMidlet() throws Exception {
        // Same java binary and classpath, headless, with stderr merged into stdout so one reader
        // sees all output.
        Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "SoundTest").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String line;
        boolean exited = false;
        // Stops at the "exited" line, or at end of stream if the child dies first.
        while ((line = out.readLine()) != null && !exited) {
            exited |= line.equals("exited");
        }
        child.destroy();
        assertTrue(exited);
    }

    // the child of the exit test: 退出 on the first screen, then wait for XConnection.exit()
    public static void main(String[] args) {
        GameCanvas game = Play.game();
        game.titleCursor = 3;
        game.keyPressed(Play.FIRE);
        Play.waitFor(() -> XConnection.game == null, 5000);
        System.out.println("exited");
        // Exiting closes the child's output, so the parent's readLine ends.
        System.exit(0);
    }
}
