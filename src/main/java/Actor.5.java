import java.util.Stack;

public final class Actor
{

    public static Actor player;
    public static Actor partner;
    public static boolean flags2[] = new boolean[2];
    public int attackCooldown = 0;
    public int frameCounter = 0;
    public boolean active;
    public byte facing;
    public int posX;
    public int posY;
    public int baseY;
    public AnimData animData;
    public int bounds[] = new int[4];
    public boolean alerted;
    public boolean frozen;
    public boolean blocked;
    public static Actor lastCreated;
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
    public Actor target;
    public boolean locked = false;
    public boolean attacked = false;
    public boolean changed = false;
    public boolean stunned = false;
    public boolean hidden = false;
    public int depth = 0;
    public byte subState = 0;
    public boolean moving = false;
    public short frameIndex = 0;
    public short mode;
    public int typeId;
    public int flags = 68;
    public byte attackIndex;
    public short spawnX;
    public short drawX;
    public short currentId;
    public int timer;
    public short bonus;
    public byte stateArg;
    public short offsets[] = new short[4];
    public short skillId;
    public byte data[];
    public byte state;
    public static boolean debugMode = false;
    public static int maxGauge = 99;
    public short attributes[] = new short[30];
    public int pathIndex = -1;
    public int frameIndex2 = -1;
    public boolean animFinished;
    public Stack callStack = new Stack();
    public short pendingAction;
    private int frames;

