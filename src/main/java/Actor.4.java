import java.util.Stack;

public final class Actor {

    public static Actor player;
    public static Actor partner;
    public static boolean[] switches = new boolean[2];


    public Equipment attached;
    public int animator = 0;
    public int actionTimer2 = 0;
    public boolean active3;
    public byte charge;
    public int posX;
    public int posY;
    public int baseY;
    public StageMap animData;
    public int[] actionState = new int[4];
    public boolean actionHeld;
    public boolean busy;
    public boolean active4;
    public int scale = 1;
    public boolean active5;
    public static int counter;
    public boolean animated;
    private short lastSkillId = -1;
    private byte animStart;
    private byte animEnd;
    private boolean looping;
    public byte animFrames;
    private short targetX;
    private short targetY;
    public Actor parent;
    public boolean locked = false;
    public boolean attacked = false;
    public boolean active = false;
    public boolean alerted = false;
    public boolean frozen = false;
    public int attackCooldown = 0;
    public byte facing = 0;
    public boolean changed = false;
    public short frameIndex = 0;
    public short angle = 0;
    public short bonus;
    public byte angleStep;
    public int typeId;
    public short currentId;
    public byte phase = 1;
    public short mode;
    public short actionTimer;
    public static boolean dying = false;
    public short[] cells = new short[4];
    public short velocityX;
    public short driftY;
    public short velocityY;
    public byte[] data;
    public short[] attributes = new short[30];
    public static int globalOne;
    public static int globalTwo;
    public int pathIndex = -1;
    public int frameIndex2 = -1;
    public boolean animating = false;
    public boolean animFinished;
    public Stack callStack = new Stack();
    public boolean bonusApplied;

