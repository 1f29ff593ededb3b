#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: python3 tools/gendata.py

Every file is big-endian, in the layout of the java.io.DataInputStream code that reads it:
/itsbin EquipManager.loadItemTable, /nabin TalentTree.loadRecords, /qubin TaskManager.loadTasks,
/fs<id> StageMap.load, /skbin /drbin /prbin /st<n> GameCanvas, /snd<n>.wav sounds.
There is no art: frame sets draw shapes, and their image ids only get blank placeholders.
"""
import math
import os
import re
import struct
import wave

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), os.pardir, 'src', 'main', 'resources')


class Out:
    def __init__(self):
        self.b = bytearray()

    def _put(self, fmt, values):
        self.b += struct.pack('>%d%s' % (len(values), fmt), *values)
        return self

    def u1(self, *v): return self._put('B', v)
    def s1(self, *v): return self._put('b', v)
    def u2(self, *v): return self._put('H', v)
    def s2(self, *v): return self._put('h', v)
    def s4(self, *v): return self._put('i', v)

    def utf(self, text):
        assert '\0' not in text and all(ord(c) < 0x10000 for c in text), text
        data = text.encode('utf-8')
        self.u2(len(data))
        self.b += data
        return self


def save(name, out):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(out.b)


# ------------------------------------------------------------------ frame sets (StageMap.load)

RECT, RRECT, LINE, OVAL = 1, 2, 3, 4          # element type -k; an oval is a full arc


def box(x, y, w, h, rgb, fill=True): return (RECT, x, y, w, h, rgb, fill)
def rbox(x, y, w, h, rgb, fill=True): return (RRECT, x, y, w, h, rgb, fill)
def line(x, y, dx, dy, rgb): return (LINE, x, y, dx, dy, rgb, True)
def oval(x, y, w, h, rgb, fill=True): return (OVAL, x, y, w, h, rgb, fill)


def scaled(shapes, s):
    return [(k, round(x * s), round(y * s), round(w * s), round(h * s), c, f) for k, x, y, w, h, c, f in shapes]


def shifted(shapes, dx, dy):
    return [(k, x + dx, y + dy, w, h, c, f) for k, x, y, w, h, c, f in shapes]


def sbox(b, s):
    return None if b is None else tuple(round(v * s) for v in b)


STOP = (0, 0)


class FrameSet:
    """Frames are (body box A, attack box B, shapes); a sequence is [(frame, ticks)] plus its
    extras: move=(vx, vy) sets both velocities (mask 3), panel=(w, h) gives a UI panel size."""

    def __init__(self, type_flags=0):
        self.type_flags, self.frames, self.seqs = type_flags, [], []

    def frame(self, shapes=(), body=None, hit=None):
        self.frames.append((body, hit, list(shapes)))
        return len(self.frames) - 1

    def seq(self, steps, move=None, panel=None):
        if move is not None:
            self.seqs.append((steps, 0x31, (move[0], move[1], 0, 0)))
        elif panel is not None:
            self.seqs.append((steps, 0x01, (panel[0], panel[1], 0, 0)))
        else:
            self.seqs.append((steps, 0x00, None))
        return len(self.seqs) - 1

    def encode(self, set_id):
        shapes = [s for _, _, frame in self.frames for s in frame]
        counts = [sum(1 for s in shapes if s[0] == k) for k in (RECT, RRECT, LINE, OVAL)]
        # no image parts; anchors and frame elements are s2 (so shape types -1..-4 fit),
        # sequence frame indices and extras s1; two image ids per set
        o = Out().s4(self.type_flags).u1(0).u2(0).u1(1).u2(len(self.frames)).u1(1, 0)
        o.u2(len(self.seqs)).u1(0, 2).u2(*counts).u2(set_id * 2, set_id * 2 + 1)
        index = {k: 0 for k in (RECT, RRECT, LINE, OVAL)}
        for body, hit, frame in self.frames:
            o.s1((0x10 if body else 0) | (0x01 if hit else 0))
            for anchor in (body, hit):
                if anchor:
                    o.s2(*anchor)
            o.u2(len(frame))
            for kind, x, y, w, h, rgb, fill in frame:
                code = rgb << 4 | int(fill)
                low = code & 0xFFFF
                o.u1(0).u2(-kind & 0xFFFF).s2(index[kind], x, y, w, h, code >> 16, low - 0x10000 if low & 0x8000 else low)
                index[kind] += 1
        for steps, flags, extras in self.seqs:
            assert 0 < len(steps) < 128
            o.s2(len(steps))
            for f, ticks in steps:
                o.u1(f).s1(ticks)
            o.u1(flags)
            if extras:
                o.u1(*(e & 0xFF for e in extras))
        return o


SKIN, HAIR, INK, WHITE, RED = 0xF0C8A0, 0x302010, 0x202020, 0xFFFFFF, 0xE02020
UP, DOWN, SIDE = 0, 1, 2


def person(face, body, trim, hair=HAIR, pose='stand', extra=()):
    """A figure standing on (0, 0); face 0 up (back view), 1 down (front view), 2 right."""
    if pose == 'dead':
        return [rbox(-26, -10, 36, 10, body), oval(8, -13, 13, 13, SKIN), box(16, -13, 5, 13, hair)]
    legs = {'walk1': (0, 3), 'walk2': (3, 0)}.get(pose, (0, 0))
    s = [box(-8, -14 + legs[0], 5, 14 - legs[0], INK), box(3, -14 + legs[1], 5, 14 - legs[1], INK),
         rbox(-10, -37, 20, 25, body), box(-10, -20, 20, 3, trim)]
    if pose == 'cast':
        s += [box(-14, -50, 4, 15, body), box(10, -50, 4, 15, body)]
    else:
        s += [box(-13, -35, 3, 13, body), box(10, -35, 3, 13, body)]
    s.append(oval(-8, -52, 16, 16, SKIN))
    s += {UP: [oval(-8, -53, 16, 14, hair)],
          DOWN: [box(-8, -53, 16, 5, hair), box(-5, -45, 2, 2, INK), box(3, -45, 2, 2, INK)],
          SIDE: [box(-8, -53, 13, 5, hair), box(-8, -49, 4, 7, hair), box(3, -45, 2, 2, INK)]}[face]
    if pose == 'hurt':
        s.append(box(-13, -54, 26, 54, RED, False))
    return s + list(extra)


def weapon(metal, face, pose):
    """Weapon shapes: held, drawn back ('windup'), or combo strike 0 thrust, 1 slash, 2 long thrust, 3 spin."""
    if pose == 'windup':
        return {UP: [box(-13, -30, 2, 18, metal)], DOWN: [box(11, -52, 2, 18, metal)], SIDE: [box(-22, -40, 16, 2, metal)]}[face]
    if pose == 3:
        return [oval(-42, -52, 84, 48, metal, False), oval(-36, -46, 72, 36, WHITE, False)]
    if pose == 1:
        return {UP: [oval(-28, -92, 56, 40, metal, False)], DOWN: [oval(-28, -20, 56, 40, metal, False)],
                SIDE: [oval(0, -56, 46, 56, metal, False)]}[face]
    if pose in (0, 2):
        n = 34 if pose == 0 else 44
        return {UP: [box(-2, -52 - n, 3, n, metal)], DOWN: [box(-2, -16, 3, n, metal)], SIDE: [box(12, -30, n, 3, metal)]}[face]
    return {UP: [box(-13, -42, 2, 18, metal)], DOWN: [box(11, -30, 2, 18, metal)], SIDE: [box(8, -26, 16, 2, metal)]}[face]


HERO_BODY = (-12, -52, 12, 0)
STRIKE = {UP: (-26, -92, 26, -30), DOWN: (-26, -16, 26, 40), SIDE: (6, -48, 54, 0)}
SPIN = (-48, -60, 48, 24)


def hero_set(body, trim, metal):
    """Player: 0-2 idle, 3-5 walk, 6-17 four combos, 18-20 hurt, 21-23 death, 24-41 six skill casts."""
    fs = FrameSet(8)

    def fr(face, pose, hit=None, extra=()):
        held = [] if pose == 'dead' else weapon(metal, face, pose)
        return fs.frame(person(face, body, trim, pose=pose if isinstance(pose, str) else 'stand',
                               extra=held + list(extra)), HERO_BODY, hit)

    faces = (UP, DOWN, SIDE)
    for f in faces:
        fs.seq([(fr(f, 'stand'), 12), (fr(f, 'stand', extra=[box(-8, -54, 16, 1, WHITE)]), 4)], STOP)
    for f, move in zip(faces, ((0, -5), (0, 5), (5, 0))):
        fs.seq([(fr(f, 'walk1'), 3), (fr(f, 'walk2'), 3)], move)
    for combo in range(4):
        for f in faces:
            if combo == 3:
                spin = [fr(g, 3, SPIN) for g in (f, SIDE, DOWN if f == UP else UP)]
                fs.seq([(fr(f, 'windup'), 2)] + [(s, 2) for s in spin] + [(spin[0], 2)], STOP)
            else:
                fs.seq([(fr(f, 'windup'), 2), (fr(f, combo, STRIKE[f]), 3), (fr(f, 'stand'), 2)], STOP)
    for f in faces:
        fs.seq([(fr(f, 'hurt'), 6)], STOP)
    for f in faces:
        fs.seq([(fr(f, 'hurt'), 4), (fr(f, 'dead'), 14)], STOP)
    glow = (0x60C0FF, 0xB0B0B0, 0xFFD040, 0xFF6020, 0xA0E0FF, 0xFFFF80)
    for skill in range(6):
        for f in faces:
            aura = [oval(-20, -60, 40, 64, glow[skill], False)]
            if skill == 1:
                spin = fr(f, 3, SPIN)
                fs.seq([(fr(f, 'windup'), 2), (spin, 3), (spin, 3)], STOP)
            else:
                fs.seq([(fr(f, 'cast'), 3), (fr(f, 'cast', extra=aura), 5)], STOP)
    return fs


def npc_set(body, trim, hair=HAIR, extra=(), scale=1.0):
    fs = FrameSet(0)
    fs.seq([(fs.frame(scaled(person(DOWN, body, trim, hair, pose=pose, extra=extra), scale)), 14) for pose in ('stand', 'cast')])
    return fs


def prop_set(*frames):
    fs = FrameSet(0)
    fs.seq([(fs.frame(shapes), 10) for shapes in frames])
    return fs


def wolf(face, fur, eye, pose):
    dark = fur - 0x202020 if fur > 0x202020 else fur
    if pose == 'dead':
        return [oval(-18, -10, 36, 10, fur), oval(14, -12, 10, 8, fur)]
    lunge = 6 if pose in ('bite', 'shock', 'howl') else 0
    step = {'walk1': 2, 'walk2': -2}.get(pose, 0)
    if face == SIDE:
        s = [box(-12 + step, -9, 3, 9, dark), box(-6 - step, -9, 3, 9, dark), box(4 + step, -9, 3, 9, dark),
             box(9 - step, -9, 3, 9, dark), box(-22, -20, 8, 3, fur), oval(-16, -22, 30, 16, fur),
             oval(8 + lunge, -30, 14, 12, fur), box(16 + lunge, -34, 3, 5, fur), box(17 + lunge, -27, 2, 2, eye)]
        if lunge:
            s.append(box(19 + lunge, -22, 5, 2, WHITE))
    else:
        head_y = -30 + (lunge if face == DOWN else -lunge)
        s = [box(-9, -6 + step, 3, 6, dark), box(6, -6 - step, 3, 6, dark), oval(-12, -24, 24, 22, fur),
             oval(-8, head_y, 16, 14, fur), box(-8, head_y - 4, 3, 5, fur), box(5, head_y - 4, 3, 5, fur)]
        if face == DOWN:
            s += [box(-5, head_y + 5, 2, 2, eye), box(3, head_y + 5, 2, 2, eye)]
            if lunge:
                s.append(box(-4, head_y + 10, 8, 3, RED))
        else:
            s.append(box(-1, -8, 3, 8, fur))
    if pose == 'hurt':
        s.append(box(-18, -32, 36, 32, RED, False))
    if pose == 'slow':
        s.append(box(-18, -32, 36, 32, 0x60A0FF, False))
    if pose == 'shock':
        s += {SIDE: [box(24, -24, 56, 14, 0xFFA040, False)], DOWN: [box(-14, 0, 28, 56, 0xFFA040, False)],
              UP: [box(-14, -80, 28, 56, 0xFFA040, False)]}[face]
    if pose == 'howl':
        s += [oval(-50, -60, 100, 80, 0xFFA040, False), oval(-70, -76, 140, 110, 0xFF6020, False)]
    return s


BEAST_BODY = (-16, -28, 16, 0)
BITE = {UP: (-18, -72, 18, -8), DOWN: (-18, -12, 18, 40), SIDE: (4, -30, 42, 0)}
SHOCK = {UP: (-36, -150, 36, -10), DOWN: (-36, -10, 36, 130), SIDE: (0, -50, 130, 0)}
HOWL = (-125, -170, 125, 125)


def beast_set(fur, eye, boss=False):
    """Monster: 0-2 idle, 3-5 walk, 6-8 attack, 9-11 hurt, 12-14 death, 15-17 skill, 18-20 after
    death, 21-23 slowed, 24-26 state 6. A boss (AI table bossStateTable) attacks with 6-8, 15-17 and
    18-20, lies dead in 21-23 and has 24-26, 27-29 for states 5 and 6."""
    fs = FrameSet(12)
    k = 1.6 if boss else 1.0
    body = sbox(BEAST_BODY, k)

    def fr(face, pose, hit=None, alive=True):
        return fs.frame(scaled(wolf(face, fur, eye, pose), k), body if alive else None, hit)

    faces = (UP, DOWN, SIDE)
    gone = fs.frame()
    idle = [fs.seq([(fr(f, 'stand'), 20)], STOP) for f in faces]
    walk = [fs.seq([(fr(f, 'walk1'), 4), (fr(f, 'walk2'), 4)]) for f in faces]
    attack = lambda pose, box_of, wind: [fs.seq([(fr(f, 'stand'), wind), (fr(f, pose, box_of(f)), 5), (fr(f, 'stand'), 3)], STOP) for f in faces]
    attack('bite', lambda f: sbox(BITE[f], k), 6 if boss else 4)
    for f in faces:
        fs.seq([(fr(f, 'hurt'), 6)], STOP)
    for f in faces:
        fs.seq([(fr(f, 'hurt', alive=False), 4), (fr(f, 'dead', alive=False), 12)], STOP)
    if boss:
        attack('shock', lambda f: SHOCK[f], 8)
        attack('howl', lambda f: HOWL, 8)
    else:
        attack('bite', lambda f: sbox(BITE[f], k), 4)
    for f in faces:
        fs.seq([(gone, 12)], STOP)
    for pose in ('slow', 'stand'):
        for f in faces:
            fs.seq([(fr(f, pose), 10)], STOP)
    assert (len(fs.seqs), idle[0], walk[0]) == (30 if boss else 27, 0, 3)
    return fs


def burst(size, rgb):
    return [box(-1, -size - 10, 3, 2 * size, rgb), box(-size, -11, 2 * size, 3, rgb),
            oval(-size // 2, -10 - size // 2, size, size, WHITE)]


def effect_sets():
    sets = {}
    empty = FrameSet(0)
    empty.seq([(empty.frame(), 10)])
    sets[0] = sets[1] = empty

    panels = FrameSet(0)
    for w, h in ((220, 100), (230, 255), (180, 70)):
        panels.seq([(panels.frame([rbox(0, 0, w, h, 0x18284A), rbox(0, 0, w, h, 0xC8D8FF, False)]), 10)], panel=(w, h))
    sets[16] = panels

    rise = FrameSet(0)
    rise.seq([(rise.frame([oval(-22, -12 - 10 * i, 44, 14, 0xFFE040, False), box(-24, -60 + 4 * i, 2, 30, 0xFFE040),
                           box(22, -66 + 4 * i, 2, 30, 0xFFE040)]), 3) for i in range(7)])
    sets[15] = rise

    stun = FrameSet(0)
    stars = [(-14, -64), (8, -62), (-3, -70)]
    stun.seq([(stun.frame([box(x + 3 * i, y, 4, 4, 0xFFFF40) for x, y in stars]), 6) for i in (0, 1)])
    sets[20] = stun

    ice = FrameSet(0)
    ice.seq([(ice.frame([box(-17, -56, 34, 56, 0x80E0FF, False), box(-15, -54, 30, 52, 0xC0F0FF, False),
                         line(-12, -40, 10, 0, 0xC0F0FF), line(2, -20, 10, 0, 0xC0F0FF)]), 10)])
    sets[100] = ice

    emote = FrameSet(0)
    marks = ([box(-2, -25, 4, 8, RED), box(-2, -15, 4, 3, RED)],
             [box(-4, -25, 8, 2, 0x2040C0), box(2, -23, 2, 4, 0x2040C0), box(-1, -19, 3, 2, 0x2040C0), box(-1, -15, 3, 3, 0x2040C0)],
             [box(-7, -18, 3, 3, INK), box(-1, -18, 3, 3, INK), box(5, -18, 3, 3, INK)],
             [oval(-6, -25, 7, 7, RED), oval(-1, -25, 7, 7, RED), box(-4, -21, 8, 6, RED)])
    for mark in marks:
        bubble = [rbox(-11, -29, 22, 18, WHITE), box(-2, -12, 4, 4, WHITE)]
        emote.seq([(emote.frame(scaled(bubble, 0.6)), 3), (emote.frame(bubble + mark), 14)])
    sets[23] = emote

    for set_id, glyph in ((24, [box(-5, -24, 10, 3, 0xFFD000), box(3, -22, 3, 6, 0xFFD000), box(-1, -17, 4, 4, 0xFFD000), box(-1, -11, 4, 3, 0xFFD000)]),
                          (25, [box(-2, -24, 5, 11, 0xFFD000), box(-2, -11, 5, 3, 0xFFD000)])):
        mark = FrameSet(0)
        mark.seq([(mark.frame(glyph), 8), (mark.frame(shifted(glyph, 0, -3)), 8)])
        sets[set_id] = mark

    combo = FrameSet(0)
    combo.seq([(combo.frame(), 10)])
    combo.seq([(combo.frame(burst(6, 0xFFD040)), 10)])
    combo.seq([(combo.frame(burst(12, 0xFFD040)), 3), (combo.frame(burst(8, 0xFFD040)), 3)])
    sets[26] = combo

    spark = FrameSet(0)
    for rgb in (WHITE, 0xFFF080, 0xFFC040, 0xFF8040, 0xFF4040, 0x80FFFF, 0xC080FF, 0xFFFFC0):
        spark.seq([(spark.frame(burst(size, rgb)), 2) for size in (6, 12, 16)])
    sets[118] = spark

    number = FrameSet(0)
    for _ in range(3):
        number.frame()
    number.frame([oval(58, -16, 44, 22, RED), oval(66, -11, 28, 12, 0xFFD040)])
    number.frame([rbox(64, -12, 32, 14, 0x808080), line(70, -5, 20, 0, WHITE)])
    number.seq([(0, 3)])
    number.seq([(1, 8)])
    sets[119] = number

    drops = FrameSet(0)
    for rgb in (0xD0D0E0, 0x9C6A3A, 0x604020, 0xFFD040, 0xB050E0, 0x4070E0, 0xE04040, 0x40C040, 0x40C0C0):
        drops.seq([(drops.frame([rbox(-7, -14, 14, 14, rgb), rbox(-7, -14, 14, 14, WHITE, False)]), 10)])
    coin = lambda x, y: [oval(x, y, 10, 10, 0xFFD700), oval(x + 3, y + 3, 4, 4, 0xC09000)]
    drops.seq([(drops.frame(coin(-5, -10)), 10)])
    drops.seq([(drops.frame(coin(-9, -10) + coin(-1, -10) + coin(-5, -16)), 10)])
    sets[122] = drops

    # player skills 0, 2, 3, 4, 5 (sprites 72, 41, 70, 42, 40); each spawns hitting pieces
    blade = FrameSet(0)
    edge = (-18, -38, 18, 0)
    moon = lambda r: [oval(-r, -20 - r, 2 * r, 2 * r, 0x80FFFF, False), oval(-r + 4, -16 - r, 2 * r - 8, 2 * r - 8, 0xC0FFFF, False)]
    for radii in ((10, 16), (16, 14)):                  # launch per facing, then flying
        for f in (UP, DOWN, SIDE):
            blade.seq([(blade.frame(moon(r), hit=edge), 2) for r in radii])
    sets[72] = blade
    pieces = {41: (0xFFD040, [oval(-8, -18, 16, 16, 0xFFD040), oval(-4, -14, 8, 8, WHITE)], (-12, -22, 12, 4), False),
              70: (0xFF6020, [oval(-8, -22, 16, 22, 0xFF6020), oval(-5, -15, 10, 12, 0xFFD040)], (-12, -24, 12, 4), False),
              42: (0xA0E0FF, [box(-3, -20, 6, 20, 0xA0E0FF), box(-8, -12, 16, 4, 0xD0F0FF)], (-10, -22, 10, 2), True),
              40: (0xFFFF80, [box(-2, -72, 4, 72, 0xFFFF80), box(-6, -50, 6, 3, 0xFFFF80), oval(-10, -8, 20, 8, WHITE)], (-14, -72, 14, 4), False)}
    for set_id, (glow, piece, hit, loops) in pieces.items():
        fx = FrameSet(0)
        fx.seq([(fx.frame([oval(-10 - 8 * i, -30 - 4 * i, 20 + 16 * i, 20 + 8 * i, glow, False)]), 3) for i in range(3)])
        frames = [fx.frame(scaled(piece, s), hit=hit) for s in (0.7, 1.0, 1.2)]
        fx.seq([(f, 3) for f in (frames[:2] if loops else frames)])
        sets[set_id] = fx

    # hero 1: magic bolts (48) and orbiting orbs (128)
    for set_id, colours in ((48, (0xC080FF, 0x80C0FF, 0xFF80C0)), (128, (0xFFD040, 0x80FF80, 0xFF8040))):
        fx = FrameSet(0)
        for rgb in colours:
            fx.seq([(fx.frame([oval(-r, -12 - r, 2 * r, 2 * r, rgb), oval(-3, -15, 6, 6, WHITE)], hit=(-10, -22, 10, 0)), 3) for r in (6, 8)])
        sets[set_id] = fx
    return sets


NPCS = {  # type id: (body, trim, hair, extra)
    27: (0x40A0E0, 0x2060A0, HAIR, []),                                   # kid
    30: (0xB8B8B8, 0x806040, WHITE, [box(-5, -41, 10, 9, WHITE)]),        # elder
    31: (0xC09020, 0x603010, HAIR, [box(-11, -56, 22, 5, 0x603010)]),     # merchant
    32: (0xE06080, 0xFFFFFF, HAIR, [oval(-4, -59, 8, 8, HAIR)]),          # village girl
    34: (0x705030, 0x404040, INK, [box(-8, -32, 16, 16, 0x404040)]),      # smith
    35: (0x3070A0, 0xFFD040, HAIR, [box(-9, -56, 18, 4, INK)]),           # storekeeper
    36: (0x404040, 0xFFFFFF, WHITE, []),                                  # master
    38: (0x8040A0, 0xFFD040, 0x808080, [box(-10, -57, 20, 5, 0xFFD040)]),  # village chief
    39: (0x507030, 0x805020, HAIR, [box(12, -48, 2, 40, 0x805020)]),      # hunter
}


def all_frame_sets():
    sets = effect_sets()
    sets[7] = hero_set(0x3060C0, 0xFFFFFF, 0xE0E0F0)
    sets[123] = hero_set(0x3060C0, 0xFFD040, 0xFF5030)
    sets[124] = hero_set(0x7040A0, 0xFFD040, 0x9C6A3A)
    sets[21] = beast_set(0x8A8A8A, 0xFFD000)
    sets[22] = beast_set(0x4A3A3A, 0xFF2020, boss=True)
    for set_id, (body, trim, hair, extra) in NPCS.items():
        sets[set_id] = npc_set(body, trim, hair, extra, 0.8 if set_id == 27 else 1.0)
    sets[33] = prop_set([rbox(-14, -22, 28, 22, 0x8C5A2A), box(-14, -13, 28, 3, 0xFFD040), box(-2, -15, 4, 6, 0xFFD040)])
    sets[37] = prop_set([rbox(-11, -42, 22, 42, 0x6A7A9A), oval(-6, -34, 12, 12, 0x60E0FF)],
                        [rbox(-11, -42, 22, 42, 0x6A7A9A), oval(-6, -34, 12, 12, WHITE)])
    sets[47] = prop_set([oval(-22, -10, 44, 16, 0x7030A0), oval(-15, -8, 30, 11, 0xC080FF), box(-12, -50, 2, 40, 0xC080FF), box(10, -44, 2, 34, 0xC080FF)],
                        [oval(-22, -10, 44, 16, 0x7030A0), oval(-15, -8, 30, 11, WHITE), box(-6, -46, 2, 36, 0xC080FF), box(4, -52, 2, 42, 0xC080FF)])
    sets[51] = prop_set([oval(-18, -20, 22, 20, 0x1E5E1E), oval(-6, -24, 24, 24, 0x6CC46C), box(-12, -12, 26, 2, 0x805020)])
    return sets


# ------------------------------------------------------------------ tables

def item(name, desc, price, cat, stack=1, quality=0, hp=0, mp=0, atk=0, df=0, crit=0, dodge=0, luck=0, up=0):
    return (name, desc, price, cat, quality, stack, hp, mp, atk, df, crit, dodge, luck, up)


WEAPONS = [('青铜剑', 20), ('铁剑', 30), ('钢剑', 40), ('青锋剑', 52), ('龙泉剑', 65), ('七星剑', 80),
           ('玄铁剑', 96), ('赤霄剑', 114), ('湛卢剑', 134), ('轩辕剑', 160), ('开山斧', 45), ('破军斧', 90), ('桃木杖', 20)]
ARMOURS = [('竹甲', 80, 10), ('麻布衣', 70, 9), ('藤甲', 90, 12), ('铁甲', 140, 18), ('明光铠', 180, 24),
           ('金丝甲', 200, 26), ('软猬甲', 220, 28), ('玄武甲', 260, 32), ('天蚕衣', 300, 36)]
TREASURES = ['古铜钱', '玛瑙', '琥珀', '珊瑚', '猫眼石', '夜光杯', '紫金葫芦', '白玉盘', '翡翠扳指', '金元宝']
BOOKS = ['剑谱残页', '拳经', '刀法要诀', '轻功秘籍', '内功心法', '医经', '兵书', '棋谱', '山海图志', '星象图']


def items():
    """Ids fixed by the code: 0 gold, 2 flat HP potion, 3/4 auto-heal, 8 and 20 starting weapons,
    8-17 swords (frame set 7), 18/19 axes (frame set 123), chest rewards up to 77 (script op 88)."""
    table = [item('金币', '行走江湖的盘缠。', 0, 4, 99),
             item('狼牙', '野狼的獠牙，村长正在收集。', 10, 6, 20),
             item('小还魂丹', '恢复60点生命。', 20, 7, 20, hp=60),
             item('大还魂丹', '恢复五成生命。', 80, 7, 20, 1, hp=50),
             item('回神丹', '恢复四成法力。', 30, 7, 20, mp=40),
             item('中还魂丹', '恢复三成生命。', 50, 7, 20, hp=30),
             item('中回神丹', '恢复六成法力。', 60, 7, 20, 1, mp=60),
             item('大回神丹', '恢复全部法力。', 90, 7, 20, 2, mp=100)]
    for n, (name, atk) in enumerate(WEAPONS):
        what = '术士的法杖' if name == '桃木杖' else '沉重的大斧，招式大开大合' if name.endswith('斧') else '一柄好剑'
        table.append(item(name, '%s，攻击+%d。' % (what, atk), atk * atk // 4 + 50, 0, 1, min(n // 3, 3), atk=atk, up=2 + atk // 12))
    table += [item('布衣', '粗布缝制的衣服，生命+60，防御+8。', 150, 1, hp=60, df=8),
              item('草鞋', '轻便的草鞋，防御+2，闪避+3。', 60, 2, df=2, dodge=3),
              item('铜戒指', '法力+20，暴击+3。', 200, 3, mp=20, crit=3),
              item('皮甲', '生命+100，防御+14。', 400, 1, hp=100, df=14),
              item('锁子甲', '生命+160，防御+22。', 900, 1, 1, hp=160, df=22),
              item('皮靴', '防御+4，闪避+5。', 300, 2, df=4, dodge=5),
              item('铁靴', '防御+8，闪避+4。', 600, 2, 1, df=8, dodge=4),
              item('玉佩', '法力+40，幸运+2。', 500, 3, 1, mp=40, luck=2),
              item('银戒指', '法力+30，暴击+5。', 700, 3, 1, mp=30, crit=5),
              item('护身符', '生命+50，闪避+3。', 600, 3, 1, hp=50, dodge=3),
              item('龙鳞甲', '生命+240，防御+30。', 2000, 1, 3, hp=240, df=30)]
    for n, (name, hp, df) in enumerate(ARMOURS):
        table.append(item(name, '生命+%d，防御+%d。' % (hp, df), hp * 8, 1, 1, n // 3, hp=hp, df=df))
    for name, df, dodge, price in (('布靴', 3, 4, 150), ('云履', 6, 7, 800), ('踏雪靴', 8, 9, 1200), ('快靴', 4, 6, 400), ('轻羽靴', 5, 8, 600)):
        table.append(item(name, '防御+%d，闪避+%d。' % (df, dodge), price, 2, 1, price // 500, df=df, dodge=dodge))
    table += [item('铜手镯', '生命+40，暴击+3。', 400, 3, 1, 0, hp=40, crit=3),
              item('翡翠坠', '法力+50，幸运+3。', 800, 3, 1, 1, mp=50, luck=3),
              item('夜明珠', '暴击+7，幸运+5。', 1500, 3, 1, 2, crit=7, luck=5),
              item('麒麟佩', '生命+100，暴击+6，闪避+4。', 2500, 3, 1, 3, hp=100, crit=6, dodge=4),
              item('兽皮', '可以卖给商人。', 30, 4, 20),
              item('铁矿石', '可以卖给商人。', 40, 4, 20),
              item('灵芝', '珍贵的药材。', 120, 4, 20, 1)]
    table += [item(name, '值钱的宝物。', 50 + 100 * n, 4, 10, n // 4) for n, name in enumerate(TREASURES)]
    table += [item(name, '记载着武学心得的书。', 100 + 50 * n, 5, 1, n // 4) for n, name in enumerate(BOOKS)]
    table += [item('藏宝图', '标着宝藏位置的旧地图。', 500, 4, 1, 2),
              item('九转金丹', '恢复全部生命。', 300, 7, 10, 3, hp=100),
              item('回春散', '恢复四成生命。', 100, 7, 20, 1, hp=40),
              item('玉露丸', '恢复八成法力。', 150, 7, 20, 2, mp=80),
              item('凝神散', '恢复五成法力。', 100, 7, 20, 1, mp=50)]
    assert len(table) == 78 and table[8][0] == '青铜剑' and table[18][0] == '开山斧' and table[20][0] == '桃木杖'
    assert table[21][0] == '布衣' and table[32][0] == '竹甲' and table[44][0] == '快靴' and table[53][0] == '古铜钱'
    o = Out().u1(0).u2(len(table))
    for name, desc, price, cat, quality, stack, hp, mp, atk, df, crit, dodge, luck, up in table:
        o.utf(name).utf(desc).s2(price).s1(cat, quality, stack).s4(1).s1(0 if cat in (7, 8) else 1)
        o.s2(hp, mp, atk, df, crit, dodge).s1(luck).s2(0, 0, up, 0)
    return o


TALENTS = [  # kind = index; (name, description, max level, condition, threshold, prerequisite kind)
    ('强身', '生命随体质成长更多', 5, 0, 0, -1), ('聚元', '法力随体质成长更多（需强身1级）', 5, 1, 1, 0),
    ('刚猛', '攻击随力量成长更多', 3, 0, 0, -1), ('身法', '暴击与闪避成长更多', 5, 0, 0, -1),
    ('筋骨', '体质加成', 5, 0, 0, -1),
    ('蛮力', '力量加成', 5, 0, 0, -1), ('福缘', '每次升级幸运更多', 5, 0, 0, -1),
    ('丹道', '回神丹效果提升（需3级与福缘1级）', 5, 2, 3, 6), ('省神', '技能耗法减少', 5, 0, 0, -1),
    ('聚气', '定时恢复法力', 5, 0, 0, -1),
    ('灵巧', '敏捷加成', 5, 0, 0, -1), ('吸血', '攻击时吸取生命', 5, 0, 0, -1),
    ('铁布衫', '防御大幅提升', 5, 0, 0, -1), ('专注', '伤害提升', 5, 0, 0, -1),
    ('兵器精通', '武器攻击提升', 5, 0, 0, -1),
    ('回春', '定时恢复生命', 5, 0, 0, -1), ('士气', '满血时伤害提升', 5, 0, 0, -1),
    ('会心', '暴击率提升', 5, 0, 0, -1), ('灵动', '闪避率提升', 5, 0, 0, -1),
    ('冷却', '技能冷却缩短（需5级）', 4, 2, 5, -1)]


def talents():
    o = Out().u1(0).u2(len(TALENTS))
    for kind, (name, desc, top, condition, threshold, pre) in enumerate(TALENTS):
        o.utf(name).utf(desc).s1(top, 0, int(pre >= 0), max(pre, 0), 1, 1, 1, 1, 0, kind % 5)
        o.s1(condition, threshold, top, kind // 5)
    return o


WOLF, BOSS, CHIEF = 21, 22, 38
FANG, POTION, BIG_POTION, RING = 1, 2, 3, 23


def quest(title, desc, chain, gold, rewards, *steps):
    """Steps are (text, target, kind, param, threshold); their ids are 1, 2, ...; every stage pays the rewards."""
    o = Out().utf(title).utf(desc).s1(chain, 0).s2(CHIEF).s1(0, 0).s4(gold)
    for item_id, count in rewards + [(0, 0)] * (4 - len(rewards)):
        o.s2(item_id).s1(count)
    for n, (step, target, kind, param, threshold) in enumerate(steps):
        a, b, c, d = (param, threshold, 0, 0) if kind == 2 else (0, 0, param, threshold)
        o.s2(n + 1).utf(step).s2(target).s1(kind).s2(a).s1(b).s2(c).s1(d)
    for _ in range(5 - len(steps)):
        o.s2(0).utf('').s2(0).s1(0).s2(0).s1(0).s2(0).s1(0)
    return o


def quests():
    o = Out().u1(0).u2(2)
    o.b += quest('清除狼患', '村外的野狼伤人，去野狼谷除掉三只野狼和狼王。', 1, 200, [(BIG_POTION, 2)],
                 ('消灭3只野狼，回来告诉村长', CHIEF, 1, WOLF, 3), ('消灭野狼谷深处的狼王，回来告诉村长', CHIEF, 1, BOSS, 1)).b
    o.b += quest('收集狼牙', '村长要用狼牙做药，带回三颗狼牙。', 2, 300, [(RING, 1)],
                 ('收集3颗狼牙交给村长', CHIEF, 2, FANG, 3)).b
    return o


SKILLS = [  # type = index: (name, description, EP %, cooldown ticks, required level, effect (chance, ticks))
    ('旋风斩', '斩出一道飞行的剑气。', 15, 40, 1, None),
    ('回旋击', '原地回旋，横扫四周。', 10, 30, 1, None),
    ('震地击', '震起一圈碎石，敌人多半被击晕。', 20, 60, 1, (90, 45)),
    ('烈焰波', '火焰向四周层层扩散。', 25, 80, 1, None),
    ('寒冰刺', '冰刺四射，可能冻住敌人（3级可用）。', 30, 90, 3, (60, 40)),
    ('天雷破', '召来天雷轰击前方，极耗法力。', 60, 100, 1, None)]


def skills():
    o = Out().u1(len(SKILLS))
    for kind, (name, desc, cost, cooldown, level, effect) in enumerate(SKILLS):
        chance = [(0, 0)] * 4            # status effects 2, 3, 4, 5: skill type k inflicts effect k
        if effect:
            chance[kind - 2] = effect
        o.utf(name).utf(desc).s1(kind, 1).s2(cost, cooldown, level)
        o.s1(chance[0][0]).s2(chance[0][1]).s1(chance[1][0]).s2(chance[1][1])
        o.s1(chance[2][0]).s2(chance[2][1]).s1(chance[3][0]).s2(chance[3][1])
    return o


def drops():
    table = {WOLF: [(POTION, 20), (FANG, 35), (0, 35), (5, 15)],       # (item, %) ..., (gold min, max)
             BOSS: [(BIG_POTION, 30), (0, 50), (11, 20), (50, 100)]}
    o = Out().u1(len(table))
    for type_id, pairs in table.items():
        assert sum(p for _, p in pairs[:-1]) <= 100
        o.u1(type_id, 2 * len(pairs)).s2(*(v for pair in pairs for v in pair))
    return o


# ------------------------------------------------------------------ stages

class Stage:
    def __init__(self, cols, rows, ground, bounds):
        self.cols, self.rows, self.bounds = cols, rows, bounds
        self.layers = [[ground] * (cols * rows), [0] * (cols * rows), [0] * (cols * rows)]
        self.strings, self.actors, self.scripts = [], [], []

    def paint(self, c0, r0, c1, r1, ground=None, deco=None, blocked=False):
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                for layer, v in ((0, ground), (1, deco), (2, -1 if blocked else None)):
                    if v is not None:
                        self.layers[layer][r * self.cols + c] = v

    def actor(self, type_id, x, y, touch=False, flags=0, level=None):
        self.actors.append((type_id, flags, [] if level is None else [level], x, y, (-20, -20, 20, 20) if touch else (0, 0, 0, 0)))
        return len(self.actors) - 1

    def script(self, owner, *rows):
        """Rows are lists; a str row names the next row, '@name' jumps so that row runs next,
        other str arguments are texts of the stage's string table. A terminator {-1} is added."""
        labels, body = {}, []
        for row in rows:
            if isinstance(row, str):
                labels[row] = len(body)
            else:
                body.append(row)
        labels.setdefault('end', len(body))

        def arg(v):
            if isinstance(v, str):
                if v.startswith('@'):
                    return labels[v[1:]] - 1
                if v not in self.strings:
                    self.strings.append(v)
                return self.strings.index(v)
            return v
        self.scripts.append((owner, [[arg(v) for v in row] for row in body] + [[-1]]))

    def encode(self):
        o = Out().s2(*self.bounds).u1(0, 16, 16, self.cols, self.rows, len(self.layers))
        for layer in self.layers:
            o.s1(*layer)
        o.u2(len(self.strings))
        for text in self.strings:
            o.utf(text)
        o.u2(len(self.actors))
        for type_id, flags, levels, x, y, trigger in self.actors:
            o.s2(0).u1(type_id, 0).s4(flags).s1(1, 2 * len(levels)).s2(x, y, *trigger, *levels)
        o.u2(len(self.scripts))
        for owner, rows in self.scripts:
            o.s2(owner).u2(len(rows))
            for row in rows:
                o.u1(len(row)).s2(*row)
        return o


