/**
 * Runs one timed effect on an Actor: apply() binds the owner and stores either a duration or a
 * chance and tick pair for the effect's type, and repeated tick() calls drive it. On its first
 * active tick a positive effect of type 2 to 5 sets a flag or state on the owner, and once the
 * counter passes the duration it clears that flag and deactivates itself. tick does nothing unless
 * the effect is active and positive and the owner lacks flag 4.
 */
public final class StatusEffect {
    public Actor owner;
    public short type;
    public int ticks;
    public int duration;
    public int inflictChance2;
    public int inflictTicks2;
    public int inflictChance3;
    public int inflictTicks3;
    public int inflictChance4;
    public int inflictTicks4;
    public int inflictChance5;
    public int inflictTicks5;
    public boolean positive;
    public boolean active;

    static {
        String[] ss = {"ES_BUFF_RETRIEVE_HP", "ES_BUFF_RETRIEVE_MP", "ES_DEBUFF_DIZZY", "ES_DEBUFF_SLOW",
                "ES_DEBUFF_TOXICOSIS", "ES_BUFF_DODGE", "ES_BUFF_PHY_CRIT", "ES_BUFF_MAG_CRIT"};
    }

    public StatusEffect(int type) {
        this.type = (short) type;
    }

    /**
     * A repeat call on an active effect keeps its tick counter, so it carries on without redoing
     * first-tick setup. positive is overwritten on each call. Positive calls set duration for
     * types 2 to 5 and a fixed 30 for others. Non-positive calls put duration and rate into the
     * type's chance and tick pair, and types outside 2 to 5 store nothing.
     */
    public final void apply(Actor actor, boolean positive, int duration, int rate) {
        this.owner = actor;
        this.positive = positive;
        if (!active) {
            active = true;
            ticks = 0;
        }
        if (positive) {
            if (type == 2) {
                this.duration = duration;
                return;
            }
            if (type == 3) {
                this.duration = duration;
                return;
            }
            if (type == 4) {
                this.duration = duration;
                return;
            }
            if (type == 5) {
                this.duration = duration;
                return;
            }
            // Types such as 6 and 7 end up here, so their given duration is not used.
            this.duration = 30;
            return;
        }
        if (type == 2) {
            inflictChance2 = duration;
            this.inflictTicks2 = rate;
            return;
        }
        if (type == 3) {
            inflictChance3 = duration;
            inflictTicks3 = rate;
            return;
        }
        if (type == 4) {
            inflictChance4 = duration;
            inflictTicks4 = rate;
            return;
        }
        if (type == 5) {
            inflictChance5 = duration;
            inflictTicks5 = rate;
        }
    }

    /**
     * Returns true only for 0, 1, 8, 9 and 10; types 2 to 7, which tick handles, give false.
     */
    public static boolean isSupportedType(int type) {
        if (type == 0) {
            return true;
        }
        if (type == 1) {
            return true;
        }
        if (type == 8) {
            return true;
        }
        if (type == 9) {
            return true;
        }
        if (type == 10) {
            return true;
        }
        return false;
    }

    public final void tick() {
        // While the owner has flag 4 the counter does not move, so the effect is paused, not
        // shortened.
        if (active && !owner.hasFlag(4)) {
            if (positive) {
                if (type == 2) {
                    if (ticks == 0) {
                        GameCanvas.createSprite(20, 0, true, owner, null);
                        owner.setState((byte) 0);
                        owner.stunned = true;
                    }
                    // The test uses the value before the increment, so the effect ends on call
                    // duration + 2: with duration 5, the calls at ticks 0 to 5 keep it and the
                    // call at ticks 6 clears it.
                    if (ticks++ > duration) {
                        owner.stunned = false;
                        active = false;
                    }
                }
                if (type == 3) {
                    if (ticks == 0) {
                        owner.setState((byte) 5);
                        owner.active = true;
                    }
                    if (ticks++ > duration) {
                        owner.active = false;
                        active = false;
                        owner.setState((byte) 0);
                    }
                }
                if (type == 4) {
                    if (ticks == 0) {
                        GameCanvas.createSprite(100, 0, true, owner, null);
                        owner.setState((byte) 0);
                        owner.poisoned = true;
                        owner.poisonTicks = 0;
                    }
                    if (ticks++ > duration) {
                        owner.poisoned = false;
                        active = false;
                    }
                }
                if (type == 5) {
                    if (ticks == 0) {
                        owner.setState((byte) 6);
                        owner.alerted = true;
                    }
                    if (ticks++ > duration) {
                        owner.alerted = false;
                        active = false;
                        owner.setState((byte) 0);
                    }
                }
                if (type == 6 && ticks++ > duration) {
                    owner.stunned = false;
                    active = false;
                }
                if (type == 7) {
                    // Type 7 ignores duration: it deals 10 damage and spawns a child at ticks 0, 4
                    // … 28, eight hits, and ends on the call at ticks 31.
                    if (ticks % 4 == 0) {
                        owner.takeDamage(10);
                        Actor.spawnChild(owner, 10, false, false);
                    }
                    if (ticks++ > 30) {
                        active = false;
                    }
                }
            }
            return;
        }
    }
}
