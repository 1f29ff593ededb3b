// Part 2 of 7 of the Actor class. This part holds the per-frame update logic, the
// state and frame changes, and the spawning helpers for actor effects and projectiles.
public final class Actor {

    public static Actor player;

    public static Actor partner;

    public Attachment attached;

    public int heldFrame = 0;

    public int frame = 0;

    public boolean engaged;

    public byte charge;

    public int x;

    public int y;

    public int z;

    public AnimSeq anim;

    private byte attackIndex = -1;

    public int[] params = new int[4];

    public boolean actionHeld;

    public short[] frameIds;

    private boolean marked;

    public boolean busy;

    private boolean loopState = true;

    public boolean hitPending;

    public int scale = 1;

    public boolean ready;

    public boolean moved;

    public static Actor lastCreated;

    public static int activeCount;

    public boolean waiting;

    public MobList mobs = new MobList();

    public Actor parent;

    public Actor cohort;

    public boolean locked = false;

    public boolean attacked = false;

    public boolean active = false;

    public boolean alerted = false;

    public boolean poisoned = false;

    public int poisonTimer = 0;

    public byte facing = 0;

    public int type;

    public int idleFlag = 68;

    public byte cooldown;

    public short spawnX;

    public short spawnY;

    public short spawnZ;

    public short spawnData;

    public int drawFlags;

    public byte layer = 1;

    public short subFrame;

    public short stateTimer;

    public byte offset;

    public static boolean dying = false;

    public short[] slotValues = new short[4];

    public short velocityX;

    public short velocityY;

    public short velocityZ;

    public short moveTicks;

    public short frameParam;

    public short reserve;

    public byte[] stateTable;

    public byte state;

    public static boolean debugMode = false;

    public static int maxGauge = 99;

    public static int countA;

    public static int countB;

    public boolean hidden;

    public byte queuedState = state;

    public boolean inFight;

    public boolean comboReady;

    public boolean critical;

    public boolean transform;

    public short[] attributes = new short[30];

    public static int globalOne;

    public static int globalTwo;

    public boolean solid = false;

    public Item[] items;

    private short[][] tables;

