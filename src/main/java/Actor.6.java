import javax.microedition.lcdui.Graphics;

/**
 * Entity - player, enemies, projectiles, NPCs, items.
 */
public final class Actor {

    public static Actor player;
    public static Actor partner;

    public int animId = 0;
    public int friction = 0;
    public boolean enabled;
    public byte contactDmg;
    public int x;
    public int y;
    public int groundY;
    public Sprite sprite;
    private byte forcedFrame = -1;
    public int[] animState = new int[4];
    public boolean animFinished;
    public short[] frameIds;
    private boolean noCollision;
    public boolean hidden;
    private boolean loopAnim = true;
    public boolean selected;
    public boolean animJustSet;
    public Actor owner;
    public boolean active = false;
    public byte direction = 0;
    public boolean isProjectile = false;
    public short angle = 0;
    public short speed;
    public byte shotLevel;
    public int type;
    public short spawnX;
    public short spawnY;
    public short spawnGroundY;
    public int moveDir;
    public short waitTimer;
    public short lifeTimer;
    public byte subState;
    public static boolean suspended = false;
    private short[] primaryBox = new short[4];
    private short[] secondaryBox = new short[4];
    public short[] boxOffsets = new short[4];
    public short[] worldBox = new short[4];
    public short velX;
    public short velDepth;
    public short velY;
    public short accelX;
    public short accelY;
    public short accelDepth;
    public byte aiState;