    // Runs one script command; cmd[0] is the opcode, the rest are its arguments.
    private void executeScript(short cmd[])
    {
        if(animFinished)
            return;
        switch(cmd[0])
        {
        case -1: 
            advanceFrame();
            return;

        case 7: // '\007'
            frameIndex2 = cmd[1];
            break;

        case 4: // '\004'
            advanceFrame();
            return;

        case 5: // '\005'
            advanceFrame();
            return;

        case 6: // '\006'
            frameIndex2 = cmd[1];
            break;

        case 8: // '\b'
            if(cmd.length > 1)
                restoreAnimation(cmd[1] == 1);
            else
                restoreAnimation(false);
            return;

        case 0: // '\0'
            if(pendingAction++ < cmd[1])
                return;
            pendingAction = 0;
            break;

        case 1: // '\001'
            short varIndex = cmd[1];
            short op = cmd[2];
            switch(cmd[3])
            {
            case 0: // '\0'
                GameCanvas.defaults[varIndex] = applyOp(GameCanvas.defaults[varIndex], op, cmd[4]);
                break;

            case 1: // '\001'
                GameCanvas.defaults[varIndex] = applyOp(GameCanvas.defaults[varIndex], op, GameCanvas.defaults[cmd[5]]);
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
                matched = compare(GameCanvas.defaults[testIndex], testOp, cmd[4]);
                break;

            case 1: // '\001'
                matched = compare(GameCanvas.defaults[testIndex], testOp, GameCanvas.defaults[cmd[5]]);
                break;
            }
            if(matched)
                advanceFrame();
            else
            {
                frameIndex2 = cmd[cmd.length - 1];
                advanceFrame();
            }
            return;

        case 3: // '\003'
            frameIndex2 = cmd[1];
            break;

        case 11: // '\013'
            animFinished = true;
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
            animFinished = true;
            return;

        case 9: // '\t'
            for(int i = 0; i < GameCanvas.removeList.size; i++)
            {
                if(((Short)GameCanvas.removeList.get(i)).shortValue() != cmd[1])
                    continue;
                callStack.push(new int[] {
                    pathIndex, frameIndex2 + 1
                });
                pathIndex = i;
                break;
            }

            if(pathIndex >= 0)
            {
                startAnimation(pathIndex);
                return;
            } else
            {
                return;
            }

        case 12: // '\f'
            animFinished = true;
            short bufA[] = new short[40];
            for(int i = 0; i < bufA.length; i++)
                bufA[i] = cmd[i + 3];

            GameCanvas.showItemList(GameCanvas.getInstance(), cmd[1] == 0, cmd[2], bufA, this, null);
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
            animFinished = true;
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
            animFinished = true;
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
            Actor actor1;
            (actor1 = GameCanvas.activeHeroes[cmd[1]]).setFlag(8, true);
            if(actor1 == player || (actor1.animData.version & 4) != 0)
                if(cmd[2] == 1)
                {
                    actor1.setFlag(8, false);
                } else
                {
                    actor1.setFlag(8, false);
                    actor1.locked = true;
                }
            actor1.posY = actor1.baseY;
            actor1.setState((byte)0);
            break;

        case 22: // '\026'
            Actor actor2;
            if((actor2 = GameCanvas.activeHeroes[cmd[1]]) == player || (actor2.animData.version & 4) != 0)
            {
                actor2.locked = false;
                actor2.setFlag(8, false);
            } else
            {
                actor2.flags &= ~8;
            }
            advanceFrame();
            return;

        case 23: // '\027'
            Actor actor3;
            (actor3 = GameCanvas.activeHeroes[cmd[1]]).setAction(cmd[2], true, true);
            if(cmd[3] == 1)
                actor3.setFlag(1, true);
            else
                actor3.setFlag(1, false);
            if(cmd[4] == 1)
                break;
            advanceFrame();
            return;

        case 24: // '\030'
            Actor actor4;
            (actor4 = GameCanvas.activeHeroes[cmd[1]]).posX = cmd[2];
            actor4.posY = cmd[3];
            actor4.baseY = actor4.posY;
            break;

        case 25: // '\031'
            Actor actor5;
            (actor5 = GameCanvas.activeHeroes[cmd[1]]).setFlag(1 << cmd[2], cmd[3] == 1);
            if(1 << cmd[2] == 8 && cmd[3] == 1)
                actor5.locked = false;
            if(1 << cmd[2] == 16 && cmd[3] == 1)
                actor5.attacked = false;
            advanceFrame();
            return;

        case 26: // '\032'
            if(GameCanvas.activeHeroes != null)
            {
                for(int i = 0; i < GameCanvas.activeHeroes.length; i++)
                {
                    Actor actor7;
                    if((actor7 = GameCanvas.activeHeroes[i]) == null || actor7.animData == null)
                        continue;
                    if((actor7.animData.version & 4) != 0)
                        actor7.setFlag(1 << cmd[1], cmd[2] == 1);
                }

            }
            advanceFrame();
            return;

        case 27: // '\033'
            Actor actor8;
            (actor8 = GameCanvas.activeHeroes[cmd[1]]).targetX = cmd[7];
            actor8.targetY = cmd[8];
            actor8.spawnX = actor8.targetX;
            actor8.drawX = actor8.targetY;
            actor8.animated = true;
            actor8.animFrames = (byte)cmd[6];
            actor8.animStart = (byte)cmd[2];
            actor8.animEnd = (byte)cmd[4];
            if(cmd[5] == 1)
                actor8.looping = true;
            actor8.bonus = 0;
            if(cmd[9] == 1)
            {
                animFinished = true;
                actor8.lastSkillId = currentId;
                return;
            } else
            {
                advanceFrame();
                return;
            }

        case 28: // '\034'
            Actor actor9;
            (actor9 = GameCanvas.activeHeroes[cmd[1]]).targetX = (short)actor9.posX;
            actor9.targetY = (short)actor9.posY;
            actor9.spawnX = actor9.targetX;
            actor9.drawX = actor9.targetY;
            actor9.animated = false;
            actor9.animFrames = 0;
            actor9.animStart = (byte)cmd[2];
            if(cmd[3] == 1)
                actor9.looping = true;
            actor9.bonus = 0;
            break;

        case 29: // '\035'
            Actor actor10;
            (actor10 = GameCanvas.activeHeroes[cmd[1]]).attributes[2] = 0;
            actor10.checkDeath();
            actor10.setState((byte)7);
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
            animFinished = true;
            GameCanvas.fadeOut(this);
            return;

        case 34: // '"'
            short red2 = cmd[2];
            short green2 = cmd[3];
            short blue2 = cmd[4];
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
                GameCanvas.fadeColor = GameCanvas.rgb(red2, green2, blue2);
                break;
            }
            animFinished = true;
            GameCanvas.fadeIn(this);
            return;

        case 35: // '#'
            GameCanvas.flashFrames = cmd[1];
            GameCanvas.flashRepeat = cmd[2];
            short red3 = cmd[4];
            short green3 = cmd[5];
            short blue3 = cmd[6];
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
                GameCanvas.flashColor = GameCanvas.rgb(red3, green3, blue3);
                break;
            }
            animFinished = true;
            GameCanvas.startFlash(this);
            return;

