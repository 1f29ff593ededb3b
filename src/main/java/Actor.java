/*
 * Models the game's actors in one mutable class: the hero, monsters and bosses, skill and attack
 * effects, floating damage numbers, item drops and script-driven objects, told apart by typeId and
 * by the typeFlags of the loaded frame set. update is the per-tick entry point: after early exits
 * for game over, focus, battle mode, hit-stop and pause, it moves script walkers, advances the
 * animation, applies the state queued by setState through applyQueuedState, dispatches on typeId
 * to updatePlayer, updateMonster or an inline effect routine, and increments actionTimer last.
 * Combat runs from engageNearby, which finds an overlapping hostile box and queues a pending hit
 * (active4, lastAttacker), which the victim's own update then resolves through attackUnit,
 * calcDamage and spawnChild. Scripts are arrays of short commands run by updateBehavior and
 * executeScript, with callStack holding return points. Static fields such as player, casting,
 * counter and the beam target are shared by all instances.
 */
import java.io.DataInputStream;
import java.util.Stack;
import javax.microedition.lcdui.Graphics;

public final class Actor {
	/**
	 * Set by initUnit to the hero actor being initialised; monster AI, damage numbers, drops, the
	 * orbiting effects of types 48, 127 and 128 and most script opcodes read it, so it has to be
	 * assigned before any of those run.
	 */
	public static Actor player;
	/**
	 * Read and cleared in updateBehavior: when the player leaves a trigger box whose owner is
	 * partner's parent, partner is despawned and reset to null.
	 */
	public static Actor partner;
	/**
	 * Two one-shot signals for script-spawned effects: opcode 87 sets a slot, opcode 86 clears
	 * both when it spawns an effect, and a type-9 effect in action 0 despawns as soon as slot 0 is
	 * set.
	 */
	public static boolean[] scriptFlags = new boolean[2];
	/**
	 * Skill that produced this actor. When non-null, calcDamage scales the skill's power with the
	 * parent's stats instead of this actor's own attack, isStandalone reports false, and
	 * initialize keeps the existing level. The player drops it on returning to idle.
	 */
	public Equipment sourceSkill;
	/**
	 * Remaining frozen ticks: update decrements it and returns early until it reaches 0, so
	 * movement, animation and AI all pause meanwhile. It is set from the attacker's hitStopLength
	 * when a monster takes a hit.
	 */
	public int hitStopTicks;
	/**
	 * Freeze length this actor imposes on what it hits. The player sets it to 1 per melee step, or
	 * 4 on the fourth step; setState, queueState, queueStateAndApply and playFrame all reset it to
	 * 0, so it only lasts while the current attack state runs.
	 */
	public int hitStopLength;
	/**
	 * True on the one spriteList member hit most recently; engageNearby clears it on every other
	 * spriteList member before setting it.
	 */
	public boolean lastHit;
	/**
	 * Ticks left to show the monster HP bar in draw. A hit sets it to Byte.MAX_VALUE (127) and
	 * updateMonster counts it down once per tick, so the bar stays about 127 ticks after the last
	 * hit; it is forced to 0 while a boss is flagged.
	 */
	public byte hpBarTimer;
	/**
	 * Horizontal position. baseY is the ground line used for depth, AI distances, tiles and
	 * trigger boxes; posY is where the sprite is drawn and differs from baseY only while airborne,
	 * in which case draw adds a shadow at baseY.
	 */
	public int posX;
	/**
	 * Drawn height coordinate; hit boxes from getPrimaryBox and getSecondaryBox are offset from
	 * posY, so a jumping or lifted actor's boxes move with it.
	 */
	public int posY;
	public int baseY;
	/**
	 * Frame set loaded for typeId. Its typeFlags bit 4 marks monster-side actors, and engageNearby
	 * requires bit 8 on the side being struck.
	 */
	public StageMap animData;
	/**
	 * Frame override for drawAt; -1 means draw the frame held in actionState[0]. setAction and
	 * respawn reset it to -1.
	 */
	private byte cachedFrame = -1;
	/**
	 * Animation cursor handed to the frame set: [1] is the action (sequence) index, [2] the step
	 * inside it, [0] the frame id getSequenceFrame resolves for that step, and [3] is zeroed with
	 * the step whenever an action starts.
	 */
	public int[] actionState = new int[4];
	/**
	 * Set each tick by advanceSequence; most state handlers leave their state when it turns true.
	 */
	public boolean animEnded;
	/**
	 * Image ids copied from the frame set by loadFrames; a type-119 damage number draws its digits
	 * from the image at frameIds[0], which updateSequence replaces with frameIds[1] in action 1.
	 */
	public short[] frameIds;
	/**
	 * When set, containsPoint and intersects both report no contact for this actor, so it can
	 * neither trigger scripts nor take part in box overlaps.
	 */
	private boolean collisionDisabled;
	public boolean busy;
	/**
	 * Passed to advanceSequence; applyQueuedState sets it from column 1 of the state row, where 1
	 * means loop.
	 */
	private boolean loopAction = true;
	public boolean active4;
	/**
	 * How many times spawnDrop runs when this monster's death animation ends; initialize sets 2
	 * for boss types.
	 */
	public int dropCount = 1;
	/**
	 * Set by setAction so the next updateAnimation is skipped once, giving the first frame of a
	 * new action a full tick on screen before the sequence advances.
	 */
	public boolean actionJustSet;
	public boolean blocked;
	/**
	 * Set by opcode 75 to the actor the dialog's emote belongs to.
	 */
	public static Actor emoteAnchor;
	/**
	 * Lifetime in ticks for several script-spawned effects (types 82, 92, 93, 95 and 102): opcode
	 * 86 sets it, and those effects despawn once their actionTimer passes it.
	 */
	public static int counter;
	/**
	 * True while a script walk from opcode 27 moves this actor toward targetX/targetY; update then
	 * steers it directly instead of through velocities.
	 */
	public boolean scriptWalking;
	/**
	 * currentId of the actor whose script waits until this one finishes a walk or, for an emote
	 * sprite, its animation; that script is advanced with stepAnimation and the field returns to
	 * -1.
	 */
	private short waitingActorId = -1;
	/**
	 * Actions played at the start and at the end of a script walk (opcode 27 arguments 2 and 4).
	 */
	private byte animStart;
	private byte animEnd;
	/**
	 * Set by opcodes 27 and 28 so the walk action is drawn mirrored; cleared when the walk reaches
	 * its target.
	 */
	private boolean walkMirrored;
	/**
	 * Divisor for step counts: a path is cut into distance / moveSpeed steps, so a larger value
	 * moves faster. The AI uses 4 to approach and 6 to go home; opcode 28 sets 0.
	 */
	public byte moveSpeed;
	/**
	 * Destination for AI movement in moveTowardTarget and for script walks, compared against posX
	 * and baseY.
	 */
	private short targetX;
	private short targetY;
	/**
	 * Actors this attacker has already struck during its current action. engageNearby skips a
	 * victim found here, which limits each target to one hit per swing; applyQueuedState empties
	 * it when a new state starts.
	 */
	public ObjectList hitTargets = new ObjectList();
	/**
	 * Owner of a spawned effect, drop or damage number; effect routines place their children
	 * relative to it and read its facing and status.
	 */
	public Actor parent;
	/**
	 * Actor whose attack box overlapped this one; recorded by engageNearby together with active4
	 * and consumed by the pending-hit handling in updatePlayer or updateMonster.
	 */
	public Actor lastAttacker;
	/**
	 * While true the actor ignores input in decide and tryAttack, skips the monster AI, and loses
	 * no HP in attackUnit. Scripts set it when they take control of an actor.
	 */
	public boolean locked = false;
	/**
	 * Monster AI is skipped while set; a type-20 effect stays alive only while its parent has it
	 * set and is not busy.
	 */
	public boolean stunned = false;
	public boolean active = false;
	public boolean alerted = false;
	/**
	 * Set while poison runs; updateMonster deals 20 damage every 45 ticks and checkDeath clears
	 * it. A type-100 marker follows a poisoned parent.
	 */
	public boolean poisoned = false;
	/**
	 * Ticks counted while poisoned; each multiple of 45 triggers one poison hit.
	 */
	public int poisonTicks = 0;
	/**
	 * Direction 0 up, 1 down, 2 right, 3 left, matching how projectiles move (0 gives negative
	 * driftY, 2 positive velocityX). Left reuses the side frames mirrored through flag bit 1.
	 */
	public byte facing = 0;
	/**
	 * Per-effect toggle: marks children that compute their position from angle and bonus each
	 * tick, and in type 103 flips the sign of the horizontal acceleration.
	 */
	public boolean changed = false;
	/**
	 * Spawn tick stored by types 107 and 108 so a child's orbit height stays tied to when it was
	 * released.
	 */
	public short frameIndex = 0;
	/**
	 * Orbit angle in degrees read by effect children through cosOf and sinOf; depending on the
	 * type either the angle or the radius in bonus changes by angleStep each tick.
	 */
	public short angle = 0;
	/**
	 * Orbit radius in pixels for effect children; spawnProjectile also uses it as the offset that
	 * puts the orbit's start point on the player.
	 */
	public short bonus;
	public byte angleStep;
	/**
	 * Behaviour selector: update, initialize, followLeader and draw all switch on it. readFrom
	 * replaces a hero type 7 by GameCanvas.heroFrameSetId.
	 */
	public int typeId;
	/**
	 * Bitmask tested by hasFlag. From the code: bit 1 mirrors drawing, 4 marks dead, 8 freezes the
	 * actor for scripts, 32 makes a dead monster despawn instead of respawning, 64 stops update
	 * entirely, 0x100 lists it in spriteList and boosts monster stats. The default 68 is 64|4, so
	 * a fresh actor stays inert until something clears those bits.
	 */
	public int flags = 68;
	/**
	 * Ticks during which engageNearby registers no new hit on this actor; counted down once per
	 * update.
	 */
	public byte cooldown;
	/**
	 * Home position: respawn returns here, isNearHome and isSpawnInView measure from it, and
	 * script walks overwrite it with their destination.
	 */
	public short spawnX;
	public short spawnY;
	public short spawnBaseY;
	public short currentId;
	/**
	 * Draw-order bits; spawned children OR in 2, or 3 when the owner is mirrored.
	 */
	public int depth;
	/**
	 * Read from the stage record unless it holds 10, which keeps the default 1.
	 */
	public byte phase = 1;
	/**
	 * Sub-state counter reset with each new state; script walking uses 0 to mean the start action
	 * has not been played yet.
	 */
	public short mode;
	/**
	 * Ticks since the current state was applied: applyQueuedState sets 0 and update adds 1 at the
	 * very end, so per-type logic sees 0 on the tick a state starts and 1 on the next. Many
	 * effects time their spawns and despawns on it.
	 */
	public short actionTimer;
	/**
	 * Row into attackTable in state 2 or skillTable in state 3; for the player it is also the
	 * combo step.
	 */
	public byte attackIndex;
	/**
	 * True while a player skill cast started from tryAttack is in progress; it stops the melee
	 * combo from advancing and is cleared when the cast state ends.
	 */
	public static boolean casting = false;

	/**
	 * Per-actor level data from the stage record. A first entry above 1 sets the spawn level and a
	 * first entry of 0 forces level 1; init fills it with -1, which triggers neither rule.
	 */
	private short[] levelBonuses;

	/**
	 * Reused buffer returned by getPrimaryBox; its contents change with every call.
	 */
	private short bodyBox[] = new short[4];
	/**
	 * Reused buffer returned by getSecondaryBox.
	 */
	private short attackBox[] = new short[4];
	/**
	 * Trigger area relative to posX/baseY as {left, top, right, bottom}; drops use ±20.
	 */
	public short[] triggerBox = new short[4];
	/**
	 * Absolute copy of triggerBox rebuilt by getWorldBox.
	 */
	public short[] worldTriggerBox = new short[4];
	/**
	 * velocityX moves posX each tick and is flipped for left-facing frames; driftY moves the
	 * ground line baseY and posY with it; velocityY and gravity drive the height above the ground;
	 * accelX and driftAccel are added on top in move.
	 */
	public short velocityX;
	public short driftY;
	public short velocityY;
	public short accelX;
	public short gravity;
	public short driftAccel;
	/**
	 * State rows of three: {animation, loop flag, number of attack variants}. A negative animation
	 * makes applyQueuedState leave the request queued.
	 */
	public byte[] stateTable;
	/**
	 * Attack rows of five; columns 0, 1, 2 and 4 are read: animation, shake tick, shake argument
	 * and reach in tens of pixels.
	 */
	public byte[] attackTable;
	/**
	 * Skill rows of three: {animation, skill entry or type, reach in tens of pixels}.
	 */
	public byte[] skillTable;
	/**
	 * Current state: 0 idle, 1 walk, 2 attack, 3 cast, 4 hurt, 7 dying, 8 dead, 9 waiting to
	 * respawn; drops use it as a local step counter.
	 */
	public byte state;
	/**
	 * Set by script opcode 48 for stat 2; while on, updatePlayer grants 200 experience every tick
	 * until the level reaches maxGauge.
	 */
	public static boolean debugMode = false;
	/**
	 * Level target for debugMode; opcode 48 clamps it to 99.
	 */
	public static int maxGauge = 99;

	/**
	 * Tick counters for talent regeneration in updatePlayer.
	 */
	public static int healTicks;
	public static int staminaTicks;

	/**
	 * Player states, three bytes each as read by stateAt. Row 2 {6, 1, 4} starts attacks from
	 * animation 6 with a four-step combo; row 3 is only checked for a non-negative animation
	 * before the skill row supplies the real one.
	 */
	public static byte[] playerStateTable = { 0, 1, -1, 3, 1, -1, 6, 1, 4, 24, 1, 4, 18, 1, -1, 0, 1, -1,
			0, 1, -1, 21, 1, -1, 21, 1, -1, 21, 1, -1 };

	/**
	 * Player attack rows, five bytes each: animations 6, 9 and 12 for the first three combo steps
	 * and {15, 4, 0, 8, 4} for the finisher, which shakes the camera with (4, 0) on tick 4. Every
	 * row has reach 4, i.e. 40 pixels.
	 */
	public final static byte[] playerAttackTable = { 6, -1, -1, -1, 4, 9, -1, -1, -1, 4, 12, -1, -1, -1, 4, 15, 4,
			0, 8, 4

	};

	/**
	 * Player skill rows {animation, skill, reach}: skill k uses animation 24 + 3k and reach 10,
	 * i.e. 100 pixels.
	 */
	public final static byte[] playerSkillTable = { 24, 0, 10, 27, 1, 10, 30, 2, 10, 33, 3, 10, 36, 4, 10, 39, 5, 10

	};

	/**
	 * Boss states. Row 2 {6, 1, 3} gives three attack variants; row 4 starts with -1, so a queued
	 * hurt state is not applied to a boss and stays queued until another state replaces it.
	 */
	public static byte[] bossStateTable = {

		0, 1, -1, 3, 1, -1, 6, 1, 3, 15, 1, 1, -1, 1, -1, 24, 1, -1, 27, 1, -1, 12, 1, -1, 21, 1, -1,
			21, 1, -1
	};

	/**
	 * Boss attack rows: {6, 0, -1, -1, 4} without shake at 40 px, then {15, 15, 0, 2, 12} and {18,
	 * 23, 0, -1, 12}, which shake the camera on ticks 15 and 23 and reach 120 px.
	 */
	public final static byte[] bossAttackTable = {

		6, 0, -1, -1, 4, 15, 15, 0, 2, 12, 18, 23, 0, -1, 12
	};

	/**
	 * Monster states: row 2 {6, 1, 1} allows a single attack variant, so chooseAttack leaves
	 * attackIndex as it is and the end-of-attack wrap returns it to 0.
	 */
	public static byte[] monsterStateTable = {

		0, 1, -1, 3, 1, -1, 6, 1, 1, 15, 1, 0, 9, 1, -1, 21, 1, -1, 24, 1, -1, 12, 1, -1, 18, 1, -1, 18,
			1, -1
	};

	/**
	 * Single monster attack row: animation 6, no shake, 40 px reach.
	 */
	public final static byte[] monsterAttackTable = {

		6, -1, -1, -1, 4
	};

	public boolean refreshed;
	/**
	 * Queued state; -1 means nothing is pending. Because it is initialised from state, a new actor
	 * starts with state 0 queued.
	 */
	public byte lastAnim = state;
	/**
	 * Passed to playFrame by applyQueuedState; true restarts the animation even when the same
	 * action is already playing.
	 */
	public boolean forceRestart;
	/**
	 * Set together with critReady by the crit roll in applyQueuedState and cleared again when the
	 * player rolls it on combo step 3.
	 */
	public boolean comboReady;
	/**
	 * Set by the crit roll when an attack state starts; calcDamage adds a third to the next melee
	 * hit and clears it.
	 */
	public boolean critReady;

	/**
	 * Skill counterpart of critReady, rolled when a cast starts; calcDamage adds a third to the
	 * next skill hit and clears it.
	 */
	public boolean counterReady;

	/**
	 * The AI's chosen attack kind: 2 for a basic attack, 3 for a skill, -1 before any choice;
	 * startReturnHome does nothing while it is -1.
	 */
	public byte attackType = -1;

	/**
	 * Monster AI phase read by decideAction: 0 idle, 1 alert, 2 attack chosen, 3 attacking, 4
	 * waiting, 5 returning home, 6 approaching.
	 */
	public byte aiPhase;
	/**
	 * Stat block. Slots used here: 0 attack rating and 1 defence rating (the damage ratio), 2/3
	 * current HP/EP, 4/5 max HP/EP, 6-10 base stats, 11-13 talent shares, 21 level, 22 crit
	 * percent, 23 dodge percent, 24 luck per mille, 25 base HP, 26 weapon attack, 27 attack power,
	 * 29 resistance. Effects spawned by an actor are given this same array reference, so a
	 * setLevel run on a child rewrites the owner's values.
	 */
	public short[] attributes = new short[30];
	/**
	 * Kept true except around the setLevel calls in initUnit and tryLevelUp; only then does
	 * setLevel recompute GameCanvas.nextLevelExp.
	 */
	public boolean firstRun = true;
	/**
	 * Snapshot of the player position taken when a type-54 boss fires its beam; the type-6
	 * particles spiral in toward this point rather than toward the live player.
	 */
	public static int beamTargetX;
	public static int beamTargetY;

	/**
	 * Index into GameCanvas.scriptData; scriptLine is the line within it, and scriptRunning says
	 * whether updateBehavior executes the current line.
	 */
	public int scriptIndex = -1;
	public int scriptLine = -1;
	public boolean scriptRunning = false;

	/**
	 * While true, executeScript returns without running anything; opcodes that wait on UI set it,
	 * and advanceFrame and stepAnimation clear it.
	 */
	public boolean scriptPaused;

	/**
	 * Return points pushed by script calls, each int[]{scriptIndex, line after the call};
	 * restoreAnimation pops them.
	 */
	public Stack callStack = new Stack<>();

	/**
	 * Tick counter shared by the wait opcodes 0 and 68; reset to 0 when a wait completes.
	 */
	public short scriptWaitTicks;

	/**
	 * Set when the player's entry into the trigger box started the script, so it starts once per
	 * entry; cleared when the player leaves the box.
	 */
	public boolean triggered;
	/**
	 * When true, hits are not recorded in the attacker's hitTargets, so the same target can be hit
	 * again on later ticks of one action.
	 */
	public boolean multiHit = false;

	/**
	 * Drop table from GameCanvas.dropTemplates: (item id, weight) pairs plus a final pair that
	 * spawnDrop reads as the gold range.
	 */
	public short[] dropWeights;

	/**
	 * Effects this actor passes to whatever it hits, 11 slots indexed by effect type.
	 */
	public StatusEffect[] inflictEffects;
	/**
	 * Effects currently applied to this actor, same 11 slots; tickEffects empties a slot once its
	 * effect is no longer active.
	 */
	public StatusEffect[] activeEffects;
	/**
	 * Owned Equipment skills; the player's list is the same object as GameCanvas.playerSkills.
	 */
	public ObjectList skills;

	// Quarter-wave sine table, one entry per degree, 90 degrees maps to 16384.
	public static final short[] sineTable;
	/**
	 * Ray count for the type-118 hit flash; routeTable holds the rays and stepCount counts down
	 * per update.
	 */
	private int lineCount;
	/**
	 * One row of 12 per ray: [0] angle, [1] length, [2] thickness, [3..4] start, [5..6] end,
	 * [7..9] colour channels, [10] growth per tick, [11] 0 to thicken along x, 1 along y.
	 */
	private short[][] routeTable;
	private int stepCount;

	static {
		// Unused tables left in the static initializer.
		byte[] unusedFlags = { 0, 1, -1, 0, 1, -1, 0, 1, 0, 0, 1, 0, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1, -1 };
		short[] unusedLimits = { 127, 10, 1, 10, 1, 30, 1, 40, 1, 10, 10, 30 };
		String[] aiStateNames = { "\u76d1\u89c6", "\u8b66\u89c9", "\u9009\u62e9\u5408\u9002\u7684\u653b\u51fb\u4f4d\u7f6e",
				"\u653b\u51fb", "\u7b49\u5f85", "\u56de\u539f\u5730", "\u79fb\u52a8\u4e2d" };
		// Entry 30 is 8192, half of 16384, so entry d holds sin(d degrees) × 16384; callers
		// multiply by a radius and shift right by 14 to get pixels, e.g. cos 60 at radius 150
		// gives 8192 × 150 >> 14 = 75.
		sineTable = new short[] { 0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963,
				4240, 4515, 4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437,
				8681, 8922, 9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785,
				11983, 12174, 12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188,
				14329, 14465, 14598, 14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748,
				15825, 15897, 15964, 16025, 16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374,
				16380, 16384 };
	}

	/**
	 * Loads the frame set and copies its image id list into a new frameIds array of the same
	 * length.
	 */
	public final void loadFrames(int frameSetId) {
		GameCanvas.loadFrameSet(frameSetId);
		StageMap frameSet = GameCanvas.frameSets[frameSetId];
		this.frameIds = new short[frameSet.imageIds.length];
		int imageId;
		for (imageId = 0; imageId < frameSet.imageIds.length; imageId++) {
			if (this.frameIds == null) {
				GameCanvas.imageAges[frameSet.imageIds[imageId]]++;
			}
			this.frameIds[imageId] = (short) frameSet.imageIds[imageId];
		}
	}

	/**
	 * Reads one actor record from the stage stream, so the order of reads is the file format: a
	 * skipped short, type, start action, flags int, phase byte, a byte whose half is the
	 * level-bonus count, x, y, four trigger-box shorts, then the bonus shorts. The box is stored
	 * in GameCanvas.actorBoxes at id × 4 and copied into triggerBox.
	 */
	public final void readFrom(DataInputStream stream, short id) throws Exception {
		this.currentId = id;
		stream.readShort();
		this.typeId = stream.readUnsignedByte();
		// A hero type 7 is swapped for the current hero frame set before loading, so the stored
		// typeId becomes the hero's id.
		if (this.typeId == 7 && GameCanvas.heroFrameSetId != this.typeId) {
			this.typeId = GameCanvas.heroFrameSetId;
		}
		this.animData = GameCanvas.loadFrameSet(this.typeId);
		loadFrames(this.typeId);
		int action = stream.readUnsignedByte();
		this.flags = stream.readInt();
		// Actors with bit 0x100 are tracked in spriteList, which engageNearby uses to mark the
		// most recently hit one.
		if ((this.flags & 0x100) != 0) {
			GameCanvas.spriteList.add(this);
		}

		byte readZ;
		if ((readZ = stream.readByte()) != 10) {
			this.phase = readZ;
		}

		// The count byte is halved: a stored 8 yields 4 bonus shorts.
		int levelCount = stream.readByte() >> 1;
		this.posX = stream.readShort();
		// These spawn copies are what respawn restores later.
		this.spawnX = (short) this.posX;
		this.baseY = stream.readShort();
		this.spawnY = (short) this.baseY;
		this.posY = this.baseY;
		this.spawnBaseY = (short) this.posY;
		GameCanvas.actorBoxes[id * 4] = stream.readShort();
		GameCanvas.actorBoxes[id * 4 + 1] = stream.readShort();
		GameCanvas.actorBoxes[id * 4 + 2] = stream.readShort();
		GameCanvas.actorBoxes[id * 4 + 3] = stream.readShort();
		this.levelBonuses = new short[levelCount];
		for (int index = 0; index < levelCount; index++) {
			this.levelBonuses[index] = stream.readShort();
		}
		// id << 2 is the same id × 4 offset written above.
		System.arraycopy(GameCanvas.actorBoxes, id << 2, this.triggerBox, 0, 4);
        setAction(action, true, true);
		state = 0;
	}

	/**
	 * Builds an actor without stream data and returns it for chaining; unlike readFrom it keeps
	 * typeId as given even when the frame set is replaced by the hero's.
	 */
	public final Actor init(int id, int type, int action, int flag) {
		this.currentId = (short) id;
		this.typeId = type;
		if (type == 7 && GameCanvas.heroFrameSetId != type) {
			type = GameCanvas.heroFrameSetId;
		}
      this.animData = GameCanvas.loadFrameSet(type);
      this.loadFrames(type);
		// All -1 values: a first level bonus of -1 neither forces nor overrides the level in
		// initialize.
		this.levelBonuses = new short[] { -1, -1, -1, -1 };
		this.triggerBox = new short[] { -1, -1, -1, -1 };
		// ORs the given bits in; setFlag also adds the actor to the draw list when the mask
		// includes 16 or 64.
		this.setFlag(flag, true);
		this.setAction(action, true, true);
		this.state = 0;
		return this;
	}

	/**
	 * Actors whose id falls inside the stage's actor table only get their HP bar hidden and flags
	 * set to 20 (16|4); any other actor is cleared field by field, ending with flags 84 (64|16|4)
	 * and no animation data.
	 */
	public final void reset() {
		hpBarTimer = 0;
		if (currentId < GameCanvas.actorCount && currentId >= 0) {
			flags = 20;
		} else {
			stateTable = null;
			state = 0;
			lastAttacker = null;
			active4 = false;
			for (int index = 0; index < triggerBox.length; index++) {
				triggerBox[index] = 0;
				worldTriggerBox[index] = 0;
			}

			currentId = 0;
			mode = 0;
			actionTimer = 0;
			typeId = 0;
			accelX = 0;
			gravity = 0;
			driftAccel = 0;
			depth = 0;
			flags = 84;
			parent = null;
			phase = 1;
			spawnX = 0;
			spawnY = 0;
			spawnBaseY = 0;
			levelBonuses = null;
			attackIndex = 0;
			animEnded = false;
			resetAnimation();
			animData = null;
			frameIds = null;
			loopAction = true;
			collisionDisabled = false;
			posX = 0;
			baseY = 0;
			posY = 0;
			velocityX = 0;
			driftY = 0;
			velocityY = 0;
			activeEffects = null;
		}
	}