    private void updateEntity() {

        if (GameCanvas.paused) {
            return;
        }

        if (debugMode && player.attributes[21] < maxGauge) {
            GameCanvas.loot += 200;
        }
        if (GameCanvas.confirmed || player.moved) {
            player.attributes[2] = player.attributes[4];    // Set player current HP to max
        }

        if (Buffs.rangeID > 0 && ++countA > 225) {
            regainHp(player.attributes[4] * Buffs.rangeID / 100);
            countA = 0;
        }
        if (Buffs.blinkID > 0 && ++countB > 150) {
            addEnergy(player.attributes[5] * Buffs.blinkID / 100);
            countB = 0;
        }
        engageNearby();
        if (hasBuffs()) {
            GameCanvas.kill = 0;
            GameCanvas.nonSense = true;
        }

        if (GameCanvas.nonSense) {
            GameCanvas.kill++;
            if (GameCanvas.kill > 10) {
                GameCanvas.nonSense = false;
                offset = 0;
            }
        }

        updateStatus();
        updateEffects();
        regenSkills();

        // --- Pending hit ---
        if (hitPending) {
            if (!hasFlag(4)) {
                resolveHit(cohort, this);
                applyEffects(cohort);
                offset = 0;
                setState((byte) 4);
                faceOpposite(cohort);
                applyQueuedState();
                cohort = null;
            }
            hitPending = false;
        }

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
                if (attached != null) {
                    attached = null;
                }
                decide(false);
                break;
            }
            case 1: {
                decide(false);
                break;
            }
            case 2: {

                if (GameCanvas.difficulty == 0) {

                    if (offset == 3) {
                        frame = 4;
                        mobs.clear();
                    } else {
                        frame = 1;
                    }

                } else {

                    if (offset == 0) {

                        if (stateTimer == 1) {
                            spawnProjectile(50, 0, 15);
                        } else if (stateTimer == 2) {
                            spawnProjectile(50, 1, 15);
                        } else if (stateTimer == 3) {
                            spawnProjectile(50, 2, 15);
                        } else if (actionHeld && !dying) {
                            offset = 1;
                        }

                    } else if (offset == 1) {

                        if (stateTimer == 1) {
                            spawnProjectile(55, 0, -15);
                        } else if (stateTimer == 2) {
                            spawnProjectile(55, 1, -15);
                        } else if (stateTimer == 3) {
                            spawnProjectile(55, 2, -15);
                        } else if (actionHeld && !dying) {
                            offset = 2;
                        }

                    } else if (offset == 2) {

                        if (stateTimer == 1) {
                            spawnProjectile(25, 0, 15);
                        } else if (stateTimer == 2) {
                            spawnProjectile(25, 1, 15);
                        } else if (stateTimer == 3) {
                            spawnProjectile(25, 2, 15);
                        } else if (actionHeld && !dying) {
                            offset = 3;
                        }

                    } else if (offset == 3) {

                        if (stateTimer == 1) {
                            spawnQuad(0, 20);
                        } else if (stateTimer == 2) {
                            spawnQuad(1, 20);
                        } else if (stateTimer == 3) {
                            spawnQuad(2, 20);
                        } else if (actionHeld && !dying) {
                            offset = 0;
                        }

                    } else {
                        frame = 1;
                    }
                }

                // --- Camera shake trigger ---
                if ((offsetAt(offset, 2) != -1) && (stateTimer == offsetAt(offset, 1))) {
                    GameCanvas.shakeCamera(offsetAt(offset, 1), offsetAt(offset, 2));
                }

                if (actionHeld) {
                    setState((byte) 0);
                    decide(true);

                    if (GameCanvas.difficulty == 0) {

                        if (!dying) {

                            if (GameCanvas.nonSense) {
                                offset++;
                            }

                            if (offset >= stateAt(state, 2)) {
                                offset = 0;
                            }
                        }

                        dying = false;
                    }

                } else if (getSubAction() > getActionFrames() - 4) {
                    tryAttack();
                }

                break;
            }
            case 3: {
                if (GameCanvas.difficulty == 1 && offset == 1) {
                    switch (stateTimer) {
                        case 4:
                            spawnRingBurst(0, 20);
                            break;
                        case 5:
                            spawnRingBurst(1, 20);
                            break;
                        case 6:
                            spawnRingBurst(2, 20);
                            break;
                    }
                }

                if (actionHeld) {
                    offset = 0;
                    dying = false;
                    setState((byte) 0);
                }

                break;
            }
            case 4: {
                if (actionHeld) {
                    offset = 0;
                    setState((byte) 0);

                }
                break;
            }
            case 7: {
                if (actionHeld) {
                    setState((byte) 8);
                }
                break;
            }
            // --- Lose a fifth of the gold once the timer passes 20 ---
            case 8: {
                if (stateTimer > 20) {
                    GameCanvas.drawFlag = true;
                    int loss = (GameCanvas.gold * 20) / 100;
                    GameCanvas.gold -= loss;
                    if (GameCanvas.gold < 0) {
                        GameCanvas.gold = 0;
                    }
                }

                break;
            }
        }
        move();
    }

    private void updatePlayer() {

        regenSkills();
        // --- Damage every 45 ticks while poisoned ---
        if (poisoned) {
            poisonTimer++;
            if (poisonTimer % 45 == 0) {
                charge = Byte.MAX_VALUE;
                if (!hasFlag(4)) {
                    takeDamage(20);
                    if (GameCanvas.gameState == 0) {
                        spawnChild(this, GameCanvas.randomInRange(6000, 10000), false, false);
                    } else {
                        spawnChild(this, 20, false, false);
                    }
                    checkDeath();

                    if (hasFlag(4)) {
                        addTicks(getAttackPower());
                        setState((byte) 7);
                        return;
                    }
                    if (state != 5 && state != 6) {
                        setState((byte) 4);
                    }
                }
            }
        }

        if (GameCanvas.bossSpawned) {
            charge = 0;
        }

        if (charge > 0) {
            charge--;
        }

        if (GameCanvas.confirmed || moved) {
            attributes[2] = attributes[4];    // Set current HP to max
        }
        engageNearby();
        updateEffects();

        // --- Pending hit ---
        if (hitPending) {
            if (!hasFlag(4)) {
                resolveHit(cohort, this);
                checkDeath();
                if (hasFlag(4)) {
                    addTicks(getAttackPower());
                    setState((byte) 7);
                } else {
                    charge = Byte.MAX_VALUE;

                    applyEffects(cohort);
                    if (state != 5 && state != 6) {
                        setState((byte) 4);
                    }

                }

                if (cohort != null && cohort.frame > 0) {
                    heldFrame = cohort.frame;
                    if (cohort.heldFrame < cohort.frame) {
                        cohort.heldFrame = cohort.frame;
                    }
                }

                faceOpposite(cohort);
                applyQueuedState();
            }
            GameCanvas.playSound(2);
            hitPending = false;
            cohort = null;
        }

        // --- Cooldown timer ---
        if (cooldown > 0) {
            cooldown--;
        }

        if (!locked && !attacked && !active && !alerted) {
            decideAction();
        }

        switch (state) {

            case 2: {
                if (type == 43 && offset != 0 && offset == 1 && stateTimer == 5) {
                    spawnShot();
                }

                if (type == 44 && offset != 0 && offset == 1 && stateTimer == 6) {
                    spawnBlast();
                }

                if (type == 46 && offset != 0 && offset == 1 && stateTimer == 6) {
                    spawnBurst();
                }

                if (type == 45 && offset != 0 && offset == 1 && stateTimer == 6) {
                    spawnRing();
                }

                if (type == 74 && offset != 0) {
                    if (offset == 1) {
                        if (stateTimer == 6) {
                        }
                    } else if (offset == 2 && stateTimer == 1) {
                        Actor gg = this;

                        switch (facing) {
                            case 0: {
                                Actor tg = GameCanvas.createSprite(90, 0, true, gg, null);
                                tg.drawFlags = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.solid = false;
                                tg.setFlag(1, false);
                                tg.attributes = gg.attributes;
                                tg.x = x;
                                tg.z = z - 215;
                                tg.y = tg.z;
                                tg.velocityX = 0;
                                tg.velocityY = 0;
                            }
                            break;

                            case 1: {
                                Actor tg = GameCanvas.createSprite(90, 1, true, gg, null);
                                tg.drawFlags = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.solid = false;
                                tg.setFlag(1, false);
                                tg.attributes = gg.attributes;
                                tg.x = x;
                                tg.z = z;
                                tg.y = tg.z;
                                tg.velocityX = 0;
                                tg.velocityY = 0;
                            }
                            break;

                            case 2: {
                                Actor tg = GameCanvas.createSprite(90, 2, true, gg, null);
                                tg.drawFlags = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.solid = false;
                                tg.setFlag(1, false);
                                tg.attributes = gg.attributes;
                                tg.x = x;
                                tg.z = z - 18;
                                tg.y = tg.z;
                                tg.velocityX = 0;
                                tg.velocityY = 0;
                            }
                            break;

                            case 3: {
                                Actor tg = GameCanvas.createSprite(90, 2, true, gg, null);
                                tg.drawFlags = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.solid = false;
                                tg.setFlag(1, true);
                                tg.attributes = gg.attributes;
                                tg.x = x;
                                tg.z = z - 18;
                                tg.y = tg.z;
                                tg.velocityX = 0;
                                tg.velocityY = 0;
                            }
                            break;

                            default:
                                break;
                        }
                    }
                }

                if (type == 54) {
                    if (offset == 0) {
                        if (stateTimer == 3) {
                            spawnOrb();
                        }
                    } else if (offset == 1) {
                        if (stateTimer == 3) {
                            globalOne = player.x;
                            globalTwo = player.z;
                            spawnBeam();
                        }
                    } else if (offset == 2) {
                        if (stateTimer == 1) {
                            charge = 0;
                            spawnFlash();
                        }

                        if (stateTimer == 60) {
                            x = player.x + GameCanvas.randomInRange(-5, 5);
                            y = player.y + GameCanvas.randomInRange(-5, 5);
                            z = y;
                        }
                    }
                }

                if (type == 115) {
                    if (offset == 0) {
                        if (stateTimer == 2) {
                            spawnWave();
                        }
                    } else if (offset == 1) {
                        if (stateTimer == 17) {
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
                    } else if (offset == 2 && stateTimer == 17) {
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
                if ((offsetAt(offset, 2) != -1) && (stateTimer == offsetAt(offset, 1))) {
                    GameCanvas.shakeCamera(offsetAt(offset, 1), offsetAt(offset, 2));
                }

                if (actionHeld) {
                    setState((byte) 0);
                    player.decide(true);

                    offset++;

                    if (offset >= stateAt(state, 2)) {
                        offset = 0;
                    }

                    break;
                } else if (getSubAction() > getActionFrames() - 4) {
                    player.tryAttack();
                }

                break;
            }

            case 3: {
                if (actionHeld) {
                    setState((byte) 0);
                }
                break;
            }
            case 4: {
                charge = Byte.MAX_VALUE;
                if (actionHeld) {
                    setState((byte) 0);
                }
                break;
            }
            case 7: {
                if (actionHeld) {
                    setState((byte) 8);
                }
                break;
            }
            case 8: {

                if (actionHeld) {
                    GameCanvas.inventory[type]++;
                    for (int i = 0; i < scale; i++) {
                        spawnMinion(this);
                    }
                    busy = true;
                    if (!hasFlag(32)) {
                        setState((byte) 9);
                        break;
                    }
                    removeSelf();
                }

                break;
            }
            // --- Respawn after 300 ticks ---
            case 9: {
                if (stateTimer > 300) {
                    respawn();
                }
                break;
            }
            default:
                break;
        }

        move();
    }

    private void spawnShot() {
        Actor tg = GameCanvas.createSprite(41, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnBlast() {
        Actor tg = GameCanvas.createSprite(70, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnBurst() {
        Actor tg = GameCanvas.createSprite(40, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnSpark() {
        Actor tg = GameCanvas.createSprite(4, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnRing() {
        Actor tg = GameCanvas.createSprite(42, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnOrb() {
        Actor tg = GameCanvas.createSprite(69, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnBeam() {
        Actor tg = GameCanvas.createSprite(6, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnFlash() {
        Actor tg = GameCanvas.createSprite(8, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void spawnWave() {
        Actor tg = GameCanvas.createSprite(117, 0, true, this, null);
        tg.x = x;
        tg.z = z;
        tg.y = z;
    }

    private void faceOpposite(Actor gg) {
        if (gg.facing == 3) {
            facing = 2;
        } else if (gg.facing == 2) {
            facing = 3;
        } else if (gg.facing == 1) {
            facing = 0;
        } else {
            facing = 1;
        }
    }

    public final void enterStun() {
        setFlag(4, true);
        setState((byte) 7);
    }

    private void respawn() {
        x = spawnX;
        y = spawnY;
        z = spawnZ;
        charge = 0;
        attached = null;
        attackIndex = -1;
        marked = false;
        hitPending = false;
        engaged = false;
        waiting = false;
        locked = false;
        cooldown = 0;
        resetActionTimers();
        hidden = false;
        busy = false;
        setState((byte) 0);
        setFlag(84, false);
        fillHealth();
        fillStamina();
    }

    private static Actor spawnAt(Actor gg, int x, int y, int z) {
        Actor tg = GameCanvas.createSprite(118, 7, false, gg, null);
        tg.x = x;
        tg.y = y;
        tg.z = z;
        tg.followLeader();
        return tg;
    }

    private void reinit() {
        initLines();
    }

    private void reactToAttacker() {
        drawFlags |= parent.hasFlag(1) ? 3 : 2;

        setFlag(1, !parent.hasFlag(1));

        if (parent.cohort != null) {

            byte step = parent.cohort.offset;

            if (parent.cohort == player) {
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

    private void idleAction() {
        resetVisuals();
        if (actionHeld) {
            setFlag(68, true);
        }
    }

    public static Actor spawnChild(Actor gg, int sp, boolean carrier, boolean spawner) {
        Actor tg = GameCanvas.createSprite(119, 0, false, gg, null);
        tg.attributes[2] = (short) sp;
        tg.hitPending = carrier;

        tg.followLeader();

        int dX = tg.parent.getFrameValue(0, false);
        int dY = tg.parent.getFrameValue(2, false);

        if (dX < 0) {
            dX = -dX;
        }
        if (dY < 0) {
            dY = -dY;
        }

        // Far from a parent whose animation has bit 4 set: appear beside the player instead
        if ((dY > 80 || dX > 80) && (tg.parent.anim.version & 4) != 0) {
            tg.copyPosition(player);

            if (player.hasFlag(1)) {
                tg.x -= 30;
            } else {
                tg.x += 30;
            }

        } else {
            tg.copyPosition(tg.parent);
        }

        tg.drawFlags |= tg.parent.hasFlag(1) ? 3 : 2;

        tg.setFlag(1, tg.parent.hasFlag(1));
        tg.z += 10;
        tg.y = tg.z - 46;

        tg.playFrame(tg.getAction(), true);

        if (spawner) {
            spawnAt(tg.parent, tg.x, tg.y, tg.z);
        }
        return tg;
    }

    private void updateSequence() {

        switch (getAction()) {

            case 0:
                if (stateTimer == 2) {
                    playFrame(1, true);
                    stateTimer = 0;
                }
                break;

            case 1:
                frameIds[0] = frameIds[1];
                if (stateTimer == 6) {
                    setFlag(68, true);
                    stateTimer = 0;
                }
                break;

            default:
                break;
        }

        move();
    }

    public static void broadcastState(
            boolean tach,
            boolean stat,
            short level,
            short mode,
            int mapX,
            int mapY,
            int entry) {

        GameCanvas.respawnPointX = mapX;
        GameCanvas.respawnPointY = mapY;

        GameCanvas.menuID2 = mode;
        GameCanvas.menuID = level;
        GameCanvas.textType = (byte) entry;

        GameCanvas.resetInput();

        int flag4 = 4;
        if (tach) {
            flag4 = 5;
        }

        if (stat) {
            flag4 |= 2;
        }

        if (level >= GameCanvas.menuID3) {
            GameCanvas.getInstance().switchScreen(4, flag4, null);

        } else if (GameCanvas.lastFrame != level && level >= 0) {
            GameCanvas.disconnectBuzy = true;
            GameCanvas.getInstance().switchScreen(10, flag4, null);

        } else {
            GameCanvas.gameState = mode;
            GameCanvas.loading = true;
            GameCanvas.getInstance().switchScreen(10, flag4, null);

        }
    }

    private void applyQueuedState() {
        if (queuedState < 0 || stateTable == null) {
            return;
        }
        int animId = stateAt(queuedState, 0);
        if (animId < 0) {
            return;
        }

        subFrame = 0;
        stateTimer = 0;

        state = queuedState;

        if (state == 2) {
            critical = false;

            playFrame(offsetAt(offset, 0), inFight);

            if (GameCanvas.randomInRange(0, 99) < attributes[22]) {
                critical = true;
                comboReady = true;
            }

            if (comboReady && this == player && offset == 3) {
                comboReady = false;
            }
        } else if (state == 3) {
            if (GameCanvas.battleMode) {
                return;
            }

            playFrame(guardOffsetAt(offset, 0), inFight);
            applyGuard(guardOffsetAt(offset, 1), this == player);

            transform = false;

            if (attached != null && (parent != null && parent.items[10] != null || items[10] != null)
                    && GameCanvas.randomInRange(0, 99) < parent.attributes[22]) {
                transform = true;
            }
        } else {
            playFrame(animId, inFight);
        }

        loopState = stateAt(state, 1) == 1;

        mobs.clear();

        queuedState = -1;
    }

    private void queueState(byte s, boolean inFight) {
        frame = 0;
        queuedState = s;
        this.inFight = inFight;
    }

    private void queueStateAndApply(byte s, boolean inFight) {
        frame = 0;

        queuedState = s;
        this.inFight = true;

        if (inFight) {
            applyQueuedState();
        }
    }

    public final void setState(byte s) {
        frame = 0;

        queuedState = s;
        inFight = true;
    }

    public final void playFrame(int n, boolean loop) {
        frame = 0;

        if (!isStandalone() && this != player) {
            if (facing == 3) {
                setFlag(1, true);
            }
            setAnimation(n, loop, true);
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
        setAnimation(frame, loop, true);
        applyFrameData(frame);
    }

    public final void playFrameDir(int n, boolean loop, byte facing) {
        int frame = n + facing;

        this.facing = facing;

        if (facing == 3) {
            frame--;
            setFlag(1, true);
        } else {
            setFlag(1, false);
        }
        setAnimation(frame, loop, true);
        applyFrameData(frame);
    }

    // Each frame has 5 bytes: a mask, then the values it enables
    private void applyFrameData(int n) {
        byte[] extra = anim.frameData;

        byte bits = extra[0 + n * 5];

        if ((bits & 1) != 0) {
            velocityX = extra[1 + n * 5];
            if (facing == 3 || hasFlag(1)) {
                velocityX = (short) -velocityX;
            }
        }

        if ((bits & 2) != 0) {
            velocityY = extra[2 + n * 5];
        }

        if ((bits & 4) != 0) {
            velocityZ = extra[3 + n * 5];
        }

        if ((bits & 8) != 0) {
            frameParam = extra[4 + n * 5];
        }

        if (((drawFlags & 0) != 0) && ((bits & 2) != 0)) {
            velocityY = (short) (-velocityY);
        }

        moveTicks = 0;
    }

}