        case 36: // '$'
            GameCanvas.blackScreen = true;
            break;

        case 37: // '%'
            GameCanvas.blackScreen = false;
            break;

        case 38: // '&'
            if(GameCanvas.activeHeroes != null)
            {
                for(int i = 0; i < GameCanvas.activeHeroes.length; i++)
                {
                    Actor actor12;
                    if((actor12 = GameCanvas.activeHeroes[i]) != null && actor12.animData != null)
                    {
                        actor12.setState((byte)0);
                        actor12.setFlag(8, true);
                    }
                }

            }
            boolean levelFlag1 = cmd[1] == 1;
            boolean levelFlag2 = cmd[2] == 1;
            short levelArg1 = cmd[3];
            short levelArg2 = cmd[4];
            short levelArg3 = cmd[5];
            short levelArg4 = cmd[6];
            short levelArg5 = cmd[7];
            if(cmd[8] == 1)
            {
                animFinished = true;
                String choices[] = new String[] {
                    "\u8FDB\u5165\u5173\u5361", "\u4E0D\u8FDB\u5165\u5173\u5361"
                };
                GameCanvas.showChoice(GameCanvas.getInstance(), choices, this, levelFlag1, levelFlag2, levelArg1, levelArg2, levelArg3, levelArg4, levelArg5);
            } else
            {
                if(GameCanvas.activeHeroes != null)
                {
                    for(int i = 0; i < GameCanvas.activeHeroes.length; i++)
                    {
                        Actor actor13;
                        if((actor13 = GameCanvas.activeHeroes[i]) != null && actor13.animData != null)
                            actor13.setFlag(8, false);
                    }

                }
                broadcastState(levelFlag1, levelFlag2, levelArg1, levelArg2, levelArg3, levelArg4, levelArg5);
            }
            advanceFrame();
            return;

        case 39: // '\''
            GameCanvas.getInstance().setEnabled(false);
            break;