def say(name, text):
    return [10, name, text, 0, 0, 0]


TOWN_EXIT, FIELD_EXIT = (430, 400), (60, 240)
ENDING = 2                                                   # a stage past the last: the ending screen (全剧终)


def town():
    st = Stage(32, 40, 0, (16, 40, 496, 624))
    st.paint(0, 0, 31, 1, 6, 6, True)
    st.paint(0, 39, 31, 39, 6, 6, True)
    st.paint(0, 0, 0, 39, 6, 6, True)
    st.paint(31, 0, 31, 39, 6, 6, True)
    st.paint(1, 13, 30, 14, 2)
    st.paint(15, 2, 16, 38, 2)
    st.paint(8, 11, 11, 12, 3, None, True)                    # pond right of the start
    for c0, r0 in ((3, 3), (20, 3), (22, 28)):
        st.paint(c0, r0, c0 + 3, r0 + 3, 4, 2, True)           # houses
    st.paint(25, 34, 30, 38, 1)

    player = st.actor(7, 96, 200)
    opening = st.actor(0, 16, 48)
    elder = st.actor(30, 300, 200, True)
    kid = st.actor(27, 360, 140, True)
    merchant, girl, chest, smith, keeper = (st.actor(t, x, 330, True) for t, x in ((31, 80), (32, 160), (33, 240), (34, 320), (35, 400)))
    master = st.actor(36, 440, 200, True)
    stone, chief, hunter = (st.actor(t, x, 460, True) for t, x in ((37, 80), (CHIEF, 180), (39, 280)))
    bush = st.actor(51, 440, 590, True)
    portal = st.actor(47, 470, 400, True)
    assert (player, opening) == (0, 1)

    # the openings stop (flag 8) and leave (flag 64): the 不进入关卡 choice clears flag 8 on every actor
    # variables: 10 demo menu, 11 save menu, 12 side task ready, 13 bow search (1 on, 2 found), 14 bow reward given,
    # 20 opening seen, 22 gift given, 23 the girl's gifts given
    st.script(opening, [4], [2, 20, 4, 0, 0, 0, '@seen'], [1, 20, 0, 0, 1],
              [10, -1, '青石镇外野狼横行，村民们都盼着有人相助……', 0, 0, 0],
              [76, '青石镇', 1, 2, 0, 40], 'seen', [25, opening, 3, 1], [25, opening, 6, 1])
    st.script(elder, say('老者', '少侠留步！老夫给你演示几样本事。'), [10, -1, '（老者捋了捋胡须。）', 0, 0, 0],
              [75, '老者', '瞧好了！', 0, 0, elder, 0, 0, 0],
              [11, '看看热闹', '不必了', -1, -1, -1, -1, 10], [2, 10, 4, 0, 0, 0, '@no'],
              say('老者', '好！你且看仔细了。'), [3, '@show'], 'no', say('老者', '年轻人莫急，看一看也无妨。'),
              'show', [84, '老者的演武开始了。'], [85, '5键攻击，1、3、7、9、0、#键释放技能，*键快速用药。', 1],
              [76, '演武', 1, 2, 0, 30], [30, 1, 2], [33, 0, 0, 0, 0], [34, 0, 0, 0, 0], [35, 3, 2, 1, 0, 0, 0],
              [36], [0, 10], [37],
              [40, kid, 1], [0, 20], [49, 6, 10], [40, player, 1], [74, elder, 0, 4, 1], [0, 10], [9, kid],
              [16, 0, 0, -1, '— 演武完毕 —', '方向键：行走', '5键：攻击与确认', '1 3 7 9 0 #：六种技能', '*键：快速用药',
               '去村东传送阵可到野狼谷', '', '祝少侠一路顺风', -1, -1, -1, 0, 0])
    st.script(kid, say('小童', '爷爷又在显摆了，嘻嘻。'), [74, kid, 1, 4, 1])
    st.script(merchant, say('商人', '客官买点什么？有东西要卖也行。'), [12, 0, 0] + [POTION, 4, 21, 9, 18] + [-1] * 35)
    st.script(girl, [2, 23, 4, 0, 0, 0, '@again'], [1, 23, 0, 0, 1], say('村姑', '大侠，这几颗药丸送给你。'), [46, 0, POTION, 5, 0, 1, 1],
              say('村姑', '哎呀，娘说要留一颗……能还我一颗吗？'), [47, POTION, 1, 1],
              say('村姑', '这双草鞋给你作补偿，我帮你穿上。'), [46, 0, 22, 1, 1, 1, 1], [3, '@end'],
              'again', say('村姑', '大侠，草鞋还合脚吧？'))
    st.script(chest, [88, 0, 0])
    st.script(smith, say('铁匠', '要强化或附魔装备吗？价钱公道。'), [89])
    st.script(keeper, say('掌柜', '来看看你的行囊吧。'), [17, '行囊', 0, 0])
    st.script(master, [2, 22, 4, 0, 0, 0, '@look'], [1, 22, 0, 0, 1], say('师父', '初次见面，为师送你些盘缠和心得。'),
              [48, 2, 6, 500], [48, 2, 7, 120], 'look', say('师父', '让为师看看你的修为。'), [61])
    st.script(stone, [11, '快速存档', '选择存档位置', '退出游戏', '返回', -1, -1, 11], [2, 11, 4, 0, 0, 0, '@slots'],
              [62, 0, 1], [3, '@end'], 'slots', [2, 11, 4, 0, 1, 0, '@quit'], [63], [3, '@end'],
              'quit', [2, 11, 4, 0, 2, 0, '@end'], [64])
    st.script(chief, say('村长', '少侠，村子正缺你这样的人手。'), [81, 1], [81, 2], [79], [80, 1, 1], [80, 2, 1])
    offer = ([0, '猎人', '少侠，我的弓不见了，能帮我找找吗？', 0, 0, '猎人', '找到了必有重谢。', 0, 0, -1, -1, 0]
             + [0, '猎人', '太好了，拜托你了！', 0] + [0, '猎人', '唉，那我自己再找找吧。', 0]
             + [0, -1, -1, 0, 0, -1, -1, 0] + [0, 0, 0, 0])
    st.script(hunter, [2, 14, 4, 0, 0, 0, '@thanks'], [14, 0], [55, 12, 0], [2, 12, 4, 0, 1, 0, '@offer'],
              say('猎人', '这正是我的弓！多谢少侠，这些药拿去。'), [46, 0, BIG_POTION, 2, 0, 1, 1],
              [53, 0], [54, 0, 1], [1, 13, 0, 0, 0], [1, 14, 0, 0, 1], [3, '@end'],
              'offer', [59] + offer, [2, 91, 4, 0, 0, 0, '@hint'], [1, 13, 0, 0, 1], [1, 91, 0, 0, 1],
              'hint', [2, 13, 4, 0, 1, 0, '@end'], say('猎人', '我的弓掉在村子东南的草丛里了。'), [3, '@end'],
              'thanks', say('猎人', '有了这把弓，我又能上山打猎了。'))
    st.script(bush, [2, 13, 4, 0, 1, 0, '@end'], [58, 0], [1, 13, 0, 0, 2], [84, '你在草丛里找到了猎人的弓。'])
    st.script(portal, [38, 0, 0, 1, 1, *FIELD_EXIT, 0, 1])
    return st


