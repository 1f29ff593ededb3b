/*
 * Runs the whole game on one canvas: the constructor loads the item, talent, quest, skill, drop
 * and side-task tables, counts the stage resources, then starts a thread that calls tick and
 * repaints about every 60 ms until running is cleared. tick moves latched key edges into per-tick
 * masks, then acts on screen: the title menu, the ending screen, or a stage, where an open widget
 * takes all updates and otherwise every listed actor updates and the camera eases after its
 * target. Stage layout, actors and scripts come from a stage stream through loadStage, which
 * rebuilds the shared static lists that actors, widgets, painting and saving all read. saveGame
 * and loadGame write and read one record per slot in a fixed field order that the two methods must
 * keep matched.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by the constructor, so getInstance returns the most recently built canvas and null
     * before one exists.
     */
    private static GameCanvas instance;
    /**
     * Used to show a form for the opening script in newGame and to exit once the loop in run ends.
     */
    public XConnection midlet;
    private static final Random random = new Random();
    /**
     * Shared font for drawText and paint; its metrics also fill fontHeight and charWidthWide when
     * the class is initialised.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    // screens: 0 first screen, 1 playing, 4 ending, 10 load a stage
    public int screen;
    /**
     * Picks the list titleItems returns: 0 main menu, 1 hero class, 2 load slot, 3 settings.
     * titleCursor indexes into that list.
     */
    public int titleMode;
    public int titleCursor;
    /**
     * Set by hideNotify; while true tick is skipped but frames are still painted, and the next key
     * press only resumes play.
     */
    public boolean suspended;
    /**
     * Loop condition of run; clearing it, as the title exit item does, closes all sound and asks
     * the midlet to exit.
     */
    public static boolean running = true;
    public static boolean paused;
    public static boolean scriptsPaused;
    public boolean scriptBlocked;
    public static boolean gameOver;
    public int gameOverTimer;
    public static boolean battleMode;
    public static boolean battleStarted;
    public static boolean attackPending;
    /**
     * Counted down once per tick while battleMode is on; reaching zero clears both battleMode and
     * attackPending.
     */
    public static int battleModeTimer;
    public static boolean skillBackdrop;
    public static boolean busy;
    public static boolean focusLocked;
    public static int focusActorId = -1;
    public static Image bgImage;
    public static boolean enabled = true;

    // screen effects
    public static int fadeColor;
    /**
     * Goes from 0 to 255 in steps of 32 per tick in the direction of fadeStepDir (1 darker, -1
     * lighter, 0 idle); fadeWaiter is stepped once an end is reached.
     */
    public static int fadeLevel;
    public static int fadeStepDir;
    public static Actor fadeWaiter;
    /**
     * A flash lasts flashFrames * flashRepeat * 2 ticks and shows flashColor in alternating blocks
     * of flashFrames ticks; with 3 frames and 2 repeats it lasts 12 ticks, shown on ticks 0-2 and
     * 6-8.
     */
    public static int flashFrames;
    public static int flashRepeat;
    public static int flashColor;
    public static int flashTimer;
    public static Actor flashWaiter;
    public static boolean blackScreen;

    // input
    public static int keysHeld;
    /**
     * The latches gather presses and releases from the event thread between ticks; readInput
     * copies them into keysPressed and keysReleased and clears them, so each edge is seen for one
     * tick.
     */
    private static int pressedLatch;
    private static int releasedLatch;
    public static int keysPressed;
    public static int keysReleased;
    /**
     * Once a key in waitKeyMask is pressed while waitingForKey is set, waitKeyPressed stays true;
     * it drops to false on the first tick with waitingForKey clear.
     */
    public static int waitKeyMask;
    public static boolean waitKeyPressed;
    public static boolean waitingForKey;

    // camera, bounds, tiles
    public static int cameraX;
    public static int cameraY;
    public static Actor cameraSprite;
    public static boolean cacheDirty;
    /**
     * Offsets added to every tile position in paintStage while shakeTimer runs; both are zero
     * otherwise.
     */
    public static int shakeX;
    public static int shakeY;
    public static int shakeAmount;
    public static int shakeTimer;
    /**
     * Stage bounds read from the head of the stage stream.
     */
    public static int boundLeft;
    public static int boundRight;
    public static int boundTop;
    public static int boundBottom;
    /**
     * Map size in pixels, tile count times tile size; updateCamera uses it to clamp the view.
     */
    public static int mapW;
    public static int mapH;
    public static boolean face4Dirs;
    public static int tileW;
    public static int tileH;
    public static int tileCols;
    public static int tileRows;
    /**
     * One byte per cell at row * tileCols + col per layer; layer 0 picks a fill colour, a non-zero
     * layer 1 cell draws an inset, and a layer 2 value of -1 draws an outline.
     */
    public static byte[][] layers;
    /**
     * Indexed by a cell byte & 7, so any byte, negative ones included, lands on one of the eight
     * entries.
     */
    public static final int[] PALETTE = {0x3C8C3C, 0x5A9E4B, 0x8C7853, 0x4A6FA5, 0x777777, 0xA0A0A0, 0x2E5E2E, 0xC8B070};

    // frame sets, images, text
    public static StageMap[] frameSets = new StageMap[130];
    public static Image[] images = new Image[300];
    public static int[] imageAges = new int[300];
    /**
     * Set by newGame from the hero class (7 or 124) and restored by loadGame.
     */
    public static int heroFrameSetId = 7;
    public static String[] stringTable = new String[0];
    public static int fontHeight = font.getHeight();
    public static int charWidthWide = font.charWidth('中');

    // actors
    public static Actor[] actors = new Actor[0];
    public static int actorCount;
    public static int maxActorIndex;
    /**
     * Actors updated by tick and drawn by paintStage; clearStage replaces it on every stage load.
     */
    public static ObjectList allList = new ObjectList();
    public static ObjectList spriteList = new ObjectList();
    /**
     * Four shorts per stage actor, sized by loadStage.
     */
    public static short[] actorBoxes;
    public static Equipment[] skillTemplates;
    public static Track[] dropTemplates;
    public static Actor emoteSprite;
    public static int emoteOffset;
    public static Actor questDoneMark;
    public static Actor questOfferMark;
    public static Actor comboSprite;

    // widgets, messages, banner
    public ActionMenu[] widgets = new ActionMenu[8];
    public int widgetCount;
    public boolean firstFrame;
    /**
     * Four message slots, each with a colour and a countdown in ticks that clears it at zero.
     */
    public static String[] notices = new String[4];
    public static int[] noticeColors = new int[4];
    public static int[] noticeTimers = new int[4];
    /**
     * The banner is drawn from tick bannerDelay until tick 40 + bannerDelay after bannerTimer
     * starts, then hidden.
     */
    public static boolean bannerVisible;
    public static int bannerTimer;
    public static String bannerText;
    public static int bannerDelay;
    public static int bannerX;
    public static int bannerY;
    public static String playerName = "";

    // game state and counters
    public static int gold;
    public static int experience;
    public static int nextLevelExp;
    public static int levelStartExp;
    public static int difficulty3;
    public static int talentPoints;
    public static int lives;
    public static int heroClass;
    public static int gameState = 1;
    /**
     * Auto-heal setting from 0 to 10, shown on the settings menu as ten times this value in
     * percent.
     */
    public static int healLevel;
    public static boolean soundOn = true;
    public static boolean playerInvincible;
    public static boolean bossSpawned;
    public static boolean listReady;
    public static boolean enterStateFlag;
    /**
     * Player attributes kept across stage loads; respawn copies entries 4 and 5 into 2 and 3, and
     * loadGame reads back 30 entries.
     */
    public static short[] playerAttributes;
    public static ObjectList playerSkills;
    /**
     * Reset to zero by updateEffects once hitComboTimer passes 30 ticks; paintHud shows it only
     * above 1.
     */
    public static int hitCombo;
    public static int maxHitCombo;
    public static int hitComboTimer;
    public static int attackChainTimer;
    public static boolean attackChainOpen;
    public static EquipManager equipmentManager;
    public static TaskManager questManager;
    public static ProfileRecord[] sideTasks;
    /**
     * One kill count per type id, saved and loaded in full.
     */
    public static int[] killCounts = new int[130];

    // stage change and respawn
    public static int nextStageId;
    public static int nextGameState;
    public static int stageCount;
    public static byte textType;
    public static int arrivalX;
    public static int arrivalY;
    public static int currentStage = -1;
    public static boolean stageChangePending;
    public static boolean loading;
    public static boolean loadPending;
    public static boolean respawnPending;
    public static boolean keepPlayer;
    public static int playerSpawnX = -1;
    public static int playerSpawnY = -1;
    public static byte playerSpawnFacing;

    // scripts
    public static short[] scriptVars = new short[100];
    /**
     * Parallel lists: entry i of scriptOwners is the owner id of the rows at entry i of
     * scriptData, and scriptSlots counts the pairs.
     */
    public static ObjectList scriptOwners = new ObjectList();
    public static ObjectList scriptData = new ObjectList();
    public static int scriptSlots;
    public static int scriptCounter;
    public static boolean[] eventFlags = new boolean[100];

    // sound
    public static Player music;
    /**
     * Sound effect players still open; playSound keeps at most four, closing the oldest.
     */
    public static ObjectList players = new ObjectList();

    /**
     * The tables are read before the thread starts, so the first tick already sees them.
     */
    public GameCanvas(XConnection midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
        EquipManager.loadItemTable();
        TalentTree.loadRecords();
        TalentTree.dispatchRecords();
        questManager = new TaskManager();
        questManager.loadTasks();
        loadTables();
        // Counts stages from /st0 upward and stops at the first missing one: with st0 to st5
        // present and st6 absent, stageCount is 6 and any later file is not counted.
        while (getClass().getResourceAsStream("/st" + stageCount) != null) {
            stageCount++;
        }
        new Thread(this).start();
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * A missing resource shows up as an exception on the first read, which each caller catches and
     * prints.
     */
    private static DataInputStream open(String name) {
        return new DataInputStream(GameCanvas.class.getResourceAsStream(name));
    }

    // skill templates, drop templates and side tasks
    private static void loadTables() {
        try {
            DataInputStream in = open("/skbin");
            // The count is an unsigned byte, so at most 255 skill templates.
            skillTemplates = new Equipment[in.readUnsignedByte()];
            for (int i = 0; i < skillTemplates.length; i++) {
                Equipment skill = skillTemplates[i] = new Equipment();
                skill.name = in.readUTF();
                skill.description = in.readUTF();
                skill.type = in.readByte();
                skill.level = in.readByte();
                skill.costPercent = in.readShort();
                // Both the base and the current cooldown start at the stored value.
                skill.baseCooldown = skill.cooldown = in.readShort();
                skill.requiredLevel = in.readShort();
                skill.inflictChance2 = in.readByte();
                skill.inflictTicks2 = in.readShort();
                skill.inflictChance3 = in.readByte();
                skill.inflictTicks3 = in.readShort();
                skill.inflictChance4 = in.readByte();
                skill.inflictTicks4 = in.readShort();
                skill.inflictChance5 = in.readByte();
                skill.inflictTicks5 = in.readShort();
            }
            in.close();
            in = open("/drbin");
            dropTemplates = new Track[in.readUnsignedByte()];
            for (int i = 0; i < dropTemplates.length; i++) {
                Track drop = dropTemplates[i] = new Track();
                drop.typeId = in.readUnsignedByte();
                // Each drop template is a type byte, a length byte, then that many shorts.
                drop.data = new short[in.readUnsignedByte()];
                for (int k = 0; k < drop.data.length; k++) {
                    drop.data[k] = in.readShort();
                }
            }
            in.close();
            in = open("/prbin");
            sideTasks = new ProfileRecord[in.readUnsignedByte()];
            for (int i = 0; i < sideTasks.length; i++) {
                sideTasks[i] = new ProfileRecord();
                sideTasks[i].name = in.readUTF();
            }
            in.close();
        } catch (Exception e) {
            printError(e);
        }
    }

    // ---------------------------------------------------------------- loop

    public void run() {
        // Each frame ticks, paints and sleeps so the frame takes about 60 ms: 45 ms of work sleeps
        // 15 ms, and 70 ms of work still sleeps 1 ms so other threads get a turn.
        while (running) {
            long start = System.currentTimeMillis();
            if (!suspended) {
                try {
                    // An exception in one tick is printed and the loop goes on with the next
                    // frame.
                    tick();
                } catch (Exception e) {
                    printError(e);
                }
            }
            repaint();
            // Waits for the paint to finish so its time counts against the 60 ms frame.
            serviceRepaints();
            long spent = System.currentTimeMillis() - start;
            try {
                Thread.sleep(spent < 60 ? 60 - spent : 1);
            } catch (InterruptedException e) {
            }
        }
        // Reached only after running is cleared; sound is closed before the midlet is told to
        // exit.
        stopAllPlayers();
        if (midlet != null) {
            midlet.exit();
        }
    }

    /**
     * Synchronized with keyPressed and keyReleased, so an event cannot arrive between the copy and
     * the clear and be lost.
     */
    public final synchronized void readInput() {
        keysPressed = pressedLatch;
        keysReleased = releasedLatch;
        pressedLatch = 0;
        releasedLatch = 0;
        // op 68 waits for the key bits in waitKeyMask
        waitKeyPressed = waitingForKey && (waitKeyPressed || (keysPressed & waitKeyMask) != 0);
    }

    /**
     * Reads input first so every branch sees this tick's edges; the title and ending screens
     * return before any world update.
     */
    public final void tick() {
        readInput();
        if (screen == 0) {
            updateTitle();
            return;
        }
        if (screen == 4) {
            // Fire on the ending screen goes back to the main title menu.
            if (isKeyPressed(16)) {
                screen = 0;
                titleMode = 0;
            }
            return;
        }
        // updateEffects runs even while a widget is open, so messages, fades and flashes keep
        // going while the world waits.
        ActionMenu top = getTopWidget();
        updateEffects();
        if (top != null) {
            // the world waits while a widget is open
            top.update();
            return;
        }
        if (gameOver) {
            // Fire only respawns after more than 40 ticks, about 2.4 seconds, matching paintStage,
            // which shows the prompt from the same tick.
            if (++gameOverTimer > 40 && isKeyPressed(16)) {
                respawn();
            }
            return;
        }
        if (battleMode && --battleModeTimer <= 0) {
            battleMode = false;
            attackPending = false;
        }
        // Iterates over a copy because actor updates can add or remove actors through
        // addToDrawList; an actor added during this tick is first updated on the next.
        Object[] live = new Object[allList.size];
        allList.copyTo(live);
        for (int i = 0; i < live.length; i++) {
            Actor actor = (Actor) live[i];
            // Scripted actors run their behaviour unless walking under a script, then every listed
            // actor gets its normal update.
            if (actor.scriptIndex >= 0 && !actor.scriptWalking) {
                actor.updateBehavior();
            }
            actor.update();
        }
        questManager.refreshStatus();
        // Screen 10 or loading reloads the current stage, and a pending change loads nextStageId;
        // a failed load keeps these flags, so it is tried again next tick.
        if (stageChangePending || loading || screen == 10) {
            loadStage(stageChangePending ? nextStageId : currentStage);
        }
        // Runs after the updates so the camera chases positions set this tick.
        followCamera();
    }

    /**
     * Per-tick timers that run whether or not a widget is open.
     */
    private void updateEffects() {
        for (int i = 0; i < notices.length; i++) {
            if (notices[i] != null && --noticeTimers[i] <= 0) {
                notices[i] = null;
            }
        }
        if (bannerVisible && ++bannerTimer > 40 + bannerDelay) {
            bannerVisible = false;
        }
        if (++hitComboTimer > 30) {
            hitCombo = 0;
        }
        if (comboSprite != null) {
            comboSprite.updateAnimation();
        }
        if (shakeTimer > 0) {
            shakeTimer--;
            // X flips sign every tick and Y every two ticks at half strength: amount 6 from timer
            // 8 gives X -6, +6, -6 and Y -3, -3, +3 for timers 7, 6, 5.
            shakeX = (shakeTimer & 1) == 0 ? shakeAmount : -shakeAmount;
            shakeY = (shakeTimer & 2) == 0 ? shakeAmount / 2 : -shakeAmount / 2;
        } else {
            shakeX = shakeY = 0;
        }
        if (fadeStepDir != 0) {
            // Fading out from 0 gives 32, 64, up to 256 on the eighth tick, clamped to 255; fading
            // in from 255 reaches -1 on the eighth tick, clamped to 0.
            fadeLevel += fadeStepDir * 32;
            if (fadeLevel >= 255 || fadeLevel <= 0) {
                fadeLevel = fadeLevel >= 255 ? 255 : 0;
                fadeStepDir = 0;
                resumeWaiter(fadeWaiter);
                fadeWaiter = null;
            }
        }
        // The flash ends and its waiter is stepped once flashTimer reaches the full length.
        if (flashWaiter != null && ++flashTimer >= flashFrames * flashRepeat * 2) {
            resumeWaiter(flashWaiter);
            flashWaiter = null;
        }
    }

    /**
     * Advances the waiting actor one animation step once its effect ends; a null waiter is
     * ignored.
     */
    private static void resumeWaiter(Actor waiter) {
        if (waiter != null) {
            waiter.stepAnimation();
        }
    }

    // ---------------------------------------------------------------- first screen

    private String[] titleItems() {
        switch (titleMode) {
            case 1:
                return new String[]{"剑客", "术士"};
            case 2:
                return new String[]{"存档一", "存档二", "存档三", "返回"};
            case 3:
                return new String[]{"音效：" + (soundOn ? "开" : "关"), "自动补血：" + healLevel * 10 + "%", "返回"};
            default:
                return new String[]{"新游戏", "继续游戏", "设置", "退出"};
        }
    }

    private void updateTitle() {
        String[] items = titleItems();
        if (isKeyPressed(4)) {
            // Adds length - 1 rather than subtracting 1 so the modulo stays non-negative: cursor 0
            // of four items moves up to 3.
            titleCursor = (titleCursor + items.length - 1) % items.length;
        } else if (isKeyPressed(8)) {
            titleCursor = (titleCursor + 1) % items.length;
        } else if (isKeyPressed(16)) {
            // The cursor is reset before acting so the next menu opens on its first item; branches
            // that stay on a menu set it back.
            int chosen = titleCursor;
            titleCursor = 0;
            switch (titleMode) {
                case 0:
                    // Main menu item 3 quits; items 0 to 2 open modes 1 to 3.
                    if (chosen == 3) {
                        running = false;
                    } else {
                        titleMode = chosen + 1;
                    }
                    break;
                case 1:
                    newGame(chosen);
                    break;
                case 2:
                    if (chosen == 3) {
                        titleMode = 0;
                    } else if (!loadGame(chosen)) {
                        addMessage("没有存档", 0xFF0000);
                        titleCursor = chosen;
                    }
                    break;
                case 3:
                    if (chosen == 0) {
                        soundOn = !soundOn;
                        if (soundOn) {
                            restartMusic();
                        } else {
                            stopAllPlayers();
                        }
                    } else if (chosen == 1) {
                        // Cycles 0 to 10 and back to 0, each step adding 10 percent.
                        healLevel = (healLevel + 1) % 11;
                    } else {
                        titleMode = 0;
                    }
                    titleCursor = chosen;
                    break;
            }
        }
    }

    /**
     * Starts a game for hero class 0 or 1: resets managers, tables, talents and counters, loads
     * stage 0 and hands its opening actor to the midlet.
     */
    public final void newGame(int hero) {
        heroClass = hero;
        heroFrameSetId = hero == 0 ? 7 : 124;
        equipmentManager = new EquipManager();
        equipmentManager.init();
        questManager.initialize();
        // as the first start has them: the skills and side tasks from their files, no talent level or bonus
        // (TalentTree.saveState's 84 bytes, all zero), no quick-use item
        loadTables();
        try {
            // Reads a zero-filled 84-byte block so the talent tree is set up as the comment above
            // describes.
            TalentTree.loadState(new DataInputStream(new ByteArrayInputStream(new byte[84])));
        } catch (Exception e) {
            printError(e);
        }
        EquipManager.lastUsedItemId = -1;
        // The chained assignment zeroes all eight counters at once.
        gold = experience = nextLevelExp = levelStartExp = difficulty3 = talentPoints = lives = scriptCounter = 0;
        scriptVars = new short[100];
        eventFlags = new boolean[100];
        killCounts = new int[130];
        playerAttributes = null;
        loadPending = respawnPending = keepPlayer = false;
        gameState = 1;
        playerName = "";
        // Loads with keepPlayer false, and only then sets it true for later loads.
        loadStage(0);
        keepPlayer = true;
        // the opening script of the stage waits on the name form
        Actor opening = actors[1];
        opening.scriptRunning = true;
        opening.scriptLine = 0;
        opening.scriptPaused = true;
        midlet.show(1, opening);
    }

    // ---------------------------------------------------------------- stages

    public final void switchScreen(int screen, int flags, Object arg) {
        this.screen = screen;
    }

    /**
     * Reads a stage stream in order: bounds, facing mode, tile size and count, layers, string
     * table, actors, scripts. Shared state changes only after the whole stream has been read,
     * apart from the header fields and what clearStage resets.
     */
    public final void loadStage(int id) {
        try {
            DataInputStream in = open("/st" + id);
            boundLeft = in.readShort();
            boundTop = in.readShort();
            boundRight = in.readShort();
            boundBottom = in.readShort();
            face4Dirs = in.readBoolean();
            tileW = in.readUnsignedByte();
            tileH = in.readUnsignedByte();
            tileCols = in.readUnsignedByte();
            tileRows = in.readUnsignedByte();
            // For example 40 columns of 16 pixel tiles give a map 640 pixels wide.
            mapW = tileCols * tileW;
            mapH = tileRows * tileH;
            // A layer-count byte, then each layer as tileCols * tileRows bytes.
            layers = new byte[in.readUnsignedByte()][tileCols * tileRows];
            for (int i = 0; i < layers.length; i++) {
                in.readFully(layers[i]);
            }
            stringTable = new String[in.readUnsignedShort()];
            for (int i = 0; i < stringTable.length; i++) {
                stringTable[i] = in.readUTF();
            }
            // A respawn sets neither flag, so the player reappears at the previous spawn point.
            if (stageChangePending || loading) {
                playerSpawnX = arrivalX;
                playerSpawnY = arrivalY;
            }
            if (loading) {
                gameState = nextGameState;
            }
            // Clears lists, scripts and widgets before actors are read, so the new stage starts
            // from empty lists.
            clearStage();
            actorCount = in.readUnsignedShort();
            actorBoxes = new short[actorCount * 4];
            // Forty spare slots past the stage actors give createSprite room before the array must
            // grow.
            actors = new Actor[actorCount + 40];
            for (int i = 0; i < actorCount; i++) {
                actors[i] = new Actor();
                actors[i].readFrom(in, (short) i);
            }
            maxActorIndex = actorCount - 1;
            // Scripts: a count, then per script an owner id, a row count, and per row a length
            // byte and that many shorts.
            int count = in.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                short owner = in.readShort();
                short[][] rows = new short[in.readUnsignedShort()][];
                for (int r = 0; r < rows.length; r++) {
                    rows[r] = new short[in.readUnsignedByte()];
                    for (int k = 0; k < rows[r].length; k++) {
                        rows[r][k] = in.readShort();
                    }
                }
                addScript(owner, rows);
            }
            in.close();
            // Set only after the whole stream is read, so an exception leaves the pending flags on
            // and the load is tried again next tick.
            currentStage = id;
            stageChangePending = loading = false;
            screen = 1;
            for (int i = 0; i < actorCount; i++) {
                // Actors with flag 64 are left off the update and draw list.
                if (!actors[i].hasFlag(64)) {
                    allList.add(actors[i]);
                }
            }
            // Initialised in a second pass, once every stage actor exists and is listed.
            for (int i = 0; i < actorCount; i++) {
                actors[i].initialize();
            }
            if (questManager != null) {
                questManager.refreshStatus();
            }
            // clearStage cleared Actor.player, so reading or initialising the actors must set it;
            // the camera is then snapped onto the player.
            cameraSprite = Actor.player;
            moveCameraX(Actor.player.posX, 0, 0, true);
            moveCameraY(Actor.player.baseY, 0, 0, true);
            updateCamera();
            cacheDirty = true;
            // Keys held during the load do not carry into the new stage.
            resetInput();
        } catch (Exception e) {
            printError(e);
        }
    }

    /**
     * Fresh lists and helper sprites for a new stage; the helper sprites use id -1, so they are
     * never placed in the actors array.
     */
    private void clearStage() {
        allList = new ObjectList();
        spriteList = new ObjectList();
        scriptOwners = new ObjectList();
        scriptData = new ObjectList();
        scriptSlots = 0;
        widgetCount = 0;
        Actor.player = null;
        emoteSprite = new Actor().init(-1, 23, 0, 16);
        questDoneMark = new Actor().init(-1, 24, 0, 0);
        questOfferMark = new Actor().init(-1, 25, 0, 0);
        comboSprite = new Actor().init(-1, 26, 0, 0);
        bannerVisible = focusLocked = battleMode = attackPending = skillBackdrop = false;
        focusActorId = -1;
    }

    /**
     * Puts attributes 2 and 3 back to 4 and 5, which paintHud draws as value and maximum of its
     * first two bars, then reloads the current stage.
     */
    public final void respawn() {
        gameOver = false;
        gameOverTimer = 0;
        playerAttributes[2] = playerAttributes[4];
        playerAttributes[3] = playerAttributes[5];
        respawnPending = true;
        loadStage(currentStage);
    }

    /**
     * Returns -1 outside the map. The explicit negative check is needed because integer division
     * truncates toward zero: px -5 with 16 pixel tiles would otherwise give column 0.
     */
    public static int getTileValue(int px, int py, int layer, boolean fourDirs, boolean unused) {
        int col = px / tileW;
        int row = py / tileH;
        if (px < 0 || py < 0 || col >= tileCols || row >= tileRows) {
            return -1;
        }
        return layers[layer][row * tileCols + col];
    }

    // ---------------------------------------------------------------- camera

    public static int getCameraX() {
        return cameraX;
    }

    public static int getCameraY() {
        return cameraY;
    }

    private static int cameraTargetX;
    private static int cameraTargetY;

    /**
     * Puts the target 120 pixels from the left edge of the 240-wide view; snap moves there at
     * once, otherwise followCamera eases toward it.
     */
    public static void moveCameraX(int targetX, int a, int b, boolean snap) {
        cameraTargetX = targetX - 120;
        if (snap) {
            cameraX = cameraTargetX;
        }
    }

    /**
     * Puts the target 180 pixels below the top of the 320-high view.
     */
    public static void moveCameraY(int targetY, int a, int b, boolean snap) {
        cameraTargetY = targetY - 180;
        if (snap) {
            cameraY = cameraTargetY;
        }
    }

    public static void updateCamera() {
        // With a 640-wide map cameraX stays in 0 to 400; a map narrower than the view gives a
        // negative upper limit, and the max keeps it at 0.
        cameraX = Math.max(0, Math.min(cameraX, mapW - 240));
        cameraY = Math.max(0, Math.min(cameraY, mapH - 320));
    }

    private static void followCamera() {
        if (cameraSprite != null) {
            moveCameraX(cameraSprite.posX, 0, 0, false);
            moveCameraY(cameraSprite.baseY, 0, 0, false);
        }
        // Moves a third of the remaining distance per tick: 0 toward 300 goes 100, 166, 210.
        // Integer division stops once the gap is under 3 pixels.
        cameraX += (cameraTargetX - cameraX) / 3;
        cameraY += (cameraTargetY - cameraY) / 3;
        updateCamera();
    }

    /**
     * mode above zero is the length in ticks, otherwise 8; an amount of zero or less changes
     * nothing.
     */
    public static void shakeCamera(int amount, int mode) {
        if (amount > 0) {
            shakeAmount = amount;
            shakeTimer = mode > 0 ? mode : 8;
        }
    }

    /**
     * True when the point falls in the current view, left and top edges included and right and
     * bottom excluded.
     */
    public static boolean isOnScreen(int worldX, int worldY) {
        return worldX >= cameraX && worldX < cameraX + 240 && worldY >= cameraY && worldY < cameraY + 320;
    }

    // ---------------------------------------------------------------- frame sets and images

    public static StageMap loadFrameSet(int id) {
        if (frameSets[id] == null) {
            try {
                StageMap set = new StageMap();
                DataInputStream in = open("/fs" + id);
                set.load(in);
                in.close();
                for (int i = 0; i < set.imageIds.length; i++) {
                    loadImage(set.imageIds[i]);
                }
                frameSets[id] = set;
            } catch (Exception e) {
                printError(e);
            }
        }
        return frameSets[id];
    }

    /**
     * A missing image becomes a blank 100 by 16 image so drawing can go on.
     */
    private static void loadImage(int id) {
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/img" + id + ".png");
            } catch (Exception e) {
                // missing art: a blank placeholder
                images[id] = Image.createImage(100, 16);
            }
        }
    }

    /**
     * Drops the cached entry so the next loadFrameSet reads it again.
     */
    public static void releaseFrameSet(int id) {
        frameSets[id] = null;
    }

    public static void releaseImage(int id) {
        images[id] = null;
    }

    public static boolean isHeroFrameSet(int typeId) {
        return typeId == 7 || typeId == 123 || typeId == 124;
    }

    /**
     * An anchor of 0 means top-left.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Glyphs sit side by side in the strip, in charset order, each charW wide; a character not in
     * charset leaves a gap. With HCENTER, four characters 8 wide plus spacing 1 start 18 pixels
     * left of x.
     */
    public static void drawNumberString(Graphics g, Image strip, String text, String charset, int x, int y, int charW, int charH, int anchor, int spacing, int unused) {
        int width = text.length() * (charW + spacing);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            int glyph = charset.indexOf(text.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(strip, glyph * charW, 0, charW, charH, 0, x + i * (charW + spacing), y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // ---------------------------------------------------------------- sprites

    public static Actor createSprite(int type, int action, boolean activate, Actor parent, Equipment skill) {
        int id = actorCount;
        while (id < actors.length && actors[id] != null && !actors[id].hasFlag(64)) {
            id++;
        }
        if (id == actors.length) {
            Actor[] grown = new Actor[id * 2];
            System.arraycopy(actors, 0, grown, 0, id);
            actors = grown;
        }
        Actor actor = actors[id];
        if (actor == null) {
            actor = actors[id] = new Actor();
        } else {
            actor.reset();
        }
        actor.parent = parent;
        actor.sourceSkill = skill;
        actor.init(id, type, action, 0);
        if (parent != null) {
            // A sprite with a parent starts at the parent's position.
            actor.copyPosition(parent);
        }
        actor.initialize();
        if (activate) {
            actor.setFlag(92, false);
        }
        // Keeps maxActorIndex at the highest slot ever used.
        if (id > maxActorIndex) {
            maxActorIndex = id;
        }
        return actor;
    }

    /**
     * Keeps list membership in step with flag 64: a flagged actor is removed, and an unflagged
     * actor with a current id of 0 or more is added once.
     */
    public static void addToDrawList(Actor actor) {
        boolean listed = allList.indexOf(actor) >= 0;
        if (actor.hasFlag(64)) {
            if (listed) {
                allList.remove(actor);
            }
        } else if (!listed && actor.currentId >= 0) {
            allList.add(actor);
        }
    }

    public static void resetSideTasks() {
        for (int i = 0; i < sideTasks.length; i++) {
            sideTasks[i].unlocked = sideTasks[i].visible = sideTasks[i].available = sideTasks[i].flagged = false;
        }
    }

    public static void freezeSprites() {
        paused = true;
    }

    public static void thawSprites() {
        paused = false;
    }

    public static void setScriptsRunning(boolean on) {
        scriptsPaused = !on;
    }

    // ---------------------------------------------------------------- input

    protected synchronized void keyPressed(int code) {
        if (suspended) {
            resume();
            return;
        }
        int bit = keyBit(code);
        keysHeld |= bit;
        pressedLatch |= bit;
    }

    protected synchronized void keyReleased(int code) {
        int bit = keyBit(code);
        keysHeld &= ~bit;
        releasedLatch |= bit;
    }

    /**
     * The listed number keys get their own bits before game actions are checked, so they never
     * count as directions; getGameAction can throw on an unknown code, which gives 0.
     */
    private int keyBit(int code) {
        switch (code) {
            case KEY_NUM1:
                return 128;
            case KEY_NUM3:
                return 256;
            case KEY_NUM7:
                return 512;
            case KEY_NUM9:
                return 1024;
            case KEY_NUM0:
                return 2048;
            case KEY_POUND:
                return 4096;
            case KEY_STAR:
                return 8192;
        }
        try {
            switch (getGameAction(code)) {
                case LEFT:
                    return 1;
                case RIGHT:
                    return 2;
                case UP:
                    return 4;
                case DOWN:
                    return 8;
                case FIRE:
                    return 16;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean isKeyHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    public static boolean isKeyReleased(int mask) {
        return (keysReleased & mask) != 0;
    }

    public static void resetInput() {
        keysHeld = keysPressed = keysReleased = pressedLatch = releasedLatch = 0;
    }

    /**
     * Called when the canvas leaves the screen; play is suspended and the music stopped.
     */
    protected void hideNotify() {
        suspended = true;
        stopMusic();
    }

    /**
     * Clears any input from before the pause and restarts the music if sound is on.
     */
    public final void resume() {
        suspended = false;
        resetInput();
        restartMusic();
    }

    public final void setEnabled(boolean on) {
        enabled = on;
    }

    public final void sendEvent(int event, int arg, Object[] data) {
    }

    // ---------------------------------------------------------------- paint

    protected void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setFont(font);
        if (screen == 0) {
            paintTitle(g);
        } else if (screen == 4) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString("全剧终", 120, 150, Graphics.TOP | Graphics.HCENTER);
        } else if (layers != null) {
            paintStage(g);
        }
        paintNotices(g);
    }

    private void paintTitle(Graphics g) {
        g.setColor(0x102040);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFD040);
        g.drawString(titleMode == 1 ? "选择角色" : titleMode == 2 ? "读取存档" : titleMode == 3 ? "设置" : "XConnection", 120, 60, Graphics.TOP | Graphics.HCENTER);
        String[] items = titleItems();
        for (int i = 0; i < items.length; i++) {
            g.setColor(i == titleCursor ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(items[i], 120, 140 + i * 30, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws tiles, actors, HUD, banner, widgets and overlays in that order, so later layers cover
     * earlier ones.
     */
    private void paintStage(Graphics g) {
        int firstCol = cameraX / tileW;
        int firstRow = cameraY / tileH;
        // Covers the view plus one extra row and column for part-tiles: 16 pixel tiles draw 17
        // columns from firstCol, stopping at the map edge.
        for (int row = firstRow; row <= firstRow + 320 / tileH + 1 && row < tileRows; row++) {
            for (int col = firstCol; col <= firstCol + 240 / tileW + 1 && col < tileCols; col++) {
                int cell = row * tileCols + col;
                int sx = col * tileW - cameraX + shakeX;
                int sy = row * tileH - cameraY + shakeY;
                g.setColor(PALETTE[layers[0][cell] & 7]);
                g.fillRect(sx, sy, tileW, tileH);
                if (layers.length > 1 && layers[1][cell] != 0) {
                    g.setColor(PALETTE[layers[1][cell] & 7]);
                    g.fillRect(sx + 2, sy + 2, tileW - 4, tileH - 4);
                }
                if (layers.length > 2 && layers[2][cell] == -1) {
                    g.setColor(0x303030);
                    g.drawRect(sx, sy, tileW - 1, tileH - 1);
                }
            }
        }
        cacheDirty = false;
        // The backdrop covers the tiles, so actors are then drawn over a flat fill.
        if (skillBackdrop) {
            g.setColor(0x000020);
            g.fillRect(0, 0, 240, 320);
        }
        Object[] sorted = new Object[allList.size];
        allList.copyTo(sorted);
        // Insertion sort by baseY so actors lower on screen are drawn over those above; ties keep
        // list order.
        for (int i = 1; i < sorted.length; i++) {
            for (int k = i; k > 0 && ((Actor) sorted[k - 1]).baseY > ((Actor) sorted[k]).baseY; k--) {
                Object swap = sorted[k];
                sorted[k] = sorted[k - 1];
                sorted[k - 1] = swap;
            }
        }
        for (int i = 0; i < sorted.length; i++) {
            Actor actor = (Actor) sorted[i];
            // Actors with flag 16 are not drawn.
            if (!actor.hasFlag(16)) {
                actor.draw(g);
            }
        }
        // The emote is drawn only while a widget is open and an anchor actor is set, 60 pixels
        // plus emoteOffset above the anchor.
        if (getTopWidget() != null && Actor.emoteAnchor != null && !emoteSprite.hasFlag(16)) {
            emoteSprite.updateAnimation();
            emoteSprite.drawAt(g, Actor.emoteAnchor.posX - cameraX, Actor.emoteAnchor.posY - cameraY - 60 - emoteOffset, false, false);
        }
        paintHud(g);
        if (bannerVisible && bannerTimer >= bannerDelay) {
            g.setColor(0x000000);
            g.fillRect(0, bannerY - 4, 240, 28);
            g.setColor(0xFFD040);
            // The banner's centre x is capped at 120.
            g.drawString(bannerText, Math.min(bannerX, 120), bannerY, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < widgetCount; i++) {
            widgets[i].paintClipped(g);
        }
        if (fadeLevel > 0) {
            paintShade(g, fadeColor, fadeLevel);
        }
        // Colour shows in even blocks of flashFrames ticks; max(1, ...) avoids dividing by zero.
        if (flashWaiter != null && (flashTimer / Math.max(1, flashFrames) & 1) == 0) {
            g.setColor(flashColor);
            g.fillRect(0, 0, 240, 320);
        }
        if (blackScreen) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        // The respawn prompt appears once the timer passes 40, the same tick fire starts working.
        if (gameOver) {
            paintShade(g, 0, 160);
            g.setColor(0xFF4040);
            g.drawString("游戏结束", 120, 140, Graphics.TOP | Graphics.HCENTER);
            if (gameOverTimer > 40) {
                g.setColor(0xFFFFFF);
                g.drawString("按确定键复活", 120, 170, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (suspended) {
            paintShade(g, 0, 160);
            g.setColor(0xFFFFFF);
            g.drawString("暂停 按任意键继续", 120, 150, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Full fill at 255 or above, every second line above 128, every fourth line otherwise; a fade
     * at level 40 draws 80 lines.
     */
    private static void paintShade(Graphics g, int color, int level) {
        // stipple shade: MIDP 2.0 has no alpha fill
        g.setColor(color);
        int step = level >= 255 ? 1 : level > 128 ? 2 : 4;
        if (step == 1) {
            g.fillRect(0, 0, 240, 320);
            return;
        }
        for (int y = 0; y < 320; y += step) {
            g.drawLine(0, y, 239, y);
        }
    }

    /**
     * Draws nothing until a player exists; bars show health, the second resource and experience.
     */
    private void paintHud(Graphics g) {
        Actor hero = Actor.player;
        if (hero == null) {
            return;
        }
        short[] a = hero.attributes;
        g.setColor(0x202020);
        g.fillRect(0, 0, 240, 34);
        g.setColor(0xFFFFFF);
        g.drawString(playerName + " Lv" + a[21], 2, 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("金" + gold, 238, 1, Graphics.TOP | Graphics.RIGHT);
        bar(g, 2, 22, a[2], a[4], 0xE03030);
        bar(g, 82, 22, a[3], a[5], 0x3060E0);
        // Experience since the level start over the span to the next level, so the bar starts
        // empty on each level.
        bar(g, 162, 22, experience - levelStartExp, nextLevelExp - levelStartExp, 0xE0C030);
        if (hitCombo > 1) {
            g.setColor(0xFFFF00);
            g.drawString(hitCombo + "连击", 236, 40, Graphics.TOP | Graphics.RIGHT);
            comboSprite.drawAt(g, 200, 70, false, false);
        }
    }

    /**
     * Filled width is value * 76 / max clamped to 0..76, and an empty bar when max is zero or
     * less: 30 of 120 fills 19 pixels.
     */
    private static void bar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x505050);
        g.fillRect(x, y, 76, 8);
        g.setColor(color);
        g.fillRect(x, y, max <= 0 ? 0 : Math.max(0, Math.min(76, value * 76 / max)), 8);
    }

    private void paintNotices(Graphics g) {
        for (int i = 0; i < notices.length; i++) {
            if (notices[i] != null) {
                g.setColor(0);
                // Black text one pixel down and right acts as a shadow for the coloured text.
                g.drawString(notices[i], 121, 241 + i * 18, Graphics.TOP | Graphics.HCENTER);
                g.setColor(noticeColors[i]);
                g.drawString(notices[i], 120, 240 + i * 18, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    // ---------------------------------------------------------------- widgets

    public final void addWidget(ActionMenu widget) {
        if (widgetCount > 0) {
            widgets[widgetCount - 1].visible = false;
        }
        widgets[widgetCount++] = widget;
        resetInput();
        if (Actor.player != null) {
            Actor.player.setState((byte) 0);
        }
    }

    /**
     * Shifts later widgets down one place and clears the freed end slot; a widget not on the stack
     * is ignored.
     */
    public final void removeWidget(ActionMenu widget) {
        for (int i = 0; i < widgetCount; i++) {
            if (widgets[i] == widget) {
                System.arraycopy(widgets, i + 1, widgets, i, widgetCount - i - 1);
                widgets[--widgetCount] = null;
                return;
            }
        }
    }

    public final ActionMenu getTopWidget() {
        return widgetCount > 0 ? widgets[widgetCount - 1] : null;
    }

    /**
     * Uses the first free slot among the first three, else the last; if that is full too, all
     * slots shift up one, dropping the oldest, and the new text goes last. Each notice lasts 40
     * ticks.
     */
    public static void addMessage(String text, int color) {
        int slot = 0;
        while (slot < notices.length - 1 && notices[slot] != null) {
            slot++;
        }
        if (notices[slot] != null) {
            System.arraycopy(notices, 1, notices, 0, notices.length - 1);
            System.arraycopy(noticeColors, 1, noticeColors, 0, notices.length - 1);
            System.arraycopy(noticeTimers, 1, noticeTimers, 0, notices.length - 1);
        }
        notices[slot] = text;
        noticeColors[slot] = color;
        noticeTimers[slot] = 40;
    }

    /**
     * Passes text to the static form with no speaker and no waiter.
     */
    public final void showMessage(String text, boolean autoClose, boolean blocking) {
        showMessage(this, text, -1, 3, null, null);
    }

    /**
     * Each show and open method below builds one widget and pushes it with addWidget, so it takes
     * input until removed.
     */
    public static void showMessage(GameCanvas owner, String text, int timeout, int kind, Actor waiter, String tag) {
        owner.addWidget(new TextBox(owner, null, text, 2, waiter));
    }

    public static void showPrompt(GameCanvas owner, String text, int timeout, int kind, Actor waiter, String tag) {
        owner.addWidget(new TextBox(owner, "提示", text, 2, waiter));
    }

    public static void showDialog(GameCanvas owner, String speaker, String text, int position, boolean p5, Actor waiter, String tag, boolean p8) {
        owner.addWidget(new TextBox(owner, speaker, text, 0, waiter));
    }

    public static void showCredits(GameCanvas owner, String[] lines, Actor portrait, int p4, boolean p5, Actor waiter, String tag, boolean p8, int p9) {
        TextBox box = new TextBox(owner, null, null, 1, waiter);
        box.lines = lines;
        box.portrait = portrait;
        owner.addWidget(box);
    }

    public static void showChoice(GameCanvas owner, String[] choices, Actor waiter, boolean tach, boolean stat, int level, int mode, int mapX, int mapY, int entry) {
        MenuBox menu = new MenuBox(owner, null, choices, MenuBox.CHOICE, waiter);
        // args hold, in order, the two flags as 1 or 0, level, mode, map x, map y and entry.
        menu.args = new int[]{tach ? 1 : 0, stat ? 1 : 0, level, mode, mapX, mapY, entry};
        owner.addWidget(menu);
    }

    public static void openOptionMenu(GameCanvas owner, String title, String[] options, Actor waiter, int resultVar) {
        MenuBox menu = new MenuBox(owner, title, options, MenuBox.OPTION, waiter);
        // args holds the script variable index the option result is meant for.
        menu.args = new int[]{resultVar};
        owner.addWidget(menu);
    }

    public static void showItemList(GameCanvas owner, boolean mode, int p3, short[] ids, Actor waiter, String tag) {
        owner.addWidget(new ItemMenu(owner, ItemMenu.SHOP, ids, null, waiter));
    }

    public static void openItemDialog(GameCanvas owner, String title, int p3, int p4, Actor waiter, String tag) {
        owner.addWidget(new ItemMenu(owner, ItemMenu.BAG, null, title, waiter));
    }

    public static void openSaveMenu(GameCanvas owner, boolean save) {
        owner.addWidget(new MenuBox(owner, "保存进度", new String[]{"存档一", "存档二", "存档三", "返回"}, MenuBox.SAVE, null));
    }

    public static void openStatusScreen(GameCanvas owner) {
        owner.addWidget(new StatusMenu(owner));
    }

    public static void openEnchantMenu(GameCanvas owner, Actor waiter, String tag) {
        owner.addWidget(new ItemMenu(owner, ItemMenu.ENCHANT, null, null, waiter));
    }

    public static void openNpcQuestList(GameCanvas owner, Actor npc, String tag) {
        owner.addWidget(new QuestMenu(owner, QuestMenu.LIST, npc.typeId, null, null, npc));
    }

    public static void openQuestDetail(GameCanvas owner, Actor waiter, String text, int questId, String title) {
        owner.addWidget(new QuestMenu(owner, QuestMenu.DETAIL, questId, title, null, waiter));
    }

    public static void openTaskInfo(GameCanvas owner, ProfileRecord task, boolean p3, Actor waiter, String tag) {
        owner.addWidget(new QuestMenu(owner, QuestMenu.TASK, -1, task.name, task, waiter));
    }

    // ---------------------------------------------------------------- screen effects

    public static void fadeOut(Actor waiter) {
        fadeWaiter = waiter;
        fadeLevel = 0;
        fadeStepDir = 1;
    }

    public static void fadeIn(Actor waiter) {
        fadeWaiter = waiter;
        fadeLevel = 255;
        fadeStepDir = -1;
    }

    public static void startFlash(Actor waiter) {
        flashWaiter = waiter;
        flashTimer = 0;
    }

    // ---------------------------------------------------------------- records and scripts

    public static void addGold(int amount) {
        // Gold is capped at 999999.
        gold = Math.min(999999, gold + amount);
    }

    /**
     * Adds an owner id and its rows as a pair at the same index.
     */
    public static void addScript(short owner, short[][] rows) {
        scriptOwners.add(new Short(owner));
        scriptData.add(rows);
        scriptSlots++;
    }

    public static void setUnlocked(int id) {
        sideTasks[id].unlocked = true;
    }

    public static void clearUnlocked(int id) {
        sideTasks[id].unlocked = false;
    }

    public static void startSideTask(ProfileRecord record) {
        record.visible = true;
    }

    public static void finishSideTask(ProfileRecord record) {
        record.flagged = true;
    }

    public static void resetSideTask(ProfileRecord record, boolean keepUnlocked) {
        record.visible = record.available = record.flagged = false;
        record.unlocked = keepUnlocked;
    }

    // ---------------------------------------------------------------- sound

    public static void playSound(int id) {
        playSound(id, 1);
    }

    /**
     * Does nothing with sound off; loops of zero or less loops forever. After a fifth player
     * starts, the oldest is closed and removed.
     */
    public static void playSound(int id, int loops) {
        if (!soundOn) {
            return;
        }
        try {
            Player player = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
            player.setLoopCount(loops > 0 ? loops : -1);
            player.start();
            players.add(player);
            if (players.size > 4) {
                ((Player) players.get(0)).close();
                players.removeAt(0);
            }
        } catch (Exception e) {
            printError(e);
        }
    }

    /**
     * Closes every effect player and the music.
     */
    public static void stopAllPlayers() {
        for (int i = 0; i < players.size; i++) {
            ((Player) players.get(i)).close();
        }
        players.clear();
        stopMusic();
    }

    /**
     * Always stops the old music first, then loops /snd0.wav without end while sound is on.
     */
    public static void restartMusic() {
        stopMusic();
        if (!soundOn) {
            return;
        }
        try {
            music = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/snd0.wav"), "audio/x-wav");
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            printError(e);
        }
    }

    public static void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    // ---------------------------------------------------------------- save and load

    public static void saveGame(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Actor hero = Actor.player;
            out.writeUTF(playerName);
            out.writeByte(heroClass);
            out.writeShort(heroFrameSetId);
            out.writeShort(currentStage);
            // Writes the player's posX and baseY; loadGame reads them back as the spawn point.
            out.writeShort(hero.posX);
            out.writeShort(hero.baseY);
            out.writeByte(hero.facing);
            out.writeShort(gameState);
            // Ten counters written as ints; loadGame reads them in the same order.
            int[] counters = {gold, experience, nextLevelExp, levelStartExp, difficulty3, talentPoints, lives, scriptCounter, healLevel, EquipManager.lastUsedItemId};
            for (int i = 0; i < counters.length; i++) {
                out.writeInt(counters[i]);
            }
            out.writeBoolean(soundOn);
            for (int i = 0; i < playerAttributes.length; i++) {
                out.writeShort(playerAttributes[i]);
            }
            out.writeByte(playerSkills.size);
            for (int i = 0; i < playerSkills.size; i++) {
                Equipment skill = playerSkills.getEquipment(i);
                out.writeByte(skill.type);
                out.writeByte(skill.level);
                out.writeShort(skill.cooldownElapsed);
                out.writeShort(skill.cooldown);
            }
            TalentTree.saveState(out);
            EquipManager.save(out);
            for (int i = 0; i < killCounts.length; i++) {
                out.writeInt(killCounts[i]);
            }
            questManager.save(out);
            for (int i = 0; i < scriptVars.length; i++) {
                out.writeShort(scriptVars[i]);
            }
            for (int i = 0; i < eventFlags.length; i++) {
                out.writeBoolean(eventFlags[i]);
            }
            for (int i = 0; i < sideTasks.length; i++) {
                out.writeBoolean(sideTasks[i].unlocked);
                out.writeBoolean(sideTasks[i].visible);
                out.writeBoolean(sideTasks[i].available);
                out.writeBoolean(sideTasks[i].flagged);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            // A new store gives its first record id 1, so the first save adds record 1 and later
            // saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            printError(e);
        }
    }

    /**
     * Returns false when the slot store does not exist, holds no record, or its data cannot be
     * read.
     */
    public final boolean loadGame(int slot) {
        byte[] data;
        try {
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            data = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        if (data == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            playerName = in.readUTF();
            heroClass = in.readByte();
            heroFrameSetId = in.readShort();
            int stage = in.readShort();
            playerSpawnX = in.readShort();
            playerSpawnY = in.readShort();
            playerSpawnFacing = in.readByte();
            gameState = in.readShort();
            gold = in.readInt();
            experience = in.readInt();
            nextLevelExp = in.readInt();
            levelStartExp = in.readInt();
            difficulty3 = in.readInt();
            talentPoints = in.readInt();
            lives = in.readInt();
            scriptCounter = in.readInt();
            healLevel = in.readInt();
            EquipManager.lastUsedItemId = in.readInt();
            soundOn = in.readBoolean();
            // Reads a fixed 30 entries; the save writes playerAttributes.length entries, so both
            // must be 30.
            playerAttributes = new short[30];
            for (int i = 0; i < playerAttributes.length; i++) {
                playerAttributes[i] = in.readShort();
            }
            playerSkills = new ObjectList();
            // Each saved skill is matched to the first template of the same type; that shared
            // template object is marked equipped, filled in and added.
            int count = in.readByte();
            for (int i = 0; i < count; i++) {
                byte type = in.readByte();
                for (int k = 0; k < skillTemplates.length; k++) {
                    Equipment skill = skillTemplates[k];
                    if (skill.type == type) {
                        skill.equipped = true;
                        skill.level = in.readByte();
                        skill.cooldownElapsed = in.readShort();
                        skill.cooldown = in.readShort();
                        playerSkills.add(skill);
                        break;
                    }
                }
            }
            // Talents, equipment, kills, quests, variables, flags and side tasks follow in the
            // order saveGame wrote them.
            TalentTree.loadState(in);
            equipmentManager = new EquipManager();
            EquipManager.load(in);
            for (int i = 0; i < killCounts.length; i++) {
                killCounts[i] = in.readInt();
            }
            questManager.load(in);
            for (int i = 0; i < scriptVars.length; i++) {
                scriptVars[i] = in.readShort();
            }
            for (int i = 0; i < eventFlags.length; i++) {
                eventFlags[i] = in.readBoolean();
            }
            for (int i = 0; i < sideTasks.length; i++) {
                sideTasks[i].unlocked = in.readBoolean();
                sideTasks[i].visible = in.readBoolean();
                sideTasks[i].available = in.readBoolean();
                sideTasks[i].flagged = in.readBoolean();
            }
            // Loads the stage with keepPlayer off and turns it back on after.
            loadPending = true;
            keepPlayer = false;
            loadStage(stage);
            keepPlayer = true;
            restartMusic();
            return true;
        } catch (Exception e) {
            printError(e);
            return false;
        }
    }

    // ---------------------------------------------------------------- utilities

    public static void printError(Exception e) {
        e.printStackTrace();
    }

    /**
     * Inclusive range: >>> 1 clears the sign bit so the modulo is never negative; lo 3 and hi 5
     * give 3, 4 or 5, and hi not above lo gives lo.
     */
    public static int randomInRange(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    // value scaled up (or down) by amount parts of 10^digits
    public static int scaleByParts(int value, int amount, int digits, boolean increase, boolean unused) {
        // With value 200, amount 15 and digits 2, scale is 100: an increase gives 200 * 115 / 100
        // = 230 and a decrease 170.
        int scale = 1;
        for (int i = 0; i < digits; i++) {
            scale *= 10;
        }
        return value * (increase ? scale + amount : scale - amount) / scale;
    }

    /**
     * Each part should be in 0 to 255; a larger one spills into the next.
     */
    public static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * The shift by 14 treats the Actor.cosOf and sinOf results as fixed point with 14 fraction
     * bits; the point is written into out and out is returned.
     */
    public static int[] polarPoint(int[] out, int x, int y, int dist, int angle) {
        out[0] = x + (Actor.cosOf(angle) * dist >> 14);
        out[1] = y + (Actor.sinOf(angle) * dist >> 14);
        return out;
    }
}