        case 40: // '('
            if(cmd[2] == 0)
            {
                GameCanvas.cameraSprite = GameCanvas.activeHeroes[cmd[1]];
                if(GameCanvas.cameraSprite == null)
                    GameCanvas.cameraSprite = player;
                GameCanvas.moveCameraX(GameCanvas.cameraSprite.posX, 0, 0, true);
                GameCanvas.moveCameraY(GameCanvas.cameraSprite.baseY, 0, 0, true);
                GameCanvas.cacheDirty = true;
                GameCanvas.updateCamera();
            } else
            {
                GameCanvas.cameraSprite = GameCanvas.activeHeroes[cmd[1]];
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
            GameCanvas.defaults[cmd[cmd.length - 1]] = 0;
            for(int i = 1; i <= cmd.length - 2; i++)
            {
                if(cmd[i] == -1)
                    continue;
                Actor actor14;
                if((actor14 = GameCanvas.activeHeroes[cmd[i]]) == null)
                    continue;
                aliveCount++;
                if(actor14.hasFlag(4))
                    flaggedCount++;
            }

            boolean allFlagged;
            if(allFlagged = aliveCount == flaggedCount)
                GameCanvas.defaults[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 42: // '*'
            GameCanvas.defaults[cmd[cmd.length - 1]] = 0;
            int remainingCount = 0;
            for(int i = 0; i <= GameCanvas.liveCount; i++)
            {
                Actor actor15;
                if((actor15 = GameCanvas.activeHeroes[i]) == null || actor15.data == null || (actor15.animData.version & 4) == 0 || actor15.hasFlag(4))
                    continue;
                remainingCount++;
            }

            if(remainingCount == 0)
                GameCanvas.defaults[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 43: // '+'
            GameCanvas.tickSprites(cmd[1] == 1);
            break;

        case 44: // ','
            GameCanvas.freezeSprites();
            break;

        case 45: // '-'
            GameCanvas.thawSprites();
            break;

        case 46: // '.'
            Hero hero;
            hero = null;
            short itemId;
            EquipManager.addItem(itemId = cmd[2], cmd[3]);
            if(cmd[4] == 1)
            {
                hero = EquipManager.getItem(itemId);
                GameCanvas.equipSlots.equip(hero);
            }
            if(cmd[5] == 1)
                GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[itemId].name).append(" ").append(cmd[3]).toString(), 65280);
            if(cmd[6] == 1)
            {
                animFinished = true;
                GameCanvas.showMessage(GameCanvas.getInstance(), (new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[itemId].name).append(" ").append(cmd[3]).toString(), -1, 1, this, null);
                return;
            } else
            {
                advanceFrame();
                return;
            }

        case 47: // '/'
            Hero hero1;
            if((hero1 = EquipManager.getItem(itemId = cmd[1])) != null)
            {
                if(hero1.equipped)
                    GameCanvas.equipSlots.unequip(hero1);
                EquipManager.removeItem(hero1, cmd[2]);
            }
            if(cmd[3] == 1)
            {
                animFinished = true;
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
                    addTicks(99999999);
                    break;

                case 1: // '\001'
                case 2: // '\002'
                    addTicks(amount);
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
                    GameCanvas.ammo = 9999;
                    break;

                case 1: // '\001'
                    if(amount >= 9999)
                        GameCanvas.ammo = 9999;
                    else
                        GameCanvas.ammo = amount;
                    break;

                case 2: // '\002'
                    if(GameCanvas.ammo + amount >= 9999)
                        GameCanvas.ammo = 9999;
                    else
                        GameCanvas.ammo += amount;
                    break;

                case 3: // '\003'
                    if(GameCanvas.ammo - amount < 0)
                        GameCanvas.ammo = 0;
                    else
                        GameCanvas.ammo -= amount;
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
            GameCanvas.chapter = 10;
            player.queueState((byte)cmd[1], true);
            player.stateArg = (byte)cmd[2];
            player.subState = (byte)cmd[3];
            break;

        case 51: // '3'
            Actor actor16;
            (actor16 = GameCanvas.activeHeroes[cmd[1]]).queueState((byte)cmd[2], true);
            actor16.stateArg = (byte)cmd[3];
            break;

        case 52: // '4'
            GameCanvas.defaults[cmd[1]] = (short)GameCanvas.randomInRange(cmd[2], cmd[3]);
            return;

        case 53: // '5'
            GameCanvas.flagUnit(GameCanvas.slots[cmd[1]]);
            break;

        case 54: // '6'
            GameCanvas.resetUnit(GameCanvas.slots[cmd[1]], cmd[2] == 1);
            break;

        case 55: // '7'
            GameCanvas.defaults[cmd[1]] = (short)(GameCanvas.slots[cmd[2]].available && !GameCanvas.slots[cmd[2]].finished ? 1 : 0);
            break;

        case 56: // '8'
            ProfileRecord profile1;
            GameCanvas.activateUnit(profile1 = GameCanvas.slots[cmd[1]]);
            if(cmd[2] == 1)
            {
                GameCanvas.openTaskInfo(GameCanvas.getInstance(), profile1, false, this, null);
                animFinished = true;
                return;
            } else
            {
                advanceFrame();
                return;
            }

        default:
            break;

        case 58: // ':'
            ProfileRecord profile2;
            (profile2 = GameCanvas.slots[cmd[1]]).available = true;
            break;

        case 59: // ';'
            ProfileRecord profile4;
            if((profile4 = GameCanvas.slots[cmd[29]]).unlocked && !profile4.visible && !profile4.finished)
            {
                Actor actor17 = GameCanvas.createSprite(1, 0, true, null, null);
                ObjectList vHot = new ObjectList();
                for(int i = 0; i < 3; i++)
                {
                    int base = 1 + i * 4;
                    if(cmd[base + 2] != -1)
                        vHot.add(new short[] {
                            10, cmd[base + 1], cmd[base + 2], cmd[base + 0], cmd[base + 3], 0
                        });
                }

                vHot.add(new short[] {
                    60
                });
                vHot.add(new short[] {
                    2, 91, 4, 0, 1, -1, (short)(vHot.size + 4)
                });
                vHot.add(new short[] {
                    10, cmd[18], cmd[19], cmd[17], 0, 0
                });
                vHot.add(new short[] {
                    25, actor17.currentId, 6, 1
                });
                vHot.add(new short[] {
                    22, player.currentId
                });
                vHot.add(new short[] {
                    8, 1
                });
                vHot.add(new short[] {
                    4
                });
                vHot.add(new short[] {
                    56, cmd[29], 1
                });
                if(cmd[15] != -1)
                    vHot.add(new short[] {
                        10, cmd[14], cmd[15], cmd[13], 0, 0
                    });
                vHot.add(new short[] {
                    14, cmd[31]
                });
                vHot.add(new short[] {
                    14, cmd[32]
                });
                vHot.add(new short[] {
                    25, actor17.currentId, 6, 1
                });
                vHot.add(new short[] {
                    22, player.currentId
                });
                if(cmd[30] == 1)
                    vHot.add(new short[] {
                        8, 1
                    });
                vHot.add(new short[] {
                    -1
                });
                if(vHot.size <= 0)
                {
                    advanceFrame();
                    return;
                }
                short taskLines[][] = new short[vHot.size][];
                for(int i = 0; i < taskLines.length; i++)
                    taskLines[i] = (short[])vHot.get(i);

                callStack.push(new int[] {
                    pathIndex, frameIndex2 + 1
                });
                actor17.pathIndex = GameCanvas.scriptSlots;
                pathIndex = actor17.pathIndex;
                GameCanvas.addScript(actor17.currentId, taskLines);
                animFinished = true;
                startAnimation(actor17.pathIndex);
            } else
            if(profile4.unlocked && profile4.visible && !profile4.available)
            {
                Actor actor18 = GameCanvas.createSprite(1, 0, true, this, null);
                ObjectList vWarm = new ObjectList();
                for(int i = 0; i < 2; i++)
                {
                    int base = 21 + i * 4;
                    if(cmd[base + 2] != -1)
                        vWarm.add(new short[] {
                            10, cmd[base + 1], cmd[base + 2], cmd[base + 0], cmd[base + 3]
                        });
                }

                vWarm.add(new short[] {
                    25, actor18.currentId, 6, 1
                });
                vWarm.add(new short[] {
                    22, player.currentId
                });
                if(cmd[30] == 1)
                    vWarm.add(new short[] {
                        8, 1
                    });
                vWarm.add(new short[] {
                    -1
                });
                if(vWarm.size <= 0)
                {
                    advanceFrame();
                    return;
                }
                short rewardLines[][] = new short[vWarm.size][];
                for(int i = 0; i < rewardLines.length; i++)
                    rewardLines[i] = (short[])vWarm.get(i);

                callStack.push(new int[] {
                    pathIndex, frameIndex2 + 1
                });
                actor18.pathIndex = GameCanvas.scriptSlots;
                pathIndex = actor18.pathIndex;
                GameCanvas.addScript(actor18.currentId, rewardLines);
                animFinished = true;
                startAnimation(actor18.pathIndex);
            } else
            {
                advanceFrame();
            }
            return;

        case 60: // '<'
            GameCanvas.openOptionMenu(GameCanvas.getInstance(), null, new String[] {
                "\u63A5\u53D7\u4EFB\u52A1", "\u4E0D\u63A5\u53D7\u4EFB\u52A1"
            }, this, 91);
            animFinished = true;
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
            GameCanvas.comboCount++;
            break;

        case 67: // 'C'
            GameCanvas.defaults[cmd[cmd.length - 1]] = 0;
            short comboOp = cmd[1];
            boolean comboMatched;
            if(comboMatched = compare(GameCanvas.comboCount, comboOp, GameCanvas.defaults[cmd[2]]))
                GameCanvas.defaults[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 68: // 'D'
            GameCanvas.transitioning = true;
            GameCanvas.keyCode = cmd[3];
            if(GameCanvas.dirty2 && pendingAction++ >= cmd[2])
            {
                GameCanvas.transitioning = false;
                pendingAction = 0;
                break;
            }
            return;

        case 69: // 'E'
            GameCanvas.busy = true;
            break;

        case 70: // 'F'
            Actor actor20;
            short curHp = (actor20 = GameCanvas.activeHeroes[cmd[1]]).attributes[2];
            short maxHp = actor20.attributes[4];
            GameCanvas.defaults[cmd[2]] = (short)(curHp * 100 / maxHp);
            break;

        case 71: // 'G'
            if(cmd[1] == 1)
                GameCanvas.confirmed = true;
            else
            {
                Actor actor21;
                (actor21 = GameCanvas.activeHeroes[cmd[2]]).blocked = true;
            }
            advanceFrame();
            return;

        case 72: // 'H'
            if(cmd[1] == 1)
                GameCanvas.confirmed = false;
            else
            {
                Actor actor22;
                (actor22 = GameCanvas.activeHeroes[cmd[2]]).blocked = false;
            }
            advanceFrame();
            return;

        case 73: // 'I'
            Actor actor23 = GameCanvas.activeHeroes[cmd[1]];
            switch(cmd[2])
            {
            case -1: 
            case 0: // '\0'
                actor23.fillHealth();
                break;

            case 1: // '\001'
                actor23.fillStamina();
                break;

            case 2: // '\002'
                actor23.fillHealth();
                actor23.fillStamina();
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
            Actor actor24 = GameCanvas.activeHeroes[cmd[1]];
            short emoteId;
            if((emoteId = cmd[2]) == -1)
                emoteId = 0;
            Actor actor6;
            (actor6 = GameCanvas.createSprite(23, emoteId, true, this, null)).posX = actor24.posX;
            actor6.posY = actor24.baseY - 20 - yOffset;
            actor6.baseY = actor6.posY;
            if(cmd[4] == 1)
            {
                animFinished = true;
                actor6.lastSkillId = currentId;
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
            Actor actor25 = GameCanvas.activeHeroes[cmd[5]];
            short emoteAction = cmd[6];
            GameCanvas.emoteSprite.setAction(emoteAction, true, true);
            GameCanvas.emoteSprite.setFlag(16, false);
            lastCreated = actor25;
            GameCanvas.showDialog(GameCanvas.getInstance(), cmd[1] != -1 ? GameCanvas.stringTable[cmd[1]] : null, GameCanvas.stringTable[cmd[2]], cmd[3], cmd[4] == 1, this, null, cmd[8] == 1);
            animFinished = true;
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
            Quest quests[];
            if((quests = GameCanvas.questManager.getNpcQuests(typeId)).length == 0)
                break;
            animFinished = true;
            GameCanvas.openNpcQuestList(GameCanvas.getInstance(), this, null);
            return;

        case 80: // 'P'
            if(GameCanvas.questManager.getStatus(cmd[1]) == 0)
            {
                Quest quest1 = GameCanvas.questManager.getQuest(cmd[1]);
                if(cmd[2] == 1)
                {
                    if(quest1 != null)
                    {
                        animFinished = true;
                        GameCanvas.openQuestDetail(GameCanvas.getInstance(), this, "", quest1.type, "\u4efb\u52a1\u9886\u53d6");
                        return;
                    } else
                    {
                        advanceFrame();
                        return;
                    }
                }
                GameCanvas.questManager.acceptQuest(quest1.type);
            }
            advanceFrame();
            return;

        case 81: // 'Q'
            if(GameCanvas.questManager.isStageComplete(cmd[1]))
            {
                Quest quest;
                if((quest = GameCanvas.questManager.getQuest(cmd[1])) != null)
                {
                    animFinished = true;
                    if(GameCanvas.questManager.isFinished(cmd[1]))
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
            int progress;
            boolean progressMatched;
            if(progressMatched = compare(progress = GameCanvas.questManager.getProgress(cmd[1]), cmd[2], cmd[3]))
                GameCanvas.defaults[cmd[4]] = 1;
            else
                GameCanvas.defaults[cmd[4]] = 0;
            advanceFrame();
            return;

        case 83: // 'S'
            short questId = cmd[1];
            short stage = cmd[2];
            GameCanvas.questManager.setStage(questId, stage);
            break;

        case 84: // 'T'
            animFinished = true;
            GameCanvas.showMessage(GameCanvas.getInstance(), GameCanvas.stringTable[cmd[1]], 0, 3, this, null);
            return;

        case 85: // 'U'
            animFinished = true;
            GameCanvas.showPrompt(GameCanvas.getInstance(), GameCanvas.stringTable[cmd[1]], 0, cmd[2], this, null);
            return;

        case 86: // 'V'
            Actor actor26 = GameCanvas.createSprite(cmd[2], 0, true, null, null);
            if(cmd[1] != -1)
                actor26.parent = GameCanvas.activeHeroes[cmd[1]];
            if(cmd[3] == -1 && cmd[4] == -1)
            {
                actor26.posX = actor26.parent.posX;
                actor26.posY = actor26.parent.posY;
            } else
            {
                actor26.posX = cmd[3];
                actor26.posY = cmd[4];
            }
            actor26.baseY = actor26.posY;
            counter = cmd[5];
            for(int i = 0; i < flags2.length; i++)
                flags2[i] = false;

            advanceFrame();
            return;

        case 87: // 'W'
            currentId = cmd[1];
            flags2[currentId] = true;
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
                    int roll;
                    switch(roll = GameCanvas.randomInRange(0, 5))
                    {
                    case 0: // '\0'
                        int rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 4 : 7;
                        int rewardCount = GameCanvas.randomInRange(1, 2);
                        EquipManager.addItem(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(8, 10);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(32, 34);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(44, 45);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 75 : 77;
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;
                    }
                    break;

                case 1: // '\001'
                    switch(roll = GameCanvas.randomInRange(0, 5))
                    {
                    case 0: // '\0'
                        int rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 3 : 6;
                        int rewardCount = GameCanvas.randomInRange(1, 2);
                        EquipManager.addItem(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(11, 13);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(35, 37);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(46, 47);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 74 : 77;
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;
                    }
                    break;

                case 2: // '\002'
                    switch(roll = GameCanvas.randomInRange(0, 5))
                    {
                    case 0: // '\0'
                        int rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 2 : 5;
                        int rewardCount = GameCanvas.randomInRange(1, 2);
                        EquipManager.addItem(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(14, 16);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(38, 40);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(48, 49);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 74 : 76;
                        EquipManager.addItem(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;
                    }
                    break;
                }
            }
            advanceFrame();
            return;

        case 89: // 'Y'
            animFinished = true;
            GameCanvas.openEnchantMenu(GameCanvas.getInstance(), this, null);
            return;

        case 90: // 'Z'
            Hero matches[];
            if((matches = EquipManager.inventory.findIndicesByType(new int[] {
                0, 1, 2, 3
            })).length == 0)
                GameCanvas.defaults[cmd[1]] = 0;
            else
                GameCanvas.defaults[cmd[1]] = 1;
            advanceFrame();
            return;

        case 91: // '['
            currentId = cmd[1];
            for(int i = 0; i < GameCanvas.activeEffects.size; i++)
                if(GameCanvas.activeEffects.getWindow(i).id == currentId + 2 && GameCanvas.activeEffects.getWindow(i).status == 0)
                    GameCanvas.activeEffects.getWindow(i).status = 1;

            advanceFrame();
            return;
        }
        advanceFrame();
    }
}
