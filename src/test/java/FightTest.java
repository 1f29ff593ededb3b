/*
 * Runs fights in the live game through Play. One test has the player attack a wolf until it dies
 * and collect its drop, one lets a wolf kill him and respawns him, and one presses a skill key
 * while he dies. spawned() scans the actor array for a live actor of a given type.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
    private static boolean spawned(int type) {
        // Only slots from actorCount on are scanned, and actors carrying flag 64 are treated as
        // gone.
        for (int i = GameCanvas.actorCount; i < GameCanvas.actors.length; i++) {
            Actor a = GameCanvas.actors[i];
            if (a != null && a.typeId == type && !a.hasFlag(64)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void attacksKillAWolfWhoseDropIsPickedUpForExperience() {
        Play.newGame(0);
        Play.enterField();
        GameCanvas game = Play.game();
        Actor wolf = Play.standBy(3);
        // The wolf's drop weights are overwritten before it dies.
        wolf.dropWeights = new short[]{0, 100, 5, 5};
        boolean sparks = false;
        game.keyPressed(Play.FIRE);
        // Fire is held for at most 200 polls of 100 ms, stopping once the wolf reaches state 7 or
        // higher; sparks is set if types 118 and 119 were both alive at the same poll.
        for (int i = 0; i < 200 && wolf.state < 7; i++) {
            Play.sleep(100);
            sparks |= spawned(118) && spawned(119);
        }
        game.keyReleased(Play.FIRE);
        assertTrue(sparks);
        assertTrue(wolf.state >= 7);
        Play.waitFor(() -> spawned(122), 5000);
        assertEquals(5, GameCanvas.experience);
        for (int i = GameCanvas.actorCount; i < GameCanvas.actors.length; i++) {
            Actor drop = GameCanvas.actors[i];
            if (drop != null && drop.typeId == 122 && !drop.hasFlag(64)) {
                // The player is put on each drop, and the test waits until it carries flag 64,
                // after which spawned() no longer counts it.
                Actor.player.posX = drop.posX;
                Actor.player.baseY = Actor.player.posY = drop.baseY;
                Play.waitFor(() -> drop.hasFlag(64), 2000);
            }
        }
        assertTrue(GameCanvas.gold >= 5);
        // Setting experience to the threshold must bring level 2 and a type 15 actor, and the new
        // level brings one talent point.
        GameCanvas.experience = GameCanvas.nextLevelExp;
        Play.waitFor(() -> Actor.player.attributes[21] == 2 && spawned(15), 2000);
        assertEquals(1, GameCanvas.talentPoints);
    }

    @Test
    public void deathGivesGameOverThenARespawnWithFullHealth() {
        Play.newGame(0);
        Play.enterField();
        GameCanvas.gold = 100;
        Actor.player.attributes[2] = 1;
        Play.standBy(4);
        Play.waitFor(() -> GameCanvas.gameOver, 20000);
        // Dying with 100 gold leaves 80.
        assertEquals(80, GameCanvas.gold);
        // Fire is pressed only after gameOverTimer passes 40.
        Play.waitFor(() -> Play.game().gameOverTimer > 40, 3000);
        Play.press(Play.FIRE);
        Play.waitFor(() -> !GameCanvas.gameOver && Actor.player != null && Actor.player.attributes[2] == Actor.player.attributes[4], 3000);
        assertEquals(1, GameCanvas.currentStage);
    }

    @Test
    public void aSkillKeyPressedAsThePlayerDiesStillEndsInGameOver() {
        Play.newGame(0);
        Play.enterField();
        GameCanvas game = Play.game();
        Actor hero = Actor.player;
        for (int i = 0; i < hero.skills.size; i++) {
            // Every cooldown is filled so each skill is ready when the key is pressed.
            hero.skills.getEquipment(i).cooldownElapsed = hero.skills.getEquipment(i).cooldown;
        }
        hero.attributes[2] = 1;
        Play.standBy(4);
        Play.waitFor(() -> hero.hasFlag(4), 20000);
        assertEquals(7, hero.state);
        boolean biting = false;
        for (Actor wolf : GameCanvas.actors) {
            // Some other actor must be in state 2 when the hero reaches state 7.
            biting |= wolf != null && wolf != hero && wolf.state == 2;
        }
        assertTrue(biting);
        // skill key 1 pressed on every frame while the wolf's bite runs out
        for (int i = 0; i < 100; i++) {
            game.keyPressed(GameCanvas.KEY_NUM1);
            Play.sleep(10);
        }
        game.keyReleased(GameCanvas.KEY_NUM1);
        Play.waitFor(() -> GameCanvas.gameOver, 5000);
        Play.waitFor(() -> game.gameOverTimer > 40, 3000);
        Play.press(Play.FIRE);
        Play.waitFor(() -> !GameCanvas.gameOver && Actor.player != null && Actor.player.attributes[2] > 0, 3000);
    }
}
