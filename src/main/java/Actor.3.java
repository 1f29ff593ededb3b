// An actor on the stage: the player, monsters and sprites spawned during play.
// Movement, AI, combat and stat handling live in this class.
//
// attributes[] is a fixed 30-slot stat table: [2]/[4] current/max HP,
// [3]/[5] current/max EP, [21] level.
public final class Actor {
    public static Actor player;               // the player-controlled actor
    public static Actor partner;
    public Equipment attached;                // when set, damage is based on this instead of own stats
    public int animator;
    public int actionTimer2;
    public boolean active3;
    public byte charge;
    public int posX, posY;                    // position; posY is the height-adjusted y
    public int baseY;                         // ground y
    public StageMap animData;
    public int[] actionState = new int[4];
    public boolean actionHeld;
    private boolean active2;
    public boolean active4;                   // set once this actor has hit another one
    public int scale = 1;
    public byte animFrames;                   // number of steps used to reach the movement target
    private short targetX;                    // movement target x
    private short targetY;                    // movement target y
    public ObjectList buffs = new ObjectList();
    public Actor parent;
    public Actor fallback;                    // the actor this one last hit
    public boolean locked;                    // takes no damage while set
    public boolean frozen;
    public int attackCooldown;
    public byte facing;
    public boolean changed;
    public short frameIndex;
    public short angle;
    public short bonus;
    public byte angleStep;
    public int typeId;
    public int flags = 68;
    public byte cooldown;
    public short spawnX;                      // home position x
    public short spawnY;
    public short drawX;                       // home position y
    public short currentId;
    public int depth;
    public short mode;
    public short actionTimer;                 // ticks spent in the current AI action
    public byte attackIndex;
    private short[] levelBonuses;
    private short[] bodyBox = new short[4];
    public short velocityX;
    public short driftY;
    public short velocityY;
    public short accelX;
    public short bonus2;
    public short extraPower;
    public byte[] data;
    public byte[] frameSetAlt;
    public byte[] dirTable;
    public byte state;
    public static byte[] defaultFrames;
    public static byte[] defaultFramesB;
    public static byte[] altFrames;
    public static byte[] altFramesB;
    public boolean critReady;                 // next own-stat hit deals a third more damage
    public boolean counterReady;              // next equipment-based hit deals a third more damage
    public byte attackType;                   // -1 none
    // AI intent: 0 idle, 1 wander, 2 attack, 3 attacking, 5 return home, 6 approach
    public byte actionCount;
    public short[] attributes = new short[30];
    public boolean firstRun = true;
    public int pathIndex = -1;
    public int frameIndex2 = -1;
    public boolean animating;
    public boolean bonusApplied;
    public boolean frozen2;
    public short[] dropWeights;
    public ObjectList inventory;

