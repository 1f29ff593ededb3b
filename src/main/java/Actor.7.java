import javax.microedition.lcdui.Graphics;

public final class Actor {
    public static Actor player;
    public static Actor partner;
    public int animator = 0;
    public int hp = 0;
    public byte bType;
    public int posX;
    public int posY;
    public int baseY;
    public AnimData animData;
    public boolean dead;
    public boolean active;
    public int scale = 1;
    public boolean busy;
    public boolean blocked;
    public static Actor lastCreated;
    public static int counter;
    public boolean animated;
    public byte facing = 0;
    public boolean changed = false;
    public short angle = 0;
    public short bonus;
    public byte angleStep;
    public int depth;
    public short driftX;
    public short driftY;
    public short stunTimer;
    public byte[] data;
    public byte state;
    public short[] attributes = new short[30];
    public boolean frozen2 = false;
    public Effect[] activeEffects;
    public static final short[] expTable;

    private void showPolyhedron(int type, int rot) {
        Actor p = player;
        Actor a1 = null, a2 = null, a3 = null, a4 = null;
        switch (type) {
            case 0:
                a1 = Game.spawnActor(128, 0, true, p, null);
                a2 = Game.spawnActor(128, 0, true, p, null);
                a3 = Game.spawnActor(128, 0, true, p, null);
                a4 = Game.spawnActor(128, 0, true, p, null);
                break;
            case 1:
                a1 = Game.spawnActor(128, 1, true, p, null);
                a2 = Game.spawnActor(128, 1, true, p, null);
                a3 = Game.spawnActor(128, 1, true, p, null);
                a4 = Game.spawnActor(128, 1, true, p, null);
                break;
            case 2:
                a1 = Game.spawnActor(128, 2, true, p, null);
                a2 = Game.spawnActor(128, 2, true, p, null);
                a3 = Game.spawnActor(128, 2, true, p, null);
                a4 = Game.spawnActor(128, 2, true, p, null);
                break;
        }
        a1.depth = p.hasFlag(1) ? 3 : 2;
        a1.setFlag(1, rot > 0);
        a1.state = 0;
        a1.frozen2 = false;
        a1.attributes = p.attributes;
        a1.posX = posX;
        a1.baseY = baseY;
        a1.posY = a1.baseY;
        a1.changed = true;
        a1.bonus = 0;
        a1.angleStep = (byte) rot;
        a2.depth = p.hasFlag(1) ? 3 : 2;
        a2.setFlag(1, rot > 0);
        a2.state = 0;
        a2.frozen2 = false;
        a2.attributes = p.attributes;
        a2.posX = posX;
        a2.baseY = baseY;
        a2.posY = a2.baseY;
        a2.changed = true;
        a2.bonus = 0;
        a2.angleStep = (byte) rot;
        a3.depth = p.hasFlag(1) ? 3 : 2;
        a3.setFlag(1, rot > 0);
        a3.state = 0;
        a3.frozen2 = false;
        a3.attributes = p.attributes;
        a3.posX = posX;
        a3.baseY = baseY;
        a3.posY = a3.baseY;
        a3.changed = true;
        a3.bonus = 0;
        a3.angleStep = (byte) rot;
        a4.depth = p.hasFlag(1) ? 3 : 2;
        a4.setFlag(1, rot > 0);
        a4.state = 0;
        a4.frozen2 = false;
        a4.attributes = p.attributes;
        a4.posX = posX;
        a4.baseY = baseY;
        a4.posY = a4.baseY;
        a4.changed = true;
        a4.bonus = 0;
        a4.angleStep = (byte) rot;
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

    private void showShieldRing(int type, int rot) {
        Actor p = player;
        Actor[] ring = new Actor[0x10];
        switch (type) {
            case 0:
                for (int i = 0; i < ring.length; i++) ring[i] = Game.spawnActor(128, 0, true, p, null);
                break;
            case 1:
                for (int i = 0; i < ring.length; i++) ring[i] = Game.spawnActor(128, 1, true, p, null);
                break;
            case 2:
                for (int i = 0; i < ring.length; i++) ring[i] = Game.spawnActor(128, 2, true, p, null);
                break;
        }
        for (int i = 0; i < ring.length; i++) {
            ring[i].depth = p.hasFlag(1) ? 3 : 2;
            ring[i].setFlag(1, rot > 0);
            ring[i].state = 0;
            ring[i].frozen2 = false;
            ring[i].attributes = p.attributes;
            ring[i].posX = posX;
            ring[i].baseY = baseY;
            ring[i].posY = ring[i].baseY;
            ring[i].changed = true;
            ring[i].bonus = 0;
            ring[i].angleStep = (byte) rot;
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

    private void spawnFacingEffect(Item ins) {
        Actor c;
        Actor p = this;
        switch (facing) {
            case 0:
                c = Game.spawnActor(72, 0, true, p, ins);
                c.depth = p.hasFlag(1) ? 3 : 2;
                c.setFlag(1, p.hasFlag(1));
                c.state = 0;
                c.frozen2 = false;
                c.setFlag(1, false);
                c.attributes = p.attributes;
                spawnChild(p, c, ins);
                c.posX = posX;
                c.baseY = baseY + 30;
                c.posY = c.baseY;
                c.driftX = 0;
                c.driftY = -10;
                break;
            case 1:
                c = Game.spawnActor(72, 1, true, p, ins);
                c.depth = p.hasFlag(1) ? 3 : 2;
                c.setFlag(1, p.hasFlag(1));
                c.state = 0;
                c.frozen2 = false;
                c.setFlag(1, false);
                c.attributes = p.attributes;
                spawnChild(p, c, ins);
                c.posX = posX;
                c.baseY = baseY + 40;
                c.posY = c.baseY;
                c.driftX = 0;
                c.driftY = 10;
                break;
            case 2:
                c = Game.spawnActor(72, 2, true, p, ins);
                c.depth = p.hasFlag(1) ? 3 : 2;
                c.setFlag(1, p.hasFlag(1));
                c.state = 0;
                c.frozen2 = false;
                c.setFlag(1, false);
                c.attributes = p.attributes;
                spawnChild(p, c, ins);
                c.posX = posX;
                c.baseY = baseY + 22;
                c.posY = c.baseY;
                c.driftX = 10;
                c.driftY = 0;
                break;
            case 3:
                c = Game.spawnActor(72, 2, true, p, ins);
                c.depth = p.hasFlag(1) ? 3 : 2;
                c.setFlag(1, p.hasFlag(1));
                c.state = 0;
                c.frozen2 = false;
                c.setFlag(1, true);
                c.attributes = p.attributes;
                spawnChild(p, c, ins);
                c.posX = posX;
                c.baseY = baseY + 22;
                c.posY = c.baseY;
                c.driftX = -10;
                c.driftY = 0;
                break;
        }
    }

    private void spawnEffect41(Item ins) {
        Actor a = Game.spawnActor(41, 0, true, this, ins);
        a.animData.version &= ~4;
        a.posY = a.baseY;
    }

    private Actor spawnEffect41Child(Item ins, Actor owner) {
        Actor a = Game.spawnActor(41, 1, true, owner, ins);
        a.depth = owner.hasFlag(1) ? 3 : 2;
        a.setFlag(1, owner.hasFlag(1));
        a.state = 0;
        a.frozen2 = false;
        a.setFlag(1, false);
        a.attributes = owner.attributes;
        if (ins != null) spawnChild(owner, a, ins);
        return a;
    }

    private void spawnEffect70(Item ins) {
        Actor b = Game.spawnActor(70, 0, true, this, ins);
        b.animData.version &= ~4;
        b.posY = b.baseY;
    }

    private Actor spawnEffect70Child(Item ins, Actor owner) {
        Actor b = Game.spawnActor(70, 1, true, owner, ins);
        b.depth = owner.hasFlag(1) ? 3 : 2;
        b.setFlag(1, owner.hasFlag(1));
        b.state = 0;
        b.frozen2 = false;
        b.setFlag(1, false);
        b.attributes = owner.attributes;
        if (ins != null) spawnChild(owner, b, ins);
        return b;
    }

    private void spawnEffect42(Item ins) {
        Actor c = Game.spawnActor(42, 0, true, this, ins);
        c.animData.version &= ~4;
        c.posY = c.baseY;
    }

    private Actor spawnEffect42Child(Item ins, Actor owner) {
        Actor c = Game.spawnActor(42, 1, true, owner, ins);
        c.depth = owner.hasFlag(1) ? 3 : 2;
        c.setFlag(1, owner.hasFlag(1));
        c.state = 0;
        c.frozen2 = false;
        c.setFlag(1, false);
        c.attributes = owner.attributes;
        if (ins != null) spawnChild(owner, c, ins);
        return c;
    }

    private void spawnEffect40(Item ins) {
        Actor d = Game.spawnActor(40, 0, true, this, ins);
        d.animData.version &= ~4;
        d.posY = d.baseY;
    }

    private Actor spawnEffect40Child(Item ins, Actor owner) {
        Actor d = Game.spawnActor(40, 1, true, owner, ins);
        d.depth = owner.hasFlag(1) ? 3 : 2;
        d.setFlag(1, owner.hasFlag(1));
        d.state = 0;
        d.frozen2 = false;
        d.setFlag(1, false);
        d.attributes = owner.attributes;
        if (ins != null) spawnChild(owner, d, ins);
        return d;
    }

    // Gives the spawned actor the status effect that matches the item's type.
    private static void spawnChild(Actor owner, Actor child, Item ins) {
        if (ins.type == 2) {
            if (child.activeEffects == null)
                child.activeEffects = new Effect[0x0b];
            child.activeEffects[2] = new Effect(2);
            child.activeEffects[2].apply(owner, false, ins.rarity, ins.reqAgility);
        }
        if (ins.type == 3) {
            if (child.activeEffects == null)
                child.activeEffects = new Effect[0x0b];
            child.activeEffects[3] = new Effect(3);
            child.activeEffects[3].apply(owner, false, ins.element, ins.cooldown);
        }
        if (ins.type == 4) {
            if (child.activeEffects == null)
                child.activeEffects = new Effect[0x0b];
            child.activeEffects[4] = new Effect(4);
            child.activeEffects[4].apply(owner, false, ins.rank, ins.range);
        }
        if (ins.type == 5) {
            if (child.activeEffects == null)
                child.activeEffects = new Effect[0x0b];
            child.activeEffects[5] = new Effect(5);
            child.activeEffects[5].apply(owner, false, ins.speedMod, ins.ammo);
        }
    }

    // Sine of an angle in degrees, read from a quarter-wave table.
    private static short sinOf(int v) {
        if (v > 0x0168) {
            v %= 0x0168;
        } else if (v < 0) {
            v = 0x0168 - (-v % 0x0168);
        }
        if (v < 0xb4) {
            if (v < 0x5a)
                return expTable[v];
            else
                return expTable[0x0b4 - v];
        } else {
            if (v < 0x010e) {
                return (short) -expTable[v - 0x0b4];
            } else
                return (short) -expTable[0x0168 - v];
        }
    }

    // Cosine of an angle in degrees, read from the same quarter-wave table.
    private static short cosOf(int v) {
        if (v > 0x0168) {
            v %= 0x0168;
        } else if (v < 0) {
            v = 0x0168 - (-v % 0x0168);
        }
        if (v < 0xb4) {
            if (v < 0x5a) {
                return expTable[0x5a - v];
            } else
                return (short) -expTable[v - 0x5a];
        } else {
            if (v < 0x010e) {
                return (short) -expTable[0x010e - v];
            } else
                return expTable[v - 0x010e];
        }
    }

    private int lineCount;
    private short[][] bufferTable;
    private int frames;

    private void initLines() {
        frames = 0x0f;
        lineCount = Game.randomRange(4, 6);
        bufferTable = new short[lineCount][0x0c];
        for (int i = 0; i < bufferTable.length; i++) {
            bufferTable[i][0] = (short) Game.randomRange(0, 0x0167);
            bufferTable[i][1] = (short) Game.randomRange(2, 8);
            bufferTable[i][2] = (short) Game.randomRange(1, 4);
            int[] buffer = {0, 0};
            int lWidth = Game.randomRange(10, 10);
            buffer = Game.polarPoint(buffer, posX, posY - 15, lWidth, bufferTable[i][0]);
            bufferTable[i][3] = (short) buffer[0];
            bufferTable[i][4] = (short) buffer[1];
            buffer[0] = bufferTable[i][3];
            buffer[1] = bufferTable[i][4];
            buffer = Game.polarPoint(buffer, bufferTable[i][3], bufferTable[i][4], bufferTable[i][1], bufferTable[i][0]);
            bufferTable[i][5] = (short) buffer[0];
            bufferTable[i][6] = (short) buffer[1];
            bufferTable[i][7] = 255;
            bufferTable[i][8] = 255;
            bufferTable[i][9] = 255;
            bufferTable[i][10] = (short) Game.randomRange(6, 10);
            if ((bufferTable[i][0] > 45 && bufferTable[i][0] < 0x87) || (bufferTable[i][0] > 0xe1) || (bufferTable[i][0] < 45)) {
                bufferTable[i][11] = 0;
            } else {
                bufferTable[i][11] = 1;
            }
        }
    }

    private void resetVisuals() {
        for (int i = 0; i < bufferTable.length; i++) {
            bufferTable[i][1] += bufferTable[i][10];
            int[] buffer = {0, 0};
            buffer[0] = bufferTable[i][3];
            buffer[1] = bufferTable[i][4];
            buffer = Game.polarPoint(buffer, bufferTable[i][3], bufferTable[i][4], bufferTable[i][1], bufferTable[i][0]);
            bufferTable[i][5] = (short) buffer[0];
            bufferTable[i][6] = (short) buffer[1];
            bufferTable[i][7] -= 15;
            bufferTable[i][8] -= 15;
            bufferTable[i][9] -= 15;
        }
        frames--;
    }

    private void drawLines(Graphics g) {
        g.setClip(0, 0, 0x00f0, 0x0140);
        for (int i = 0; i < bufferTable.length; i++) {
            g.setColor(bufferTable[i][7], bufferTable[i][8], bufferTable[i][9]);
            int sequence = 0;
            int sequence2 = 0;
            for (int lThickness = 0; lThickness < bufferTable[i][2]; lThickness++) {
                int startX = bufferTable[i][3] - Game.cameraX() + Game.screenX;
                int startY = bufferTable[i][4] - Game.cameraY() + Game.screenY;
                int endX = bufferTable[i][5] - Game.cameraX() + Game.screenX;
                int endY = bufferTable[i][6] - Game.cameraY() + Game.screenY;
                g.setColor(0xffef66);
                g.drawLine(startX, startY, endX + sequence, endY + sequence2);
                if (bufferTable[i][11] == 0)
                    sequence++;
                else
                    sequence2++;
            }
        }
    }
}
