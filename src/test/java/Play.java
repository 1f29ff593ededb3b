// drives the real MIDlet in MicroEmulator's headless host: keys go to XConnection.game, the game's own loop runs
public class Play {
    // the host's key codes for the game actions
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public interface Condition {
        boolean holds();
    }

    public static GameCanvas game() {
        if (XConnection.game == null) {
            // The host is started only once; later calls reuse XConnection.game.
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "XConnection"});
            waitFor(() -> XConnection.game != null && GameCanvas.getInstance() != null, 10000);
        }
        return XConnection.game;
    }

    // closing a sound that still plays holds the game's thread for 2 s when the host's sound line is a null device
    private static final long HOST_STALLS = 6000;

    public static void waitFor(Condition condition, long millis) {
        // Every wait gets HOST_STALLS added: waitFor(…, 2000) may run up to 8 s before timing out.
        long end = System.currentTimeMillis() + millis + HOST_STALLS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // one key press, long enough for the loop to see it
    public static void press(int key) {
        game().keyPressed(key);
        // Held 150 ms, then 100 ms after release before the next key.
        sleep(150);
        game().keyReleased(key);
        sleep(100);
    }

    public static void hold(int key, long millis) {
        game().keyPressed(key);
        sleep(millis);
        game().keyReleased(key);
        sleep(100);
    }

    // from the first screen: new game with the given hero, name accepted, the opening dialog read
    public static void newGame(int hero) {
        GameCanvas game = game();
        // Puts the title screen on the new-game entry for the given hero before FIRE.
        game.screen = 0;
        game.titleMode = 1;
        game.titleCursor = hero;
        press(FIRE);
        XConnection midlet = game.midlet;
        waitFor(() -> midlet.confirmCommand != null, 5000);
        // Accepts the name through the MIDlet's own confirm command.
        midlet.commandAction(midlet.confirmCommand, null);
        waitFor(() -> !game.suspended && game.getTopWidget() != null, 2000);
        // Presses until no widget is left; a widget that never closes would loop here forever.
        while (game.getTopWidget() != null) {
            press(FIRE);
        }
    }

    // from stage 0, through the portal's 进入关卡 choice, onto the field (stage 1)
    public static void enterField() {
        // This position triggers the portal's prompt; FIRE takes its first choice.
        Actor.player.posX = 470;
        Actor.player.baseY = Actor.player.posY = 400;
        waitFor(() -> game().getTopWidget() != null, 3000);
        press(FIRE);
        waitFor(() -> GameCanvas.currentStage == 1 && game().getTopWidget() == null, 3000);
    }

    // the player beside actor id, facing it
    public static Actor standBy(int id) {
        Actor target = GameCanvas.actors[id];
        // 30 px to the target's left on the same ground line; posY and baseY are kept equal.
        Actor.player.posX = target.posX - 30;
        Actor.player.baseY = Actor.player.posY = target.baseY;
        Actor.player.facing = 2;
        return target;
    }
}