    // stats array
    public short[] attributes = new short[30];
    public boolean hasHit = false;
    public short[] dropTable;
    public StatusEffect[] statuses;
    public StatusEffect[] effectApplied;
    public Inventory inventory;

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
        if (GameCanvas.dialogueActive && type != 95 && type != 94 && type != 96 && type != 97 && type != 98 && type != 99 && type != 60) {
            return;
        }
        if (!hidden) {
            int dx = x - GameCanvas.getCameraX() + GameCanvas.shakeX;
            int dy = y - GameCanvas.getCameraY() + GameCanvas.shakeY;

            switch (type) {
                case 119: {
                    GameCanvas.loadFrameSet(119);
                    if (attributes[2] == 0) {
                        drawFrame(g, dx - 80, dy, 4, false, false);
                        return;
                    }
                    if (selected) {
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
                    if (y != groundY && type != 19 && type != 118) {
                        g.setColor(0x48475A);
                        g.fillRoundRect(dx - 12, groundY - GameCanvas.getCameraY() - 5, 24, 5, 8, 8);
                    }

                    if (type == 118) {
                        drawLines(g);
                        drawAt(g, dx - 2, dy + 23, hasFlag(1), false);
                        return;
                    }
                    drawAt(g, dx, dy, hasFlag(1), false);

                    // HP bar
                    if ((sprite.flags & 4) != 0 && attributes[4] > 0 && contactDmg > 0) {
                        short currentHp = attributes[2] > attributes[4] ? attributes[4] : attributes[2];
                        int barWidth = currentHp * 40 / attributes[4];
                        if (GameCanvas.gameState != 0) {
                            g.setColor(0xFF0000);
                            g.fillRect(dx - 12, dy, barWidth, 5);
                            g.setColor(0xFFFFFF);
                            g.drawRect(dx - 12, dy, 40, 5);
                        }
                    }

                    if (GameCanvas.event.getMarker(type) == 2) {
                        GameCanvas.enemySprite.updateAnimation();
                        GameCanvas.enemySprite.drawAt(g, dx, dy - 40, false, false);
                        return;
                    }

                    if (GameCanvas.event.getMarker(type) == 1) {
                        GameCanvas.altSprite.updateAnimation();
                        GameCanvas.altSprite.drawAt(g, dx, dy - 40, false, false);
                    }
                    break;
            }
        }
    }

    // dropTable holds (id, weight) pairs; weights fill a table of 100 slots, unfilled slots mean no drop
    private int pickDrop() {
        if (dropTable == null) {
            return -1;
        }
        int count = dropTable.length / 2 - 1;
        short[] ids = new short[count];
        short[] weights = new short[count];
        for (int i = 0; i < count; i++) {
            ids[i] = dropTable[i * 2];
            weights[i] = dropTable[i * 2 + 1];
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
        byte picked = table[GameCanvas.getRandomInt(0, 99)];
        return picked != -1 ? ids[picked] : (short) picked;
    }

    private static void spawnDrop(Actor source) {
        int itemId;
        if ((itemId = source.pickDrop()) < 0) {
            return;
        }
        boolean isGold = itemId == 0;
        boolean lucky = GameCanvas.getRandomInt(0, 999) > player.attributes[24];
        Actor drop;
        if (lucky) {
            drop = GameCanvas.createSprite(122, isGold ? 9 : EquipManager.items[itemId].slot, true, null, null);
        } else {
            drop = GameCanvas.createSprite(122, isGold ? 10 : EquipManager.items[itemId].slot, true, null, null);
        }
        drop.copyPosition(source);
        drop.attributes[2] = (short) itemId;
        if (isGold) {
            int goldLen = source.dropTable.length;
            if (lucky) {
                drop.attributes[3] = (short) (GameCanvas.getRandomInt(source.dropTable[goldLen - 2] + source.attributes[21], source.dropTable[goldLen - 1] + source.attributes[21] * 2) * 2);
            } else {
                drop.attributes[3] = (short) GameCanvas.getRandomInt(source.dropTable[goldLen - 2] + source.attributes[21], source.dropTable[goldLen - 1] + source.attributes[21] * 2);
            }
        }
        drop.owner = source;
        drop.copyPosition(source);
        drop.aiState = 0;
        drop.activate();
        drop.boxOffsets = new short[]{-20, -20, 20, 20};
        if (isPastLeftBound(drop.x)) {
            drop.x = GameCanvas.leftBound + 10;
            return;
        }
        if (isPastRightBound(drop.x)) {
            drop.x = GameCanvas.rightBound - 10;
        }
    }

    private void updateDrop() {
        switch (aiState) {
            case 0:
                velY = -20;
                accelY = 3;
                aiState = 1;
                break;
            case 1:
                if (y >= groundY && velY > 0) {
                    stopVertical();
                    aiState = 2;
                }
                break;
            case 2:
                if (containsPoint(player.x, player.groundY, getWorldBox())) {
                    if (getAction() != 9 && getAction() != 10) {
                        if (EquipManager.addItem(attributes[2], 1)) {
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
                    aiState = 4;
                    break;
                }
                if (lifeTimer > 500) {
                    lifeTimer = 0;
                    aiState = 3;
                }
                break;
            case 3:
                removeDrop();
                break;
            case 4:
                removeDrop();
                break;
            default:
                break;
        }
        velX += accelX;
        x += velX;
        velY += accelY;
        y += velY + velDepth;
        groundY += velDepth;
        if (y >= groundY && velY > 0) {
            y = groundY;
        }
    }

    private void stopVertical() {
        accelY = 0;
        velY = 0;
    }

    private void removeDrop() {
        setFlag(68, true);
        active = false;
    }

    private short[] getWorldBox() {
        worldBox[0] = (short) (boxOffsets[0] + x);
        worldBox[1] = (short) (boxOffsets[1] + groundY);
        worldBox[2] = (short) (boxOffsets[2] + x);
        worldBox[3] = (short) (boxOffsets[3] + groundY);
        return worldBox;
    }

    private boolean boxesOverlap(short[] boxA, short[] boxB) {
        return intersects(boxA[0], boxA[1], boxA[2], boxA[3], boxB[0], boxB[1], boxB[2], boxB[3]);
    }

    private boolean isNear(Actor other, int rangeX, int rangeY) {
        return withinRange(x, y, other.x, other.groundY, rangeX, rangeY);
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
        if (!noCollision && px <= box[2] && py <= box[3] && px >= box[0] && py >= box[1]) {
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
        int offsetX = GameCanvas.getRandomInt(0, 10);
        int offsetY = GameCanvas.getRandomInt(0, 10);
        int offsetZ = GameCanvas.getRandomInt(0, 10);
        x = source.x + offsetX;
        groundY = source.groundY + offsetZ;
        y = source.y + offsetY;
        if (resetSpawn) {
            spawnX = (short) x;
            spawnY = (short) y;
            spawnGroundY = (short) groundY;
            return;
        }
        spawnX = (short) (source.spawnX + offsetX);
        spawnY = (short) (source.spawnY + offsetY);
        spawnGroundY = (short) (source.spawnGroundY + offsetZ);
    }

    public final void copyPosition(Actor source) {
        copyPosition(source, false);
    }

    public final void setAction(int actionIdx, boolean force, boolean loop) {
        if (force | actionIdx != animState[1]) {
            animState[1] = actionIdx;
            animState[3] = 0;
            animState[2] = 0;
            animState[0] = sprite.getSequenceFrame(animState[1], animState[2]);
            animFinished = false;
            forcedFrame = -1;
            loopAnim = loop;
            animJustSet = true;
        }
    }

    public final void updateAnimation() {
        if (animJustSet) {
            animJustSet = false;
            return;
        }
        animFinished = sprite.advanceSequence(animState, loopAnim);
    }

    public final void drawAt(Graphics g, int drawX, int drawY, boolean mirror, boolean reverse) {
        drawFrame(g, drawX, drawY, forcedFrame != -1 ? (int) forcedFrame : animState[0], mirror, reverse);
    }

    public final void drawFrame(Graphics g, int drawX, int drawY, int frameIdx, boolean mirror, boolean reverse) {
        sprite.drawFrame(g, this, drawX, drawY, frameIdx, mirror, reverse);
    }

    public final int getAction() {
        return animState[1];
    }

    private int getSequenceStep() {
        return animState[2];
    }

    private int getSequenceLength() {
        return sprite.sequenceLengths[animState[1]];
    }

    private int getBoxValue(int index, boolean mirror) {
        return sprite.getSecondaryBoxValue(animState[0], index, mirror);
    }

    private short[] getPrimaryBox(boolean mirror) {
        int frameIdx = animState[0];
        primaryBox[0] = (short) (sprite.getPrimaryBoxValue(frameIdx, 0, mirror) + x);
        primaryBox[1] = (short) (sprite.getPrimaryBoxValue(frameIdx, 1, mirror) + y);
        primaryBox[2] = (short) (sprite.getPrimaryBoxValue(frameIdx, 2, mirror) + x);
        primaryBox[3] = (short) (sprite.getPrimaryBoxValue(frameIdx, 3, mirror) + y);
        return primaryBox;
    }

    private short[] getSecondaryBox(boolean mirror) {
        int frameIdx = animState[0];
        secondaryBox[0] = (short) (sprite.getSecondaryBoxValue(frameIdx, 0, mirror) + x);
        secondaryBox[1] = (short) (sprite.getSecondaryBoxValue(frameIdx, 1, mirror) + y);
        secondaryBox[2] = (short) (sprite.getSecondaryBoxValue(frameIdx, 2, mirror) + x);
        secondaryBox[3] = (short) (sprite.getSecondaryBoxValue(frameIdx, 3, mirror) + y);
        return secondaryBox;
    }

    private boolean intersects(int leftA, int topA, int rightA, int bottomA,
                               int leftB, int topB, int rightB, int bottomB) {
        if (noCollision) {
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
        animState[0] = 0;
        animState[1] = 0;
        animState[2] = 0;
        animState[3] = 0;
        animJustSet = false;
    }

    private void initStatuses() {
        statuses = new StatusEffect[11];
    }

    private void applyStatuses(Actor source) {
        if (!hasFlag(4)) {
            if (effectApplied == null) {
                effectApplied = new StatusEffect[11];
            }
            if (source != null && source.statuses != null) {
                for (int i = 0; i < 11; i++) {
                    if (source.statuses[i] != null) {
                        if (effectApplied[i] == null) {
                            effectApplied[i] = new StatusEffect(i);
                        }
                        if (i == 2) {
                            int chance = source.statuses[i].amount2;
                            int duration = source.statuses[i].rate2;
                            if (chance > 0 && duration > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }
                                if (GameCanvas.getRandomInt(0, 99) < chance) {
                                    effectApplied[i].apply(this, true, duration, duration);
                                }
                            }
                        } else if (i == 3) {
                            if (aiState != 5) {
                                int chance = source.statuses[i].amount3;
                                int duration = source.statuses[i].rate3;
                                if (chance > 0 && duration > 0) {
                                    if (chance > 100) {
                                        chance = 100;
                                    }
                                    if (GameCanvas.getRandomInt(0, 99) < chance) {
                                        effectApplied[i].apply(this, true, duration, duration);
                                    }
                                }
                            }
                        } else if (i == 4) {
                            int chance = source.statuses[i].amount4;
                            int duration = source.statuses[i].rate4;
                            if (chance > 0 && duration > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }
                                if (GameCanvas.getRandomInt(0, 99) < chance) {
                                    effectApplied[i].apply(this, true, duration, duration);
                                }
                            }
                        } else if (i == 5) {
                            int chance = source.statuses[i].amount5;
                            int duration = source.statuses[i].rate5;
                            if (chance > 0 && duration > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }
                                if (GameCanvas.getRandomInt(0, 99) < chance) {
                                    effectApplied[i].apply(this, true, duration, duration);
                                }
                            }
                        } else {
                            effectApplied[i].apply(this, true, 20, 20);
                        }
                    }
                }
            }
        }
    }

    private boolean hasEffect(int effectType, boolean fromEffectApplied) {
        if (fromEffectApplied) {
            if (effectApplied != null && effectApplied[effectType] != null && !StatusEffect.isInvincible(effectType)) {
                return true;
            }
            return false;
        }
        if (statuses != null && statuses[effectType] != null && StatusEffect.isInvincible(effectType)) {
            return true;
        }
        return false;
    }

    private void tickEffects() {
        if (statuses != null) {
            for (int i = 0; i < statuses.length; i++) {
                if (statuses[i] != null) {
                    statuses[i].tick();
                }
            }
        }
        if (effectApplied != null) {
            for (int i = 0; i < effectApplied.length; i++) {
                if (effectApplied[i] != null) {
                    effectApplied[i].tick();
                    if (!effectApplied[i].active) {
                        effectApplied[i] = null;
                    }
                }
            }
        }
    }

    private Equipment addEquipment(Equipment equip) {
        if (inventory == null) {
            inventory = new Inventory();
        }
        if (findSkill(equip.type) == -1) {
            equip.equipped = true;
            inventory.add(equip);
            return equip;
        }
        return null;
    }

    private int findSkill(int equipmentType) {
        for (int i = 0; i < inventory.size; i++) {
            if (equipmentType == inventory.get(i).type) {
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
        Equipment equip = inventory.get(index);
        if (checkCost) {
            if (checkCast(equip, this == player) > 1) {
                return;
            }
            consumeMp(equip.calcDamage(player));
        }
        equip.value = 0;
        setState((byte) 3);
        switch (equip.type) {
            case 0:
                castSkill0(equip);
                return;
            case 1:
                return;
            case 2:
                castSkill2(equip);
                return;
            case 3:
                castSkill3(equip);
                return;
            case 4:
                castSkill4(equip);
                return;
            case 5:
                castSkill5(equip);
                break;
            default:
                break;
        }
    }

    private int checkCast(Equipment equip, boolean showMessage) {
        if (attributes[3] < equip.calcDamage(player)) {
            if (showMessage) {
                GameCanvas.addMessage("\u6cd5\u529b\u4e0d\u8db3", 0xFF0000);
            }
            return 2;
        }
        if (equip.value < equip.baseDefense) {
            if (showMessage) {
                GameCanvas.addMessage("\u9b54\u6cd5\u672a\u51b7\u5374", 0xFF0000);
            }
            return 3;
        }
        if (player.attributes[21] < equip.durability) {
            if (showMessage) {
                GameCanvas.addMessage("\u91ca\u653e\u7b49\u7ea7\u4e0d\u8db3", 0xFF0000);
            }
            return 4;
        }
        return 1;
    }

    private void regenSkills() {
        if (inventory != null) {
            for (int i = 0; i < inventory.size; i++) {
                Equipment equip;
                if ((equip = inventory.get(i)).value < equip.baseDefense) {
                    equip.value++;
                }
            }
        }
    }

    private void spawnProjectile(int shotSpeed, int kind, int level) {
        Actor parent = this;
        Actor bullet = null;
        switch (kind) {
            case 0:
                bullet = GameCanvas.createSprite(48, 0, true, parent, null);
                break;
            case 1:
                bullet = GameCanvas.createSprite(48, 1, true, parent, null);
                break;
            case 2:
                bullet = GameCanvas.createSprite(48, 2, true, parent, null);
                break;
            default:
                break;
        }
        bullet.moveDir = parent.hasFlag(1) ? 3 : 2;
        bullet.setFlag(1, level > 0);
        bullet.aiState = 0;
        bullet.hasHit = false;
        bullet.attributes = parent.attributes;
        bullet.x = x;
        bullet.groundY = groundY;
        bullet.y = bullet.groundY;
        bullet.isProjectile = true;
        bullet.speed = (short) shotSpeed;
        bullet.shotLevel = (byte) level;
        switch (direction) {
            case 0:
                bullet.angle = 90;
                bullet.velX = 0;
                bullet.velDepth = (short) -bullet.speed;
                return;
            case 1:
                bullet.angle = 270;
                bullet.velX = 0;
                bullet.velDepth = bullet.speed;
                return;
            case 2:
                bullet.angle = 180;
                bullet.velX = bullet.speed;
                bullet.velDepth = 0;
                return;
            case 3:
                bullet.angle = 0;
                bullet.velX = (short) -bullet.speed;
                bullet.velDepth = 0;
                break;
            default:
                break;
        }
    }
}