	/**
	 * True when any bit of mask is set, so hasFlag(92) is true if just one of 4, 8, 16 or 64 is
	 * set.
	 */
	public final boolean hasFlag(int mask) {
		if ((this.flags & mask) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets or clears every bit of mask; masks touching 16 or 64, including composites such as 68,
	 * 80, 84 and 92, also call addToDrawList.
	 */
	public final void setFlag(int mask, boolean enable) {
		if (enable) {
			this.flags |= mask;
		} else {
			this.flags &= ~mask;
		}

		if ((mask & 16) != 0 || (mask & 64) != 0) {
			GameCanvas.addToDrawList(this);
		}

	}

   /**
    * Rows are flattened three bytes wide: state 2 of playerStateTable is bytes 6 to 8.
    */
   private int stateAt(int row, int column) {
      return this.stateTable[row * 3 + column];
   }

   /**
    * Five bytes per row: combo step 3 of playerAttackTable is bytes 15 to 19.
    */
   private int attackAt(int row, int column) {
      return this.attackTable[row * 5 + column];
   }

   private int skillAt(int row, int column) {
      return this.skillTable[row * 3 + column];
   }

   /**
    * Compares against the target's ground line, not its drawn height.
    */
   private byte directionTo(Actor target) {
      return this.directionBetween(target.posX, target.baseY);
   }

   /**
    * Picks 3 when the target is left of or level with posX, else 2; the vertical direction (0 when
    * the target is above or level, 1 below) wins only when the vertical gap is strictly larger.
    * Example: self at (100, 100), target at (90, 60): dx 10 < dy 40 and the target is above, so 0.
    * Equal gaps keep the horizontal answer.
    */
   private byte directionBetween(int toX, int toY) {
      byte direction = 0;
      int dx = Math.abs(toX - this.posX);
      int dy = Math.abs(toY - this.baseY);
      if(this.posX >= toX) {
         direction = 3;
      } else if(this.posX < toX) {
         direction = 2;
      }

      if(this.baseY >= toY) {
         if(direction == 3) {
            if(dx < dy) {
               direction = 0;
            }
         } else if(dx < dy) {
            direction = 0;
         }
      } else if(this.baseY < toY) {
         if(direction == 3) {
            if(dx < dy) {
               direction = 1;
            }
         } else if(dx < dy) {
            direction = 1;
         }
      }

      return direction;
   }

   /**
    * Sets up the hero actor. A fresh start, with no load, respawn or kept player pending, builds
    * skills from GameCanvas.skillTemplates, resets talents and side tasks, sets level 1 and
    * publishes its skills and attribute arrays to GameCanvas; otherwise it adopts the arrays
    * GameCanvas already holds. Both paths end by clearing the pending flags and the arrival point.
    */
   private void initUnit() {
      GameCanvas.enterStateFlag = false;
      this.attackIndex = 0;
      this.facing = 0;
      this.setState((byte)0);
      // Player tables are assigned before the branch so both paths use the same rows.
      this.stateTable = playerStateTable;
      this.attackTable = playerAttackTable;
      this.skillTable = playerSkillTable;
      GameCanvas.hitCombo = 0;
      if(!GameCanvas.loadPending && !GameCanvas.respawnPending && !GameCanvas.keepPlayer) {
         TalentTree.resetRecords();
         this.inflictEffects = new StatusEffect[11];
         player = this;
         GameCanvas.resetSideTasks();
         this.skills = new ObjectList();

         int index;
         for(index = 0; index < GameCanvas.skillTemplates.length; ++index) {
            this.addSkill(GameCanvas.skillTemplates[index]);
         }

         // firstRun is lowered around setLevel so the level-1 threshold is computed:
         // calcNextLevelExp(1) gives 120 with a level start of 0.
         this.firstRun = false;
         this.setLevel(1, true);
         this.firstRun = true;
         GameCanvas.playerSkills = this.skills;
         GameCanvas.playerAttributes = this.attributes;
         this.fillHealth();
         this.fillStamina();
      } else {
         // -1 means no arrival point, leaving the position from the stage record in place.
         if(GameCanvas.playerSpawnX != -1) {
            this.posX = GameCanvas.playerSpawnX;
            this.baseY = GameCanvas.playerSpawnY;
            this.posY = this.baseY;
         }

         this.facing = GameCanvas.playerSpawnFacing;
         this.setState((byte)0);
         // Both branches adopt the GameCanvas arrays by reference, so the hero's stats and skills
         // carry over into the new stage.
         if(GameCanvas.keepPlayer) {
            this.attributes = GameCanvas.playerAttributes;
            this.skills = GameCanvas.playerSkills;
            this.initEffects();
            this.attributes[2] = GameCanvas.playerAttributes[2];
            this.attributes[3] = GameCanvas.playerAttributes[3];
            player = this;
         } else {
            this.attributes = GameCanvas.playerAttributes;
            this.skills = GameCanvas.playerSkills;
            this.initEffects();
            player = this;
         }
      }

      // Pending flags and the arrival point are cleared last so the next stage load starts from a
      // fresh state.
      GameCanvas.respawnPending = false;
      GameCanvas.loadPending = false;
      GameCanvas.playerSpawnX = -1;
      GameCanvas.playerSpawnY = -1;
   }

   /**
    * Turns held keys into movement and attacks for the player. It does nothing in the attack,
    * cast, dying or dead states, while the dead flag is set, while locked, or while a widget is
    * open unless ignoreDialog is true. Key masks: 1 left, 2 right, 4 up, 8 down, 0x10 attack.
    */
   public final void decide(boolean ignoreDialog) {

	      if (this.state != 3 && this.state != 2 && this.state != 7 && this.state != 8) {
	         if (!ignoreDialog && GameCanvas.getInstance().getTopWidget() != null || this.hasFlag(4) ) {
	            return;
	         }


	         if (this.locked) {
	            return;
	         }

	         // From idle, the first held direction starts the walk state immediately rather than
	         // on the next tick.
	         if (this.state == 0) {
	            // 根據方向鍵設置移動狀態
	            if (GameCanvas.isKeyHeld(1)) {
	               this.facing = 3;
	               this.setState((byte) 1);
	               this.applyQueuedState();
	            } else if (GameCanvas.isKeyHeld(2)) {
	               this.facing = 2;
	               this.setState((byte) 1);
	               this.applyQueuedState();
	            } else if (GameCanvas.isKeyHeld(4)) {
	               this.facing = 0;
	               this.setState((byte) 1);
	               this.applyQueuedState();
	            } else if (GameCanvas.isKeyHeld(8)) {
	               this.facing = 1;
	               this.setState((byte) 1);
	               this.applyQueuedState();
	            }
	         }

	         // 根據方向鍵設置朝向和移動
	         if (GameCanvas.isKeyHeld(1)) {
	            // Left sets the mirror flag and right clears it; up and down leave it as it was.
	            this.facing = 3;
	            this.setFlag(1, true);
	            this.applyFrameData(5);
	            this.actionState[1] = 5;
	            // The action index is written directly instead of through setAction, so the step
	            // in actionState[2] is kept and the walk cycle continues without restarting when
	            // the direction changes. Walk frames are 3 up, 4 down and 5 sideways.
	            this.actionState[0] = this.animData.getSequenceFrame(this.actionState[1], this.actionState[2]);
	         } else if (GameCanvas.isKeyHeld(2)) {
	            this.facing = 2;
	            this.setFlag(1, false);
	            this.actionState[1] = 5;
	            this.actionState[0] = this.animData.getSequenceFrame(this.actionState[1], this.actionState[2]);
	            this.applyFrameData(5);
	         } else if (GameCanvas.isKeyHeld(4)) {
	            this.facing = 0;
	            this.applyFrameData(3);
	            this.actionState[1] = 3;
	            this.actionState[0] = this.animData.getSequenceFrame(this.actionState[1], this.actionState[2]);
	         } else if (GameCanvas.isKeyHeld(8)) {
	            this.facing = 1;
	            this.applyFrameData(4);
	            this.actionState[1] = 4;
	            this.actionState[0] = this.animData.getSequenceFrame(this.actionState[1], this.actionState[2]);
	         }

	         // Releasing a vertical key stops ground drift but returns to idle only when no
	         // horizontal speed remains; releasing a horizontal key likewise waits for driftY to
	         // be 0.
	         if (GameCanvas.isKeyReleased(4)) {
	            this.driftY = 0;
	            if (this.velocityX == 0) {
	               this.setState((byte) 0);
	               this.attackIndex = 0;
	               this.applyQueuedState();
	            }
	         } else if (GameCanvas.isKeyReleased(8)) {
	            this.driftY = 0;
	            if (this.velocityX == 0) {
	               this.setState((byte) 0);
	               this.attackIndex = 0;
	               this.applyQueuedState();
	            }
	         } else if (GameCanvas.isKeyReleased(1)) {
	            this.velocityX = 0;
	            if (this.driftY == 0) {
	               this.setState((byte) 0);
	               this.attackIndex = 0;
	               this.applyQueuedState();
	            }
	         } else if (GameCanvas.isKeyReleased(2)) {
	            this.velocityX = 0;
	            if (this.driftY == 0) {
	               this.setState((byte) 0);
	               this.attackIndex = 0;
	               this.applyQueuedState();
	            }
	         }

			// Holding attack queues state 2 unless GameCanvas.listReady is set; without it,
			// tryAttack checks the skill and item keys.
			if (GameCanvas.isKeyHeld(0x10)) {
				if (GameCanvas.listReady || this.state == 3) {
					return;
				}
				this.setState((byte) 2);
			} else {
				this.tryAttack();
			}
		}
	}

	/**
	 * Checks skill keys 128, 256, 512, 1024, 2048 and 4096 for skill rows 0 to 5 and key 8192 for
	 * the last used item. A cast needs checkCast to return 1; it then sets casting, queues state 3
	 * and turns on battle mode for 10 ticks. Rows 2 to 5 also need their skill's level above 0
	 * outside game state 0.
	 */
	private void tryAttack() {
		if (this.locked || this.hasFlag(4)) {
			return;
		}
		if (!GameCanvas.listReady) {
			if (GameCanvas.isKeyPressed(128)) {
				// Column 1 of the skill row selects the entry in the skills list, e.g. row 1 of
				// playerSkillTable gives entry 1.
				int skillSlot = skillAt(0, 1);
				if (this.checkCast(((Equipment) this.skills.get(skillSlot)), true) == 1) {
					casting = true;
					this.attackIndex = 0;
					this.setState((byte) 3);
					GameCanvas.battleMode = true;
					GameCanvas.attackPending = true;
					GameCanvas.battleModeTimer = 10;
				}
			} else if (GameCanvas.isKeyPressed(256)) {
				int skillSlot = skillAt(1, 1);
				if (this.checkCast(((Equipment) this.skills.get(skillSlot)), true) == 1) {
					casting = true;
					this.attackIndex = 1;
					this.setState((byte) 3);
					GameCanvas.battleMode = true;
					GameCanvas.attackPending = true;
					GameCanvas.battleModeTimer = 10;
				}
			} else if (GameCanvas.isKeyPressed(512)) {
				if (player.skills.getEquipment(2).level > 0 || GameCanvas.gameState == 0) {
					int skillSlot = skillAt(2, 1);
					if (this.checkCast(((Equipment) this.skills.get(skillSlot)), true) == 1) {
						casting = true;
						this.attackIndex = 2;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.battleModeTimer = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(1024)) {
				if (player.skills.getEquipment(3).level > 0 || GameCanvas.gameState == 0) {
					int skillSlot = skillAt(3, 1);
					if (this.checkCast(((Equipment) this.skills.get(skillSlot)), true) == 1) {
						casting = true;
						this.attackIndex = 3;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.battleModeTimer = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(2048)) {
				if (player.skills.getEquipment(4).level > 0 || GameCanvas.gameState == 0) {
					int skillSlot = skillAt(4, 1);
					if (this.checkCast(((Equipment) this.skills.get(skillSlot)), true) == 1) {
						casting = true;
						this.attackIndex = 4;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.battleModeTimer = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(4096)) {
				if (player.skills.getEquipment(5).level > 0 || GameCanvas.gameState == 0) {
					int skillSlot = skillAt(5, 1);
					if (this.checkCast(((Equipment) this.skills.get(skillSlot)), true) == 1) {
						casting = true;
						this.attackIndex = 5;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.battleModeTimer = 10;
					}
				}
			} else {
				int lastType;
				Hero hero;
				// lastUsedItemId above -1 means an item was used before; it is used again only if
				// EquipManager still has the piece.
				if (GameCanvas.isKeyPressed(8192) && (lastType = EquipManager.lastUsedItemId) > -1
						&& (hero = EquipManager.getPiece(lastType)) != null) {
					// An HP item is refused at full HP and an EP item at full EP, with a message
					// and no item spent.
					if (hero.template.hpBonus > 0 && player.attributes[2] >= player.attributes[4]) {
						GameCanvas.getInstance().showMessage("生命值已满", true, true);
						return;
					}
					if (hero.template.mpBonus > 0 && player.attributes[3] >= player.attributes[5]) {
						GameCanvas.getInstance().showMessage("能量值已满", true, true);
						return;
					}
					GameCanvas.equipmentManager.useItem(hero);
				}
			}

		}
	}

	/**
	 * True once this actor has struck anything since its current state started.
	 */
	private boolean hasHitTargets() {
		if (hitTargets.size > 0) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Player tick, in this order: cheats, talent regeneration, hit detection, combo window,
     * level-up, status effects, skill cooldowns, pending hit, death check, cooldown, per-state
     * logic, then move. Nothing runs while the game is paused.
     */
    private void updatePlayer() {

        if (GameCanvas.paused) {
            return;
        }

        // Adds 200 experience every tick while the level is below maxGauge, so tryLevelUp raises
        // one level per tick until the target is reached.
        if (debugMode && player.attributes[21] < maxGauge) {
            GameCanvas.experience += 200;
        }
        // Invincibility or the blocked flag pins HP back to max at the start of each tick.
        if (GameCanvas.playerInvincible || player.blocked) {
            player.attributes[2] = player.attributes[4];    // Set player current HP to max
        }

        // healTicks must pass 225, so regeneration fires every 226th tick and restores the
        // talent's percentage of max HP: 500 max HP with healthRegen 5 gives 25 HP. EP works the
        // same way every 151st tick.
        if (Talent.healthRegen > 0 && ++healTicks > 225) {
            heal(player.attributes[4] * Talent.healthRegen / 100);
            healTicks = 0;
        }
        if (Talent.manaRegen > 0 && ++staminaTicks > 150) {
            addStamina(player.attributes[5] * Talent.manaRegen / 100);
            staminaTicks = 0;
        }
        // Hit detection runs before the combo window check so a target struck this tick keeps the
        // window open.
        engageNearby();
        // While the current action has struck something the window timer stays at 0; once
        // hitTargets is empty it counts up and after 10 more ticks the window closes and the combo
        // returns to step 0.
        if (hasHitTargets()) {
            GameCanvas.attackChainTimer = 0;
            GameCanvas.attackChainOpen = true;
        }

        if (GameCanvas.attackChainOpen) {
            GameCanvas.attackChainTimer++;
            if (GameCanvas.attackChainTimer > 10) {
                GameCanvas.attackChainOpen = false;
                attackIndex = 0;
            }
        }

        tryLevelUp();
        tickEffects();
        regenSkills();

        // --- Pending hit ---
        if (active4) {
            // A hit registered by engageNearby is resolved here if the player is alive: damage,
            // status effects, the hurt state applied at once and a turn toward the attacker.
            // active4 is cleared even when the player was already dead so the hit is not resolved
            // later.
            if (!hasFlag(4)) {
                attackUnit(lastAttacker, this);
                applyStatuses(lastAttacker);
                attackIndex = 0;
                setState((byte) 4);
                faceOpposite(lastAttacker);
                applyQueuedState();
                lastAttacker = null;
            }
            active4 = false;
        }

        // Checking the dead flag before and after checkDeath makes the dying state start only on
        // the tick HP first reaches 0.
        if (!hasFlag(4)) {
            checkDeath();

            if (hasFlag(4)) {
                setState((byte) 7);
                applyQueuedState();
            }
        }

        // --- Cooldown timer ---
        if (cooldown > 0) {
            cooldown--;
        }

        switch (state) {

            case 0: {
                if (sourceSkill != null) {
                    sourceSkill = null;
                }
                decide(false);
                break;
            }
            case 1: {
                decide(false);
                break;
            }
            case 2: {

                // Melee class: the fourth combo step freezes its targets for 4 ticks and empties
                // hitTargets every tick, so the finisher can strike the same target on several
                // ticks; the other steps freeze for 1 tick.
                if (GameCanvas.heroClass == 0) {

                    if (attackIndex == 3) {
                        hitStopLength = 4;
                        hitTargets.clear();
                    } else {
                        hitStopLength = 1;
                    }

                } else {

                    // Ranged class: each combo step fires three orbiting projectiles on ticks 1, 2
                    // and 3 (kinds 0, 1, 2) with its own radius and spin (50/+15, 55/-15, 25/+15),
                    // step 3 fires fans instead, and when the animation ends outside a cast the
                    // step moves on, cycling 0, 1, 2, 3, 0.
                    if (attackIndex == 0) {

                        if (actionTimer == 1) {
                            spawnProjectile(50, 0, 15);
                        } else if (actionTimer == 2) {
                            spawnProjectile(50, 1, 15);
                        } else if (actionTimer == 3) {
                            spawnProjectile(50, 2, 15);
                        } else if (animEnded && !casting) {
                            attackIndex = 1;
                        }

                    } else if (attackIndex == 1) {

                        if (actionTimer == 1) {
                            spawnProjectile(55, 0, -15);
                        } else if (actionTimer == 2) {
                            spawnProjectile(55, 1, -15);
                        } else if (actionTimer == 3) {
                            spawnProjectile(55, 2, -15);
                        } else if (animEnded && !casting) {
                            attackIndex = 2;
                        }

                    } else if (attackIndex == 2) {

                        if (actionTimer == 1) {
                            spawnProjectile(25, 0, 15);
                        } else if (actionTimer == 2) {
                            spawnProjectile(25, 1, 15);
                        } else if (actionTimer == 3) {
                            spawnProjectile(25, 2, 15);
                        } else if (animEnded && !casting) {
                            attackIndex = 3;
                        }

                    } else if (attackIndex == 3) {

                        if (actionTimer == 1) {
                            spawnFan(0, 20);
                        } else if (actionTimer == 2) {
                            spawnFan(1, 20);
                        } else if (actionTimer == 3) {
                            spawnFan(2, 20);
                        } else if (animEnded && !casting) {
                            attackIndex = 0;
                        }

                    } else {
                        hitStopLength = 1;
                    }
                }

                // --- Camera shake trigger ---
                if ((attackAt(attackIndex, 2) != -1) && (actionTimer == attackAt(attackIndex, 1))) {
                    // Example: the finisher row {15, 4, 0, 8, 4} calls shakeCamera(4, 0) on tick 4
                    // of that attack; rows with -1 in column 2 do not shake.
                    GameCanvas.shakeCamera(attackAt(attackIndex, 1), attackAt(attackIndex, 2));
                }

                // setState only queues idle, so state is still 2 when stateAt(state, 2) is read
                // and the player's combo wraps after 4 steps. The melee combo advances only while
                // the chain window is open, so a slow follow-up starts again at step 0.
                if (animEnded) {
                    setState((byte) 0);
                    decide(true);

                    if (GameCanvas.heroClass == 0) {

                        if (!casting) {

                            if (GameCanvas.attackChainOpen) {
                                attackIndex++;
                            }

                            if (attackIndex >= stateAt(state, 2)) {
                                attackIndex = 0;
                            }
                        }

                        casting = false;
                    }

                } else if (getSequenceStep() > getSequenceLength() - 4) {
                    tryAttack();
                }

                break;
            }
            case 3: {
                // Ranged class casting skill row 1 spawns a 16-shot ring on ticks 4, 5 and 6;
                // useSkill spawns nothing for skill type 1.
                if (GameCanvas.heroClass == 1 && attackIndex == 1) {
                    switch (actionTimer) {
                        case 4:
                            showShieldRing(0, 20);
                            break;
                        case 5:
                            showShieldRing(1, 20);
                            break;
                        case 6:
                            showShieldRing(2, 20);
                            break;
                    }
                }

                // casting is cleared when the cast ends, which lets the melee combo advance again.
                if (animEnded) {
                    attackIndex = 0;
                    casting = false;
                    setState((byte) 0);
                }

                break;
            }
            case 4: {
                if (animEnded) {
                    attackIndex = 0;
                    setState((byte) 0);

                }
                break;
            }
            case 7: {
                if (animEnded) {
                    setState((byte) 8);
                }
                break;
            }
            // --- Lose a fifth of the gold once the timer passes 20 ---
            case 8: {
                // update returns early once gameOver is set, so the gold penalty is taken a single
                // time. Example: 357 gold loses 357 × 20 / 100 = 71, leaving 286.
                if (actionTimer > 20) {
                    GameCanvas.gameOver = true;
                    int loss = (GameCanvas.gold * 20) / 100;
                    GameCanvas.gold -= loss;
                    if (GameCanvas.gold < 0) {
                        GameCanvas.gold = 0;
                    }
                }

                break;
            }
        }
        // Movement runs after the state logic so velocities set this tick take effect at once.
        move();
    }

    /**
     * Monster tick: skill cooldowns, poison, HP bar timer, cheats, hit detection, status effects,
     * pending hit, cooldown, AI, per-state logic, then move.
     */
    private void updateMonster() {

        regenSkills();
        // --- Damage every 45 ticks while poisoned ---
        if (poisoned) {
            poisonTicks++;
            // Poison bites on ticks 45, 90, 135 and so on. The HP loss is 20; in game state 0 the
            // floating number shows a random 6000 to 10000 instead. A poison kill awards
            // experience and starts the dying state at once.
            if (poisonTicks % 45 == 0) {
                hpBarTimer = Byte.MAX_VALUE;
                if (!hasFlag(4)) {
                    takeDamage(20);
                    if (GameCanvas.gameState == 0) {
                        spawnChild(this, GameCanvas.randomInRange(6000, 10000), false, false);
                    } else {
                        spawnChild(this, 20, false, false);
                    }
                    checkDeath();

                    if (hasFlag(4)) {
                        addExp(getExpReward());
                        setState((byte) 7);
                        return;
                    }
                    // States 5 and 6 are not interrupted by the hurt state.
                    if (state != 5 && state != 6) {
                        setState((byte) 4);
                    }
                }
            }
        }

        // A boss encounter hides ordinary monster HP bars by zeroing the timer every tick.
        if (GameCanvas.bossSpawned) {
            hpBarTimer = 0;
        }

        if (hpBarTimer > 0) {
            hpBarTimer--;
        }

        if (GameCanvas.playerInvincible || blocked) {
            attributes[2] = attributes[4];    // Set current HP to max
        }
        engageNearby();
        tickEffects();

        // --- Pending hit ---
        if (active4) {
            // Pending hit: on a kill the player gains level × 5 experience through getExpReward
            // and the monster starts dying; otherwise its HP bar shows, statuses land and it
            // flinches.
            if (!hasFlag(4)) {
                attackUnit(lastAttacker, this);
                checkDeath();
                if (hasFlag(4)) {
                    addExp(getExpReward());
                    setState((byte) 7);
                } else {
                    hpBarTimer = Byte.MAX_VALUE;

                    applyStatuses(lastAttacker);
                    if (state != 5 && state != 6) {
                        setState((byte) 4);
                    }

                }

                // Hit-stop: the victim freezes for the attacker's hitStopLength, and the attacker
                // is frozen for at least as long, so a melee hit pauses both sides.
                if (lastAttacker != null && lastAttacker.hitStopLength > 0) {
                    hitStopTicks = lastAttacker.hitStopLength;
                    if (lastAttacker.hitStopTicks < lastAttacker.hitStopLength) {
                        lastAttacker.hitStopTicks = lastAttacker.hitStopLength;
                    }
                }

                faceOpposite(lastAttacker);
                applyQueuedState();
            }
            // The hit sound plays and the pending hit is cleared even if the monster was already
            // dead.
            GameCanvas.playSound(2);
            active4 = false;
            lastAttacker = null;
        }

        // --- Cooldown timer ---
        if (cooldown > 0) {
            cooldown--;
        }

        // The AI only decides while the monster is not locked, stunned, active or alerted.
        if (!locked && !stunned && !active && !alerted) {
            decideAction();
        }

        switch (state) {

            case 2: {
                // Types 43, 44, 46 and 45 fire their projectile on a fixed tick of attack variant
                // 1.
                if (typeId == 43 && attackIndex != 0 && attackIndex == 1 && actionTimer == 5) {
                    spawnShot();
                }

                if (typeId == 44 && attackIndex != 0 && attackIndex == 1 && actionTimer == 6) {
                    spawnBlast();
                }

                if (typeId == 46 && attackIndex != 0 && attackIndex == 1 && actionTimer == 6) {
                    spawnBurst();
                }

                if (typeId == 45 && attackIndex != 0 && attackIndex == 1 && actionTimer == 6) {
                    spawnRing();
                }

                // Type 74, variant 2, tick 1: spawns a type-90 strike whose action follows the
                // facing (0 up, 1 down, 2 sideways); it appears 215 px above for up, at the feet
                // for down and 18 px above for sideways, mirrored when facing left.
                if (typeId == 74 && attackIndex != 0) {
                    if (attackIndex == 1) {
                        if (actionTimer == 6) {
                        }
                    } else if (attackIndex == 2 && actionTimer == 1) {

                        switch (facing) {
                            case 0: {
                                Actor tg = GameCanvas.createSprite(90, 0, true, this, null);
                                tg.depth = hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, hasFlag(1));
                                tg.state = 0;
                                tg.multiHit = false;
                                tg.setFlag(1, false);
                                tg.attributes = attributes;
                                tg.posX = posX;
                                tg.baseY = baseY - 215;
                                tg.posY = tg.baseY;
                                tg.velocityX = 0;
                                tg.driftY = 0;
                            }
                            break;

                            case 1: {
                                Actor tg = GameCanvas.createSprite(90, 1, true, this, null);
                                tg.depth = hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, hasFlag(1));
                                tg.state = 0;
                                tg.multiHit = false;
                                tg.setFlag(1, false);
                                tg.attributes = attributes;
                                tg.posX = posX;
                                tg.baseY = baseY;
                                tg.posY = tg.baseY;
                                tg.velocityX = 0;
                                tg.driftY = 0;
                            }
                            break;

                            case 2: {
                                Actor tg = GameCanvas.createSprite(90, 2, true, this, null);
                                tg.depth = hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, hasFlag(1));
                                tg.state = 0;
                                tg.multiHit = false;
                                tg.setFlag(1, false);
                                tg.attributes = attributes;
                                tg.posX = posX;
                                tg.baseY = baseY - 18;
                                tg.posY = tg.baseY;
                                tg.velocityX = 0;
                                tg.driftY = 0;
                            }
                            break;

                            case 3: {
                                Actor tg = GameCanvas.createSprite(90, 2, true, this, null);
                                tg.depth = hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, hasFlag(1));
                                tg.state = 0;
                                tg.multiHit = false;
                                tg.setFlag(1, true);
                                tg.attributes = attributes;
                                tg.posX = posX;
                                tg.baseY = baseY - 18;
                                tg.posY = tg.baseY;
                                tg.velocityX = 0;
                                tg.driftY = 0;
                            }
                            break;

                            default:
                                break;
                        }
                    }
                }

                // Type 54: variant 0 throws an orb on tick 3; variant 1 snapshots the player's
                // position into beamTargetX/Y on tick 3 before spawning the beam; variant 2
                // flashes on tick 1 and on tick 60 reappears within 5 px of the player.
                if (typeId == 54) {
                    if (attackIndex == 0) {
                        if (actionTimer == 3) {
                            spawnOrb();
                        }
                    } else if (attackIndex == 1) {
                        if (actionTimer == 3) {
                            beamTargetX = player.posX;
                            beamTargetY = player.baseY;
                            spawnBeam();
                        }
                    } else if (attackIndex == 2) {
                        if (actionTimer == 1) {
                            hpBarTimer = 0;
                            spawnFlash();
                        }

                        if (actionTimer == 60) {
                            posX = player.posX + GameCanvas.randomInRange(-5, 5);
                            posY = player.posY + GameCanvas.randomInRange(-5, 5);
                            baseY = posY;
                        }
                    }
                }

                // Type 115: variant 0 sends a wave on tick 2; variants 1 and 2 fire one of four
                // projectile kinds chosen at random on tick 17.
                if (typeId == 115) {
                    if (attackIndex == 0) {
                        if (actionTimer == 2) {
                            spawnWave();
                        }
                    } else if (attackIndex == 1) {
                        if (actionTimer == 17) {
                            int choice;
                            choice = GameCanvas.randomInRange(0, 3);

                            switch (choice) {
                                case 0:
                                    spawnShot();
                                    break;
                                case 1:
                                    spawnBlast();
                                    break;
                                case 2:
                                    spawnSpark();
                                    break;
                                case 3:
                                    spawnRing();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (attackIndex == 2 && actionTimer == 17) {
                        int choice;
                        choice = GameCanvas.randomInRange(0, 3);

                        switch (choice) {
                            case 0:
                                spawnShot();
                                break;
                            case 1:
                                spawnBlast();
                                break;
                            case 2:
                                spawnSpark();
                                break;
                            case 3:
                                spawnRing();
                                break;
                            default:
                                break;
                        }
                    }
                }

                // --- Camera shake trigger ---
                if ((attackAt(attackIndex, 2) != -1) && (actionTimer == attackAt(attackIndex, 1))) {
                    GameCanvas.shakeCamera(attackAt(attackIndex, 1), attackAt(attackIndex, 2));
                }

                // Attack done: return to idle and move to the next variant, wrapping at the count
                // in the attack state row (3 for bosses, 1 for ordinary monsters). decide is
                // called on the player with ignoreDialog set.
                if (animEnded) {
                    setState((byte) 0);
                    player.decide(true);

                    attackIndex++;

                    if (attackIndex >= stateAt(state, 2)) {
                        attackIndex = 0;
                    }

                    break;
                } else if (getSequenceStep() > getSequenceLength() - 4) {
                    player.tryAttack();
                }

                break;
            }

            case 3: {
                if (animEnded) {
                    setState((byte) 0);
                }
                break;
            }
            case 4: {
                hpBarTimer = Byte.MAX_VALUE;
                if (animEnded) {
                    setState((byte) 0);
                }
                break;
            }
            case 7: {
                if (animEnded) {
                    setState((byte) 8);
                }
                break;
            }
            // Death finished: record the kill, roll dropCount drops and mark busy so draw skips
            // the body. With flag 32 the monster despawns; otherwise it waits in state 9.
            case 8: {

                if (animEnded) {
                    GameCanvas.killCounts[typeId]++;
                    for (int i = 0; i < dropCount; i++) {
                        spawnDrop(this);
                    }
                    busy = true;
                    if (!hasFlag(32)) {
                        setState((byte) 9);
                        break;
                    }
                    despawn();
                }

                break;
            }
            // --- Respawn after 300 ticks ---
            case 9: {
                // Applying state 9 resets actionTimer to 0, so with the test timer > 300 the
                // monster returns 301 ticks after state 9 starts.
                if (actionTimer > 300) {
                    respawn();
                }
                break;
            }
            default:
                break;
        }

        move();
    }

    /**
     * Spawns a type-41 sprite owned by this actor at its feet with the drawn height on the ground
     * line; the helpers below follow the same pattern with their own type.
     */
    private void spawnShot() {
        Actor tg = GameCanvas.createSprite(41, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    private void spawnBlast() {
        Actor tg = GameCanvas.createSprite(70, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    private void spawnBurst() {
        Actor tg = GameCanvas.createSprite(40, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    private void spawnSpark() {
        Actor tg = GameCanvas.createSprite(4, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    private void spawnRing() {
        Actor tg = GameCanvas.createSprite(42, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    private void spawnOrb() {
        Actor tg = GameCanvas.createSprite(69, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    /**
     * Type 6 in action 0 places its particles around beamTargetX/Y, which the caller sets first,
     * not around its own position.
     */
    private void spawnBeam() {
        Actor tg = GameCanvas.createSprite(6, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    private void spawnFlash() {
        Actor tg = GameCanvas.createSprite(8, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    private void spawnWave() {
        Actor tg = GameCanvas.createSprite(117, 0, true, this, null);
        tg.posX = posX;
        tg.baseY = baseY;
        tg.posY = baseY;
    }

    /**
     * Turns toward the other actor by taking the opposite of its facing: left and right swap, down
     * becomes up, and up or any other value becomes down.
     */
    private void faceOpposite(Actor other) {
        if (other.facing == 3) {
            facing = 2;
        } else if (other.facing == 2) {
            facing = 3;
        } else if (other.facing == 1) {
            facing = 0;
        } else {
            facing = 1;
        }
    }

    /**
     * Marks the actor dead and queues the dying state without touching HP.
     */
    public final void enterDeath() {
        setFlag(4, true);
        setState((byte) 7);
    }

    /**
     * Restores a defeated monster at its home spot with transient combat and script state cleared;
     * clearing flags 84 (64|16|4) lets update run it again and refreshes the draw list, then HP
     * and EP are refilled.
     */
    private void respawn() {
        posX = spawnX;
        posY = spawnY;
        baseY = spawnBaseY;
        hpBarTimer = 0;
        sourceSkill = null;
        cachedFrame = -1;
        collisionDisabled = false;
        active4 = false;
        lastHit = false;
        scriptWalking = false;
        locked = false;
        cooldown = 0;
        resetActionTimers();
        refreshed = false;
        busy = false;
        setState((byte) 0);
        setFlag(84, false);
        fillHealth();
        fillStamina();
    }

    /**
     * Spawns a type-118 hit flash in action 7 at the given point; followLeader clears its inert
     * flags and runs reactToAttacker, which chooses the frame.
     */
    private static Actor spawnAt(Actor owner, int x, int y, int z) {
        Actor tg = GameCanvas.createSprite(118, 7, false, owner, null);
        tg.posX = x;
        tg.posY = y;
        tg.baseY = z;
        tg.followLeader();
        return tg;
    }

    /**
     * Type-118 setup: builds the random rays of the flash.
     */
    private void reinit() {
        initLines();
    }

    /**
     * Hit flash setup: mirrored opposite its parent, and the frame matches the attacker's combo
     * step 0 to 3 when the player made the hit; any other attacker or step uses frame 7.
     */
    private void reactToAttacker() {
        depth |= parent.hasFlag(1) ? 3 : 2;

        setFlag(1, !parent.hasFlag(1));

        if (parent.lastAttacker != null) {

            byte step = parent.lastAttacker.attackIndex;

            if (parent.lastAttacker == player) {
                if (step == 0) {
                    playFrame(0, true);
                } else if (step == 1) {
                    playFrame(1, true);
                } else if (step == 2) {
                    playFrame(2, true);
                } else if (step == 3) {
                    playFrame(3, true);
                } else {
                    playFrame(7, true);
                }
            } else {
                playFrame(7, true);
            }
        }
    }

    /**
     * Each tick grows and fades the rays; when the animation ends the flash sets 68 (64|4), which
     * stops its updates.
     */
    private void idleAction() {
        updateLines();
        if (animEnded) {
            setFlag(68, true);
        }
    }

    /**
     * Spawns a floating damage number (type 119): attributes[2] holds the value and active4 marks
     * a boosted hit. It starts 46 px above a ground line placed 10 px below its anchor.
     * withHitEffect also spawns a hit flash at the same point.
     */
    public static Actor spawnChild(Actor target, int amount, boolean crit, boolean withHitEffect) {
        Actor tg = GameCanvas.createSprite(119, 0, false, target, null);
        tg.attributes[2] = (short) amount;
        tg.active4 = crit;

        tg.followLeader();

        // Magnitudes of the first and third anchor-B values of the target's current frame feed the
        // placement test below.
        int dX = tg.parent.getBoxValue(0, false);
        int dY = tg.parent.getBoxValue(2, false);

        if (dX < 0) {
            dX = -dX;
        }
        if (dY < 0) {
            dY = -dY;
        }

        // Far from a parent whose animation has bit 4 set: appear beside the player instead
        if ((dY > 80 || dX > 80) && (tg.parent.animData.typeFlags & 4) != 0) {
            tg.copyPosition(player);

            // The 30 px offset goes toward the side the player faces: left when mirrored.
            if (player.hasFlag(1)) {
                tg.posX -= 30;
            } else {
                tg.posX += 30;
            }

        } else {
            tg.copyPosition(tg.parent);
        }

        tg.depth |= tg.parent.hasFlag(1) ? 3 : 2;

        tg.setFlag(1, tg.parent.hasFlag(1));
        tg.baseY += 10;
        tg.posY = tg.baseY - 46;

        // getAction is the action given at creation, so playFrame restarts it after repositioning.
        tg.playFrame(tg.getAction(), true);

        if (withHitEffect) {
            spawnAt(tg.parent, tg.posX, tg.posY, tg.baseY);
        }
        return tg;
    }

    /**
     * Damage number lifecycle: action 0 switches to action 1 when actionTimer reaches 2, action 1
     * draws from the second image and the number hides itself with flags 68 after 6 more ticks.
     * actionTimer is reset by hand because no state change happens.
     */
    private void updateSequence() {

        switch (getAction()) {

            case 0:
                if (actionTimer == 2) {
                    playFrame(1, true);
                    actionTimer = 0;
                }
                break;

            case 1:
                frameIds[0] = frameIds[1];
                if (actionTimer == 6) {
                    setFlag(68, true);
                    actionTimer = 0;
                }
                break;

            default:
                break;
        }

        move();
    }

    /**
     * Starts a stage transition. Screen flags start at 4, tach makes them 5 and stat ORs in 2, so
     * both give 7. A stage id at or beyond the stage count opens screen 4; a different valid stage
     * marks a pending change; the current stage or a negative id switches game state in place and
     * reloads.
     */
    public static void enterStage(
            boolean tach,
            boolean stat,
            short stageId,
            short mode,
            int mapX,
            int mapY,
            int entry) {

        GameCanvas.arrivalX = mapX;
        GameCanvas.arrivalY = mapY;

        GameCanvas.nextGameState = mode;
        GameCanvas.nextStageId = stageId;
        GameCanvas.textType = (byte) entry;

        GameCanvas.resetInput();

        int screenFlags = 4;
        if (tach) {
            screenFlags = 5;
        }

        if (stat) {
            screenFlags |= 2;
        }

        if (stageId >= GameCanvas.stageCount) {
            GameCanvas.getInstance().switchScreen(4, screenFlags, null);

        } else if (GameCanvas.currentStage != stageId && stageId >= 0) {
            GameCanvas.stageChangePending = true;
            GameCanvas.getInstance().switchScreen(10, screenFlags, null);

        } else {
            GameCanvas.gameState = mode;
            GameCanvas.loading = true;
            GameCanvas.getInstance().switchScreen(10, screenFlags, null);

        }
    }

    /**
     * Applies the state queued in lastAnim: resets mode and actionTimer, chooses the animation
     * (attack row for 2, skill row for 3, state row otherwise), sets looping, empties hitTargets
     * and clears the queue. A negative animation in the state row returns early and leaves the
     * request queued; so does a cast during battle mode, after state, mode and timer were already
     * set.
     */
    private void applyQueuedState() {
        if (lastAnim < 0 || stateTable == null) {
            return;
        }
        int animId = stateAt(lastAnim, 0);
        if (animId < 0) {
            return;
        }

        mode = 0;
        actionTimer = 0;

        state = lastAnim;

        if (state == 2) {
            critReady = false;

            playFrame(attackAt(attackIndex, 0), forceRestart);

            // Crit roll: compares a 0-99 roll with the crit percentage in attributes[22].
            if (GameCanvas.randomInRange(0, 99) < attributes[22]) {
                critReady = true;
                comboReady = true;
            }

            // The player's finisher (step 3) clears comboReady right after the roll.
            if (comboReady && this == player && attackIndex == 3) {
                comboReady = false;
            }
        } else if (state == 3) {
            if (GameCanvas.battleMode) {
                return;
            }

            playFrame(skillAt(attackIndex, 0), forceRestart);
            // The player pays EP and passes the cast checks; other casters skip them.
            useSkill(skillAt(attackIndex, 1), this == player);

            counterReady = false;

            // A counter roll needs a skill source and effect slot 10 on the parent or on this
            // actor, and uses the parent's crit percentage.
            if (sourceSkill != null && (parent != null && parent.inflictEffects[10] != null || inflictEffects[10] != null)
                    && GameCanvas.randomInRange(0, 99) < parent.attributes[22]) {
                counterReady = true;
            }
        } else {
            playFrame(animId, forceRestart);
        }

        loopAction = stateAt(state, 1) == 1;

        hitTargets.clear();

        lastAnim = -1;
    }

    /**
     * Queues state s with the given restart flag without applying it; hit-stop length is dropped
     * because a new state is starting.
     */
    private void queueState(byte s, boolean forceRestart) {
        hitStopLength = 0;
        lastAnim = s;
        this.forceRestart = forceRestart;
    }

    /**
     * Queues s with restart and, when applyNow is set, applies it on the spot so the AI sees the
     * new state this tick.
     */
    private void queueStateAndApply(byte s, boolean applyNow) {
        hitStopLength = 0;

        lastAnim = s;
        this.forceRestart = true;

        if (applyNow) {
            applyQueuedState();
        }
    }

    /**
     * The usual way to change state: it only queues s, so the old state stays readable until the
     * next applyQueuedState, which update runs before the per-type logic.
     */
    public final void setState(byte s) {
        hitStopLength = 0;

        lastAnim = s;
        forceRestart = true;
    }

    /**
     * Plays animation n for the current facing. The player and standalone monsters store each
     * animation as three frames (up, down, side): frame = n + facing, and left uses n + 2
     * mirrored; n = 6 gives 7 facing down and 8 mirrored facing left. Other actors play n as is
     * and set the mirror flag only when facing left.
     */
    public final void playFrame(int n, boolean force) {
        hitStopLength = 0;

        if (!isStandalone() && this != player) {
            if (facing == 3) {
                setFlag(1, true);
            }
            setAction(n, force, true);
            applyFrameData(n);
            return;
        }
        int frame = n + facing;

        if (facing == 3) {
            frame--;
            setFlag(1, true);
        } else {
            setFlag(1, false);
        }
        setAction(frame, force, true);
        applyFrameData(frame);
    }

    /**
     * Same directional rule as playFrame, but stores the given facing first.
     */
    public final void playFrameDir(int n, boolean force, byte facing) {
        int frame = n + facing;

        this.facing = facing;

        if (facing == 3) {
            frame--;
            setFlag(1, true);
        } else {
            setFlag(1, false);
        }
        setAction(frame, force, true);
        applyFrameData(frame);
    }

    // Each frame has 5 bytes: a mask, then the values it enables
    private void applyFrameData(int n) {
        byte[] extra = animData.sequenceExtra;

        byte bits = extra[0 + n * 5];

        if ((bits & 1) != 0) {
            velocityX = extra[1 + n * 5];
            if (facing == 3 || hasFlag(1)) {
                velocityX = (short) -velocityX;
            }
        }

        if ((bits & 2) != 0) {
            driftY = extra[2 + n * 5];
        }

        if ((bits & 4) != 0) {
            velocityY = extra[3 + n * 5];
        }

        if ((bits & 8) != 0) {
            gravity = extra[4 + n * 5];
        }

        if (((depth & 0) != 0) && ((bits & 2) != 0)) {
            driftY = (short) (-driftY);
        }

        accelX = 0;
    }

    // Auto-uses potions while the player's HP is below the heal threshold,
    // then looks for an opposing actor this one overlaps.
    private void engageNearby() {
        if (this == player && GameCanvas.healLevel > 0 && attributes[2] > 0 && attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && !GameCanvas.gameOver) {
            if (EquipManager.getPiece(2) != null) {
                while (attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && EquipManager.getPiece(2) != null) {
                    GameCanvas.equipmentManager.useItem(EquipManager.getPiece(2));
                }
            } else if (EquipManager.getPiece(3) != null) {
                while (attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && EquipManager.getPiece(3) != null) {
                    GameCanvas.equipmentManager.useItem(EquipManager.getPiece(3));
                }
            } else if (EquipManager.getPiece(4) != null) {
                while (attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && EquipManager.getPiece(4) != null) {
                    GameCanvas.equipmentManager.useItem(EquipManager.getPiece(4));
                }
            }
        }
        for (int index = 0; index < GameCanvas.allList.size; index++) {
            Actor other = (Actor) GameCanvas.allList.get(index);
            int selfMonster = (animData.typeFlags & 4) != 0 ? 1 : 0;
            int otherMonster = (other.animData.typeFlags & 4) != 0 ? 1 : 0;
            if (other != this && cooldown <= 0 && (animData.typeFlags & 8) != 0 && (selfMonster ^ otherMonster) != 0 && withinRange(other.posX, other.baseY, posX, baseY, 240, 320) && boxesOverlap(other.getSecondaryBox(other.hasFlag(1)), getPrimaryBox(hasFlag(1)))) {
                if (other.hitTargets.indexOf(this) != -1) {
                    return;
                }
                if (!active4) {
                    active4 = true;
                    lastAttacker = other;
                    if (!other.multiHit) {
                        other.hitTargets.add(this);
                        if (other.parent == player) {
                            player.hitTargets.add(this);
                        }
                    }
                    if (GameCanvas.spriteList.indexOf(this) != -1) {
                        for (int idx2 = 0; idx2 < GameCanvas.spriteList.size; idx2++) {
                            ((Actor) GameCanvas.spriteList.get(idx2)).lastHit = false;
                        }
                        lastHit = true;
                    }
                    if (other == player || other.parent == player) {
                        GameCanvas.hitComboTimer = 0;
                        GameCanvas.hitCombo++;
                        GameCanvas.comboSprite.playFrame(2, true);
                        if (GameCanvas.hitCombo > GameCanvas.maxHitCombo) {
                            GameCanvas.maxHitCombo = GameCanvas.hitCombo;
                        }
                    }
                    return;
                }
            }
        }
    }

    private void resetActionTimers() {
        actionTimer = 0;
        mode = 0;
        attackType = -1;
        aiPhase = 0;
    }

    private void startIdle() {
        actionTimer = 0;
        aiPhase = 0;
        facing = directionTo(player);
        queueStateAndApply((byte) 0, true);
    }

    private void startAlert() {
        actionTimer = 0;
        aiPhase = 1;
        facing = directionTo(player);
        queueStateAndApply((byte) 0, true);
    }

    // Walks back to the home position.
    private void startReturnHome() {
        if (attackType != -1) {
            queueStateAndApply((byte) 1, true);
            actionTimer = 0;
            aiPhase = 5;
            targetX = spawnX;
            targetY = spawnBaseY;
            moveSpeed = 6;
            facing = directionBetween(spawnX, spawnBaseY);
        }
    }

    private void chooseAttack() {
        aiPhase = 2;
        actionTimer = 0;
        if (skillTable != null && GameCanvas.randomInRange(0, 99) < 10) {
            attackType = 3;
            attackIndex = (byte) GameCanvas.randomInRange(0, skillTable.length / 3 - 1);
            return;
        }
        attackType = 2;
        int options;
        if ((options = stateAt(attackType, 2)) > 1) {
            attackIndex = (byte) GameCanvas.randomInRange(0, options - 1);
        }
    }

    private void startAttack() {
        if (player.state != 7) {
            queueStateAndApply(attackType, true);
            aiPhase = 3;
            facing = directionTo(player);
        }
    }

    private void startApproach(int x, int y) {
        queueStateAndApply((byte) 1, true);
        actionTimer = 0;
        aiPhase = 6;
        targetX = (short) x;
        targetY = (short) y;
        moveSpeed = 4;
        facing = directionTo(player);
    }

    private boolean isNearHome() {
        int dx = posX - spawnX;
        int dy = baseY - spawnBaseY;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if (dy < 16 && dx < 16) {
            return true;
        }
        return false;
    }

    private boolean inAttackRange(Actor other, int kind, int index) {
        int range = getAttackRange(kind, index);
        if (isNear(other, range, range)) {
            return true;
        }
        return false;
    }

    private boolean isSpawnInView(Actor other) {
        return withinRange(spawnX, spawnBaseY, other.posX, other.baseY, 240, 320);
    }

    // Sets the velocity for one step toward the target; returns true once it is reached.
    private boolean moveTowardTarget() {
        int steps;
        if ((steps = MathUtil.distance(Math.abs(targetX - posX), Math.abs(targetY - baseY)) / moveSpeed) > 0) {
            facing = player.posX - posX < 0 ? (byte) 3 : (byte) 2;
            setFlag(1, facing == 3);
            velocityX = (short) ((targetX - posX) / steps);
            driftY = (short) ((targetY - baseY) / steps);
            return false;
        }
        return true;
    }

    private int getAttackRange(int kind, int index) {
        int range = 0;
        if (kind == 3) {
            range = skillAt(index, 2) * 10;
        } else if (kind == 2) {
            range = attackAt(index, 4) * 10;
        }
        return range;
    }

    private void decideAction() {
        int longRange = 0;
        if (attackType >= 0) {
            longRange = getAttackRange(attackType, attackIndex) >= 70 ? 1 : 0;
        }
        if (state == 0 || state == 1) {
            if (aiPhase == 0 && actionTimer >= 2) {
                if (isSpawnInView(player)) {
                    if (longRange != 0 && isNear(player, 30, 30) && GameCanvas.randomInRange(0, 99) < -1) {
                        startReturnHome();
                        return;
                    }
                    if (GameCanvas.randomInRange(0, 99) < 80) {
                        if (player.state != 7) {
                            chooseAttack();
                            return;
                        }
                        actionTimer = (short) GameCanvas.randomInRange(0, 4);
                        return;
                    }
                    startAlert();
                    return;
                }
                if (!isNearHome()) {
                    startReturnHome();
                    return;
                }
            } else if (aiPhase == 1) {
                if (actionTimer >= 18) {
                    startIdle();
                    return;
                }
            } else {
                if (aiPhase == 2) {
                    if (inAttackRange(player, attackType, attackIndex)) {
                        if (GameCanvas.randomInRange(0, 99) < 85) {
                            startAttack();
                            return;
                        }
                        startIdle();
                        return;
                    }
                    GameCanvas.randomInRange(0, 99);
                    startApproach(player.posX, player.baseY);
                    return;
                }
                if (aiPhase == 3) {
                    if (state == 0) {
                        startIdle();
                        return;
                    }
                } else if (aiPhase == 4) {
                    if (state == 0) {
                        startIdle();
                        return;
                    }
                } else {
                    if (aiPhase == 5) {
                        if (!isSpawnInView(player) || !animEnded) {
                            if (moveTowardTarget()) {
                                startIdle();
                                return;
                            }
                            return;
                        }
                    } else {
                        if (aiPhase != 6) {
                            return;
                        }
                        if (animEnded) {
                            startIdle();
                            return;
                        }
                        if (!moveTowardTarget()) {
                            return;
                        }
                        if (GameCanvas.randomInRange(0, 99) < 70) {
                            startIdle();
                            return;
                        }
                    }
                    startAlert();
                }
            }
        }
    }

    private void checkDeath() {
        if (attributes[2] <= 0) {
            poisoned = false;
            setFlag(4, true);
        }
    }

    // ---- stats / level ----
    // Recomputes the derived stats for the given level; fill restores HP and EP to max.
    public final void setLevel(int level, boolean fill) {
        attributes[21] = (short) level;
        if (fill) {
            applyLevelStats(attributes[21]);
        }
        if ((animData.typeFlags & 4) != 0) {
            applyTypeStats(level);
            attributes[0] = (short) (50 + (attributes[6] * 3 + attributes[7]));
            attributes[1] = (short) (50 + (attributes[7] * 3 + attributes[6]));
            attributes[4] = (short) (attributes[25] + (attributes[21] * 10 + 100));
            if ((flags & 0x100) != 0) {
                attributes[0] = (short) ((50 + (attributes[6] * 3 + attributes[7])) / 2);
                attributes[1] += attributes[1] * 2;
                attributes[4] += attributes[4] * 9;
            }
        } else {
            attributes[25] = 100;
            attributes[8] = (short) (attributes[9] + attributes[10]);
            attributes[11] = (short) (attributes[6] * Talent.strengthBonus / 100);
            attributes[12] = (short) (attributes[7] * Talent.agilityBonus / 100);
            attributes[13] = (short) (attributes[8] * Talent.staminaBonus / 100);
            int[] stats = EquipManager.sumStats();
            attributes[0] = (short) (50 + (attributes[6] + attributes[11] + stats[9]) * 3 + (attributes[7] + attributes[12] + stats[10]));
            attributes[1] = (short) (50 + (attributes[7] + attributes[12] + stats[10]) * 3 + (attributes[6] + attributes[11] + stats[9]));
            attributes[4] = (short) ((attributes[8] + stats[11]) * (4 + Talent.healthBonus) + attributes[25] + stats[0]);
            attributes[5] = (short) ((attributes[8] + stats[11]) * (4 + Talent.manaBonus) + attributes[25] + stats[1]);
            attributes[22] = (short) ((attributes[7] + attributes[12] + stats[10]) * 1000 / (1500 - Talent.speedBonus * 100) / 1000 + stats[4] + Talent.critBonus);
            attributes[23] = (short) ((attributes[7] + attributes[12] + stats[10]) * 1000 / (1500 - Talent.speedBonus * 100) / 1000 + stats[5] + Talent.dodgeBonus);
            attributes[24] = (short) stats[6];
            if (EquipManager.equipped[0] == null) {
                attributes[26] = 0;
            } else {
                attributes[26] = (short) GameCanvas.scaleByParts(EquipManager.equipped[0].getAttack(), Talent.weaponBonus, 2, true, true);
            }
            attributes[27] = (short) ((attributes[6] + attributes[11] + stats[9]) * (1 + Talent.attackBonus) + attributes[26] + stats[2]);
            attributes[29] = (short) (attributes[6] + attributes[11] + stats[9] + Talent.defenseBonus + stats[3]);
        }
        if (attributes[22] > 100) {
            attributes[22] = 100;
        }
        if (attributes[23] > 100) {
            attributes[23] = 100;
        }
        if (attributes[29] > 1000) {
            attributes[29] = 1000;
        }
        if (attributes[3] > attributes[5]) {
            attributes[3] = attributes[5];
        }
        if (attributes[2] > attributes[4]) {
            attributes[2] = attributes[4];
        }
        if (fill) {
            attributes[2] = attributes[4];
            attributes[3] = attributes[5];
        }
        if (this == player && !firstRun) {
            GameCanvas.nextLevelExp = calcNextLevelExp(level);
        }
    }

    private void applyLevelStats(short level) {
        if (this == player) {
            if (level == 1) {
                attributes[6] = 6;
                attributes[7] = 3;
                attributes[9] = 3;
                attributes[10] = 0;
                return;
            }
            attributes[6] += 3;
            attributes[7] += 3;
            attributes[9] += 3;
            return;
        }
        attributes[6] = (short) (2 + 3 * level);
        attributes[7] = (short) (2 + 2 * level);
        attributes[8] = (short) (2 + 2 * level);
    }

    private void applyTypeStats(int level) {
        switch (typeId) {
            case 21:
                attributes[25] = 50;
                attributes[27] = (short) (level * 5);
                attributes[28] = 100;
                attributes[29] = 50;
                return;
            case 22:
                attributes[25] = 50;
                attributes[27] = (short) (level * 5);
                attributes[28] = 100;
                attributes[29] = 50;
                return;
            default:
                attributes[25] = 300;
                attributes[27] = (short) (level * 3);
                attributes[28] = 150;
                attributes[29] = 300;
                return;
        }
    }

    // Returns {damage, 1 if the hit was boosted else 0}.
    private int[] calcDamage(Actor other) {
        int ratio = attributes[0] * 100 / other.attributes[1];
        short resist = other.attributes[29];
        int crit = 0;
        int damage;
        if (sourceSkill != null) {
            int parentRatio = parent.attributes[0] * 100 / other.attributes[1];
            damage = GameCanvas.scaleByParts(GameCanvas.scaleByParts(sourceSkill.getPowerBonus() / 2, parentRatio, 2, true, true), resist, 3, false, false);
            if (counterReady) {
                damage += damage / 3;
                crit = 1;
                counterReady = false;
            }
            if (damage <= 0) {
                damage = 1;
            }
        } else {
            int base;
            if (this == player) {
                base = GameCanvas.scaleByParts(GameCanvas.scaleByParts(attributes[27] / 2, ratio, 2, true, true), Talent.focusBonus, 2, true, true);
            } else {
                base = GameCanvas.scaleByParts(attributes[27] / 2, ratio, 2, true, true);
            }
            damage = GameCanvas.scaleByParts(base, resist, 3, false, false);
            if (critReady) {
                damage += damage / 3;
                crit = 1;
                critReady = false;
            }
            if (damage <= 0) {
                damage = 1;
            }
        }
        return new int[]{damage + GameCanvas.randomInRange(-(damage / 8), 0), crit};
    }

    private static void attackUnit(Actor attacker, Actor defender) {
        int[] result;
        int damage = (result = attacker.calcDamage(defender))[0];
        if (GameCanvas.randomInRange(0, 99) < defender.attributes[23]) {
            damage /= 2;
        }
        if (damage <= 0) {
            damage = 1;
        }
        if (!defender.locked) {
            if (attacker == player) {
                if (Talent.lifeSteal > 0) {
                    player.heal(attacker.attributes[26] * Talent.lifeSteal / 100);
                }
                if (Talent.moraleBonus > 0 && attacker.attributes[2] == attacker.attributes[4]) {
                    damage = GameCanvas.scaleByParts(damage, Talent.moraleBonus, 2, true, true);
                }
            }
            defender.takeDamage(damage);
        }
        if (GameCanvas.gameState == 0) {
            damage += GameCanvas.randomInRange(9999, 15000);
        }
        spawnChild(defender, damage, result[1] == 1, true);
    }

    private static int calcNextLevelExp(int level) {
        if (level == 1) {
            GameCanvas.levelStartExp = 0;
            return 120;
        }
        GameCanvas.levelStartExp = GameCanvas.nextLevelExp;
        return GameCanvas.nextLevelExp + level * 60 + 60;
    }

    private int getExpReward() {
        return attributes[21] * 5;
    }

    public static void addExp(int ticks) {
        GameCanvas.experience += ticks;
    }

    private boolean tryLevelUp() {
        if (attributes[21] >= 99) {
            GameCanvas.experience = GameCanvas.nextLevelExp;
            return false;
        }
        if (GameCanvas.experience >= GameCanvas.nextLevelExp) {
            attributes[21]++;
            GameCanvas.difficulty3 += 2;
            GameCanvas.talentPoints++;
            attributes[24] += 1 + Talent.luckBonus;
            applyLevelStats(attributes[21]);
            firstRun = false;
            setLevel(attributes[21], false);
            firstRun = true;
            Actor spawned;
            (spawned = GameCanvas.createSprite(15, 0, false, player, null)).initialize();
            spawned.followLeader();
            fillHealth();
            fillStamina();
            return true;
        }
        return false;
    }

    // ---- HP / EP changes, clamped to [0, max] ----
    private void fillHealth() {
        attributes[2] = attributes[4];
    }

    private void fillStamina() {
        attributes[3] = attributes[5];
    }

    private void heal(int amount) {
        attributes[2] += amount;
        if (attributes[2] >= attributes[4]) {
            attributes[2] = attributes[4];
        }
    }

    public final void takeDamage(int amount) {
        attributes[2] -= amount;
        if (attributes[2] < 0) {
            attributes[2] = 0;
        }
    }

    private void addStamina(int amount) {
        attributes[3] += amount;
        if (attributes[3] >= attributes[5]) {
            attributes[3] = attributes[5];
        }
    }

    private void spendStamina(int amount) {
        attributes[3] -= amount;
        if (attributes[3] < 0) {
            attributes[3] = 0;
        }
    }

    // ---- boundary tests ----
    private static boolean nearLeftEdge(int x) {
        if (x < GameCanvas.boundLeft + 10) {
            return true;
        }
        return false;
    }

    private static boolean nearRightEdge(int x) {
        if (x > GameCanvas.boundRight - 10) {
            return true;
        }
        return false;
    }

    private static boolean nearTopEdge(int y) {
        if (y < GameCanvas.boundTop) {
            return true;
        }
        return false;
    }

    private static boolean nearBottomEdge(int y) {
        if (y > GameCanvas.boundBottom) {
            return true;
        }
        return false;
    }

    // ---- per-tick movement ----
    // Applies velocity and acceleration, clamped to the stage bounds and stopped by blocked tiles.
    private void move() {
        if (hasEffect(6, true)) {
            velocityX /= 2;
            driftY /= 2;
        }
        int nextX = posX + velocityX + accelX;
        int nextY = baseY + driftY + driftAccel;
        int moveX = 1;
        int moveY = 1;
        if (posX < 10) {
            posX = 10;
            accelX = 0;
            velocityX = 0;
        } else if (posX > GameCanvas.mapW - 10) {
            posX = GameCanvas.mapW - 10;
            accelX = 0;
            velocityX = 0;
        }
        if (nearLeftEdge(nextX) && this == player) {
            posX = GameCanvas.boundLeft + 10;
            moveX = 0;
        } else if (nearRightEdge(nextX) && this == player) {
            posX = GameCanvas.boundRight - 10;
            moveX = 0;
        }
        if (nearTopEdge(nextY)) {
            baseY = GameCanvas.boundTop + 1;
            moveY = 0;
        } else if (nearBottomEdge(nextY)) {
            baseY = GameCanvas.boundBottom - 1;
            moveY = 0;
        }
        int tileAtNextY = getTile(posX, nextY);
        int tileAtNextX = getTile(nextX, baseY);
        if (tileAtNextY == -1 && (driftY != 0 || driftAccel != 0)) {
            driftAccel = 0;
            driftY = 0;
            moveY = 0;
        }
        if (tileAtNextX == -1 && (velocityX != 0 || accelX != 0)) {
            moveX = 0;
        }
        if (moveX != 0) {
            velocityX += accelX;
            posX += velocityX;
        }
        velocityY += gravity;
        posY += velocityY + (moveY != 0 ? driftY : 0);
        if (moveY != 0) {
            baseY += driftY;
        }
        if (posY >= baseY && velocityY > 0) {
            posY = baseY;
        }
    }

    // ---- initialization ----
    public final void initialize() {
        int level;
        if (GameCanvas.playerAttributes == null) {
            level = 1;
        } else {
            level = GameCanvas.playerAttributes[21] + 1 + GameCanvas.randomInRange(-1, 1);
        }
        dropCount = 1;
        triggered = false;
        locked = false;
        scriptLine = 0;
        for (int idx = 0; idx < GameCanvas.scriptOwners.size; idx++) {
            if (((Short) GameCanvas.scriptOwners.get(idx)).shortValue() == currentId) {
                scriptIndex = idx;
                break;
            }
        }
        for (int idx = 0; idx < GameCanvas.dropTemplates.length; idx++) {
            if (GameCanvas.dropTemplates[idx].typeId == typeId) {
                dropWeights = GameCanvas.dropTemplates[idx].data;
                break;
            }
        }
        if (levelBonuses != null && levelBonuses.length > 0 && levelBonuses[0] > 1) {
            level = levelBonuses[0];
        }
        if (GameCanvas.isHeroFrameSet(typeId)) {
            initUnit();
        }
        switch (typeId) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 20:
            case 40:
            case 41:
            case 42:
            case 48:
            case 60:
            case 69:
            case 70:
            case 71:
            case 72:
            case 82:
            case 83:
            case 90:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 102:
            case 103:
            case 107:
            case 108:
            case 109:
            case 117:
            case 122:
            case 127:
            case 128:
                return;
            case 118:
                reinit();
                return;
            case 119:
                return;
            default:
                if ((animData.typeFlags & 4) != 0) {
                    facing = 0;
                    initEffects();
                    if (sourceSkill == null) {
                        stateTable = monsterStateTable;
                        attackTable = monsterAttackTable;
                        switch (typeId) {
                            case 22:
                            case 43:
                            case 44:
                            case 45:
                            case 46:
                            case 49:
                            case 54:
                            case 68:
                            case 74:
                            case 115:
                                stateTable = bossStateTable;
                                attackTable = bossAttackTable;
                                dropCount = 2;
                                break;
                            default:
                                break;
                        }
                        if (skillTable != null) {
                            for (int idx = 0; idx < skillTable.length / 3; idx++) {
                                addSkill(GameCanvas.skillTemplates[skillTable[idx * 3 + 1]]);
                            }
                        }
                        if (levelBonuses.length > 0 && levelBonuses[0] == 0) {
                            setLevel(1, true);
                            return;
                        }
                        setLevel(level, true);
                        return;
                    }
                    setLevel(attributes[21], true);
                }
                return;
        }
    }

    public final void followLeader() {
        setFlag(92, false);
        switch (typeId) {
            case 15:
                posX = player.posX;
                posY = player.posY;
                baseY = posY;
                break;
            case 118:
                reactToAttacker();
                return;
            case 119:
                return;
            case 122:
                return;
            default:
                break;
        }
    }

    public final void update() {
        if (GameCanvas.gameOver || hasFlag(64)) {
            return;
        }
        if (GameCanvas.focusLocked && currentId != GameCanvas.focusActorId) {
            return;
        }
        if (GameCanvas.battleMode) {
            return;
        }
        if (this.hitStopTicks > 0) {
            this.hitStopTicks--;
            return;
        }
        if (GameCanvas.paused && this.typeId != 1) {
            updateAnimation();
            return;
        }
        if (!this.scriptWalking && this.animEnded && this.waitingActorId != -1) {
            GameCanvas.actors[this.waitingActorId].stepAnimation();
            this.waitingActorId = -1;
        }
        int newPosX;
        int value;
        if (this.scriptWalking) {
            newPosX = Math.abs(this.targetX - this.posX);
            value = Math.abs(this.targetY - this.baseY);
            if (newPosX <= 0 && value <= 0) {
                this.scriptWalking = false;
                this.walkMirrored = false;
                if (this.waitingActorId != -1) {
                    GameCanvas.actors[this.waitingActorId].stepAnimation();
                    this.waitingActorId = -1;
                    setAction(this.animEnd, true, true);
                }
            } else {
                if (this.mode == 0) {
                    setAction(this.animStart, true, true);
                    if (this.walkMirrored) {

                        setFlag(1, true);
                    }

                    this.mode = 1;
                }

                int steps = 0;
                try {
                    steps = MathUtil.distance(newPosX, value) / this.moveSpeed;
                } catch (Exception e) {
                    // moveSpeed may be zero
                }
                if (steps > 0) {
                    this.posX += (this.targetX - this.posX) / steps;
                    this.baseY += (this.targetY - this.baseY) / steps;
                    this.posY = this.baseY;
                }

            }
            this.velocityX = 0;
            this.driftY = 0;
            if (hasFlag(8) || this.locked) {
                updateBehavior();
                this.actionTimer++;
                updateAnimation();
                return;
            }
        }
        if (this.typeId != 122 || this.actionTimer < 6) {
            updateAnimation();
        }
        if (hasFlag(8)) {
            return;
        }
        applyQueuedState();
        switch (this.typeId) {
            case 4:
                if (getAction() == 0) {
                    if (this.actionTimer > 10) {
                        despawn();
                    } else if (this.actionTimer > 7) {
                        for (newPosX = 0; newPosX < 27; newPosX++) {
                            value = 20 + (newPosX / 9) * 33;
                            int waveAngle = newPosX * 40;
                            int waveX = cosOf(waveAngle) * value >> 14;
                            int waveY = sinOf(waveAngle) * value >> 14;
                            Actor waveActor = spawnEffect40Child(sourceSkill, this.parent);
                            waveActor.posX = this.posX - 5 + waveX;
                            waveActor.posY = this.baseY + waveY;
                            waveActor.baseY = waveActor.posY;
                        }
                    }
                } else {
                    if (this.actionTimer == 5) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.animEnded) {
                        despawn();
                    }

                }
                break;
            case 6:
                if (getAction() == 0) {
                    if (this.actionTimer > 80) {
                        despawn();
                    } else if (this.actionTimer > 4 && this.actionTimer < 30 && this.actionTimer % 4 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor diamondBlue = GameCanvas.createSprite(6, 1, true, this, null);
                            diamondBlue.setFlag(1, false);
                            diamondBlue.attributes = this.attributes;
                            diamondBlue.copyPosition(this, true);
                            diamondBlue.setLevel(this.attributes[21], false);
                            diamondBlue.changed = true;
                            diamondBlue.bonus = 150;
                            diamondBlue.angle = (short) GameCanvas.randomInRange(130, 140);
                            diamondBlue.angleStep = (byte) GameCanvas.randomInRange(14, 22);
                            diamondBlue.posX = beamTargetX + GameCanvas.randomInRange(-15, 15) + (cosOf(diamondBlue.angle) * 150 >> 14);
                            diamondBlue.posY = beamTargetY + GameCanvas.randomInRange(-15, 15) + (sinOf(diamondBlue.angle) * 150 >> 14);
                            diamondBlue.baseY = diamondBlue.posY;
                        }
                        for (value = 0; value < 4; value++) {
                            Actor diamondBlue = GameCanvas.createSprite(6, 1, true, this, null);
                            diamondBlue.setFlag(1, false);
                            diamondBlue.attributes = this.attributes;
                            diamondBlue.copyPosition(this, true);
                            diamondBlue.setLevel(this.attributes[21], false);
                            diamondBlue.changed = true;
                            diamondBlue.bonus = 150;
                            diamondBlue.angle = (short) GameCanvas.randomInRange(40, 50);
                            diamondBlue.angleStep = (byte) GameCanvas.randomInRange(14, 22);
                            diamondBlue.posX = beamTargetX + GameCanvas.randomInRange(-15, 15) + (cosOf(diamondBlue.angle) * 150 >> 14);
                            diamondBlue.posY = beamTargetY + GameCanvas.randomInRange(-15, 15) + (sinOf(diamondBlue.angle) * 150 >> 14);
                            diamondBlue.baseY = diamondBlue.posY;
                        }

                    }

                } else if (this.actionTimer > 70) {
                    despawn();
                } else {

                    if (this.changed) {
                        value = cosOf(this.angle) * this.bonus >> 14;
                        int waveY = sinOf(this.angle) * this.bonus >> 14;
                        this.posX = beamTargetX + value;
                        this.posY = beamTargetY + waveY;
                        this.baseY = this.posY;

                        this.bonus -= this.angleStep;
                    }

                }
                break;
            case 7:
            case 10:
            case 11:
            case 123:
            case 124:
                updatePlayer();
                break;
            case 8:
                if (getAction() == 0) {
                    if (this.actionTimer > 20) {
                        despawn();
                    } else if (this.actionTimer % 2 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor blueBullet = GameCanvas.createSprite(8, 1, true, this, null);
                            blueBullet.setFlag(1, false);
                            blueBullet.attributes = this.attributes;
                            blueBullet.copyPosition(this, true);
                            blueBullet.setLevel(this.attributes[21], false);
                            blueBullet.posX = this.parent.posX;
                            blueBullet.posY = this.parent.baseY - this.actionTimer;
                            blueBullet.baseY = blueBullet.posY;
                            blueBullet.velocityX = (short) GameCanvas.randomInRange(-6, 6);
                            blueBullet.velocityY = (short) GameCanvas.randomInRange(-6, 6);
                        }

                    }

                } else if (this.actionTimer <= 130 && GameCanvas.isOnScreen(this.posX, this.baseY)) {

                    if ((this.velocityX == 0 || this.velocityX == 1 || this.velocityX == 2)) {
                        this.velocityX = 6;
                    }
                    if ((this.velocityX == -1 || this.velocityX == -2)) {
                        this.velocityX = -6;
                    }
                    if ((this.velocityY == 0 || this.velocityY == 1 || this.velocityY == 2)) {
                        this.velocityY = 6;
                    }
                    if ((this.velocityY == -1 || this.velocityY == -2)) {
                        this.velocityY = -6;
                    }

                    this.posX += this.velocityX;
                    this.posY += this.velocityY;
                    this.baseY = this.posY;
                } else {
                    despawn();
                }
                break;
            case 9:
                if (getAction() == 0) {
                    if (scriptFlags[0]) {
                        despawn();
                    } else if (this.actionTimer > 1 && this.actionTimer % 5 == 0) {
                        value = this.actionTimer / 5;
                        if (value > 6) {
                            value = 6;
                        }

                        if (this.actionTimer < value * 5) {
                            newPosX = this.actionTimer / 5;
                        } else {
                            newPosX = 30;
                        }

                        for (int n = 0; n < value; n++) {
                            for (int indexY = 0; indexY < 4; indexY++) {
                                Actor actor = GameCanvas.createSprite(9, 1, true, this, null);
                                actor.setFlag(1, false);
                                actor.attributes = this.attributes;
                                actor.copyPosition(this, true);
                                actor.setLevel(this.attributes[21], false);
                                actor.posX = this.parent.posX - 10 + n * newPosX;
                                actor.posY = this.parent.posY - 60 + indexY * 40;
                                actor.baseY = actor.posY;
                            }

                        }
                    }

                } else if (this.animEnded) {
                    despawn();
                }
                break;
            case 15:
                if (this.animEnded) {
                    setFlag(80, true);
                }
                break;
            case 20:
                this.posY = this.baseY;
                if (this.parent.stunned && !this.parent.busy) {
                    break;
                }
                despawn();
                break;
            case 23:
                if (this.animEnded) {
                    if (this.waitingActorId != -1) {
                        GameCanvas.actors[this.waitingActorId].stepAnimation();
                        this.waitingActorId = -1;
                    }

                    despawn();
                }
                break;
            case 40:
                if (getAction() == 0) {
                    if (this.actionTimer > 12) {
                        despawn();
                    } else if (this.actionTimer > 7 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 5; value++) {
                            Actor waveActor = spawnEffect40Child(this.sourceSkill, this.parent);
                            switch (this.parent.facing) {
                                case 0:
                                    waveActor.posX = this.posX - 80 + (40 * value);
                                    waveActor.posY = this.baseY - (this.actionTimer - 8) * 30;
                                    waveActor.baseY = waveActor.posY;
                                    break;
                                case 1:
                                    waveActor.posX = this.posX - 80 + (40 * value);
                                    waveActor.posY = this.baseY + (this.actionTimer - 8) * 30;
                                    waveActor.baseY = waveActor.posY;
                                    break;
                                case 2:
                                    waveActor.posX = this.posX + (this.actionTimer - 8) * 30;
                                    waveActor.posY = this.baseY - 80 + (40 * value);
                                    waveActor.baseY = waveActor.posY;
                                    break;
                                case 3:
                                    waveActor.posX = this.posX - (this.actionTimer - 8) * 30;
                                    waveActor.posY = this.baseY - 80 + (40 * value);
                                    waveActor.baseY = waveActor.posY;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    if (this.actionTimer == 4) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.animEnded) {
                        despawn();
                    }

                }
                break;
            case 41:
                if (getAction() == 0) {
                    if (this.actionTimer > 10) {
                        despawn();
                    } else if (this.actionTimer == 7) {
                        for (value = 0; value < 27; value++) {
                            newPosX = 20 + (value / 9) * 33;
                            int waveAngle = value * 40;
                            int waveX = cosOf(waveAngle) * newPosX >> 14;
                            int waveY = sinOf(waveAngle) * newPosX >> 14;
                            Actor fireBullet = spawnEffect41Child(this.sourceSkill, this.parent);
                            fireBullet.posX = this.posX - 5 + waveX;
                            fireBullet.posY = this.baseY + waveY;
                            fireBullet.baseY = fireBullet.posY;
                        }

                    }

                } else {
                    if (this.actionTimer == 5) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.animEnded) {
                        despawn();
                    }

                }
                break;
            case 42:
                if (getAction() == 0) {
                    if (this.actionTimer > 12) {
                        despawn();
                    } else if (this.actionTimer > 8) {
                        if (this.actionTimer % 3 == 0) {
                            int distance = 50 + (this.actionTimer << 2);
                            for (newPosX = 0; newPosX < 5; newPosX++) {
                                value = GameCanvas.randomInRange(-4, 4);
                                int rndY = GameCanvas.randomInRange(-4, 4);
                                int waveAngle = newPosX * 72 + (this.actionTimer / 3) * 7;
                                int waveX = cosOf(waveAngle) * distance >> 14;
                                int waveY = sinOf(waveAngle) * distance >> 14;
                                Actor waveActor = spawnEffect42Child(this.sourceSkill, this.parent);
                                waveActor.posX = this.posX + waveX;
                                waveActor.posY = this.baseY + waveY;
                                waveActor.baseY = waveActor.posY;
                                waveActor.velocityX = (short) value;
                                waveActor.velocityY = (short) rndY;
                            }
                            GameCanvas.shakeCamera(8, 0);
                        }
                        if (this.actionTimer % 3 == 2) {
                            value = 1;
                            int distance = value + ((this.actionTimer << 2) + (this.actionTimer >> 1));
                            for (newPosX = 0; newPosX < 5; newPosX++) {
                                value = GameCanvas.randomInRange(-4, 4);
                                int rndY = GameCanvas.randomInRange(-4, 4);
                                int waveAngle = newPosX * 72 - 20 - (this.actionTimer / 3) * 7;
                                int waveX = cosOf(waveAngle) * distance >> 14;
                                int waveY = sinOf(waveAngle) * distance >> 14;
                                Actor waveActor = spawnEffect42Child(this.sourceSkill, this.parent);
                                waveActor.posX = this.posX + waveX;
                                waveActor.posY = this.baseY + waveY;
                                waveActor.baseY = waveActor.posY;
                                waveActor.velocityX = (short) value;
                                waveActor.velocityY = (short) rndY;
                            }
                            GameCanvas.shakeCamera(8, 0);
                        }
                    }

                } else if (this.actionTimer > 150 || !GameCanvas.isOnScreen(this.posX, this.baseY)) {
                    despawn();
                } else {
                    this.posX += this.velocityX;
                    this.posY += this.velocityY;
                    this.baseY = this.posY;
                }
                break;
            case 48:
                if (this.changed) {
                    if (this.velocityX == 0) {
                        if (this.driftY > 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 630) {
                                    despawn();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -90) {
                                despawn();
                            }

                        }

                        if (this.driftY < 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 450) {
                                    despawn();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -270) {
                                despawn();
                            }

                        }

                    } else if (this.driftY == 0) {
                        if (this.velocityX > 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 540) {
                                    despawn();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -180) {
                                despawn();
                            }

                        }

                        if (this.velocityX < 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 360) {
                                    despawn();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -360) {
                                despawn();
                            }

                        }

                    }

                    value = cosOf(this.angle) * this.bonus >> 14;
                    newPosX = sinOf(this.angle) * this.bonus >> 14;
                    this.posX = player.posX + this.velocityX + value;
                    this.posY = player.baseY + this.driftY + newPosX;
                    this.baseY = this.posY;
                    this.angle = (short) (this.angle + this.angleStep);
                }
                break;
            case 60:
                if (getAction() == 0) {
                    if (this.actionTimer > 75) {
                        GameCanvas.skillBackdrop = false;
                        despawn();
                    } else {
                        GameCanvas.skillBackdrop = true;

                        if (this.actionTimer > 0 && this.actionTimer < 9 && this.actionTimer % 4 == 0) {

                            value = GameCanvas.randomInRange(-20, 20);
                            newPosX = GameCanvas.randomInRange(-20, 20);
                            Actor trailActor = GameCanvas.createSprite(60, 1, true, this, null);
                            trailActor.setFlag(1, false);

                            trailActor.attributes = this.attributes;
                            trailActor.copyPosition(this, true);
                            trailActor.setLevel(this.attributes[21], false);

                            trailActor.posX = this.parent.posX + value;
                            trailActor.posY = this.parent.posY + newPosX;
                            trailActor.baseY = trailActor.posY;

                        } else if (this.actionTimer > 21 && this.actionTimer < 38 && this.actionTimer % 4 == 0) {

                            value = GameCanvas.randomInRange(-30, 30);
                            newPosX = GameCanvas.randomInRange(-30, 30);
                            Actor trailActor = GameCanvas.createSprite(60, 1, true, this, null);
                            trailActor.setFlag(1, false);

                            trailActor.attributes = this.attributes;
                            trailActor.copyPosition(this, true);
                            trailActor.setLevel(this.attributes[21], false);

                            trailActor.posX = this.parent.posX + value;
                            trailActor.posY = this.parent.posY + newPosX;
                            trailActor.baseY = trailActor.posY;

                        } else if (this.actionTimer > 50 && this.actionTimer < 62 && this.actionTimer % 4 == 0) {
                            value = GameCanvas.randomInRange(-30, 30);
                            newPosX = GameCanvas.randomInRange(-30, 30);
                            Actor trailActor = GameCanvas.createSprite(60, 1, true, this, null);
                            trailActor.setFlag(1, false);

                            trailActor.attributes = this.attributes;
                            trailActor.copyPosition(this, true);
                            trailActor.setLevel(this.attributes[21], false);

                            trailActor.posX = this.parent.posX + value;
                            trailActor.posY = this.parent.posY + newPosX;
                            trailActor.baseY = trailActor.posY;
                        }
                    }
                } else if (this.animEnded) {
                    despawn();
                }
                break;
            case 69:
                if (getAction() == 0) {
                    if (this.actionTimer > 30) {
                        despawn();
                    } else if (this.actionTimer > 1 && this.actionTimer < 11 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor lightBulb = GameCanvas.createSprite(69, 1, true, this, null);
                            lightBulb.setFlag(1, false);
                            lightBulb.attributes = this.attributes;
                            lightBulb.copyPosition(this, true);
                            lightBulb.setLevel(this.attributes[21], false);
                            lightBulb.changed = true;
                            if (value == 0) {
                                lightBulb.angle = 75;
                            } else if (value == 1) {
                                lightBulb.angle = 85;
                            } else if (value == 2) {
                                lightBulb.angle = 95;
                            } else if (value == 3) {
                                lightBulb.angle = 105;
                            }
                            lightBulb.angleStep = 8;
                        }
                    }

                } else if (this.actionTimer > 20) {
                    despawn();
                } else if (this.changed) {
                    value = cosOf(this.angle) * this.bonus >> 14;
                    newPosX = sinOf(this.angle) * this.bonus >> 14;
                    this.posX = this.parent.posX + value;
                    this.posY = this.parent.baseY + newPosX;
                    this.baseY = this.posY;

                    this.bonus = (short) (this.bonus + this.angleStep);
                } else {
                    this.posX += this.velocityX;
                    this.posY += this.velocityY;
                    this.baseY = this.posY;
                }
                break;
            case 70:
                if (getAction() == 0) {
                    if (this.actionTimer > 27) {
                        despawn();
                    } else if (this.actionTimer > 7) {
                        int skip = 3;

                        if (this.parent != player) {
                            skip = 8;
                        }
                        if (this.actionTimer % skip == 0) {
                            int distance = 50 + (this.actionTimer << 2);
                            for (value = 0; value < 5; value++) {
                                int waveAngle = value * 72 + (this.actionTimer / skip) * 7;
                                int waveX = cosOf(waveAngle) * distance >> 14;
                                int waveY = sinOf(waveAngle) * distance >> 14;
                                Actor waveActor = spawnEffect70Child(this.sourceSkill, this.parent);
                                waveActor.posX = this.posX + waveX;
                                waveActor.posY = this.baseY + waveY;
                                waveActor.baseY = waveActor.posY;
                            }

                            GameCanvas.shakeCamera(8, 0);
                        }
                        if (this.actionTimer % skip == 2) {
                            value = 1;
                            int distance = value + ((this.actionTimer << 2) + (this.actionTimer >> 1));
                            for (value = 0; value < 5; value++) {
                                int waveAngle = value * 72 - 20 - (this.actionTimer / skip) * 7;
                                int waveX = cosOf(waveAngle) * distance >> 14;
                                int waveY = sinOf(waveAngle) * distance >> 14;
                                Actor waveActor = spawnEffect70Child(this.sourceSkill, this.parent);
                                waveActor.posX = this.posX + waveX;
                                waveActor.posY = this.baseY + waveY;
                                waveActor.baseY = waveActor.posY;
                            }

                            GameCanvas.shakeCamera(8, 0);
                        }
                    }
                } else {
                    if (this.actionTimer == 4) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.animEnded) {
                        despawn();
                    }

                }
                break;
            case 72:
                if (!(getAction() == 0 || getAction() == 1 || getAction() == 2)) {

                    if (!GameCanvas.isOnScreen(this.posX, this.baseY)) {
                        despawn();
                    } else {
                        this.posX += this.velocityX;
                        this.baseY += this.driftY;
                        this.posY = this.baseY;
                    }

                } else if (this.animEnded) {
                    if (getAction() == 0) {
                        playFrame(3, true);
                    } else if (getAction() == 1) {

                        playFrame(4, true);
                    } else if (getAction() == 2) {

                        playFrame(5, true);
                    }
                } else {
                    this.posX += this.velocityX;
                    this.baseY += this.driftY;
                    this.posY = this.baseY;
                }

                break;
            case 82:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        despawn();
                    } else if (this.actionTimer % 4 == 0) {
                        value = GameCanvas.randomInRange(0, 1);
                        if (value == 0) {
                            Actor greenBullet = GameCanvas.createSprite(82, 1, true, this, null);
                            greenBullet.setFlag(1, false);

                            greenBullet.attributes = this.attributes;
                            greenBullet.copyPosition(this, true);

                            greenBullet.setLevel(this.attributes[21], false);
                            greenBullet.posX = this.parent.posX + GameCanvas.randomInRange(-20, 20);
                            greenBullet.posY = this.parent.posY + 90 + GameCanvas.randomInRange(-20, 20);
                            greenBullet.baseY = greenBullet.posY;
                        } else {
                            Actor greenBullet = GameCanvas.createSprite(82, 2, true, this, null);
                            greenBullet.setFlag(1, false);

                            greenBullet.attributes = this.attributes;
                            greenBullet.copyPosition(this, true);

                            greenBullet.setLevel(this.attributes[21], false);
                            greenBullet.posX = this.parent.posX + GameCanvas.randomInRange(-20, 20);
                            greenBullet.posY = this.parent.posY + 90 + GameCanvas.randomInRange(-20, 20);
                            greenBullet.baseY = greenBullet.posY;
                        }

                    }

                } else if (this.animEnded) {
                    despawn();
                }
                break;
            case 90:
                if (this.animEnded) {
                    despawn();
                }
                break;
            case 92:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        despawn();
                    } else if (this.actionTimer > 2) {
                        if (this.actionTimer % 3 == 0) {
                            int distance = 50 + (this.actionTimer << 2);
                            for (newPosX = 0; newPosX < 5; newPosX++) {
                                value = newPosX * 72 + (this.actionTimer / 3) * 7;
                                int waveX = cosOf(value) * distance >> 14;
                                int waveY = sinOf(value) * distance >> 14;
                                Actor greenBullet = GameCanvas.createSprite(92, 1, true, this, null);
                                greenBullet.setFlag(1, false);
                                greenBullet.attributes = this.attributes;
                                greenBullet.copyPosition(this, true);
                                greenBullet.setLevel(this.attributes[21], false);
                                greenBullet.posX = this.posX + waveX;
                                greenBullet.posY = this.baseY + waveY;
                                greenBullet.baseY = greenBullet.posY;
                            }

                            GameCanvas.shakeCamera(8, 0);
                        }
                        if (this.actionTimer % 3 == 2) {
                            value = 1;
                            int distance = value + ((this.actionTimer << 2) + (this.actionTimer >> 1));
                            for (newPosX = 0; newPosX < 5; newPosX++) {
                                value = newPosX * 72 - 20 - (this.actionTimer / 3) * 7;
                                int waveX = cosOf(value) * distance >> 14;
                                int waveY = sinOf(value) * distance >> 14;
                                Actor greenBullet = GameCanvas.createSprite(92, 1, true, this, null);
                                greenBullet.setFlag(1, false);
                                greenBullet.attributes = this.attributes;
                                greenBullet.copyPosition(this, true);
                                greenBullet.setLevel(this.attributes[21], false);
                                greenBullet.posX = this.posX + waveX;
                                greenBullet.posY = this.baseY + waveY;
                                greenBullet.baseY = greenBullet.posY;
                            }

                            GameCanvas.shakeCamera(8, 0);
                        }
                    }

                } else if (this.animEnded) {
                    despawn();
                }
                break;
            case 93:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        despawn();
                    } else if (this.actionTimer % 2 == 0) {
                        for (value = 0; value < 5; value++) {
                            Actor greenBullet = GameCanvas.createSprite(93, 1, true, this, null);
                            greenBullet.setFlag(1, false);

                            greenBullet.attributes = this.attributes;
                            greenBullet.copyPosition(this, true);

                            greenBullet.setLevel(this.attributes[21], false);
                            greenBullet.posX = this.posX - 80 + (40 * value);
                            greenBullet.baseY = this.baseY - this.actionTimer * 20;
                            greenBullet.posY = greenBullet.baseY;
                        }

                    }

                } else if (this.animEnded) {
                    despawn();
                }
                break;
            case 94:
            case 96:
            case 97:
            case 98:
            case 99:
                if (this.animEnded) {
                    despawn();
                }
                break;
            case 95:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        GameCanvas.skillBackdrop = false;
                        despawn();
                    } else {
                        GameCanvas.skillBackdrop = true;
                        if (this.actionTimer == 5) {
                            Actor attackBomb = null;
                            newPosX = GameCanvas.randomInRange(0, 5);
                            int randomPosX = GameCanvas.randomInRange(-60, 60);
                            int randomPosY = GameCanvas.randomInRange(-80, 80);
                            switch (newPosX) {
                                case 0:
                                    attackBomb = GameCanvas.createSprite(95, 13, true, this, null);
                                    break;
                                case 1:
                                    attackBomb = GameCanvas.createSprite(95, 14, true, this, null);
                                    break;
                                case 2:
                                    attackBomb = GameCanvas.createSprite(95, 15, true, this, null);
                                    break;
                                case 3:
                                    attackBomb = GameCanvas.createSprite(95, 16, true, this, null);
                                    break;
                                case 4:
                                    attackBomb = GameCanvas.createSprite(95, 17, true, this, null);
                                    break;
                                case 5:
                                    attackBomb = GameCanvas.createSprite(95, 18, true, this, null);
                                    break;
                                default:
                                    break;
                            }

                            attackBomb.setFlag(1, false);
                            attackBomb.attributes = this.attributes;
                            attackBomb.copyPosition(this, true);
                            attackBomb.setLevel(this.attributes[21], false);

                            attackBomb.posX = this.parent.posX + randomPosX;
                            attackBomb.posY = this.parent.posY + randomPosY;
                            attackBomb.baseY = attackBomb.posY;
                        } else if (this.actionTimer > 5 && this.actionTimer < 20 && this.actionTimer % 7 == 0) {
                            Actor attackBomb = null;

                            int bombAction = GameCanvas.randomInRange(0, 5);
                            int randomPosX = GameCanvas.randomInRange(-60, 60);
                            int randomPosY = GameCanvas.randomInRange(-80, 80);
                            switch (bombAction) {
                                case 0:
                                    attackBomb = GameCanvas.createSprite(95, 13, true, this, null);
                                    break;
                                case 1:
                                    attackBomb = GameCanvas.createSprite(95, 14, true, this, null);
                                    break;
                                case 2:
                                    attackBomb = GameCanvas.createSprite(95, 15, true, this, null);
                                    break;
                                case 3:
                                    attackBomb = GameCanvas.createSprite(95, 16, true, this, null);
                                    break;
                                case 4:
                                    attackBomb = GameCanvas.createSprite(95, 17, true, this, null);
                                    break;
                                case 5:
                                    attackBomb = GameCanvas.createSprite(95, 18, true, this, null);
                                    break;
                                default:
                                    break;
                            }

                            attackBomb.setFlag(1, false);
                            attackBomb.attributes = this.attributes;
                            attackBomb.copyPosition(this, true);
                            attackBomb.setLevel(this.attributes[21], false);

                            attackBomb.posX = this.parent.posX + randomPosX;
                            attackBomb.posY = this.parent.posY + randomPosY;
                            attackBomb.baseY = attackBomb.posY;

                        } else if (this.actionTimer > 20 && this.actionTimer < 40) {

                            if (this.actionTimer % 4 == 0) {
                                Actor attackBomb = null;
                                int bombAction = GameCanvas.randomInRange(0, 5);
                                int randomPosX = GameCanvas.randomInRange(-60, 60);
                                int randomPosY = GameCanvas.randomInRange(-80, 80);
                                switch (bombAction) {
                                    case 0:
                                        attackBomb = GameCanvas.createSprite(95, 13, true, this, null);
                                        break;
                                    case 1:
                                        attackBomb = GameCanvas.createSprite(95, 14, true, this, null);
                                        break;
                                    case 2:
                                        attackBomb = GameCanvas.createSprite(95, 15, true, this, null);
                                        break;
                                    case 3:
                                        attackBomb = GameCanvas.createSprite(95, 16, true, this, null);
                                        break;
                                    case 4:
                                        attackBomb = GameCanvas.createSprite(95, 17, true, this, null);
                                        break;
                                    case 5:
                                        attackBomb = GameCanvas.createSprite(95, 18, true, this, null);
                                        break;
                                    default:
                                        break;
                                }

                                attackBomb.setFlag(1, false);
                                attackBomb.attributes = this.attributes;
                                attackBomb.copyPosition(this, true);
                                attackBomb.setLevel(this.attributes[21], false);

                                attackBomb.posX = this.parent.posX + randomPosX;
                                attackBomb.posY = this.parent.posY + randomPosY;
                                attackBomb.baseY = attackBomb.posY;
                            }

                        } else if (this.actionTimer > 40 && this.actionTimer < counter - 15) {
                            Actor attackBomb = null;

                            int bombAction = GameCanvas.randomInRange(0, 5);
                            int randomPosX = GameCanvas.randomInRange(-60, 60);
                            int randomPosY = GameCanvas.randomInRange(-80, 80);
                            switch (bombAction) {
                                case 0:
                                    attackBomb = GameCanvas.createSprite(95, 13, true, this, null);
                                    break;
                                case 1:
                                    attackBomb = GameCanvas.createSprite(95, 14, true, this, null);
                                    break;
                                case 2:
                                    attackBomb = GameCanvas.createSprite(95, 15, true, this, null);
                                    break;
                                case 3:
                                    attackBomb = GameCanvas.createSprite(95, 16, true, this, null);
                                    break;
                                case 4:
                                    attackBomb = GameCanvas.createSprite(95, 17, true, this, null);
                                    break;
                                case 5:
                                    attackBomb = GameCanvas.createSprite(95, 18, true, this, null);
                                    break;
                                default:
                                    break;
                            }

                            attackBomb.setFlag(1, false);
                            attackBomb.attributes = this.attributes;
                            attackBomb.copyPosition(this, true);
                            attackBomb.setLevel(this.attributes[21], false);

                            attackBomb.posX = this.parent.posX + randomPosX;
                            attackBomb.posY = this.parent.posY + randomPosY;
                            attackBomb.baseY = attackBomb.posY;
                        }

                    }

                } else {
                    if ((getAction() == 13 || getAction() == 14 || getAction() == 15 || getAction() == 16 || getAction() == 17 || getAction() == 18) && this.actionTimer == 5) {

                        Actor firstPiece = null;
                        Actor secondPiece = null;
                        newPosX = GameCanvas.randomInRange(0, 6);
                        int secondAction = GameCanvas.randomInRange(0, 4);
                        switch (newPosX) {
                            case 0:
                                firstPiece = GameCanvas.createSprite(94, 0, true, this, null);
                                secondPiece = GameCanvas.createSprite(94, 7, true, this, null);
                                break;
                            case 1:
                                firstPiece = GameCanvas.createSprite(94, 1, true, this, null);
                                secondPiece = GameCanvas.createSprite(94, 8, true, this, null);
                                break;
                            case 2:
                                firstPiece = GameCanvas.createSprite(94, 2, true, this, null);
                                secondPiece = GameCanvas.createSprite(94, 9, true, this, null);
                                break;
                            case 3:
                                firstPiece = GameCanvas.createSprite(94, 3, true, this, null);
                                secondPiece = GameCanvas.createSprite(94, 10, true, this, null);
                                break;
                            case 4:
                                firstPiece = GameCanvas.createSprite(94, 4, true, this, null);
                                secondPiece = GameCanvas.createSprite(94, 11, true, this, null);
                                break;
                            case 5:
                                firstPiece = GameCanvas.createSprite(94, 5, true, this, null);
                                switch (secondAction) {
                                    case 0:
                                        secondPiece = GameCanvas.createSprite(94, 7, true, this, null);
                                        break;
                                    case 1:
                                        secondPiece = GameCanvas.createSprite(94, 8, true, this, null);
                                        break;
                                    case 2:
                                        secondPiece = GameCanvas.createSprite(94, 9, true, this, null);
                                        break;
                                    case 3:
                                        secondPiece = GameCanvas.createSprite(94, 10, true, this, null);
                                        break;
                                    case 4:
                                        secondPiece = GameCanvas.createSprite(94, 11, true, this, null);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 6:
                                firstPiece = GameCanvas.createSprite(94, 6, true, this, null);
                                switch (secondAction) {
                                    case 0:
                                        secondPiece = GameCanvas.createSprite(94, 7, true, this, null);
                                        break;
                                    case 1:
                                        secondPiece = GameCanvas.createSprite(94, 8, true, this, null);
                                        break;
                                    case 2:
                                        secondPiece = GameCanvas.createSprite(94, 9, true, this, null);
                                        break;
                                    case 3:
                                        secondPiece = GameCanvas.createSprite(94, 10, true, this, null);
                                        break;
                                    case 4:
                                        secondPiece = GameCanvas.createSprite(94, 11, true, this, null);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }

                        firstPiece.setFlag(1, false);
                        firstPiece.attributes = this.attributes;
                        firstPiece.copyPosition(this, true);
                        firstPiece.setLevel(this.attributes[21], false);

                        firstPiece.posX = firstPiece.parent.posX;
                        firstPiece.posY = firstPiece.parent.posY;
                        firstPiece.baseY = firstPiece.posY;

                        secondPiece.setFlag(1, false);
                        secondPiece.attributes = this.attributes;
                        secondPiece.copyPosition(this, true);
                        secondPiece.setLevel(this.attributes[21], false);

                        secondPiece.posX = firstPiece.parent.posX;
                        secondPiece.posY = firstPiece.parent.posY;
                        secondPiece.baseY = secondPiece.posY;
                    }

                    if (this.animEnded) {
                        despawn();
                    }
                }
                break;
            case 100:
                if (this.parent.poisoned && !this.parent.busy) {
                    this.posX = this.parent.posX;
                    this.baseY = this.parent.baseY;
                    this.posY = this.baseY;
                } else {
                    despawn();
                }
                break;
            case 102:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        despawn();
                    } else if (this.actionTimer > 4 && this.actionTimer < counter - 20 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor blueBullet = GameCanvas.createSprite(102, 1, true, this, null);
                            blueBullet.setFlag(1, false);
                            blueBullet.attributes = this.attributes;
                            blueBullet.copyPosition(this, true);
                            blueBullet.setLevel(this.attributes[21], false);
                            blueBullet.changed = true;
                            if (value == 0) {
                                blueBullet.angle = 75;
                            } else if (value == 1) {
                                blueBullet.angle = 85;
                            } else if (value == 2) {
                                blueBullet.angle = 95;
                            } else if (value == 3) {
                                blueBullet.angle = 105;
                            }
                            blueBullet.angleStep = 8;
                        }
                    }

                } else if (this.actionTimer > 20) {
                    despawn();
                } else if (this.changed) {
                    value = cosOf(this.angle) * this.bonus >> 14;
                    newPosX = sinOf(this.angle) * this.bonus >> 14;
                    this.posX = this.parent.posX + value;
                    this.posY = this.parent.baseY + newPosX;
                    this.baseY = this.posY;
                    this.bonus = (short) (this.bonus + this.angleStep);
                } else {
                    this.posX += this.velocityX;
                    this.posY += this.velocityY;
                    this.baseY = this.posY;
                }
                break;
            case 103:
                if (getAction() == 0) {
                    if (this.actionTimer > 200) {
                        despawn();
                    } else if (this.actionTimer > 4 && this.actionTimer < 60 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 3; value++) {
                            Actor blueBullet = GameCanvas.createSprite(103, 1, true, this, null);
                            blueBullet.setFlag(1, false);
                            blueBullet.attributes = this.attributes;
                            blueBullet.copyPosition(this, true);
                            blueBullet.setLevel(this.attributes[21], false);
                            blueBullet.changed = true;

                            blueBullet.posX = this.parent.posX + 7 + GameCanvas.randomInRange(-10, 10);
                            blueBullet.posY = this.parent.posY + GameCanvas.randomInRange(-10, 10);
                            blueBullet.baseY = blueBullet.posY;

                            blueBullet.velocityX = -20;
                            blueBullet.velocityY = -1;
                        }

                        for (value = 0; value < 3; value++) {
                            Actor blueBullet = GameCanvas.createSprite(103, 1, true, this, null);
                            blueBullet.setFlag(1, false);
                            blueBullet.attributes = this.attributes;
                            blueBullet.copyPosition(this, true);
                            blueBullet.setLevel(this.attributes[21], false);
                            blueBullet.changed = false;

                            blueBullet.posX = this.parent.posX + 7 + GameCanvas.randomInRange(-10, 10);
                            blueBullet.posY = this.parent.posY + GameCanvas.randomInRange(-10, 10);
                            blueBullet.baseY = blueBullet.posY;

                            blueBullet.velocityX = 20;
                            blueBullet.velocityY = -1;
                        }

                    }

                } else {
                    if (this.actionTimer > 200) {
                        despawn();
                    }

                    this.posX += this.velocityX;
                    this.posY += this.velocityY;
                    this.baseY = this.posY;

                    if ((this.velocityX == 20 || this.velocityX == -20) && this.actionTimer > 2) {
                        this.changed = !this.changed;
                    }

                    if (this.changed) {
                        this.velocityX += 2;
                    } else {
                        this.velocityX -= 2;
                    }

                    if (this.actionTimer >= 60) {
                        if (this.actionTimer < 100 && this.actionTimer % 25 == 0) {
                            this.velocityY--;
                        } else if (this.actionTimer > 100 && this.actionTimer % 3 == 0) {
                            this.velocityY--;
                        }

                    }

                }

                break;
            case 107:
                if (getAction() == 0) {
                    if (this.actionTimer > 80) {
                        despawn();
                    } else if (this.actionTimer > 4 && this.actionTimer < 45 && this.actionTimer % 5 == 0) {
                        value = GameCanvas.randomInRange(3, 6);
                        for (newPosX = 0; newPosX < value; newPosX++) {
                            short startAngle = (short) GameCanvas.randomInRange(35, 55);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor blackBullet = GameCanvas.createSprite(107, 1, true, this, null);
                            blackBullet.setFlag(1, false);
                            blackBullet.attributes = this.attributes;
                            blackBullet.copyPosition(this, true);
                            blackBullet.setLevel(this.attributes[21], false);
                            blackBullet.changed = true;
                            blackBullet.frameIndex = this.actionTimer;
                            blackBullet.angle = startAngle;
                            blackBullet.angleStep = stepSize;
                        }

                        for (newPosX = 0; newPosX < value; newPosX++) {
                            short startAngle = (short) GameCanvas.randomInRange(125, 145);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor blackBullet = GameCanvas.createSprite(107, 1, true, this, null);
                            blackBullet.setFlag(1, false);
                            blackBullet.attributes = this.attributes;
                            blackBullet.copyPosition(this, true);
                            blackBullet.setLevel(this.attributes[21], false);
                            blackBullet.changed = true;
                            blackBullet.frameIndex = this.actionTimer;
                            blackBullet.angle = startAngle;
                            blackBullet.angleStep = stepSize;
                        }

                    }

                } else if (this.actionTimer > 30) {
                    despawn();
                } else if (this.changed) {
                    value = cosOf(this.angle) * this.bonus >> 14;
                    newPosX = sinOf(this.angle) * this.bonus >> 14;
                    this.posX = this.parent.posX + value;
                    this.posY = (this.parent.baseY - (this.frameIndex / 5 * 2) - 14) + newPosX;
                    this.baseY = this.posY;

                    this.bonus = (short) (this.bonus + this.angleStep);
                }

                break;
            case 108:
                if (getAction() == 0) {
                    if (this.actionTimer > 70) {
                        despawn();
                    } else if (this.actionTimer > 4 && this.actionTimer < 35 && this.actionTimer % 5 == 0) {
                        value = GameCanvas.randomInRange(3, 6);
                        for (newPosX = 0; newPosX < value; newPosX++) {
                            int randomDistance = GameCanvas.randomInRange(90, 150);
                            short startAngle = (short) GameCanvas.randomInRange(215, 235);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor blackBullet = GameCanvas.createSprite(108, 1, true, this, null);
                            blackBullet.setFlag(1, false);
                            blackBullet.attributes = this.attributes;
                            blackBullet.copyPosition(this, true);
                            blackBullet.setLevel(this.attributes[21], false);
                            blackBullet.changed = true;
                            blackBullet.frameIndex = this.actionTimer;
                            blackBullet.bonus = (short) randomDistance;
                            blackBullet.angle = startAngle;
                            blackBullet.angleStep = stepSize;

                            blackBullet.posX = this.parent.posX + (cosOf(blackBullet.angle) * randomDistance >> 14);
                            blackBullet.posY = this.parent.posY - 45 + this.actionTimer + (sinOf(blackBullet.angle) * randomDistance >> 14);
                            blackBullet.baseY = blackBullet.posY;
                        }

                        for (newPosX = 0; newPosX < value; newPosX++) {
                            int randomDistance = GameCanvas.randomInRange(90, 150);
                            short startAngle = (short) GameCanvas.randomInRange(305, 325);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor purpleBullet = GameCanvas.createSprite(108, 1, true, this, null);
                            purpleBullet.setFlag(1, false);
                            purpleBullet.attributes = this.attributes;
                            purpleBullet.copyPosition(this, true);
                            purpleBullet.setLevel(this.attributes[21], false);
                            purpleBullet.changed = true;
                            purpleBullet.frameIndex = this.actionTimer;
                            purpleBullet.bonus = (short) randomDistance;
                            purpleBullet.angle = startAngle;
                            purpleBullet.angleStep = stepSize;

                            purpleBullet.posX = this.parent.posX + (cosOf(purpleBullet.angle) * randomDistance >> 14);
                            purpleBullet.posY = this.parent.posY - 45 + this.actionTimer + (sinOf(purpleBullet.angle) * randomDistance >> 14);
                            purpleBullet.baseY = purpleBullet.posY;
                        }

                    }

                } else {
                    if (this.actionTimer > 10 && this.angle >= 215 && this.angle <= 235 && this.posX >= this.parent.posX) {
                        despawn();
                    }
                    if (this.actionTimer > 10 && this.angle >= 305 && this.angle <= 325 && this.posX <= this.parent.posX) {
                        despawn();
                    }

                    if (this.changed) {
                        value = cosOf(this.angle) * this.bonus >> 14;
                        newPosX = sinOf(this.angle) * this.bonus >> 14;
                        this.posX = this.parent.posX + value;

                        this.posY = ((this.parent.posY - 45 + this.frameIndex) + newPosX);
                        this.baseY = this.posY;

                        this.bonus = (short) (this.bonus - this.angleStep);
                    }

                }

                break;
            case 109:
                if (getAction() == 0) {
                    if (this.actionTimer > 220) {
                        despawn();
                    } else if (this.actionTimer > 4 && this.actionTimer < 45) {
                        if (this.actionTimer % 3 == 0) {
                            for (value = 0; value < 4; value++) {
                                Actor fireTrail = GameCanvas.createSprite(109, 1, true, this, null);
                                fireTrail.setFlag(1, false);
                                fireTrail.attributes = this.attributes;
                                fireTrail.copyPosition(this, true);
                                fireTrail.setLevel(this.attributes[21], false);
                                fireTrail.changed = true;
                                fireTrail.bonus = 150;
                                fireTrail.angle = (short) GameCanvas.randomInRange(130, 140);
                                fireTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                                fireTrail.posX = this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(fireTrail.angle) * 150 >> 14);
                                fireTrail.posY = this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(fireTrail.angle) * 150 >> 14);
                                fireTrail.baseY = fireTrail.posY;
                            }

                            for (value = 0; value < 4; value++) {
                                Actor fireTrail = GameCanvas.createSprite(109, 1, true, this, null);
                                fireTrail.setFlag(1, false);
                                fireTrail.attributes = this.attributes;
                                fireTrail.copyPosition(this, true);
                                fireTrail.setLevel(this.attributes[21], false);
                                fireTrail.changed = true;
                                fireTrail.bonus = 150;
                                fireTrail.angle = (short) GameCanvas.randomInRange(40, 50);
                                fireTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                                fireTrail.posX = this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(fireTrail.angle) * 150 >> 14);
                                fireTrail.posY = this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(fireTrail.angle) * 150 >> 14);
                                fireTrail.baseY = fireTrail.posY;
                            }

                        }

                    } else if (this.actionTimer > 135 && this.actionTimer < 170 && this.actionTimer % 3 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor blueTrail = GameCanvas.createSprite(109, 1, true, this, null);
                            blueTrail.setFlag(1, false);
                            blueTrail.attributes = this.attributes;
                            blueTrail.copyPosition(this, true);
                            blueTrail.setLevel(this.attributes[21], false);
                            blueTrail.changed = true;
                            blueTrail.bonus = 150;
                            blueTrail.angle = (short) GameCanvas.randomInRange(220, 230);
                            blueTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                            blueTrail.posX = this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(blueTrail.angle) * 150 >> 14);
                            blueTrail.posY = this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(blueTrail.angle) * 150 >> 14);
                            blueTrail.baseY = blueTrail.posY;
                        }

                        for (value = 0; value < 4; value++) {
                            Actor blueTrail = GameCanvas.createSprite(109, 1, true, this, null);
                            blueTrail.setFlag(1, false);
                            blueTrail.attributes = this.attributes;
                            blueTrail.copyPosition(this, true);
                            blueTrail.setLevel(this.attributes[21], false);
                            blueTrail.changed = true;
                            blueTrail.bonus = 150;
                            blueTrail.angle = (short) GameCanvas.randomInRange(310, 320);
                            blueTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                            blueTrail.posX = this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(blueTrail.angle) * 150 >> 14);
                            blueTrail.posY = this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(blueTrail.angle) * 150 >> 14);
                            blueTrail.baseY = blueTrail.posY;
                        }

                    }

                } else if (this.actionTimer > 70) {
                    despawn();
                } else if (this.changed) {
                    value = cosOf(this.angle) * this.bonus >> 14;
                    newPosX = sinOf(this.angle) * this.bonus >> 14;
                    this.posX = this.parent.posX + value;
                    this.posY = this.parent.baseY + newPosX;
                    this.baseY = this.posY;

                    this.bonus = (short) (this.bonus - this.angleStep);
                }
                break;
            case 117:
                if (getAction() == 0) {
                    if (this.actionTimer > 90) {
                        despawn();
                    } else if (this.actionTimer > 1 && this.actionTimer < 40 && this.actionTimer % 1 == 0) {
                        Actor progressBar = GameCanvas.createSprite(117, 1, true, this, null);
                        progressBar.setFlag(1, false);
                        progressBar.attributes = this.attributes;
                        progressBar.copyPosition(this, true);
                        progressBar.setLevel(this.attributes[21], false);
                        progressBar.changed = true;
                        progressBar.angle = (short) (this.actionTimer * 40);
                        progressBar.angleStep = 8;
                    }

                } else {
                    if (getAction() == 1) {
                        if (this.animEnded) {
                            playFrame(2, true);
                            this.actionTimer = 0;
                        }
                    } else if (getAction() == 2) {
                        if (this.actionTimer >= 30) {
                            playFrame(3, true);
                        }
                    } else if (getAction() == 3 && this.animEnded) {
                        despawn();
                    }

                    if (this.changed) {
                        value = cosOf(this.angle) * this.bonus >> 14;
                        newPosX = sinOf(this.angle) * this.bonus >> 14;
                        this.posX = this.parent.posX + value;
                        this.posY = this.parent.baseY + newPosX;
                        this.baseY = this.posY;

                        this.bonus = (short) (this.bonus + this.angleStep);
                    } else {
                        this.posX += this.velocityX;
                        this.posY += this.velocityY;
                        this.baseY = this.posY;
                    }

                }

                break;
            case 118:
                idleAction();
                break;
            case 119:
                updateSequence();
                break;
            case 122:
                updateDrop();
                break;
            case 127:
                if (this.changed) {
                    if (this.angle > 1080) {
                        despawn();
                    }

                    value = cosOf(this.angle) * this.bonus >> 14;
                    newPosX = sinOf(this.angle) * this.bonus >> 14;
                    this.posX = player.posX + value;
                    this.posY = player.baseY + newPosX;
                    this.baseY = this.posY;

                    this.angle = (short) (this.angle + this.angleStep);
                    this.bonus = (short) (this.bonus + 1);
                }
                break;
            case 128:
                if (this.actionTimer > 20) {
                    despawn();
                } else if (this.changed) {
                    value = cosOf(this.angle) * this.bonus >> 14;
                    newPosX = sinOf(this.angle) * this.bonus >> 14;
                    this.posX = player.posX + value;
                    this.posY = player.baseY + newPosX;
                    this.baseY = this.posY;

                    this.bonus = (short) (this.bonus + this.angleStep);
                }
                break;
            default:
                if ((this.animData.typeFlags & 4) != 0) {
                    updateMonster();
                    break;
                }
                break;
        }
        this.actionTimer = (short) (this.actionTimer + 1);
    }

    private boolean isStandalone() {
        if (this.sourceSkill != null || this.stateTable == null || this.animData == null || (this.animData.typeFlags & 4) == 0) {
            return false;
        }
        return true;
    }

    public static boolean isDisabled() {
        return false;
    }

    private void startAnimation(int scriptIndex) {
        if (scriptIndex < 0) {
            return;
        }
        this.scriptRunning = true;
        this.scriptIndex = scriptIndex;
        this.scriptLine = 0;

        this.scriptPaused = false;
    }

    public final void advanceFrame() {
        this.scriptPaused = false;

        this.scriptLine++;
        short[][] script = (short[][]) GameCanvas.scriptData.get(this.scriptIndex);
        if (this.scriptLine < script.length - 1) {

            executeScript(script[this.scriptLine]);
        } else {

            restoreAnimation(false);
        }
    }

    public final void stepAnimation() {

        this.scriptPaused = false;

        this.scriptLine++;
        short[][] script = (short[][]) GameCanvas.scriptData.get(this.scriptIndex);
        if (this.scriptLine < script.length - 1) {

        } else {

            restoreAnimation(false);
        }
    }

    private void restoreAnimation(boolean restoreAll) {
        if (restoreAll) {
            while (!this.callStack.empty()) {
                int[] saved = (int[]) this.callStack.pop();
                startAnimation(saved[0]);
                this.scriptLine = saved[1];
            }

            this.callStack.removeAllElements();
        } else if (!this.callStack.empty()) {
            int[] saved = (int[]) this.callStack.pop();
            startAnimation(saved[0]);
            this.scriptLine = saved[1];
            return;
        }
        this.scriptRunning = false;
        this.scriptPaused = true;
    }

    public final void updateBehavior() {
        if (this.scriptRunning) {
            }
        else if (this.typeId == 0) {

            if (!hasFlag(8) && !this.scriptRunning) {
                startAnimation(this.scriptIndex);
            }
        }
        else if (!this.triggered) {

            if (containsPoint(player.posX, player.baseY, getWorldBox())) {
                if (isDisabled()) {
                    if (!player.locked) {
                        if (partner == null) {
                            partner.posY = this.baseY - 40;
                            partner.baseY++;
                        }
                        if (GameCanvas.isKeyPressed(16)) {
                            this.triggered = true;

                            startAnimation(this.scriptIndex);
                            this.locked = true;

                            player.locked = true;
                            playFrame(0, true);

                            player.setState((byte) 0);
                            player.applyQueuedState();
                        }
                    }
                } else {

                    this.triggered = true;
                    startAnimation(this.scriptIndex);
                }
            } else if (partner != null && partner.parent == this) {
                partner.despawn();

                partner = null;
            }
        }
        else if (isDisabled()) {

            if (!this.scriptRunning) {
                this.triggered = false;

                this.locked = false;

                player.locked = false;
            }
        }
        else {

            if (!containsPoint(player.posX, player.baseY, getWorldBox())) {
                this.triggered = false;
                 }
        }
        if (this.scriptRunning) {
            if (!GameCanvas.getInstance().scriptBlocked && !GameCanvas.scriptsPaused) {
                executeScript(((short[][]) GameCanvas.scriptData.get(this.scriptIndex))[this.scriptLine]);
            }
        }
    }

    // Runs one script command; cmd[0] is the opcode, the rest are its arguments.
    private void executeScript(short cmd[])
    {
        if(scriptPaused)
            return;
        switch(cmd[0])
        {
        case -1: 
            advanceFrame();
            return;

        case 7: // '\007'
            scriptLine = cmd[1];
            break;

        case 4: // '\004'
            advanceFrame();
            return;

        case 5: // '\005'
            advanceFrame();
            return;

        case 6: // '\006'
            scriptLine = cmd[1];
            break;

        case 8: // '\b'
            if(cmd.length > 1)
                restoreAnimation(cmd[1] == 1);
            else
                restoreAnimation(false);
            return;

        case 0: // '\0'
            if(scriptWaitTicks++ < cmd[1])
                return;
            scriptWaitTicks = 0;
            break;

        case 1: // '\001'
            short varIndex = cmd[1];
            short op = cmd[2];
            switch(cmd[3])
            {
            case 0: // '\0'
                GameCanvas.scriptVars[varIndex] = applyOperator(GameCanvas.scriptVars[varIndex], op, cmd[4]);
                break;

            case 1: // '\001'
                GameCanvas.scriptVars[varIndex] = applyOperator(GameCanvas.scriptVars[varIndex], op, GameCanvas.scriptVars[cmd[5]]);
                break;
            }
            advanceFrame();
            return;

        case 2: // '\002'
            boolean matched = false;
            short testIndex = cmd[1];
            short testOp = cmd[2];
            switch(cmd[3])
            {
            case 0: // '\0'
                matched = checkCondition(GameCanvas.scriptVars[testIndex], testOp, cmd[4]);
                break;

            case 1: // '\001'
                matched = checkCondition(GameCanvas.scriptVars[testIndex], testOp, GameCanvas.scriptVars[cmd[5]]);
                break;
            }
            if(matched)
                advanceFrame();
            else
            {
                scriptLine = cmd[cmd.length - 1];
                advanceFrame();
            }
            return;

        case 3: // '\003'
            scriptLine = cmd[1];
            break;

        case 11: // '\013'
            scriptPaused = true;
            ObjectList optionList = new ObjectList();
            for(int i = 1; i < cmd.length - 1; i++)
                if(cmd[i] != -1)
                    optionList.add(GameCanvas.stringTable[cmd[i]]);

            String options[] = new String[optionList.size];
            optionList.copyTo(options);
            GameCanvas.openOptionMenu(GameCanvas.getInstance(), null, options, this, cmd[7]);
            return;

        case 10: // '\n'
            GameCanvas.showDialog(GameCanvas.getInstance(), cmd[1] != -1 ? GameCanvas.stringTable[cmd[1]] : null, GameCanvas.stringTable[cmd[2]], cmd[3], cmd[4] == 1, this, null, cmd[5] == 1);
            scriptPaused = true;
            return;

        case 9: // '\t'
            for(int i = 0; i < GameCanvas.scriptOwners.size; i++)
            {
                if(((Short)GameCanvas.scriptOwners.get(i)).shortValue() != cmd[1])
                    continue;
                callStack.push(new int[] {
                    scriptIndex, scriptLine + 1
                });
                scriptIndex = i;
                break;
            }

            if(scriptIndex >= 0)
            {
                startAnimation(scriptIndex);
                return;
            } else
            {
                return;
            }

        case 12: // '\f'
            scriptPaused = true;
            short shopItemIds[] = new short[40];
            for(int i = 0; i < shopItemIds.length; i++)
                shopItemIds[i] = cmd[i + 3];

            GameCanvas.showItemList(GameCanvas.getInstance(), cmd[1] == 0, cmd[2], shopItemIds, this, null);
            return;

        case 13: // '\r'
            if(cmd[1] >= 0)
                GameCanvas.setUnlocked(cmd[1]);
            GameCanvas.getInstance().sendEvent(21, 7, new Object[] {
                new Integer(cmd[2]), new Boolean(cmd[3] == 1)
            });
            break;

        case 14: // '\016'
            GameCanvas.setUnlocked(cmd[1]);
            break;

        case 15: // '\017'
            GameCanvas.clearUnlocked(cmd[1]);
            break;

        case 16: // '\020'
            scriptPaused = true;
            Actor chara;
            if(cmd[3] != -1)
                chara = (new Actor()).init(-1, cmd[3], 0, 0);
            else
                chara = null;
            ObjectList lines = new ObjectList();
            lines.add("");
            for(int i = 4; i <= 11; i++)
                if(cmd[i] != -1)
                    lines.add(GameCanvas.stringTable[cmd[i]]);

            lines.add("");
            String creditLines[] = new String[lines.size];
            lines.copyTo(creditLines);
            GameCanvas.showCredits(GameCanvas.getInstance(), creditLines, chara, cmd[16], cmd[15] == 1, this, null, cmd[1] == 1, cmd[2]);
            return;

        case 17: // '\021'
            scriptPaused = true;
            GameCanvas.openItemDialog(GameCanvas.getInstance(), GameCanvas.stringTable[cmd[1]], cmd[2], cmd[3], this, null);
            return;

        case 18: // '\022'
            GameCanvas.bossSpawned = true;
            break;

        case 19: // '\023'
            GameCanvas.bossSpawned = false;
            break;

        case 20: // '\024'
            if(GameCanvas.getInstance().getTopWidget() != null)
                GameCanvas.getInstance().getTopWidget().close();
            advanceFrame();
            return;

        case 21: // '\025'
            Actor stoppedActor;
            (stoppedActor = GameCanvas.actors[cmd[1]]).setFlag(8, true);
            if(stoppedActor == player || (stoppedActor.animData.typeFlags & 4) != 0)
                if(cmd[2] == 1)
                {
                    stoppedActor.setFlag(8, false);
                } else
                {
                    stoppedActor.setFlag(8, false);
                    stoppedActor.locked = true;
                }
            stoppedActor.posY = stoppedActor.baseY;
            stoppedActor.setState((byte)0);
            break;

        case 22: // '\026'
            Actor releasedActor;
            if((releasedActor = GameCanvas.actors[cmd[1]]) == player || (releasedActor.animData.typeFlags & 4) != 0)
            {
                releasedActor.locked = false;
                releasedActor.setFlag(8, false);
            } else
            {
                releasedActor.flags &= ~8;
            }
            advanceFrame();
            return;

        case 23: // '\027'
            Actor actingActor;
            (actingActor = GameCanvas.actors[cmd[1]]).setAction(cmd[2], true, true);
            if(cmd[3] == 1)
                actingActor.setFlag(1, true);
            else
                actingActor.setFlag(1, false);
            if(cmd[4] == 1)
                break;
            advanceFrame();
            return;

        case 24: // '\030'
            Actor placedActor;
            (placedActor = GameCanvas.actors[cmd[1]]).posX = cmd[2];
            placedActor.posY = cmd[3];
            placedActor.baseY = placedActor.posY;
            break;

        case 25: // '\031'
            Actor flaggedActor;
            (flaggedActor = GameCanvas.actors[cmd[1]]).setFlag(1 << cmd[2], cmd[3] == 1);
            if(1 << cmd[2] == 8 && cmd[3] == 1)
                flaggedActor.locked = false;
            if(1 << cmd[2] == 16 && cmd[3] == 1)
                flaggedActor.stunned = false;
            advanceFrame();
            return;

        case 26: // '\032'
            if(GameCanvas.actors != null)
            {
                for(int i = 0; i < GameCanvas.actors.length; i++)
                {
                    Actor each;
                    if((each = GameCanvas.actors[i]) == null || each.animData == null)
                        continue;
                    if((each.animData.typeFlags & 4) != 0)
                        each.setFlag(1 << cmd[1], cmd[2] == 1);
                }

            }
            advanceFrame();
            return;

        case 27: // '\033'
            Actor movingActor;
            (movingActor = GameCanvas.actors[cmd[1]]).targetX = cmd[7];
            movingActor.targetY = cmd[8];
            movingActor.spawnX = movingActor.targetX;
            movingActor.spawnBaseY = movingActor.targetY;
            movingActor.scriptWalking = true;
            movingActor.moveSpeed = (byte)cmd[6];
            movingActor.animStart = (byte)cmd[2];
            movingActor.animEnd = (byte)cmd[4];
            if(cmd[5] == 1)
                movingActor.walkMirrored = true;
            movingActor.mode = 0;
            if(cmd[9] == 1)
            {
                scriptPaused = true;
                movingActor.waitingActorId = currentId;
                return;
            } else
            {
                advanceFrame();
                return;
            }

        case 28: // '\034'
            Actor haltedActor;
            (haltedActor = GameCanvas.actors[cmd[1]]).targetX = (short)haltedActor.posX;
            haltedActor.targetY = (short)haltedActor.posY;
            haltedActor.spawnX = haltedActor.targetX;
            haltedActor.spawnBaseY = haltedActor.targetY;
            haltedActor.scriptWalking = false;
            haltedActor.moveSpeed = 0;
            haltedActor.animStart = (byte)cmd[2];
            if(cmd[3] == 1)
                haltedActor.walkMirrored = true;
            haltedActor.mode = 0;
            break;

        case 29: // '\035'
            Actor killedActor;
            (killedActor = GameCanvas.actors[cmd[1]]).attributes[2] = 0;
            killedActor.checkDeath();
            killedActor.setState((byte)7);
            break;

        case 30: // '\036'
            GameCanvas.playSound(cmd[1], cmd[2]);
            break;

        case 31: // '\037'
            GameCanvas.stopAllPlayers();
            break;

        case 32: // ' '
            GameCanvas.restartMusic();
            return;

        case 33: // '!'
            short red = cmd[2];
            short green = cmd[3];
            short blue = cmd[4];
            switch(cmd[1])
            {
            case -1: 
            case 0: // '\0'
                GameCanvas.fadeColor = 0;
                break;

            case 1: // '\001'
                GameCanvas.fadeColor = 16777215;
                break;

            case 2: // '\002'
                if(cmd[2] > 255)
                    red = 255;
                if(cmd[3] > 255)
                    green = 255;
                if(cmd[4] > 255)
                    blue = 255;
                GameCanvas.fadeColor = GameCanvas.rgb(red, green, blue);
                break;
            }
            scriptPaused = true;
            GameCanvas.fadeOut(this);
            return;

        case 34: // '"'
            short fadeInRed = cmd[2];
            short fadeInGreen = cmd[3];
            short fadeInBlue = cmd[4];
            switch(cmd[1])
            {
            case -1: 
            case 0: // '\0'
                GameCanvas.fadeColor = 0;
                break;

            case 1: // '\001'
                GameCanvas.fadeColor = 16777215;
                break;

            case 2: // '\002'
                GameCanvas.fadeColor = GameCanvas.rgb(fadeInRed, fadeInGreen, fadeInBlue);
                break;
            }
            scriptPaused = true;
            GameCanvas.fadeIn(this);
            return;

        case 35: // '#'
            GameCanvas.flashFrames = cmd[1];
            GameCanvas.flashRepeat = cmd[2];
            short flashRed = cmd[4];
            short flashGreen = cmd[5];
            short flashBlue = cmd[6];
            switch(cmd[3])
            {
            case -1: 
            case 0: // '\0'
                GameCanvas.flashColor = 0;
                break;

            case 1: // '\001'
                GameCanvas.flashColor = 16777215;
                break;

            case 2: // '\002'
                GameCanvas.flashColor = GameCanvas.rgb(flashRed, flashGreen, flashBlue);
                break;
            }
            scriptPaused = true;
            GameCanvas.startFlash(this);
            return;

        case 36: // '$'
            GameCanvas.blackScreen = true;
            break;

        case 37: // '%'
            GameCanvas.blackScreen = false;
            break;

        case 38: // '&'
            if(GameCanvas.actors != null)
            {
                for(int i = 0; i < GameCanvas.actors.length; i++)
                {
                    Actor each;
                    if((each = GameCanvas.actors[i]) != null && each.animData != null)
                    {
                        each.setState((byte)0);
                        each.setFlag(8, true);
                    }
                }

            }
            boolean levelFlag1 = cmd[1] == 1;
            boolean levelFlag2 = cmd[2] == 1;
            short level = cmd[3];
            short levelMode = cmd[4];
            short mapX = cmd[5];
            short mapY = cmd[6];
            short entry = cmd[7];
            if(cmd[8] == 1)
            {
                scriptPaused = true;
                String choices[] = new String[] {
                    "\u8FDB\u5165\u5173\u5361", "\u4E0D\u8FDB\u5165\u5173\u5361"
                };
                GameCanvas.showChoice(GameCanvas.getInstance(), choices, this, levelFlag1, levelFlag2, level, levelMode, mapX, mapY, entry);
            } else
            {
                if(GameCanvas.actors != null)
                {
                    for(int i = 0; i < GameCanvas.actors.length; i++)
                    {
                        Actor each;
                        if((each = GameCanvas.actors[i]) != null && each.animData != null)
                            each.setFlag(8, false);
                    }

                }
                enterStage(levelFlag1, levelFlag2, level, levelMode, mapX, mapY, entry);
            }
            advanceFrame();
            return;

        case 39: // '\''
            GameCanvas.getInstance().setEnabled(false);
            break;

        case 40: // '('
            if(cmd[2] == 0)
            {
                GameCanvas.cameraSprite = GameCanvas.actors[cmd[1]];
                if(GameCanvas.cameraSprite == null)
                    GameCanvas.cameraSprite = player;
                GameCanvas.moveCameraX(GameCanvas.cameraSprite.posX, 0, 0, true);
                GameCanvas.moveCameraY(GameCanvas.cameraSprite.baseY, 0, 0, true);
                GameCanvas.cacheDirty = true;
                GameCanvas.updateCamera();
            } else
            {
                GameCanvas.cameraSprite = GameCanvas.actors[cmd[1]];
                if(GameCanvas.cameraSprite == null)
                    GameCanvas.cameraSprite = player;
                GameCanvas.moveCameraX(GameCanvas.cameraSprite.posX, 0, 0, false);
                GameCanvas.moveCameraY(GameCanvas.cameraSprite.baseY, 0, 0, false);
                GameCanvas.updateCamera();
            }
            break;

        case 41: // ')'
            int flaggedCount = 0;
            int aliveCount = 0;
            GameCanvas.scriptVars[cmd[cmd.length - 1]] = 0;
            for(int i = 1; i <= cmd.length - 2; i++)
            {
                if(cmd[i] == -1)
                    continue;
                Actor each;
                if((each = GameCanvas.actors[cmd[i]]) == null)
                    continue;
                aliveCount++;
                if(each.hasFlag(4))
                    flaggedCount++;
            }

            if(aliveCount == flaggedCount)
                GameCanvas.scriptVars[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 42: // '*'
            GameCanvas.scriptVars[cmd[cmd.length - 1]] = 0;
            int remainingCount = 0;
            for(int i = 0; i <= GameCanvas.maxActorIndex; i++)
            {
                Actor each;
                if((each = GameCanvas.actors[i]) == null || each.stateTable == null || (each.animData.typeFlags & 4) == 0 || each.hasFlag(4))
                    continue;
                remainingCount++;
            }

            if(remainingCount == 0)
                GameCanvas.scriptVars[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 43: // '+'
            GameCanvas.setScriptsRunning(cmd[1] == 1);
            break;

        case 44: // ','
            GameCanvas.freezeSprites();
            break;

        case 45: // '-'
            GameCanvas.thawSprites();
            break;

        case 46: // '.'
            Hero hero;
            short itemId;
            EquipManager.addItems(itemId = cmd[2], cmd[3]);
            if(cmd[4] == 1)
            {
                hero = EquipManager.getPiece(itemId);
                GameCanvas.equipmentManager.equip(hero);
            }
            if(cmd[5] == 1)
                GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[itemId].name).append(" ").append(cmd[3]).toString(), 65280);
            if(cmd[6] == 1)
            {
                scriptPaused = true;
                GameCanvas.showMessage(GameCanvas.getInstance(), (new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[itemId].name).append(" ").append(cmd[3]).toString(), -1, 1, this, null);
                return;
            } else
            {
                advanceFrame();
                return;
            }

        case 47: // '/'
            Hero piece;
            if((piece = EquipManager.getPiece(itemId = cmd[1])) != null)
            {
                if(piece.selected)
                    GameCanvas.equipmentManager.unequip(piece);
                EquipManager.removeItems(piece, cmd[2]);
            }
            if(cmd[3] == 1)
            {
                scriptPaused = true;
                GameCanvas.showMessage(GameCanvas.getInstance(), (new StringBuffer()).append("\u5931\u53BB").append(EquipManager.items[itemId].name).toString(), -1, 2, this, null);
                return;
            } else
            {
                advanceFrame();
                return;
            }

        case 48: // '0'
            short statId = cmd[2];
            short opType = cmd[1];
            short amount = (short)Math.abs(cmd[3]);
            switch(statId)
            {
            case 0: // '\0'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    player.attributes[2] = player.attributes[4];
                    break;

                case 1: // '\001'
                    if(amount >= player.attributes[4])
                        player.attributes[2] = player.attributes[4];
                    else
                    if(amount < 1)
                        player.attributes[2] = 1;
                    else
                        player.attributes[2] = amount;
                    break;

                case 2: // '\002'
                    if(player.attributes[2] + amount > player.attributes[4])
                        player.attributes[2] = player.attributes[4];
                    else
                        player.attributes[2] += amount;
                    break;

                case 3: // '\003'
                    if(player.attributes[2] - amount < 1)
                        player.attributes[2] = 1;
                    else
                        player.attributes[2] -= amount;
                    break;

                default:
                    break;
                }
                break;

            case 1: // '\001'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    player.attributes[3] = player.attributes[5];
                    break;

                case 1: // '\001'
                    if(amount >= player.attributes[5])
                        player.attributes[3] = player.attributes[5];
                    else
                        player.attributes[3] = amount;
                    break;

                case 2: // '\002'
                    if(player.attributes[3] + amount > player.attributes[5])
                        player.attributes[3] = player.attributes[5];
                    else
                        player.attributes[3] += amount;
                    break;

                case 3: // '\003'
                    if(player.attributes[3] - amount < 0)
                        player.attributes[3] = 0;
                    else
                        player.attributes[3] -= amount;
                    break;

                default:
                    break;
                }
                break;

            case 7: // '\007'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    addExp(99999999);
                    break;

                case 1: // '\001'
                case 2: // '\002'
                    addExp(amount);
                    break;
                }
                break;

            case 2: // '\002'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    maxGauge = 99;
                    break;

                case 1: // '\001'
                    if(amount >= 99)
                        maxGauge = 99;
                    else
                        maxGauge = amount;
                    break;

                case 2: // '\002'
                    if(player.attributes[21] + amount >= 99)
                        maxGauge = 99;
                    else
                        maxGauge = player.attributes[21] + amount;
                    break;

                default:
                    break;
                }
                debugMode = true;
                break;

            case 3: // '\003'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    GameCanvas.difficulty3 = 9999;
                    break;

                case 1: // '\001'
                    if(amount >= 9999)
                        GameCanvas.difficulty3 = 9999;
                    else
                        GameCanvas.difficulty3 = amount;
                    break;

                case 2: // '\002'
                    if(GameCanvas.difficulty3 + amount > 9999)
                        GameCanvas.difficulty3 = 9999;
                    else
                        GameCanvas.difficulty3 += amount;
                    break;

                case 3: // '\003'
                    if(GameCanvas.difficulty3 - amount < 0)
                        GameCanvas.difficulty3 = 0;
                    else
                        GameCanvas.difficulty3 -= amount;
                    break;

                default:
                    break;
                }
                break;

            case 4: // '\004'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    GameCanvas.lives = 9999;
                    break;

                case 1: // '\001'
                    if(amount >= 9999)
                        GameCanvas.lives = 9999;
                    else
                        GameCanvas.lives = amount;
                    break;

                case 2: // '\002'
                    if(GameCanvas.lives + amount > 9999)
                        GameCanvas.lives = 9999;
                    else
                        GameCanvas.lives += amount;
                    break;

                case 3: // '\003'
                    if(GameCanvas.lives - amount < 0)
                        GameCanvas.lives = 0;
                    else
                        GameCanvas.lives -= amount;
                    break;

                default:
                    break;
                }
                break;

            case 5: // '\005'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    GameCanvas.talentPoints = 9999;
                    break;

                case 1: // '\001'
                    if(amount >= 9999)
                        GameCanvas.talentPoints = 9999;
                    else
                        GameCanvas.talentPoints = amount;
                    break;

                case 2: // '\002'
                    if(GameCanvas.talentPoints + amount >= 9999)
                        GameCanvas.talentPoints = 9999;
                    else
                        GameCanvas.talentPoints += amount;
                    break;

                case 3: // '\003'
                    if(GameCanvas.talentPoints - amount < 0)
                        GameCanvas.talentPoints = 0;
                    else
                        GameCanvas.talentPoints -= amount;
                    break;

                default:
                    break;
                }
                break;

            case 6: // '\006'
                switch(opType)
                {
                case -1: 
                case 0: // '\0'
                    GameCanvas.gold = 999999;
                    break;

                case 1: // '\001'
                    if(amount > 999999)
                        GameCanvas.gold = 999999;
                    else
                        GameCanvas.gold = amount;
                    break;

                case 2: // '\002'
                    if(GameCanvas.gold + amount > 999999)
                        GameCanvas.gold = 999999;
                    else
                        GameCanvas.gold += amount;
                    break;

                case 3: // '\003'
                    if(GameCanvas.gold - amount < 0)
                        GameCanvas.gold = 0;
                    else
                        GameCanvas.gold -= amount;
                    break;

                default:
                    break;
                }
                break;
            }
            advanceFrame();
            return;

        case 49: // '1'
            GameCanvas.shakeCamera(cmd[1], cmd[2]);
            break;

        case 50: // '2'
            GameCanvas.battleMode = true;
            GameCanvas.battleStarted = true;
            GameCanvas.battleModeTimer = 10;
            player.queueState((byte)cmd[1], true);
            player.attackIndex = (byte)cmd[2];
            player.facing = (byte)cmd[3];
            break;

        case 51: // '3'
            Actor commandedActor;
            (commandedActor = GameCanvas.actors[cmd[1]]).queueState((byte)cmd[2], true);
            commandedActor.attackIndex = (byte)cmd[3];
            break;

        case 52: // '4'
            GameCanvas.scriptVars[cmd[1]] = (short)GameCanvas.randomInRange(cmd[2], cmd[3]);
            return;

        case 53: // '5'
            GameCanvas.finishSideTask(GameCanvas.sideTasks[cmd[1]]);
            break;

        case 54: // '6'
            GameCanvas.resetSideTask(GameCanvas.sideTasks[cmd[1]], cmd[2] == 1);
            break;

        case 55: // '7'
            GameCanvas.scriptVars[cmd[1]] = (short)(GameCanvas.sideTasks[cmd[2]].available && !GameCanvas.sideTasks[cmd[2]].flagged ? 1 : 0);
            break;

        case 56: // '8'
            ProfileRecord task;
            GameCanvas.startSideTask(task = GameCanvas.sideTasks[cmd[1]]);
            if(cmd[2] == 1)
            {
                GameCanvas.openTaskInfo(GameCanvas.getInstance(), task, false, this, null);
                scriptPaused = true;
                return;
            } else
            {
                advanceFrame();
                return;
            }

        default:
            break;

        case 58: // ':'
            GameCanvas.sideTasks[cmd[1]].available = true;
            break;

        case 59: // ';'
            ProfileRecord offeredTask;
            if((offeredTask = GameCanvas.sideTasks[cmd[29]]).unlocked && !offeredTask.visible && !offeredTask.flagged)
            {
                Actor offerOwner = GameCanvas.createSprite(1, 0, true, null, null);
                ObjectList offerRows = new ObjectList();
                for(int i = 0; i < 3; i++)
                {
                    int base = 1 + i * 4;
                    if(cmd[base + 2] != -1)
                        offerRows.add(new short[] {
                            10, cmd[base + 1], cmd[base + 2], cmd[base + 0], cmd[base + 3], 0
                        });
                }

                offerRows.add(new short[] {
                    60
                });
                offerRows.add(new short[] {
                    2, 91, 4, 0, 1, -1, (short)(offerRows.size + 4)
                });
                offerRows.add(new short[] {
                    10, cmd[18], cmd[19], cmd[17], 0, 0
                });
                offerRows.add(new short[] {
                    25, offerOwner.currentId, 6, 1
                });
                offerRows.add(new short[] {
                    22, player.currentId
                });
                offerRows.add(new short[] {
                    8, 1
                });
                offerRows.add(new short[] {
                    4
                });
                offerRows.add(new short[] {
                    56, cmd[29], 1
                });
                if(cmd[15] != -1)
                    offerRows.add(new short[] {
                        10, cmd[14], cmd[15], cmd[13], 0, 0
                    });
                offerRows.add(new short[] {
                    14, cmd[31]
                });
                offerRows.add(new short[] {
                    14, cmd[32]
                });
                offerRows.add(new short[] {
                    25, offerOwner.currentId, 6, 1
                });
                offerRows.add(new short[] {
                    22, player.currentId
                });
                if(cmd[30] == 1)
                    offerRows.add(new short[] {
                        8, 1
                    });
                offerRows.add(new short[] {
                    -1
                });
                if(offerRows.size <= 0)
                {
                    advanceFrame();
                    return;
                }
                short taskLines[][] = new short[offerRows.size][];
                for(int i = 0; i < taskLines.length; i++)
                    taskLines[i] = (short[])offerRows.get(i);

                callStack.push(new int[] {
                    scriptIndex, scriptLine + 1
                });
                offerOwner.scriptIndex = GameCanvas.scriptSlots;
                scriptIndex = offerOwner.scriptIndex;
                GameCanvas.addScript(offerOwner.currentId, taskLines);
                scriptPaused = true;
                startAnimation(offerOwner.scriptIndex);
            } else
            if(offeredTask.unlocked && offeredTask.visible && !offeredTask.available)
            {
                Actor reminderOwner = GameCanvas.createSprite(1, 0, true, this, null);
                ObjectList reminderRows = new ObjectList();
                for(int i = 0; i < 2; i++)
                {
                    int base = 21 + i * 4;
                    if(cmd[base + 2] != -1)
                        reminderRows.add(new short[] {
                            10, cmd[base + 1], cmd[base + 2], cmd[base + 0], cmd[base + 3]
                        });
                }

                reminderRows.add(new short[] {
                    25, reminderOwner.currentId, 6, 1
                });
                reminderRows.add(new short[] {
                    22, player.currentId
                });
                if(cmd[30] == 1)
                    reminderRows.add(new short[] {
                        8, 1
                    });
                reminderRows.add(new short[] {
                    -1
                });
                if(reminderRows.size <= 0)
                {
                    advanceFrame();
                    return;
                }
                short reminderLines[][] = new short[reminderRows.size][];
                for(int i = 0; i < reminderLines.length; i++)
                    reminderLines[i] = (short[])reminderRows.get(i);

                callStack.push(new int[] {
                    scriptIndex, scriptLine + 1
                });
                reminderOwner.scriptIndex = GameCanvas.scriptSlots;
                scriptIndex = reminderOwner.scriptIndex;
                GameCanvas.addScript(reminderOwner.currentId, reminderLines);
                scriptPaused = true;
                startAnimation(reminderOwner.scriptIndex);
            } else
            {
                advanceFrame();
            }
            return;

        case 60: // '<'
            GameCanvas.openOptionMenu(GameCanvas.getInstance(), null, new String[] {
                "\u63A5\u53D7\u4EFB\u52A1", "\u4E0D\u63A5\u53D7\u4EFB\u52A1"
            }, this, 91);
            scriptPaused = true;
            return;

        case 61: // '='
            if(player != null && player.state != 0)
            {
                player.setState((byte)0);
                player.applyQueuedState();
            }
            GameCanvas.openStatusScreen(GameCanvas.getInstance());
            break;

        case 62: // '>'
            GameCanvas.saveGame(cmd[1]);
            if(cmd[2] == 1)
                GameCanvas.showMessage(GameCanvas.getInstance(), "\u4FDD\u5B58\u6210\u529F", -1, 1, this, "tipSaveFinish");
            advanceFrame();
            return;

        case 63: // '?'
            GameCanvas.openSaveMenu(GameCanvas.getInstance(), true);
            break;

        case 64: // '@'
            GameCanvas.running = false;
            break;

        case 66: // 'B'
            GameCanvas.scriptCounter++;
            break;

        case 67: // 'C'
            GameCanvas.scriptVars[cmd[cmd.length - 1]] = 0;
            short comboOp = cmd[1];
            if(checkCondition(GameCanvas.scriptCounter, comboOp, GameCanvas.scriptVars[cmd[2]]))
                GameCanvas.scriptVars[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 68: // 'D'
            GameCanvas.waitingForKey = true;
            GameCanvas.waitKeyMask = cmd[3];
            if(GameCanvas.waitKeyPressed && scriptWaitTicks++ >= cmd[2])
            {
                GameCanvas.waitingForKey = false;
                scriptWaitTicks = 0;
                break;
            }
            return;

        case 69: // 'E'
            GameCanvas.busy = true;
            break;

        case 70: // 'F'
            Actor measuredActor;
            short curHp = (measuredActor = GameCanvas.actors[cmd[1]]).attributes[2];
            short maxHp = measuredActor.attributes[4];
            GameCanvas.scriptVars[cmd[2]] = (short)(curHp * 100 / maxHp);
            break;

        case 71: // 'G'
            if(cmd[1] == 1)
                GameCanvas.playerInvincible = true;
            else
            {
                GameCanvas.actors[cmd[2]].blocked = true;
            }
            advanceFrame();
            return;

        case 72: // 'H'
            if(cmd[1] == 1)
                GameCanvas.playerInvincible = false;
            else
            {
                GameCanvas.actors[cmd[2]].blocked = false;
            }
            advanceFrame();
            return;

        case 73: // 'I'
            Actor refilledActor = GameCanvas.actors[cmd[1]];
            switch(cmd[2])
            {
            case -1: 
            case 0: // '\0'
                refilledActor.fillHealth();
                break;

            case 1: // '\001'
                refilledActor.fillStamina();
                break;

            case 2: // '\002'
                refilledActor.fillHealth();
                refilledActor.fillStamina();
                break;
            }
            advanceFrame();
            return;

        case 74: // 'J'
            int yOffset;
            if(cmd[3] == -1)
                yOffset = 0;
            else
                yOffset = cmd[3] * 5;
            Actor emoteTarget = GameCanvas.actors[cmd[1]];
            short emoteId;
            if((emoteId = cmd[2]) == -1)
                emoteId = 0;
            Actor emote;
            (emote = GameCanvas.createSprite(23, emoteId, true, this, null)).posX = emoteTarget.posX;
            emote.posY = emoteTarget.baseY - 20 - yOffset;
            emote.baseY = emote.posY;
            if(cmd[4] == 1)
            {
                scriptPaused = true;
                emote.waitingActorId = currentId;
                return;
            } else
            {
                advanceFrame();
                return;
            }

        case 75: // 'K'
            if(cmd[3] == -1)
                GameCanvas.emoteOffset = 0;
            else
                GameCanvas.emoteOffset = cmd[3] * 5;
            Actor speaker = GameCanvas.actors[cmd[5]];
            short emoteAction = cmd[6];
            GameCanvas.emoteSprite.setAction(emoteAction, true, true);
            GameCanvas.emoteSprite.setFlag(16, false);
            emoteAnchor = speaker;
            GameCanvas.showDialog(GameCanvas.getInstance(), cmd[1] != -1 ? GameCanvas.stringTable[cmd[1]] : null, GameCanvas.stringTable[cmd[2]], cmd[3], cmd[4] == 1, this, null, cmd[8] == 1);
            scriptPaused = true;
            return;

        case 76: // 'L'
            GameCanvas.bannerVisible = true;
            if(cmd[4] == -1)
                ;
            GameCanvas.bannerTimer = 0;
            GameCanvas.bannerText = cmd[1] != -1 ? GameCanvas.stringTable[cmd[1]] : "\u8FDB\u5165\u5173\u5361";
            GameCanvas.bannerDelay = cmd[5];
            if(cmd[5] < 0)
                GameCanvas.bannerDelay = 0;
            switch(cmd[2])
            {
            case -1: 
            case 1: // '\001'
                GameCanvas.bannerY = 120;
                break;

            case 0: // '\0'
                GameCanvas.bannerY = 100;
                break;

            case 2: // '\002'
                GameCanvas.bannerY = 140;
                break;
            }
            switch(cmd[3])
            {
            case -1: 
            case 2: // '\002'
                GameCanvas.bannerX = 106;
                break;

            case 0: // '\0'
                GameCanvas.bannerX = 2;
                break;

            case 1: // '\001'
                GameCanvas.bannerX = 53;
                break;

            case 3: // '\003'
                GameCanvas.bannerX = 160;
                break;

            case 4: // '\004'
                GameCanvas.bannerX = 213;
                break;

            case 5: // '\005'
                GameCanvas.bannerX = 266;
                break;

            case 6: // '\006'
                GameCanvas.bannerX = 320;
                break;
            }
            advanceFrame();
            return;

        case 77: // 'M'
            GameCanvas.focusLocked = true;
            GameCanvas.focusActorId = currentId;
            break;

        case 78: // 'N'
            GameCanvas.focusLocked = false;
            GameCanvas.focusActorId = -1;
            break;

        case 79: // 'O'
            if(GameCanvas.questManager.getReadyTasks(typeId).length == 0)
                break;
            scriptPaused = true;
            GameCanvas.openNpcQuestList(GameCanvas.getInstance(), this, null);
            return;

        case 80: // 'P'
            if(GameCanvas.questManager.getStatus(cmd[1]) == 0)
            {
                Quest offeredQuest = GameCanvas.questManager.findTaskByLevel(cmd[1]);
                if(cmd[2] == 1)
                {
                    if(offeredQuest != null)
                    {
                        scriptPaused = true;
                        GameCanvas.openQuestDetail(GameCanvas.getInstance(), this, "", offeredQuest.type, "\u4efb\u52a1\u9886\u53d6");
                        return;
                    } else
                    {
                        advanceFrame();
                        return;
                    }
                }
                if(offeredQuest != null)
                    GameCanvas.questManager.acceptTask(offeredQuest.type);
            }
            advanceFrame();
            return;

        case 81: // 'Q'
            if(GameCanvas.questManager.isFinished(cmd[1]))
            {
                Quest quest;
                if((quest = GameCanvas.questManager.findTaskByLevel(cmd[1])) != null)
                {
                    scriptPaused = true;
                    if(GameCanvas.questManager.isLastStage(cmd[1]))
                        GameCanvas.openQuestDetail(GameCanvas.getInstance(), this, "", quest.type, "\u4efb\u52a1\u5b8c\u6210");
                    else
                        GameCanvas.openQuestDetail(GameCanvas.getInstance(), this, "", quest.type, "\u9636\u6bb5\u5b8c\u6210");
                    return;
                } else
                {
                    advanceFrame();
                    return;
                }
            } else
            {
                advanceFrame();
                return;
            }

        case 82: // 'R'
            if(checkCondition(GameCanvas.questManager.encodeState(cmd[1]), cmd[2], cmd[3]))
                GameCanvas.scriptVars[cmd[4]] = 1;
            else
                GameCanvas.scriptVars[cmd[4]] = 0;
            advanceFrame();
            return;

        case 83: // 'S'
            short questId = cmd[1];
            short stage = cmd[2];
            GameCanvas.questManager.setState(questId, stage);
            break;

        case 84: // 'T'
            scriptPaused = true;
            GameCanvas.showMessage(GameCanvas.getInstance(), GameCanvas.stringTable[cmd[1]], 0, 3, this, null);
            return;

        case 85: // 'U'
            scriptPaused = true;
            GameCanvas.showPrompt(GameCanvas.getInstance(), GameCanvas.stringTable[cmd[1]], 0, cmd[2], this, null);
            return;

        case 86: // 'V'
            Actor spawned = GameCanvas.createSprite(cmd[2], 0, true, null, null);
            if(cmd[1] != -1)
                spawned.parent = GameCanvas.actors[cmd[1]];
            if(cmd[3] == -1 && cmd[4] == -1)
            {
                spawned.posX = spawned.parent.posX;
                spawned.posY = spawned.parent.posY;
            } else
            {
                spawned.posX = cmd[3];
                spawned.posY = cmd[4];
            }
            spawned.baseY = spawned.posY;
            counter = cmd[5];
            for(int i = 0; i < scriptFlags.length; i++)
                scriptFlags[i] = false;

            advanceFrame();
            return;

        case 87: // 'W'
            short flagSlot = cmd[1];
            scriptFlags[flagSlot] = true;
            break;

        case 88: // 'X'
            short flagIndex = cmd[1];
            short rewardTier = cmd[2];
            if(!GameCanvas.eventFlags[flagIndex])
            {
                GameCanvas.eventFlags[flagIndex] = true;
                switch(rewardTier)
                {
                case 0: // '\0'
                    switch(GameCanvas.randomInRange(0, 5))
                    {
                    case 0: // '\0'
                        int rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 4 : 7;
                        int rewardCount = GameCanvas.randomInRange(1, 2);
                        EquipManager.addItems(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(8, 10);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(32, 34);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(44, 45);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 75 : 77;
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;
                    }
                    break;

                case 1: // '\001'
                    switch(GameCanvas.randomInRange(0, 5))
                    {
                    case 0: // '\0'
                        int rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 3 : 6;
                        int rewardCount = GameCanvas.randomInRange(1, 2);
                        EquipManager.addItems(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(11, 13);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(35, 37);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(46, 47);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 74 : 77;
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;
                    }
                    break;

                case 2: // '\002'
                    switch(GameCanvas.randomInRange(0, 5))
                    {
                    case 0: // '\0'
                        int rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 2 : 5;
                        int rewardCount = GameCanvas.randomInRange(1, 2);
                        EquipManager.addItems(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(14, 16);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(38, 40);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(48, 49);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 74 : 76;
                        EquipManager.addItems(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;
                    }
                    break;
                }
            }
            advanceFrame();
            return;

        case 89: // 'Y'
            scriptPaused = true;
            GameCanvas.openEnchantMenu(GameCanvas.getInstance(), this, null);
            return;

        case 90: // 'Z'
            if(EquipManager.bag.filterByTypes(new int[] {
                0, 1, 2, 3
            }).length == 0)
                GameCanvas.scriptVars[cmd[1]] = 0;
            else
                GameCanvas.scriptVars[cmd[1]] = 1;
            advanceFrame();
            return;

        case 91: // '['
            short effectId = cmd[1];
            for(int i = 0; i < GameCanvas.playerSkills.size; i++)
                if(GameCanvas.playerSkills.getEquipment(i).type == effectId + 2 && GameCanvas.playerSkills.getEquipment(i).level == 0)
                    GameCanvas.playerSkills.getEquipment(i).level = 1;

            advanceFrame();
            return;
        }
        advanceFrame();
    }

    private static boolean checkCondition(int a, int condition, int b) {
        switch (condition) {
            case 0:
                if (a < b) {
                    return true;
                }
                return false;
            case 1:
                if (a <= b) {
                    return true;
                }
                return false;
            case 2:
                if (a > b) {
                    return true;
                }
                return false;
            case 3:
                if (a >= b) {
                    return true;
                }
                return false;
            case 4:
                if (a == b) {
                    return true;
                }
                return false;
            case 5:
                if (a != b) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private static short applyOperator(int a, int operator, int b) {
        int result = a;
        switch (operator) {
            case 0:
                result = b;
                break;
            case 1:
                result = a + b;
                break;
            case 2:
                result = a - b;
                break;
            case 3:
                result = a * b;
                break;
            case 4:
                result = a / b;
                break;
            case 5:
                result = a % b;
                break;
            case 6:
                result = a + b;
                break;
            case 7:
                result = Math.abs(b);
                break;
            case 8:
                result = a & b;
                break;
            case 9:
                result = a | b;
                break;
            case 10:
                result = a ^ b;
                break;
            case 11:
                result = ~b;
                break;
            case 12:
                result = a << b;
                break;
            case 13:
                result = a >> b;
                break;
            default:
                break;
        }
        if (result > 32767) {
            throw new NumberFormatException("script");
        }
        return (short) result;
    }

    public final void draw(Graphics g) {
        if (GameCanvas.skillBackdrop && typeId != 95 && typeId != 94 && typeId != 96 && typeId != 97 && typeId != 98 && typeId != 99 && typeId != 60) {
            return;
        }
        if (!busy) {
            int dx = posX - GameCanvas.getCameraX() + GameCanvas.shakeX;
            int dy = posY - GameCanvas.getCameraY() + GameCanvas.shakeY;

            switch (typeId) {
                case 119: {
                    GameCanvas.loadFrameSet(119);
                    if (attributes[2] == 0) {
                        drawFrame(g, dx - 80, dy, 4, false, false);
                        return;
                    }
                    if (active4) {
                        drawFrame(g, dx - 80, dy, 3, false, false);
                    }
                    GameCanvas.drawNumberString(g, GameCanvas.images[frameIds[0]],
                        String.valueOf(attributes[2]), "0123456789", dx, dy,
                        GameCanvas.images[frameIds[0]].getWidth() / 10,
                        GameCanvas.images[frameIds[0]].getHeight(), 17, 1, 0);
                    return;
                }
                default:
                    // shadow on the ground while airborne
                    if (posY != baseY && typeId != 19 && typeId != 118) {
                        g.setColor(0x48475A);
                        g.fillRoundRect(dx - 12, baseY - GameCanvas.getCameraY() - 5, 24, 5, 8, 8);
                    }

                    if (typeId == 118) {
                        drawLines(g);
                        drawAt(g, dx - 2, dy + 23, hasFlag(1), false);
                        return;
                    }
                    drawAt(g, dx, dy, hasFlag(1), false);

                    // HP bar
                    if ((animData.typeFlags & 4) != 0 && attributes[4] > 0 && hpBarTimer > 0) {
                        short currentHp = attributes[2] > attributes[4] ? attributes[4] : attributes[2];
                        int barWidth = currentHp * 40 / attributes[4];
                        if (GameCanvas.gameState != 0) {
                            g.setColor(0xFF0000);
                            g.fillRect(dx - 12, dy, barWidth, 5);
                            g.setColor(0xFFFFFF);
                            g.drawRect(dx - 12, dy, 40, 5);
                        }
                    }

                    if (GameCanvas.questManager.getMark(typeId) == 2) {
                        GameCanvas.questDoneMark.updateAnimation();
                        GameCanvas.questDoneMark.drawAt(g, dx, dy - 40, false, false);
                        return;
                    }

                    if (GameCanvas.questManager.getMark(typeId) == 1) {
                        GameCanvas.questOfferMark.updateAnimation();
                        GameCanvas.questOfferMark.drawAt(g, dx, dy - 40, false, false);
                    }
                    break;
            }
        }
    }

    // dropWeights holds (id, weight) pairs; weights fill a table of 100 slots, unfilled slots mean no drop
    private int pickDrop() {
        if (dropWeights == null) {
            return -1;
        }
        int count = dropWeights.length / 2 - 1;
        short[] ids = new short[count];
        short[] weights = new short[count];
        for (int i = 0; i < count; i++) {
            ids[i] = dropWeights[i * 2];
            weights[i] = dropWeights[i * 2 + 1];
        }
        int filled = 0;
        byte[] table = new byte[100];
        for (byte entry = 0; entry < weights.length; entry++) {
            for (byte w = 0; w < weights[entry]; w++) {
                table[filled] = entry;
                filled++;
            }
        }
        for (; filled < 100; filled++) {
            table[filled] = -1;
        }
        byte picked = table[GameCanvas.randomInRange(0, 99)];
        return picked != -1 ? ids[picked] : picked;
    }

    private static void spawnDrop(Actor source) {
        int itemId;
        if ((itemId = source.pickDrop()) < 0) {
            return;
        }
        boolean isGold = itemId == 0;
        boolean lucky = GameCanvas.randomInRange(0, 999) < player.attributes[24];
        Actor drop;
        if (lucky) {
            drop = GameCanvas.createSprite(122, isGold ? 9 : EquipManager.items[itemId].category, true, null, null);
        } else {
            drop = GameCanvas.createSprite(122, isGold ? 10 : EquipManager.items[itemId].category, true, null, null);
        }
        drop.copyPosition(source);
        drop.attributes[2] = (short) itemId;
        if (isGold) {
            int goldLen = source.dropWeights.length;
            if (lucky) {
                drop.attributes[3] = (short) (GameCanvas.randomInRange(source.dropWeights[goldLen - 2] + source.attributes[21], source.dropWeights[goldLen - 1] + source.attributes[21] * 2) * 2);
            } else {
                drop.attributes[3] = (short) GameCanvas.randomInRange(source.dropWeights[goldLen - 2] + source.attributes[21], source.dropWeights[goldLen - 1] + source.attributes[21] * 2);
            }
        }
        drop.parent = source;
        drop.copyPosition(source);
        drop.state = 0;
        drop.followLeader();
        drop.triggerBox = new short[]{-20, -20, 20, 20};
        if (nearLeftEdge(drop.posX)) {
            drop.posX = GameCanvas.boundLeft + 10;
            return;
        }
        if (nearRightEdge(drop.posX)) {
            drop.posX = GameCanvas.boundRight - 10;
        }
    }

    private void updateDrop() {
        switch (state) {
            case 0:
                velocityY = -20;
                gravity = 3;
                state = 1;
                break;
            case 1:
                if (posY >= baseY && velocityY > 0) {
                    stopVertical();
                    state = 2;
                }
                break;
            case 2:
                if (containsPoint(player.posX, player.baseY, getWorldBox())) {
                    if (getAction() != 9 && getAction() != 10) {
                        if (EquipManager.addItems(attributes[2], 1)) {
                            GameCanvas.addMessage("\u5f97\u5230" + EquipManager.items[attributes[2]].name, 0x00FF00);
                        } else {
                            GameCanvas.addMessage(EquipManager.items[attributes[2]].name + "\u8fc7\u591a", 0xFF0000);
                        }
                    } else {
                        GameCanvas.addGold(attributes[3]);
                        if (attributes[3] != 0) {
                            GameCanvas.addMessage("\u5f97\u5230" + attributes[3] + "\u91d1", 0x00FF00);
                        }
                    }
                    state = 4;
                    break;
                }
                if (actionTimer > 500) {
                    actionTimer = 0;
                    state = 3;
                }
                break;
            case 3:
                despawn();
                break;
            case 4:
                despawn();
                break;
            default:
                break;
        }
        velocityX += accelX;
        posX += velocityX;
        velocityY += gravity;
        posY += velocityY + driftY;
        baseY += driftY;
        if (posY >= baseY && velocityY > 0) {
            posY = baseY;
        }
    }

    private void stopVertical() {
        gravity = 0;
        velocityY = 0;
    }

    private void despawn() {
        setFlag(68, true);
        active = false;
    }

    private short[] getWorldBox() {
        worldTriggerBox[0] = (short) (triggerBox[0] + posX);
        worldTriggerBox[1] = (short) (triggerBox[1] + baseY);
        worldTriggerBox[2] = (short) (triggerBox[2] + posX);
        worldTriggerBox[3] = (short) (triggerBox[3] + baseY);
        return worldTriggerBox;
    }

    private boolean boxesOverlap(short[] boxA, short[] boxB) {
        return intersects(boxA[0], boxA[1], boxA[2], boxA[3], boxB[0], boxB[1], boxB[2], boxB[3]);
    }

    private boolean isNear(Actor other, int rangeX, int rangeY) {
        return withinRange(posX, posY, other.posX, other.baseY, rangeX, rangeY);
    }

    private static boolean withinRange(int x1, int y1, int x2, int y2, int rangeX, int rangeY) {
        int distX = x2 - x1;
        int distY = y2 - y1;
        if (distX < 0) {
            distX = -distX;
        }
        if (distY < 0) {
            distY = -distY;
        }
        if (distY <= rangeY && distX <= rangeX) {
            return true;
        }
        return false;
    }

    private boolean containsPoint(int px, int py, short[] box) {
        if (!collisionDisabled && px <= box[2] && py <= box[3] && px >= box[0] && py >= box[1]) {
            return true;
        }
        return false;
    }

    private static int getTile(int col, int row) {
        if (GameCanvas.face4Dirs) {
            return GameCanvas.getTileValue(col, row, 2, true, false);
        }
        return GameCanvas.getTileValue(col, row, 2, false, false);
    }

    private void copyPosition(Actor source, boolean resetSpawn) {
        int offsetX = GameCanvas.randomInRange(0, 10);
        int offsetY = GameCanvas.randomInRange(0, 10);
        int offsetZ = GameCanvas.randomInRange(0, 10);
        posX = source.posX + offsetX;
        baseY = source.baseY + offsetZ;
        posY = source.posY + offsetY;
        if (resetSpawn) {
            spawnX = (short) posX;
            spawnY = (short) posY;
            spawnBaseY = (short) baseY;
            return;
        }
        spawnX = (short) (source.spawnX + offsetX);
        spawnY = (short) (source.spawnY + offsetY);
        spawnBaseY = (short) (source.spawnBaseY + offsetZ);
    }

    public final void copyPosition(Actor source) {
        copyPosition(source, false);
    }

    public final void setAction(int actionIdx, boolean force, boolean loop) {
        if (force | actionIdx != actionState[1]) {
            actionState[1] = actionIdx;
            actionState[3] = 0;
            actionState[2] = 0;
            actionState[0] = animData.getSequenceFrame(actionState[1], actionState[2]);
            animEnded = false;
            cachedFrame = -1;
            loopAction = loop;
            actionJustSet = true;
        }
    }

    public final void updateAnimation() {
        if (actionJustSet) {
            actionJustSet = false;
            return;
        }
        animEnded = animData.advanceSequence(actionState, loopAction);
    }

    public final void drawAt(Graphics g, int drawX, int drawY, boolean mirror, boolean reverse) {
        drawFrame(g, drawX, drawY, cachedFrame != -1 ? cachedFrame : actionState[0], mirror, reverse);
    }

    public final void drawFrame(Graphics g, int drawX, int drawY, int frameIdx, boolean mirror, boolean reverse) {
        animData.drawFrame(g, this, drawX, drawY, frameIdx, mirror, reverse);
    }

    public final int getAction() {
        return actionState[1];
    }

    private int getSequenceStep() {
        return actionState[2];
    }

    private int getSequenceLength() {
        return animData.sequenceLengths[actionState[1]];
    }

    private int getBoxValue(int index, boolean mirror) {
        return animData.getAnchorB(actionState[0], index, mirror);
    }

    private short[] getPrimaryBox(boolean mirror) {
        int frameIdx = actionState[0];
        bodyBox[0] = (short) (animData.getAnchorA(frameIdx, 0, mirror) + posX);
        bodyBox[1] = (short) (animData.getAnchorA(frameIdx, 1, mirror) + posY);
        bodyBox[2] = (short) (animData.getAnchorA(frameIdx, 2, mirror) + posX);
        bodyBox[3] = (short) (animData.getAnchorA(frameIdx, 3, mirror) + posY);
        return bodyBox;
    }

    private short[] getSecondaryBox(boolean mirror) {
        int frameIdx = actionState[0];
        attackBox[0] = (short) (animData.getAnchorB(frameIdx, 0, mirror) + posX);
        attackBox[1] = (short) (animData.getAnchorB(frameIdx, 1, mirror) + posY);
        attackBox[2] = (short) (animData.getAnchorB(frameIdx, 2, mirror) + posX);
        attackBox[3] = (short) (animData.getAnchorB(frameIdx, 3, mirror) + posY);
        return attackBox;
    }

    private boolean intersects(int leftA, int topA, int rightA, int bottomA,
                               int leftB, int topB, int rightB, int bottomB) {
        if (collisionDisabled) {
            return false;
        }
        if (leftA == rightA && topA == bottomA || leftB == rightB && topB == bottomB) {
            return false;
        }
        if (leftB < rightA && topB < bottomA && rightB > leftA && bottomB > topA) {
            return true;
        }
        return false;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    private void resetAnimation() {
        actionState[0] = 0;
        actionState[1] = 0;
        actionState[2] = 0;
        actionState[3] = 0;
        actionJustSet = false;
    }

    private void initEffects() {
        inflictEffects = new StatusEffect[11];
    }

    private void applyStatuses(Actor source) {
        if (!hasFlag(4)) {
            if (activeEffects == null) {
                activeEffects = new StatusEffect[11];
            }
            if (source != null && source.inflictEffects != null) {
                for (int i = 0; i < 11; i++) {
                    if (source.inflictEffects[i] != null) {
                        if (activeEffects[i] == null) {
                            activeEffects[i] = new StatusEffect(i);
                        }
                        if (i == 2) {
                            int chance = source.inflictEffects[i].inflictChance2;
                            int duration = source.inflictEffects[i].inflictTicks2;
                            if (chance > 0 && duration > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }
                                if (GameCanvas.randomInRange(0, 99) < chance) {
                                    activeEffects[i].apply(this, true, duration, duration);
                                }
                            }
                        } else if (i == 3) {
                            if (state != 5) {
                                int chance = source.inflictEffects[i].inflictChance3;
                                int duration = source.inflictEffects[i].inflictTicks3;
                                if (chance > 0 && duration > 0) {
                                    if (chance > 100) {
                                        chance = 100;
                                    }
                                    if (GameCanvas.randomInRange(0, 99) < chance) {
                                        activeEffects[i].apply(this, true, duration, duration);
                                    }
                                }
                            }
                        } else if (i == 4) {
                            int chance = source.inflictEffects[i].inflictChance4;
                            int duration = source.inflictEffects[i].inflictTicks4;
                            if (chance > 0 && duration > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }
                                if (GameCanvas.randomInRange(0, 99) < chance) {
                                    activeEffects[i].apply(this, true, duration, duration);
                                }
                            }
                        } else if (i == 5) {
                            int chance = source.inflictEffects[i].inflictChance5;
                            int duration = source.inflictEffects[i].inflictTicks5;
                            if (chance > 0 && duration > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }
                                if (GameCanvas.randomInRange(0, 99) < chance) {
                                    activeEffects[i].apply(this, true, duration, duration);
                                }
                            }
                        } else {
                            activeEffects[i].apply(this, true, 20, 20);
                        }
                    }
                }
            }
        }
    }

    private boolean hasEffect(int effectType, boolean fromEffectApplied) {
        if (fromEffectApplied) {
            if (activeEffects != null && activeEffects[effectType] != null && !StatusEffect.isSupportedType(effectType)) {
                return true;
            }
            return false;
        }
        if (inflictEffects != null && inflictEffects[effectType] != null && StatusEffect.isSupportedType(effectType)) {
            return true;
        }
        return false;
    }

    private void tickEffects() {
        if (inflictEffects != null) {
            for (int i = 0; i < inflictEffects.length; i++) {
                if (inflictEffects[i] != null) {
                    inflictEffects[i].tick();
                }
            }
        }
        if (activeEffects != null) {
            for (int i = 0; i < activeEffects.length; i++) {
                if (activeEffects[i] != null) {
                    activeEffects[i].tick();
                    if (!activeEffects[i].active) {
                        activeEffects[i] = null;
                    }
                }
            }
        }
    }

    private Equipment addSkill(Equipment equip) {
        if (skills == null) {
            skills = new ObjectList();
        }
        if (findSkill(equip.type) == -1) {
            equip.equipped = true;
            skills.add(equip);
            return equip;
        }
        return null;
    }

    private int findSkill(int equipmentType) {
        for (int i = 0; i < skills.size; i++) {
            if (equipmentType == skills.getEquipment(i).type) {
                return i;
            }
        }
        return -1;
    }

    private void useSkill(int equipmentType, boolean checkCost) {
        int index;
        if ((index = findSkill(equipmentType)) == -1) {
            return;
        }
        Equipment equip = skills.getEquipment(index);
        if (checkCost) {
            if (checkCast(equip, this == player) > 1) {
                return;
            }
            spendStamina(equip.getManaCost(player));
        }
        equip.cooldownElapsed = 0;
        setState((byte) 3);
        switch (equip.type) {
            case 0:
                spawnFacingEffect(equip);
                return;
            case 1:
                return;
            case 2:
                spawnEffect41(equip);
                return;
            case 3:
                spawnEffect70(equip);
                return;
            case 4:
                spawnEffect42(equip);
                return;
            case 5:
                spawnEffect40(equip);
                break;
            default:
                break;
        }
    }

    private int checkCast(Equipment equip, boolean showMessage) {
        if (attributes[3] < equip.getManaCost(player)) {
            if (showMessage) {
                GameCanvas.addMessage("\u6cd5\u529b\u4e0d\u8db3", 0xFF0000);
            }
            return 2;
        }
        if (equip.cooldownElapsed < equip.cooldown) {
            if (showMessage) {
                GameCanvas.addMessage("\u9b54\u6cd5\u672a\u51b7\u5374", 0xFF0000);
            }
            return 3;
        }
        if (player.attributes[21] < equip.requiredLevel) {
            if (showMessage) {
                GameCanvas.addMessage("\u91ca\u653e\u7b49\u7ea7\u4e0d\u8db3", 0xFF0000);
            }
            return 4;
        }
        return 1;
    }

    private void regenSkills() {
        if (skills != null) {
            for (int i = 0; i < skills.size; i++) {
                Equipment equip;
                if ((equip = skills.getEquipment(i)).cooldownElapsed < equip.cooldown) {
                    equip.cooldownElapsed++;
                }
            }
        }
    }

    private void spawnProjectile(int radius, int kind, int spin) {
        Actor bullet = null;
        switch (kind) {
            case 0:
                bullet = GameCanvas.createSprite(48, 0, true, this, null);
                break;
            case 1:
                bullet = GameCanvas.createSprite(48, 1, true, this, null);
                break;
            case 2:
                bullet = GameCanvas.createSprite(48, 2, true, this, null);
                break;
            default:
                break;
        }
        bullet.depth = hasFlag(1) ? 3 : 2;
        bullet.setFlag(1, spin > 0);
        bullet.state = 0;
        bullet.multiHit = false;
        bullet.attributes = attributes;
        bullet.posX = posX;
        bullet.baseY = baseY;
        bullet.posY = bullet.baseY;
        bullet.changed = true;
        bullet.bonus = (short) radius;
        bullet.angleStep = (byte) spin;
        switch (facing) {
            case 0:
                bullet.angle = 90;
                bullet.velocityX = 0;
                bullet.driftY = (short) -bullet.bonus;
                return;
            case 1:
                bullet.angle = 270;
                bullet.velocityX = 0;
                bullet.driftY = bullet.bonus;
                return;
            case 2:
                bullet.angle = 180;
                bullet.velocityX = bullet.bonus;
                bullet.driftY = 0;
                return;
            case 3:
                bullet.angle = 0;
                bullet.velocityX = (short) -bullet.bonus;
                bullet.driftY = 0;
                break;
            default:
                break;
        }
    }

    private void spawnFan(int type, int speed) {
        Actor p = player;
        Actor a1 = null, a2 = null, a3 = null, a4 = null;
        switch (type) {
            case 0:
                a1 = GameCanvas.createSprite(128, 0, true, p, null);
                a2 = GameCanvas.createSprite(128, 0, true, p, null);
                a3 = GameCanvas.createSprite(128, 0, true, p, null);
                a4 = GameCanvas.createSprite(128, 0, true, p, null);
                break;
            case 1:
                a1 = GameCanvas.createSprite(128, 1, true, p, null);
                a2 = GameCanvas.createSprite(128, 1, true, p, null);
                a3 = GameCanvas.createSprite(128, 1, true, p, null);
                a4 = GameCanvas.createSprite(128, 1, true, p, null);
                break;
            case 2:
                a1 = GameCanvas.createSprite(128, 2, true, p, null);
                a2 = GameCanvas.createSprite(128, 2, true, p, null);
                a3 = GameCanvas.createSprite(128, 2, true, p, null);
                a4 = GameCanvas.createSprite(128, 2, true, p, null);
                break;
        }
        a1.depth = p.hasFlag(1) ? 3 : 2;
        a1.setFlag(1, speed > 0);
        a1.state = 0;
        a1.multiHit = false;
        a1.attributes = p.attributes;
        a1.posX = posX;
        a1.baseY = baseY;
        a1.posY = a1.baseY;
        a1.changed = true;
        a1.bonus = 0;
        a1.angleStep = (byte) speed;
        a2.depth = p.hasFlag(1) ? 3 : 2;
        a2.setFlag(1, speed > 0);
        a2.state = 0;
        a2.multiHit = false;
        a2.attributes = p.attributes;
        a2.posX = posX;
        a2.baseY = baseY;
        a2.posY = a2.baseY;
        a2.changed = true;
        a2.bonus = 0;
        a2.angleStep = (byte) speed;
        a3.depth = p.hasFlag(1) ? 3 : 2;
        a3.setFlag(1, speed > 0);
        a3.state = 0;
        a3.multiHit = false;
        a3.attributes = p.attributes;
        a3.posX = posX;
        a3.baseY = baseY;
        a3.posY = a3.baseY;
        a3.changed = true;
        a3.bonus = 0;
        a3.angleStep = (byte) speed;
        a4.depth = p.hasFlag(1) ? 3 : 2;
        a4.setFlag(1, speed > 0);
        a4.state = 0;
        a4.multiHit = false;
        a4.attributes = p.attributes;
        a4.posX = posX;
        a4.baseY = baseY;
        a4.posY = a4.baseY;
        a4.changed = true;
        a4.bonus = 0;
        a4.angleStep = (byte) speed;
        switch (facing) {
            case 0:
                a1.angle = 285;
                a2.angle = 275;
                a3.angle = 265;
                a4.angle = 255;
                break;
            case 1:
                a1.angle = 75;
                a2.angle = 85;
                a3.angle = 95;
                a4.angle = 105;
                break;
            case 2:
                a1.angle = 345;
                a2.angle = 355;
                a3.angle = 365;
                a4.angle = 375;
                break;
            case 3:
                a1.angle = 165;
                a2.angle = 175;
                a3.angle = 185;
                a4.angle = 195;
                break;
        }
    }

    private void showShieldRing(int type, int speed) {
        Actor p = player;
        Actor[] ring = new Actor[0x10];
        switch (type) {
            case 0:
                for (int i = 0; i < ring.length; i++) ring[i] = GameCanvas.createSprite(128, 0, true, p, null);
                break;
            case 1:
                for (int i = 0; i < ring.length; i++) ring[i] = GameCanvas.createSprite(128, 1, true, p, null);
                break;
            case 2:
                for (int i = 0; i < ring.length; i++) ring[i] = GameCanvas.createSprite(128, 2, true, p, null);
                break;
        }
        for (int i = 0; i < ring.length; i++) {
            ring[i].depth = p.hasFlag(1) ? 3 : 2;
            ring[i].setFlag(1, speed > 0);
            ring[i].state = 0;
            ring[i].multiHit = false;
            ring[i].attributes = p.attributes;
            ring[i].posX = posX;
            ring[i].baseY = baseY;
            ring[i].posY = ring[i].baseY;
            ring[i].changed = true;
            ring[i].bonus = 0;
            ring[i].angleStep = (byte) speed;
        }
        ring[0].angle = 285;
        ring[1].angle = 275;
        ring[2].angle = 265;
        ring[3].angle = 255;
        ring[4].angle = 75;
        ring[5].angle = 85;
        ring[6].angle = 95;
        ring[7].angle = 105;
        ring[8].angle = 345;
        ring[9].angle = 355;
        ring[10].angle = 365;
        ring[11].angle = 375;
        ring[12].angle = 165;
        ring[13].angle = 175;
        ring[14].angle = 185;
        ring[15].angle = 195;
    }

    private void spawnFacingEffect(Equipment skill) {
        Actor c;
        switch (facing) {
            case 0:
                c = GameCanvas.createSprite(72, 0, true, this, skill);
                c.depth = hasFlag(1) ? 3 : 2;
                c.setFlag(1, hasFlag(1));
                c.state = 0;
                c.multiHit = false;
                c.setFlag(1, false);
                c.attributes = attributes;
                applySkillStatus(this, c, skill);
                c.posX = posX;
                c.baseY = baseY + 30;
                c.posY = c.baseY;
                c.velocityX = 0;
                c.driftY = -10;
                break;
            case 1:
                c = GameCanvas.createSprite(72, 1, true, this, skill);
                c.depth = hasFlag(1) ? 3 : 2;
                c.setFlag(1, hasFlag(1));
                c.state = 0;
                c.multiHit = false;
                c.setFlag(1, false);
                c.attributes = attributes;
                applySkillStatus(this, c, skill);
                c.posX = posX;
                c.baseY = baseY + 40;
                c.posY = c.baseY;
                c.velocityX = 0;
                c.driftY = 10;
                break;
            case 2:
                c = GameCanvas.createSprite(72, 2, true, this, skill);
                c.depth = hasFlag(1) ? 3 : 2;
                c.setFlag(1, hasFlag(1));
                c.state = 0;
                c.multiHit = false;
                c.setFlag(1, false);
                c.attributes = attributes;
                applySkillStatus(this, c, skill);
                c.posX = posX;
                c.baseY = baseY + 22;
                c.posY = c.baseY;
                c.velocityX = 10;
                c.driftY = 0;
                break;
            case 3:
                c = GameCanvas.createSprite(72, 2, true, this, skill);
                c.depth = hasFlag(1) ? 3 : 2;
                c.setFlag(1, hasFlag(1));
                c.state = 0;
                c.multiHit = false;
                c.setFlag(1, true);
                c.attributes = attributes;
                applySkillStatus(this, c, skill);
                c.posX = posX;
                c.baseY = baseY + 22;
                c.posY = c.baseY;
                c.velocityX = -10;
                c.driftY = 0;
                break;
        }
    }

    private void spawnEffect41(Equipment skill) {
        Actor a = GameCanvas.createSprite(41, 0, true, this, skill);
        a.animData.typeFlags &= ~4;
        a.posY = a.baseY;
    }

    private Actor spawnEffect41Child(Equipment skill, Actor owner) {
        Actor a = GameCanvas.createSprite(41, 1, true, owner, skill);
        a.depth = owner.hasFlag(1) ? 3 : 2;
        a.setFlag(1, owner.hasFlag(1));
        a.state = 0;
        a.multiHit = false;
        a.setFlag(1, false);
        a.attributes = owner.attributes;
        if (skill != null) applySkillStatus(owner, a, skill);
        return a;
    }

    private void spawnEffect70(Equipment skill) {
        Actor b = GameCanvas.createSprite(70, 0, true, this, skill);
        b.animData.typeFlags &= ~4;
        b.posY = b.baseY;
    }

    private Actor spawnEffect70Child(Equipment skill, Actor owner) {
        Actor b = GameCanvas.createSprite(70, 1, true, owner, skill);
        b.depth = owner.hasFlag(1) ? 3 : 2;
        b.setFlag(1, owner.hasFlag(1));
        b.state = 0;
        b.multiHit = false;
        b.setFlag(1, false);
        b.attributes = owner.attributes;
        if (skill != null) applySkillStatus(owner, b, skill);
        return b;
    }

    private void spawnEffect42(Equipment skill) {
        Actor c = GameCanvas.createSprite(42, 0, true, this, skill);
        c.animData.typeFlags &= ~4;
        c.posY = c.baseY;
    }

    private Actor spawnEffect42Child(Equipment skill, Actor owner) {
        Actor c = GameCanvas.createSprite(42, 1, true, owner, skill);
        c.depth = owner.hasFlag(1) ? 3 : 2;
        c.setFlag(1, owner.hasFlag(1));
        c.state = 0;
        c.multiHit = false;
        c.setFlag(1, false);
        c.attributes = owner.attributes;
        if (skill != null) applySkillStatus(owner, c, skill);
        return c;
    }

    private void spawnEffect40(Equipment skill) {
        Actor d = GameCanvas.createSprite(40, 0, true, this, skill);
        d.animData.typeFlags &= ~4;
        d.posY = d.baseY;
    }

    private Actor spawnEffect40Child(Equipment skill, Actor owner) {
        Actor d = GameCanvas.createSprite(40, 1, true, owner, skill);
        d.depth = owner.hasFlag(1) ? 3 : 2;
        d.setFlag(1, owner.hasFlag(1));
        d.state = 0;
        d.multiHit = false;
        d.setFlag(1, false);
        d.attributes = owner.attributes;
        if (skill != null) applySkillStatus(owner, d, skill);
        return d;
    }

    // Gives the spawned actor the status effect that matches the item's type.
    private static void applySkillStatus(Actor owner, Actor child, Equipment skill) {
        if (skill.type == 2) {
            if (child.inflictEffects == null)
                child.inflictEffects = new StatusEffect[0x0b];
            child.inflictEffects[2] = new StatusEffect(2);
            child.inflictEffects[2].apply(owner, false, skill.inflictChance2, skill.inflictTicks2);
        }
        if (skill.type == 3) {
            if (child.inflictEffects == null)
                child.inflictEffects = new StatusEffect[0x0b];
            child.inflictEffects[3] = new StatusEffect(3);
            child.inflictEffects[3].apply(owner, false, skill.inflictChance3, skill.inflictTicks3);
        }
        if (skill.type == 4) {
            if (child.inflictEffects == null)
                child.inflictEffects = new StatusEffect[0x0b];
            child.inflictEffects[4] = new StatusEffect(4);
            child.inflictEffects[4].apply(owner, false, skill.inflictChance4, skill.inflictTicks4);
        }
        if (skill.type == 5) {
            if (child.inflictEffects == null)
                child.inflictEffects = new StatusEffect[0x0b];
            child.inflictEffects[5] = new StatusEffect(5);
            child.inflictEffects[5].apply(owner, false, skill.inflictChance5, skill.inflictTicks5);
        }
    }

    // Sine of an angle in degrees, read from a quarter-wave table.
    static short sinOf(int degrees) {
        if (degrees > 0x0168) {
            degrees %= 0x0168;
        } else if (degrees < 0) {
            degrees = 0x0168 - (-degrees % 0x0168);
        }
        if (degrees < 0xb4) {
            if (degrees < 0x5a)
                return sineTable[degrees];
            else
                return sineTable[0x0b4 - degrees];
        } else {
            if (degrees < 0x010e) {
                return (short) -sineTable[degrees - 0x0b4];
            } else
                return (short) -sineTable[0x0168 - degrees];
        }
    }

    // Cosine of an angle in degrees, read from the same quarter-wave table.
    static short cosOf(int degrees) {
        if (degrees > 0x0168) {
            degrees %= 0x0168;
        } else if (degrees < 0) {
            degrees = 0x0168 - (-degrees % 0x0168);
        }
        if (degrees < 0xb4) {
            if (degrees < 0x5a) {
                return sineTable[0x5a - degrees];
            } else
                return (short) -sineTable[degrees - 0x5a];
        } else {
            if (degrees < 0x010e) {
                return (short) -sineTable[0x010e - degrees];
            } else
                return sineTable[degrees - 0x010e];
        }
    }

    private void initLines() {
        stepCount = 0x0f;
        lineCount = GameCanvas.randomInRange(4, 6);
        routeTable = new short[lineCount][0x0c];
        for (int i = 0; i < routeTable.length; i++) {
            routeTable[i][0] = (short) GameCanvas.randomInRange(0, 0x0167);
            routeTable[i][1] = (short) GameCanvas.randomInRange(2, 8);
            routeTable[i][2] = (short) GameCanvas.randomInRange(1, 4);
            int[] buffer = {0, 0};
            int startDist = GameCanvas.randomInRange(10, 10);
            buffer = GameCanvas.polarPoint(buffer, posX, posY - 15, startDist, routeTable[i][0]);
            routeTable[i][3] = (short) buffer[0];
            routeTable[i][4] = (short) buffer[1];
            buffer[0] = routeTable[i][3];
            buffer[1] = routeTable[i][4];
            buffer = GameCanvas.polarPoint(buffer, routeTable[i][3], routeTable[i][4], routeTable[i][1], routeTable[i][0]);
            routeTable[i][5] = (short) buffer[0];
            routeTable[i][6] = (short) buffer[1];
            routeTable[i][7] = 255;
            routeTable[i][8] = 255;
            routeTable[i][9] = 255;
            routeTable[i][10] = (short) GameCanvas.randomInRange(6, 10);
            if ((routeTable[i][0] > 45 && routeTable[i][0] < 0x87) || (routeTable[i][0] > 0xe1) || (routeTable[i][0] < 45)) {
                routeTable[i][11] = 0;
            } else {
                routeTable[i][11] = 1;
            }
        }
    }

    private void updateLines() {
        for (int i = 0; i < routeTable.length; i++) {
            routeTable[i][1] += routeTable[i][10];
            int[] buffer = {0, 0};
            buffer[0] = routeTable[i][3];
            buffer[1] = routeTable[i][4];
            buffer = GameCanvas.polarPoint(buffer, routeTable[i][3], routeTable[i][4], routeTable[i][1], routeTable[i][0]);
            routeTable[i][5] = (short) buffer[0];
            routeTable[i][6] = (short) buffer[1];
            routeTable[i][7] -= 15;
            routeTable[i][8] -= 15;
            routeTable[i][9] -= 15;
        }
        stepCount--;
    }

    private void drawLines(Graphics g) {
        g.setClip(0, 0, 0x00f0, 0x0140);
        for (int i = 0; i < routeTable.length; i++) {
            g.setColor(routeTable[i][7], routeTable[i][8], routeTable[i][9]);
            int offsetX = 0;
            int offsetY = 0;
            for (int lThickness = 0; lThickness < routeTable[i][2]; lThickness++) {
                int startX = routeTable[i][3] - GameCanvas.getCameraX() + GameCanvas.shakeX;
                int startY = routeTable[i][4] - GameCanvas.getCameraY() + GameCanvas.shakeY;
                int endX = routeTable[i][5] - GameCanvas.getCameraX() + GameCanvas.shakeX;
                int endY = routeTable[i][6] - GameCanvas.getCameraY() + GameCanvas.shakeY;
                g.setColor(0xffef66);
                g.drawLine(startX, startY, endX + offsetX, endY + offsetY);
                if (routeTable[i][11] == 0)
                    offsetX++;
                else
                    offsetY++;
            }
        }
    }

}