    public final void update() {
        if (GameCanvas.drawFlag || hasFlag(64)) {
            return;
        }
        if (GameCanvas.fadeIn && currentId != GameCanvas.fadeStep) {
            return;
        }
        if (GameCanvas.battleMode) {
            return;
        }
        if (this.animator > 0) {
            this.animator--;
            return;
        }
        if (GameCanvas.paused && this.typeId != 1) {
            updateAnimation();
            return;
        }
        if (!this.animated && this.actionHeld && this.lastSkillId != -1) {
            GameCanvas.activeHeroes[this.lastSkillId].stepAnimation();
            this.lastSkillId = -1;
        }
        int newPosX;
        int value;
        if (this.animated) {
            newPosX = Math.abs(this.targetX - this.posX);
            value = Math.abs(this.targetY - this.baseY);
            if (newPosX <= 0 && value <= 0) {
                this.animated = false;
                this.looping = false;
                if (this.lastSkillId != -1) {
                    GameCanvas.activeHeroes[this.lastSkillId].stepAnimation();
                    this.lastSkillId = -1;
                    setAction(this.animEnd, true, true);
                }
            } else {
                if (this.mode == 0) {
                    setAction(this.animStart, true, true);
                    if (this.looping) {

                        setFlag(1, true);
                    }

                    this.mode = 1;
                }

                int steps = 0;
                try {
                    steps = MathUtil.distance(newPosX, value) / this.animFrames;
                } catch (Exception e) {
                    // animFrames may be zero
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
                        finishAttack();
                    } else if (this.actionTimer > 7) {
                        for (newPosX = 0; newPosX < 27; newPosX++) {
                            value = 20 + (newPosX / 9) * 33;
                            int i = newPosX * 40;
                            int waveX = cosOf(i) * value >> 14;
                            int waveY = sinOf(i) * value >> 14;
                            Actor waveActor = spawnBurst(attached, this.parent);
                            waveActor.posX = this.posX - 5 + waveX;
                            waveActor.posY = this.baseY + waveY;
                            waveActor.baseY = waveActor.posY;
                        }
                    }
                } else {
                    if (this.actionTimer == 5) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.actionHeld) {
                        finishAttack();
                    }

                }
                break;
            case 6:
                if (getAction() == 0) {
                    if (this.actionTimer > 80) {
                        finishAttack();
                    } else if (this.actionTimer > 4 && this.actionTimer < 30 && this.actionTimer % 4 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor diamondBlue = GameCanvas.createSprite(6, 1, true, this, null);
                            diamondBlue.setFlag(1, false);
                            diamondBlue.attributes = this.attributes;
                            diamondBlue.setPosition(this, true);
                            diamondBlue.setLevel(this.attributes[21], false);
                            diamondBlue.changed = true;
                            diamondBlue.bonus = 150;
                            diamondBlue.angle = (short) GameCanvas.randomInRange(130, 140);
                            diamondBlue.angleStep = (byte) GameCanvas.randomInRange(14, 22);
                            diamondBlue.posX = globalOne + GameCanvas.randomInRange(-15, 15) + (cosOf(this.angle) * 150) >> 14;
                            diamondBlue.posY = globalTwo + GameCanvas.randomInRange(-15, 15) + (sinOf(this.angle) * 150) >> 14;
                            diamondBlue.baseY = diamondBlue.posY;
                        }
                        for (value = 0; value < 4; value++) {
                            Actor diamondBlue = GameCanvas.createSprite(6, 1, true, this, null);
                            diamondBlue.setFlag(1, false);
                            diamondBlue.attributes = this.attributes;
                            diamondBlue.setPosition(this, true);
                            diamondBlue.setLevel(this.attributes[21], false);
                            diamondBlue.changed = true;
                            diamondBlue.bonus = 150;
                            diamondBlue.angle = (short) GameCanvas.randomInRange(40, 50);
                            diamondBlue.angleStep = (byte) GameCanvas.randomInRange(14, 22);
                            diamondBlue.posX = globalOne + GameCanvas.randomInRange(-15, 15) + (cosOf(this.angle) * 150) >> 14;
                            diamondBlue.posY = globalTwo + GameCanvas.randomInRange(-15, 15) + (sinOf(this.angle) * 150) >> 14;
                            diamondBlue.baseY = diamondBlue.posY;
                        }

                    }

                } else if (this.actionTimer > 70) {
                    finishAttack();
                } else {

                    if (this.changed) {
                        value = cosOf(this.angle) * this.bonus >> 14;
                        int waveY = sinOf(this.angle) * this.bonus >> 14;
                        this.posX = globalOne + value;
                        this.posY = globalTwo + waveY;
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
                updateIdle();
                break;
            case 8:
                if (getAction() == 0) {
                    if (this.actionTimer > 20) {
                        finishAttack();
                    } else if (this.actionTimer % 2 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor blueBullet = GameCanvas.createSprite(8, 1, true, this, null);
                            blueBullet.setFlag(1, false);
                            blueBullet.attributes = this.attributes;
                            blueBullet.setPosition(this, true);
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
                    finishAttack();
                }
                break;
            case 9:
                if (getAction() == 0) {
                    if (switches[0]) {
                        finishAttack();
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
                                actor.setPosition(this, true);
                                actor.setLevel(this.attributes[21], false);
                                actor.posX = this.parent.posX - 10 + n * newPosX;
                                actor.posY = this.parent.posY - 60 + indexY * 40;
                                actor.baseY = actor.posY;
                            }

                        }
                    }

                } else if (this.actionHeld) {
                    finishAttack();
                }
                break;
            case 15:
                if (this.actionHeld) {
                    setFlag(80, true);
                }
                break;
            case 20:
                this.posY = this.baseY;
                if (this.parent.attacked && !this.parent.busy) {
                    break;
                }
                finishAttack();
                break;
            case 23:
                if (this.actionHeld) {
                    if (this.lastSkillId != -1) {
                        GameCanvas.activeHeroes[this.lastSkillId].stepAnimation();
                        this.lastSkillId = -1;
                    }

                    finishAttack();
                }
                break;
            case 40:
                if (getAction() == 0) {
                    if (this.actionTimer > 12) {
                        finishAttack();
                    } else if (this.actionTimer > 7 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 5; value++) {
                            Actor waveActor = spawnBurst(this.attached, this.parent);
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

                    if (this.actionHeld) {
                        finishAttack();
                    }

                }
                break;
            case 41:
                if (getAction() == 0) {
                    if (this.actionTimer > 10) {
                        finishAttack();
                    } else if (this.actionTimer == 7) {
                        for (value = 0; value < 27; value++) {
                            newPosX = 20 + (value / 9) * 33;
                            int i = value * 40;
                            int waveX = cosOf(i) * newPosX >> 14;
                            int waveY = sinOf(i) * newPosX >> 14;
                            Actor fireBullet = spawnChild(this.attached, this.parent);
                            fireBullet.posX = this.posX - 5 + waveX;
                            fireBullet.posY = this.baseY + waveY;
                            fireBullet.baseY = fireBullet.posY;
                        }

                    }

                } else {
                    if (this.actionTimer == 5) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.actionHeld) {
                        finishAttack();
                    }

                }
                break;
            case 42:
                if (getAction() == 0) {
                    if (this.actionTimer > 12) {
                        finishAttack();
                    } else if (this.actionTimer > 8) {
                        if (this.actionTimer % 3 == 0) {
                            int distance = 50 + (this.actionTimer << 2);
                            for (newPosX = 0; newPosX < 5; newPosX++) {
                                value = GameCanvas.randomInRange(-4, 4);
                                int rndY = GameCanvas.randomInRange(-4, 4);
                                int i = newPosX * 72 + (this.actionTimer / 3) * 7;
                                int waveX = cosOf(i) * distance >> 14;
                                int waveY = sinOf(i) * distance >> 14;
                                Actor waveActor = spawnTrail(this.attached, this.parent);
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
                                int i = newPosX * 72 - 20 - (this.actionTimer / 3) * 7;
                                int waveX = cosOf(i) * distance >> 14;
                                int waveY = sinOf(i) * distance >> 14;
                                Actor waveActor = spawnTrail(this.attached, this.parent);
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
                    finishAttack();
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
                                    finishAttack();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -90) {
                                finishAttack();
                            }

                        }

                        if (this.driftY < 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 450) {
                                    finishAttack();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -270) {
                                finishAttack();
                            }

                        }

                    } else if (this.driftY == 0) {
                        if (this.velocityX > 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 540) {
                                    finishAttack();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -180) {
                                finishAttack();
                            }

                        }

                        if (this.velocityX < 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 360) {
                                    finishAttack();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -360) {
                                finishAttack();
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
                        GameCanvas.drawPending = false;
                        finishAttack();
                    } else {
                        GameCanvas.drawPending = true;

                        if (this.actionTimer > 0 && this.actionTimer < 9 && this.actionTimer % 4 == 0) {

                            value = GameCanvas.randomInRange(-20, 20);
                            newPosX = GameCanvas.randomInRange(-20, 20);
                            Actor trailActor = GameCanvas.createSprite(60, 1, true, this, null);
                            trailActor.setFlag(1, false);

                            trailActor.attributes = this.attributes;
                            trailActor.setPosition(this, true);
                            trailActor.setLevel(this.attributes[21], false);

                            trailActor.posX = this.parent.posX + value;
                            trailActor.posY = this.parent.posY + newPosX;
                            trailActor.baseY = trailActor.posY;

                        } else if (this.actionTimer > 21 && this.actionTimer < 38 && this.actionTimer % 4 == 0) {

                            value = GameCanvas.randomInRange(-30, 30);
                            newPosX = GameCanvas.randomInRange(-30, 30);
                            Actor trailActor2 = GameCanvas.createSprite(60, 1, true, this, null);
                            trailActor2.setFlag(1, false);

                            trailActor2.attributes = this.attributes;
                            trailActor2.setPosition(this, true);
                            trailActor2.setLevel(this.attributes[21], false);

                            trailActor2.posX = this.parent.posX + value;
                            trailActor2.posY = this.parent.posY + newPosX;
                            trailActor2.baseY = trailActor2.posY;

                        } else if (this.actionTimer > 50 && this.actionTimer < 62 && this.actionTimer % 4 == 0) {
                            value = GameCanvas.randomInRange(-30, 30);
                            newPosX = GameCanvas.randomInRange(-30, 30);
                            Actor trailActor3 = GameCanvas.createSprite(60, 1, true, this, null);
                            trailActor3.setFlag(1, false);

                            trailActor3.attributes = this.attributes;
                            trailActor3.setPosition(this, true);
                            trailActor3.setLevel(this.attributes[21], false);

                            trailActor3.posX = this.parent.posX + value;
                            trailActor3.posY = this.parent.posY + newPosX;
                            trailActor3.baseY = trailActor3.posY;
                        }
                    }
                } else if (this.actionHeld) {
                    finishAttack();
                }
                break;
            case 69:
                if (getAction() == 0) {
                    if (this.actionTimer > 30) {
                        finishAttack();
                    } else if (this.actionTimer > 1 && this.actionTimer < 11 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor lightBulb = GameCanvas.createSprite(69, 1, true, this, null);
                            lightBulb.setFlag(1, false);
                            lightBulb.attributes = this.attributes;
                            lightBulb.setPosition(this, true);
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
                    finishAttack();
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
                        finishAttack();
                    } else if (this.actionTimer > 7) {
                        int skip = 3;

                        if (this.parent != player) {
                            skip = 8;
                        }
                        if (this.actionTimer % skip == 0) {
                            int distance = 50 + (this.actionTimer << 2);
                            for (value = 0; value < 5; value++) {
                                int i = value * 72 + (this.actionTimer / skip) * 7;
                                int waveX = cosOf(i) * distance >> 14;
                                int waveY = sinOf(i) * distance >> 14;
                                Actor waveActor = spawnSibling(this.attached, this.parent);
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
                                int i = value * 72 - 20 - (this.actionTimer / skip) * 7;
                                int waveX = cosOf(i) * distance >> 14;
                                int waveY = sinOf(i) * distance >> 14;
                                Actor waveActor = spawnSibling(this.attached, this.parent);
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

                    if (this.actionHeld) {
                        finishAttack();
                    }

                }
                break;
            case 72:
                if (!(getAction() == 0 || getAction() == 1 || getAction() == 2)) {

                    if (!GameCanvas.isOnScreen(this.posX, this.baseY)) {
                        finishAttack();
                    } else {
                        this.posX += this.velocityX;
                        this.baseY += this.driftY;
                        this.posY = this.baseY;
                    }

                } else if (this.actionHeld) {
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
                        finishAttack();
                    } else if (this.actionTimer % 4 == 0) {
                        value = GameCanvas.randomInRange(0, 1);
                        if (value == 0) {
                            Actor greenBullet = GameCanvas.createSprite(82, 1, true, this, null);
                            greenBullet.setFlag(1, false);

                            greenBullet.attributes = this.attributes;
                            greenBullet.setPosition(this, true);

                            greenBullet.setLevel(this.attributes[21], false);
                            greenBullet.posX = this.parent.posX + GameCanvas.randomInRange(-20, 20);
                            greenBullet.posY = this.parent.posY + 90 + GameCanvas.randomInRange(-20, 20);
                            greenBullet.baseY = greenBullet.posY;
                        } else {
                            Actor greenBullet2 = GameCanvas.createSprite(82, 2, true, this, null);
                            greenBullet2.setFlag(1, false);

                            greenBullet2.attributes = this.attributes;
                            greenBullet2.setPosition(this, true);

                            greenBullet2.setLevel(this.attributes[21], false);
                            greenBullet2.posX = this.parent.posX + GameCanvas.randomInRange(-20, 20);
                            greenBullet2.posY = this.parent.posY + 90 + GameCanvas.randomInRange(-20, 20);
                            greenBullet2.baseY = greenBullet2.posY;
                        }

                    }

                } else if (this.actionHeld) {
                    finishAttack();
                }
                break;
            case 90:
                if (this.actionHeld) {
                    finishAttack();
                }
                break;
            case 92:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        finishAttack();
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
                                greenBullet.setPosition(this, true);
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
                                greenBullet.setPosition(this, true);
                                greenBullet.setLevel(this.attributes[21], false);
                                greenBullet.posX = this.posX + waveX;
                                greenBullet.posY = this.baseY + waveY;
                                greenBullet.baseY = greenBullet.posY;
                            }

                            GameCanvas.shakeCamera(8, 0);
                        }
                    }

                } else if (this.actionHeld) {
                    finishAttack();
                }
                break;
            case 93:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        finishAttack();
                    } else if (this.actionTimer % 2 == 0) {
                        for (value = 0; value < 5; value++) {
                            Actor greenBullet = GameCanvas.createSprite(93, 1, true, this, null);
                            greenBullet.setFlag(1, false);

                            greenBullet.attributes = this.attributes;
                            greenBullet.setPosition(this, true);

                            greenBullet.setLevel(this.attributes[21], false);
                            greenBullet.posX = this.posX - 80 + (40 * value);
                            greenBullet.baseY = this.baseY - this.actionTimer * 20;
                            greenBullet.posY = greenBullet.baseY;
                        }

                    }

                } else if (this.actionHeld) {
                    finishAttack();
                }
                break;
            case 94:
            case 96:
            case 97:
            case 98:
            case 99:
                if (this.actionHeld) {
                    finishAttack();
                }
                break;
            case 95:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        GameCanvas.drawPending = false;
                        finishAttack();
                    } else {
                        GameCanvas.drawPending = true;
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
                            attackBomb.setPosition(this, true);
                            attackBomb.setLevel(this.attributes[21], false);

                            attackBomb.posX = this.parent.posX + randomPosX;
                            attackBomb.posY = this.parent.posY + randomPosY;
                            attackBomb.baseY = attackBomb.posY;
                        } else if (this.actionTimer > 5 && this.actionTimer < 20 && this.actionTimer % 7 == 0) {
                            Actor attackBomb2 = null;

                            int randomPosX = GameCanvas.randomInRange(0, 5);
                            int randomPosY = GameCanvas.randomInRange(-60, 60);
                            int randomTime = GameCanvas.randomInRange(-80, 80);
                            switch (randomPosX) {
                                case 0:
                                    attackBomb2 = GameCanvas.createSprite(95, 13, true, this, null);
                                    break;
                                case 1:
                                    attackBomb2 = GameCanvas.createSprite(95, 14, true, this, null);
                                    break;
                                case 2:
                                    attackBomb2 = GameCanvas.createSprite(95, 15, true, this, null);
                                    break;
                                case 3:
                                    attackBomb2 = GameCanvas.createSprite(95, 16, true, this, null);
                                    break;
                                case 4:
                                    attackBomb2 = GameCanvas.createSprite(95, 17, true, this, null);
                                    break;
                                case 5:
                                    attackBomb2 = GameCanvas.createSprite(95, 18, true, this, null);
                                    break;
                                default:
                                    break;
                            }

                            attackBomb2.setFlag(1, false);
                            attackBomb2.attributes = this.attributes;
                            attackBomb2.setPosition(this, true);
                            attackBomb2.setLevel(this.attributes[21], false);

                            attackBomb2.posX = this.parent.posX + randomPosY;
                            attackBomb2.posY = this.parent.posY + randomTime;
                            attackBomb2.baseY = attackBomb2.posY;

                        } else if (this.actionTimer > 20 && this.actionTimer < 40) {

                            if (this.actionTimer % 4 == 0) {
                                Actor attackBomb3 = null;
                                int randomPosX = GameCanvas.randomInRange(0, 5);
                                int randomPosY = GameCanvas.randomInRange(-60, 60);
                                int randomTime = GameCanvas.randomInRange(-80, 80);
                                switch (randomPosX) {
                                    case 0:
                                        attackBomb3 = GameCanvas.createSprite(95, 13, true, this, null);
                                        break;
                                    case 1:
                                        attackBomb3 = GameCanvas.createSprite(95, 14, true, this, null);
                                        break;
                                    case 2:
                                        attackBomb3 = GameCanvas.createSprite(95, 15, true, this, null);
                                        break;
                                    case 3:
                                        attackBomb3 = GameCanvas.createSprite(95, 16, true, this, null);
                                        break;
                                    case 4:
                                        attackBomb3 = GameCanvas.createSprite(95, 17, true, this, null);
                                        break;
                                    case 5:
                                        attackBomb3 = GameCanvas.createSprite(95, 18, true, this, null);
                                        break;
                                    default:
                                        break;
                                }

                                attackBomb3.setFlag(1, false);
                                attackBomb3.attributes = this.attributes;
                                attackBomb3.setPosition(this, true);
                                attackBomb3.setLevel(this.attributes[21], false);

                                attackBomb3.posX = this.parent.posX + randomPosY;
                                attackBomb3.posY = this.parent.posY + randomTime;
                                attackBomb3.baseY = attackBomb3.posY;
                            }

                        } else if (this.actionTimer > 40 && this.actionTimer < counter - 15) {
                            Actor attackBomb4 = null;

                            int randomPosX = GameCanvas.randomInRange(0, 5);
                            int randomPosY = GameCanvas.randomInRange(-60, 60);
                            int randomTime = GameCanvas.randomInRange(-80, 80);
                            switch (randomPosX) {
                                case 0:
                                    attackBomb4 = GameCanvas.createSprite(95, 13, true, this, null);
                                    break;
                                case 1:
                                    attackBomb4 = GameCanvas.createSprite(95, 14, true, this, null);
                                    break;
                                case 2:
                                    attackBomb4 = GameCanvas.createSprite(95, 15, true, this, null);
                                    break;
                                case 3:
                                    attackBomb4 = GameCanvas.createSprite(95, 16, true, this, null);
                                    break;
                                case 4:
                                    attackBomb4 = GameCanvas.createSprite(95, 17, true, this, null);
                                    break;
                                case 5:
                                    attackBomb4 = GameCanvas.createSprite(95, 18, true, this, null);
                                    break;
                                default:
                                    break;
                            }

                            attackBomb4.setFlag(1, false);
                            attackBomb4.attributes = this.attributes;
                            attackBomb4.setPosition(this, true);
                            attackBomb4.setLevel(this.attributes[21], false);

                            attackBomb4.posX = this.parent.posX + randomPosY;
                            attackBomb4.posY = this.parent.posY + randomTime;
                            attackBomb4.baseY = attackBomb4.posY;
                        }

                    }

                } else {
                    if ((getAction() == 13 || getAction() == 14 || getAction() == 15 || getAction() == 16 || getAction() == 17 || getAction() == 18) && this.actionTimer == 5) {

                        Actor firstPiece = null;
                        Actor secondPiece = null;
                        newPosX = GameCanvas.randomInRange(0, 6);
                        int randomTime = GameCanvas.randomInRange(0, 4);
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
                                switch (randomTime) {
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
                                switch (randomTime) {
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
                        firstPiece.setPosition(this, true);
                        firstPiece.setLevel(this.attributes[21], false);

                        firstPiece.posX = firstPiece.parent.posX;
                        firstPiece.posY = firstPiece.parent.posY;
                        firstPiece.baseY = firstPiece.posY;

                        secondPiece.setFlag(1, false);
                        secondPiece.attributes = this.attributes;
                        secondPiece.setPosition(this, true);
                        secondPiece.setLevel(this.attributes[21], false);

                        secondPiece.posX = firstPiece.parent.posX;
                        secondPiece.posY = firstPiece.parent.posY;
                        secondPiece.baseY = secondPiece.posY;
                    }

                    if (this.actionHeld) {
                        finishAttack();
                    }
                }
                break;
            case 100:
                if (this.parent.frozen && !this.parent.busy) {
                    this.posX = this.parent.posX;
                    this.baseY = this.parent.baseY;
                    this.posY = this.baseY;
                } else {
                    finishAttack();
                }
                break;
            case 102:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        finishAttack();
                    } else if (this.actionTimer > 4 && this.actionTimer < counter - 20 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor blueBullet = GameCanvas.createSprite(102, 1, true, this, null);
                            blueBullet.setFlag(1, false);
                            blueBullet.attributes = this.attributes;
                            blueBullet.setPosition(this, true);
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
                    finishAttack();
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
                        finishAttack();
                    } else if (this.actionTimer > 4 && this.actionTimer < 60 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 3; value++) {
                            Actor blueBullet = GameCanvas.createSprite(103, 1, true, this, null);
                            blueBullet.setFlag(1, false);
                            blueBullet.attributes = this.attributes;
                            blueBullet.setPosition(this, true);
                            blueBullet.setLevel(this.attributes[21], false);
                            blueBullet.changed = true;

                            blueBullet.posX = this.parent.posX + 7 + GameCanvas.randomInRange(-10, 10);
                            blueBullet.posY = this.parent.posY + GameCanvas.randomInRange(-10, 10);
                            blueBullet.baseY = blueBullet.posY;

                            blueBullet.velocityX = -20;
                            blueBullet.velocityY = -1;
                        }

                        for (value = 0; value < 3; value++) {
                            Actor blueBullet2 = GameCanvas.createSprite(103, 1, true, this, null);
                            blueBullet2.setFlag(1, false);
                            blueBullet2.attributes = this.attributes;
                            blueBullet2.setPosition(this, true);
                            blueBullet2.setLevel(this.attributes[21], false);
                            blueBullet2.changed = false;

                            blueBullet2.posX = this.parent.posX + 7 + GameCanvas.randomInRange(-10, 10);
                            blueBullet2.posY = this.parent.posY + GameCanvas.randomInRange(-10, 10);
                            blueBullet2.baseY = blueBullet2.posY;

                            blueBullet2.velocityX = 20;
                            blueBullet2.velocityY = -1;
                        }

                    }

                } else {
                    if (this.actionTimer > 200) {
                        finishAttack();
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
                        finishAttack();
                    } else if (this.actionTimer > 4 && this.actionTimer < 45 && this.actionTimer % 5 == 0) {
                        value = GameCanvas.randomInRange(3, 6);
                        for (newPosX = 0; newPosX < value; newPosX++) {
                            short startAngle = (short) GameCanvas.randomInRange(35, 55);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor blackBullet = GameCanvas.createSprite(107, 1, true, this, null);
                            blackBullet.setFlag(1, false);
                            blackBullet.attributes = this.attributes;
                            blackBullet.setPosition(this, true);
                            blackBullet.setLevel(this.attributes[21], false);
                            blackBullet.changed = true;
                            blackBullet.frameIndex = this.actionTimer;
                            blackBullet.angle = startAngle;
                            blackBullet.angleStep = stepSize;
                        }

                        for (newPosX = 0; newPosX < value; newPosX++) {
                            short startAngle = (short) GameCanvas.randomInRange(125, 145);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor blackBullet2 = GameCanvas.createSprite(107, 1, true, this, null);
                            blackBullet2.setFlag(1, false);
                            blackBullet2.attributes = this.attributes;
                            blackBullet2.setPosition(this, true);
                            blackBullet2.setLevel(this.attributes[21], false);
                            blackBullet2.changed = true;
                            blackBullet2.frameIndex = this.actionTimer;
                            blackBullet2.angle = startAngle;
                            blackBullet2.angleStep = stepSize;
                        }

                    }

                } else if (this.actionTimer > 30) {
                    finishAttack();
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
                        finishAttack();
                    } else if (this.actionTimer > 4 && this.actionTimer < 35 && this.actionTimer % 5 == 0) {
                        value = GameCanvas.randomInRange(3, 6);
                        for (newPosX = 0; newPosX < value; newPosX++) {
                            int randomDistance = GameCanvas.randomInRange(90, 150);
                            short startAngle = (short) GameCanvas.randomInRange(215, 235);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor blackBullet = GameCanvas.createSprite(108, 1, true, this, null);
                            blackBullet.setFlag(1, false);
                            blackBullet.attributes = this.attributes;
                            blackBullet.setPosition(this, true);
                            blackBullet.setLevel(this.attributes[21], false);
                            blackBullet.changed = true;
                            blackBullet.frameIndex = this.actionTimer;
                            blackBullet.bonus = (short) randomDistance;
                            blackBullet.angle = startAngle;
                            blackBullet.angleStep = stepSize;

                            blackBullet.posX = (this.parent.posX + cosOf(this.angle) * randomDistance) >> 14;
                            blackBullet.posY = (this.parent.posY - 45 + this.actionTimer + sinOf(this.angle) * randomDistance) >> 14;
                            blackBullet.baseY = blackBullet.posY;
                        }

                        for (newPosX = 0; newPosX < value; newPosX++) {
                            int randomDistance2 = GameCanvas.randomInRange(90, 150);
                            short startAngle = (short) GameCanvas.randomInRange(305, 325);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor purpleBullet = GameCanvas.createSprite(108, 1, true, this, null);
                            purpleBullet.setFlag(1, false);
                            purpleBullet.attributes = this.attributes;
                            purpleBullet.setPosition(this, true);
                            purpleBullet.setLevel(this.attributes[21], false);
                            purpleBullet.changed = true;
                            purpleBullet.frameIndex = this.actionTimer;
                            purpleBullet.bonus = (short) randomDistance2;
                            purpleBullet.angle = startAngle;
                            purpleBullet.angleStep = stepSize;

                            purpleBullet.posX = (this.parent.posX + cosOf(this.angle) * randomDistance2) >> 14;
                            purpleBullet.posY = (this.parent.posY - 45 + this.actionTimer + sinOf(this.angle) * randomDistance2) >> 14;
                            purpleBullet.baseY = purpleBullet.posY;
                        }

                    }

                } else {
                    if (this.actionTimer > 10 && this.angle >= 215 && this.angle <= 235 && this.posX >= this.parent.posX) {
                        finishAttack();
                    }
                    if (this.actionTimer > 10 && this.angle >= 305 && this.angle <= 325 && this.posX <= this.parent.posX) {
                        finishAttack();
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
                        finishAttack();
                    } else if (this.actionTimer > 4 && this.actionTimer < 45) {
                        if (this.actionTimer % 3 == 0) {
                            for (value = 0; value < 4; value++) {
                                Actor fireTrail = GameCanvas.createSprite(109, 1, true, this, null);
                                fireTrail.setFlag(1, false);
                                fireTrail.attributes = this.attributes;
                                fireTrail.setPosition(this, true);
                                fireTrail.setLevel(this.attributes[21], false);
                                fireTrail.changed = true;
                                fireTrail.bonus = 150;
                                fireTrail.angle = (short) GameCanvas.randomInRange(130, 140);
                                fireTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                                fireTrail.posX = (this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(this.angle) * 150)) >> 14;
                                fireTrail.posY = (this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(this.angle) * 150)) >> 14;
                                fireTrail.baseY = fireTrail.posY;
                            }

                            for (value = 0; value < 4; value++) {
                                Actor fireTrail = GameCanvas.createSprite(109, 1, true, this, null);
                                fireTrail.setFlag(1, false);
                                fireTrail.attributes = this.attributes;
                                fireTrail.setPosition(this, true);
                                fireTrail.setLevel(this.attributes[21], false);
                                fireTrail.changed = true;
                                fireTrail.bonus = 150;
                                fireTrail.angle = (short) GameCanvas.randomInRange(40, 50);
                                fireTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                                fireTrail.posX = (this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(this.angle) * 150)) >> 14;
                                fireTrail.posY = (this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(this.angle) * 150)) >> 14;
                                fireTrail.baseY = fireTrail.posY;
                            }

                        }

                    } else if (this.actionTimer > 135 && this.actionTimer < 170 && this.actionTimer % 3 == 0) {
                        for (value = 0; value < 4; value++) {
                            Actor blueTrail = GameCanvas.createSprite(109, 1, true, this, null);
                            blueTrail.setFlag(1, false);
                            blueTrail.attributes = this.attributes;
                            blueTrail.setPosition(this, true);
                            blueTrail.setLevel(this.attributes[21], false);
                            blueTrail.changed = true;
                            blueTrail.bonus = 150;
                            blueTrail.angle = (short) GameCanvas.randomInRange(220, 230);
                            blueTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                            blueTrail.posX = (this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(this.angle) * 150)) >> 14;
                            blueTrail.posY = (this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(this.angle) * 150)) >> 14;
                            blueTrail.baseY = blueTrail.posY;
                        }

                        for (value = 0; value < 4; value++) {
                            Actor blueTrail = GameCanvas.createSprite(109, 1, true, this, null);
                            blueTrail.setFlag(1, false);
                            blueTrail.attributes = this.attributes;
                            blueTrail.setPosition(this, true);
                            blueTrail.setLevel(this.attributes[21], false);
                            blueTrail.changed = true;
                            blueTrail.bonus = 150;
                            blueTrail.angle = (short) GameCanvas.randomInRange(310, 320);
                            blueTrail.angleStep = (byte) GameCanvas.randomInRange(14, 22);

                            blueTrail.posX = (this.parent.posX + GameCanvas.randomInRange(-15, 15) + (cosOf(this.angle) * 150)) >> 14;
                            blueTrail.posY = (this.parent.posY + GameCanvas.randomInRange(-15, 15) + (sinOf(this.angle) * 150)) >> 14;
                            blueTrail.baseY = blueTrail.posY;
                        }

                    }

                } else if (this.actionTimer > 70) {
                    finishAttack();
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
                        finishAttack();
                    } else if (this.actionTimer > 1 && this.actionTimer < 40 && this.actionTimer % 1 == 0) {
                        Actor progressBar2 = GameCanvas.createSprite(117, 1, true, this, null);
                        progressBar2.setFlag(1, false);
                        progressBar2.attributes = this.attributes;
                        progressBar2.setPosition(this, true);
                        progressBar2.setLevel(this.attributes[21], false);
                        progressBar2.changed = true;
                        progressBar2.angle = (short) (this.actionTimer * 40);
                        progressBar2.angleStep = 8;
                    }

                } else {
                    if (getAction() == 1) {
                        if (this.actionHeld) {
                            playFrame(2, true);
                            this.actionTimer = 0;
                        }
                    } else if (getAction() == 2) {
                        if (this.actionTimer >= 30) {
                            playFrame(3, true);
                        }
                    } else if (getAction() == 3 && this.actionHeld) {
                        finishAttack();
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
                updateState();
                break;
            case 127:
                if (this.changed) {
                    if (this.angle > 1080) {
                        finishAttack();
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
                    finishAttack();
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
                if ((this.animData.version & 4) != 0) {
                    updatePlayer();
                    break;
                }
                break;
        }
        this.actionTimer = (short) (this.actionTimer + 1);
    }

    private boolean isStandalone() {
        if (this.attached != null || this.data == null || this.animData == null || (this.animData.version & 4) == 0) {
            return false;
        }
        return true;
    }

    public static boolean isDisabled() {
        return false;
    }

    private void startAnimation(int pathIndex) {
        if (pathIndex < 0) {
            return;
        }
        this.animating = true;
        this.pathIndex = pathIndex;
        this.frameIndex2 = 0;

        this.animFinished = false;
    }

    public final void advanceFrame() {
        this.animFinished = false;

        this.frameIndex2++;
        short[][] script = (short[][]) GameCanvas.scriptData.get(this.pathIndex);
        if (this.frameIndex2 < script.length - 1) {

            executeScript(script[this.frameIndex2]);
        } else {

            restoreAnimation(false);
        }
    }

    public final void stepAnimation() {

        this.animFinished = false;

        this.frameIndex2++;
        short[][] script = (short[][]) GameCanvas.scriptData.get(this.pathIndex);
        if (this.frameIndex2 < script.length - 1) {

        } else {

            restoreAnimation(false);
        }
    }

    private void restoreAnimation(boolean restoreAll) {
        if (restoreAll) {
            while (!this.callStack.empty()) {
                int[] saved = (int[]) this.callStack.pop();
                startAnimation(saved[0]);
                this.frameIndex2 = saved[1];
            }

            this.callStack.removeAllElements();
        } else if (!this.callStack.empty()) {
            int[] saved = (int[]) this.callStack.pop();
            startAnimation(saved[0]);
            this.frameIndex2 = saved[1];
            return;
        }
        this.animating = false;
        this.animFinished = true;
    }

    public final void updateBehavior() {
        if (this.animating) {
            }
        else if (this.typeId == 0) {

            if (!hasFlag(8) && !this.animating) {
                startAnimation(this.pathIndex);
            }
        }
        else if (!this.bonusApplied) {

            if (containsPoint(player.posX, player.baseY, updateHitBox())) {
                if (isDisabled()) {
                    if (!player.locked) {
                        if (partner == null) {
                            partner.posY = this.baseY - 40;
                            partner.baseY++;
                        }
                        if (GameCanvas.isKeyPressed(16)) {
                            this.bonusApplied = true;

                            startAnimation(this.pathIndex);
                            this.locked = true;

                            player.locked = true;
                            playFrame(0, true);

                            player.setState((byte) 0);
                            player.applyQueuedState();
                        }
                    }
                } else {

                    this.bonusApplied = true;
                    startAnimation(this.pathIndex);
                }
            } else if (partner != null && partner.parent == this) {
                partner.finishAttack();

                partner = null;
            }
        }
        else if (isDisabled()) {

            if (!this.animating) {
                this.bonusApplied = false;

                this.locked = false;

                player.locked = false;
            }
        }
        else {

            if (!containsPoint(player.posX, player.baseY, updateHitBox())) {
                this.bonusApplied = false;
                 }
        }
        if (this.animating) {
            if (!GameCanvas.getInstance().scriptBlocked && !GameCanvas.paused2) {
                executeScript(((short[][]) GameCanvas.scriptData.get(this.pathIndex))[this.frameIndex2]);
            }
        }
    }
}