def field():
    st = Stage(40, 30, 1, (16, 40, 624, 464))
    st.paint(0, 0, 39, 1, 6, 6, True)
    st.paint(0, 29, 39, 29, 6, 6, True)
    st.paint(0, 0, 0, 29, 6, 6, True)
    st.paint(39, 0, 39, 29, 6, 6, True)
    st.paint(1, 14, 38, 15, 2)
    for c0, r0, c1, r1 in ((10, 9, 11, 11), (18, 4, 19, 6), (25, 18, 27, 19), (31, 8, 32, 9)):
        st.paint(c0, r0, c1, r1, 4, 5, True)                   # rocks
    player = st.actor(7, *FIELD_EXIT)
    opening = st.actor(0, 16, 48)
    portal = st.actor(47, 40, 120, True)
    for x, y in ((220, 160), (280, 320), (360, 240), (420, 140), (460, 380)):
        st.actor(WOLF, x, y, level=0)
    st.actor(BOSS, 560, 240, flags=0x100 | 32, level=5)
    ending = st.actor(47, 600, 240, True)                      # beyond the boss
    assert (player, opening) == (0, 1)
    st.script(opening, [76, '野狼谷', 1, 2, 0, 40], [25, opening, 3, 1], [25, opening, 6, 1])
    st.script(portal, [38, 0, 0, 0, 1, *TOWN_EXIT, 0, 1])
    st.script(ending, [38, 0, 0, ENDING, 1, 0, 0, 0, 1])
    return st