    // Auto-uses potions while the player's HP is below the heal threshold,
    // then looks for an opposing actor this one overlaps.
    private void engageNearby() {
        if (this == player && GameCanvas.healLevel > 0 && attributes[2] > 0 && attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && !GameCanvas.drawFlag) {
            if (EquipManager.getPiece(2) != null) {
                while (attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && EquipManager.getPiece(2).count != 0) {
                    GameCanvas.equipmentManager.useItem(EquipManager.getPiece(2));
                }
            } else if (EquipManager.getPiece(3) != null) {
                while (attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && EquipManager.getPiece(3).count != 0) {
                    GameCanvas.equipmentManager.useItem(EquipManager.getPiece(3));
                }
            } else if (EquipManager.getPiece(4) != null) {
                while (attributes[2] < attributes[4] * GameCanvas.healLevel / 10 && EquipManager.getPiece(4).count != 0) {
                    GameCanvas.equipmentManager.useItem(EquipManager.getPiece(4));
                }
            }
        }
        Object placeholder = null;
        for (int index = 0; index < GameCanvas.allList.size; index++) {
            Actor other = (Actor) GameCanvas.allList.get(index);
            int selfFlying = (animData.version & 4) != 0 ? 1 : 0;
            int otherFlying = (other.animData.version & 4) != 0 ? 1 : 0;
            if (other != this && cooldown <= 0 && (animData.version & 8) != 0 && (selfFlying ^ otherFlying) != 0 && inViewRange(other.posX, other.baseY, posX, baseY, 240, 320) && boxesOverlap(other.getAttackBox(other.hasFlag(1)), getBodyBox(hasFlag(1)))) {
                if (other.buffs.indexOf(this) != -1) {
                    return;
                }
                if (!active4) {
                    active4 = true;
                    fallback = other;
                    if (!other.frozen2) {
                        other.buffs.add(this);
                        if (other.parent == player) {
                            player.buffs.add(this);
                        }
                    }
                    if (GameCanvas.spriteList.indexOf(this) != -1) {
                        for (int idx2 = 0; idx2 < GameCanvas.spriteList.size; idx2++) {
                            ((Actor) GameCanvas.spriteList.get(idx2)).active3 = false;
                        }
                        active3 = true;
                    }
                    if (other == player || other.parent == player) {
                        GameCanvas.hitFlashTimer = 0;
                        GameCanvas.comboCount2++;
                        GameCanvas.backSprite.setState(2, true);
                        if (GameCanvas.comboCount2 > GameCanvas.pauseTicks) {
                            GameCanvas.pauseTicks = GameCanvas.comboCount2;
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
        actionCount = 0;
    }

    private void startIdle() {
        actionTimer = 0;
        actionCount = 0;
        facing = directionTo(player);
        queueStateAndApply((byte) 0, true);
    }

    private void startWander() {
        actionTimer = 0;
        actionCount = 1;
        facing = directionTo(player);
        queueStateAndApply((byte) 0, true);
    }

    // Walks back to the home position.
    private void startCharge() {
        if (attackType != -1) {
            queueStateAndApply((byte) 1, true);
            actionTimer = 0;
            actionCount = 5;
            targetX = spawnX;
            targetY = drawX;
            animFrames = 6;
            facing = directionBetween(spawnX, drawX);
        }
    }

    private void startAttack() {
        actionCount = 2;
        actionTimer = 0;
        if (dirTable != null && GameCanvas.randomInRange(0, 99) < 10) {
            attackType = 3;
            attackIndex = (byte) GameCanvas.randomInRange(0, dirTable.length / 3 - 1);
            return;
        }
        attackType = 2;
        int options;
        if ((options = stateAt(attackType, 2)) > 1) {
            attackIndex = (byte) GameCanvas.randomInRange(0, options - 1);
        }
    }

    private void startFollow() {
        if (player.state != 7) {
            queueStateAndApply(attackType, true);
            actionCount = 3;
            facing = directionTo(player);
        }
    }

    private void startApproach(int x, int y) {
        queueStateAndApply((byte) 1, true);
        actionTimer = 0;
        actionCount = 6;
        targetX = (short) x;
        targetY = (short) y;
        animFrames = 4;
        facing = directionTo(player);
    }

    private boolean isNearTarget() {
        int dx = posX - spawnX;
        int dy = baseY - drawX;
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

    private boolean inAttackRange(Actor other, int kind, int level) {
        int range;
        int value = range = getRangeBonus(kind, level);
        if (isNear(other, range, value)) {
            return true;
        }
        return false;
    }

    private boolean isSpawnInView(Actor other) {
        return inViewRange(spawnX, drawX, other.posX, other.baseY, 240, 320);
    }

    // Sets the velocity for one step toward the target; returns true once it is reached.
    private boolean moveTowardTarget() {
        int dist;
        if ((dist = MathUtil.distance(Math.abs(targetX - posX), Math.abs(targetY - baseY)) / animFrames) > 0) {
            facing = player.posX - posX < 0 ? (byte) 3 : (byte) 2;
            setFlag(1, facing == 3);
            velocityX = (short) ((targetX - posX) / dist);
            driftY = (short) ((targetY - baseY) / dist);
            return false;
        }
        return true;
    }

    private int getRangeBonus(int kind, int level) {
        int bonus = 0;
        if (kind == 3) {
            bonus = dirAt(level, 2) * 10;
        } else if (kind == 2) {
            bonus = offsetAt(level, 4) * 10;
        }
        return bonus;
    }

    private void decideAction() {
        int strong = 0;
        if (attackType >= 0) {
            strong = getRangeBonus(attackType, attackIndex) >= 70 ? 1 : 0;
        }
        if (state == 0 || state == 1) {
            if (actionCount == 0 && actionTimer >= 2) {
                if (isSpawnInView(player)) {
                    if (strong != 0 && isNear(player, 30, 30) && GameCanvas.randomInRange(0, 99) < -1) {
                        startCharge();
                        return;
                    }
                    if (GameCanvas.randomInRange(0, 99) < 80) {
                        if (player.state != 7) {
                            startAttack();
                            return;
                        }
                        actionTimer = (short) GameCanvas.randomInRange(0, 4);
                        return;
                    }
                    startWander();
                    return;
                }
                if (!isNearTarget()) {
                    startCharge();
                    return;
                }
            } else if (actionCount == 1) {
                if (actionTimer >= 18) {
                    startIdle();
                    return;
                }
            } else {
                if (actionCount == 2) {
                    if (inAttackRange(player, attackType, attackIndex)) {
                        if (GameCanvas.randomInRange(0, 99) < 85) {
                            startFollow();
                            return;
                        }
                        startIdle();
                        return;
                    }
                    GameCanvas.randomInRange(0, 99);
                    startApproach(player.posX, player.baseY);
                    return;
                }
                if (actionCount == 3) {
                    if (state == 0) {
                        startIdle();
                        return;
                    }
                } else if (actionCount == 4) {
                    if (state == 0) {
                        startIdle();
                        return;
                    }
                } else {
                    if (actionCount == 5) {
                        if (!isSpawnInView(player) || !actionHeld) {
                            if (moveTowardTarget()) {
                                startIdle();
                                return;
                            }
                            return;
                        }
                    } else {
                        if (actionCount != 6) {
                            return;
                        }
                        if (actionHeld) {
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
                    startWander();
                }
            }
        }
    }

    private void checkDeath() {
        if (attributes[2] <= 0) {
            frozen = false;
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
        if ((animData.version & 4) != 0) {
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
            attributes[11] = (short) (attributes[6] * Talent.dodgeBonus / 100);
            attributes[12] = (short) (attributes[7] * Talent.blockBonus / 100);
            attributes[13] = (short) (attributes[8] * Talent.critBonus / 100);
            int[] stats = EquipManager.sumStats();
            attributes[0] = (short) (50 + (attributes[6] + attributes[11] + stats[9]) * 3 + (attributes[7] + attributes[12] + stats[10]));
            attributes[1] = (short) (50 + (attributes[7] + attributes[12] + stats[10]) * 3 + (attributes[6] + attributes[11] + stats[9]));
            attributes[4] = (short) ((attributes[8] + stats[11]) * (4 + Talent.healthBonus) + attributes[25] + stats[0]);
            attributes[5] = (short) ((attributes[8] + stats[11]) * (4 + Talent.attackBonus) + attributes[25] + stats[1]);
            attributes[22] = (short) ((attributes[7] + attributes[12] + stats[10]) * 1000 / (1500 - Talent.speedBonus * 100) / 1000 + stats[4] + Talent.stunBonus);
            attributes[23] = (short) ((attributes[7] + attributes[12] + stats[10]) * 1000 / (1500 - Talent.speedBonus * 100) / 1000 + stats[5] + Talent.slowBonus);
            attributes[24] = (short) stats[6];
            if (EquipManager.equipped[0] == null) {
                attributes[26] = 0;
            } else {
                attributes[26] = (short) GameCanvas.roundToPrecision(EquipManager.equipped[0].copy(), Talent.shieldBonus, 2, true, true);
            }
            attributes[27] = (short) ((attributes[6] + attributes[11] + stats[9]) * (1 + Talent.defenseBonus) + attributes[26] + stats[2]);
            attributes[29] = (short) (attributes[6] + attributes[11] + stats[9] + Talent.rageBonus + stats[3]);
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
            GameCanvas.kills = calcNextTick(level);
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

    private void applyTypeStats(int power) {
        switch (typeId) {
            case 21:
                attributes[25] = 50;
                attributes[27] = (short) (power * 5);
                attributes[28] = 100;
                attributes[29] = 50;
                return;
            case 22:
                attributes[25] = 50;
                attributes[27] = (short) (power * 5);
                attributes[28] = 100;
                attributes[29] = 50;
                return;
            default:
                attributes[25] = 300;
                attributes[27] = (short) (power * 3);
                attributes[28] = 150;
                attributes[29] = 300;
                return;
        }
    }

    // Returns {damage, 1 if the hit was boosted else 0}.
    private int[] calcDamage(Actor other) {
        int ratio = attributes[0] * 100 / other.attributes[1];
        int extra = 0;
        int pad = 0;
        short resist = other.attributes[29];
        int crit = 0;
        int damage;
        if (attached != null) {
            int parentRatio = parent.attributes[0] * 100 / other.attributes[1];
            damage = GameCanvas.roundToPrecision(GameCanvas.roundToPrecision(attached.getPowerBonus() / 2, parentRatio, 2, true, true), resist, 3, false, false);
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
                int inner;
                base = GameCanvas.roundToPrecision(inner = GameCanvas.roundToPrecision(attributes[27] / 2, ratio, 2, true, true), Talent.focusBonus, 2, true, true);
            } else {
                base = GameCanvas.roundToPrecision(attributes[27] / 2, ratio, 2, true, true);
            }
            damage = GameCanvas.roundToPrecision(base, resist, 3, false, false);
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
                if (Talent.damageBonus > 0) {
                    player.heal(attacker.attributes[26] * Talent.damageBonus / 100);
                }
                if (Talent.moraleBonus > 0 && attacker.attributes[2] == attacker.attributes[4]) {
                    damage = GameCanvas.roundToPrecision(damage, Talent.moraleBonus, 2, true, true);
                }
            }
            defender.takeDamage(damage);
        }
        if (GameCanvas.gameState == 0) {
            damage += GameCanvas.randomInRange(9999, 15000);
        }
        spawnChild(defender, damage, result[1] == 1, true);
    }

    private static int calcNextTick(int level) {
        if (level == 1) {
            GameCanvas.baseStat = 0;
            return 120;
        }
        GameCanvas.baseStat = GameCanvas.kills;
        int next;
        return next = GameCanvas.kills + level * 60 + 60;
    }

    private int getAttackPower() {
        return attributes[21] * 5;
    }

    public static void addTicks(int ticks) {
        GameCanvas.coinCount += ticks;
    }

    private boolean tryLevelUp() {
        if (attributes[21] >= 99) {
            GameCanvas.coinCount = GameCanvas.kills;
            return false;
        }
        if (GameCanvas.coinCount >= GameCanvas.kills) {
            attributes[21]++;
            GameCanvas.difficulty3 += 2;
            GameCanvas.ammo++;
            attributes[24] += 1 + Talent.spellBonus;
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
        int nextY = baseY + driftY + extraPower;
        int moveX = 1;
        int moveY = 1;
        if (posX < 10) {
            posX = 10;
            accelX = 0;
            velocityX = 0;
        } else if (posX > GameCanvas.screenW - 10) {
            posX = GameCanvas.screenW - 10;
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
        int hitX = rollValue(posX, nextY);
        int hitY = rollValue(nextX, baseY);
        if (hitX == -1 && (driftY != 0 || extraPower != 0)) {
            extraPower = 0;
            driftY = 0;
            moveY = 0;
        }
        if (hitY == -1 && (velocityX != 0 || accelX != 0)) {
            moveX = 0;
        }
        if (moveX != 0) {
            velocityX += accelX;
            posX += velocityX;
        }
        velocityY += bonus2;
        posY += velocityY + (moveY != 0 ? driftY : (short) 0);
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
        if (GameCanvas.itemIds == null) {
            level = 1;
        } else {
            level = GameCanvas.itemIds[21] + 1 + GameCanvas.randomInRange(-1, 1);
        }
        scale = 1;
        bonusApplied = false;
        locked = false;
        frameIndex2 = 0;
        for (int idx = 0; idx < GameCanvas.removeList.size; idx++) {
            if (((Short) GameCanvas.removeList.get(idx)).shortValue() == currentId) {
                pathIndex = idx;
                break;
            }
        }
        for (int idx = 0; idx < GameCanvas.dropTemplates.length; idx++) {
            if (GameCanvas.dropTemplates[idx].typeId == typeId) {
                dropWeights = GameCanvas.dropTemplates[idx].weights;
                break;
            }
        }
        if (levelBonuses != null && levelBonuses.length > 0 && levelBonuses[0] > 1) {
            level = levelBonuses[0];
        }
        if (GameCanvas.isSpecialFrame(typeId)) {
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
                if ((animData.version & 4) != 0) {
                    facing = 0;
                    initEffects();
                    if (attached == null) {
                        data = altFrames;
                        frameSetAlt = altFramesB;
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
                                data = defaultFrames;
                                frameSetAlt = defaultFramesB;
                                scale = 2;
                                break;
                            default:
                                break;
                        }
                        if (dirTable != null) {
                            for (int idx = 0; idx < dirTable.length / 3; idx++) {
                                addSkill(GameCanvas.monsterTemplates[dirTable[idx * 3 + 1]]);
                            }
                        }
                        if (levelBonuses[0] == 0) {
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
}