# ------------------------------------------------------------------ sounds

def tone(path, notes, volume=50):
    """8 kHz 8-bit mono PCM; notes are (Hz at start, Hz at end, milliseconds)."""
    samples, phase = bytearray(), 0.0
    for f0, f1, ms in notes:
        n = 8 * ms
        for i in range(n):
            phase += 2 * math.pi * (f0 + (f1 - f0) * i / n) / 8000
            fade = min(1.0, i / 80, (n - i) / 80)
            samples.append(128 + int(volume * fade * math.sin(phase)))
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(samples))


def main():
    os.makedirs(OUT, exist_ok=True)
    for name in os.listdir(OUT):
        if re.fullmatch(r'(fs|st)\d+|snd\d+\.wav', name):
            os.remove(os.path.join(OUT, name))
    save('itsbin', items())
    save('nabin', talents())
    save('qubin', quests())
    save('skbin', skills())
    save('drbin', drops())
    save('prbin', Out().u1(1).utf('寻找猎人的弓'))
    for set_id, fs in sorted(all_frame_sets().items()):
        save('fs%d' % set_id, fs.encode(set_id))
    for n, stage in enumerate((town(), field())):
        save('st%d' % n, stage.encode())
    for n, notes in enumerate(([(523, 523, 180), (659, 659, 180), (784, 784, 180), (659, 659, 180)],
                               [(900, 300, 120)], [(200, 120, 160)], [(600, 1200, 250)])):
        tone(os.path.join(OUT, 'snd%d.wav' % n), notes)


if __name__ == '__main__':
    main()
