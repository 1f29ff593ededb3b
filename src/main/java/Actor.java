import java.io.DataInputStream;
import java.util.Stack;
import javax.microedition.lcdui.Graphics;

public final class Actor {
	public static Actor player;
	public static Actor partner;
	public static boolean[] flags2 = new boolean[2];
	public Equipment attached;
	public int animator;
	public int actionTimer2;
	public boolean active3;
	public byte charge;
	public int posX;
	public int posY;
	public int baseY;
	public StageMap animData;
	private byte cachedFrame = -1;
	public int[] actionState = new int[4];
	public boolean selected;
	public short[] frameIds;
	private boolean active2;
	public boolean busy;
	private boolean firstUpdate = true;
	public boolean active4;
	public int scale = 1;
	public boolean active5;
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
	public ObjectList buffs = new ObjectList();
	public Actor parent;
	public Actor fallback;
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
	public int flags = 68;
	public byte cooldown;
	public short spawnX;
	public short spawnY;
	public short drawX;
	public short currentId;
	public int depth;
	public byte phase = 1;
	public short mode;
	public short actionTimer;
	public byte attackIndex;
	public static boolean dying = false;

	private short[] levelBonuses;

	private short bodyBox[] = new short[4];
	private short attackBox[] = new short[4];
	public short[] cells = new short[4];
	public short[] cellsAux = new short[4];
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
	public static boolean debugMode = false;
	public static int maxGauge = 99;

	public static int countA;
	public static int countB;

	public static byte[] defaultStateTable = { 0, 1, -1, 3, 1, -1, 6, 1, 4, 24, 1, 4, 18, 1, -1, 0, 1, -1,
			0, 1, -1, 21, 1, -1, 21, 1, -1, 21, 1, -1 };

	public final static byte[] defaultOffsets = { 6, -1, -1, -1, 4, 9, -1, -1, -1, 4, 12, -1, -1, -1, 4, 15, 4,
			0, 8, 4

	};

	public final static byte[] defaultDirs = { 24, 0, 10, 27, 1, 10, 30, 2, 10, 33, 3, 10, 36, 4, 10, 39, 5, 10

	};

	public static byte[] defaultFrames = {

		0, 1, -1, 3, 1, -1, 6, 1, 3, 15, 1, 1, -1, 1, -1, 24, 1, -1, 27, 1, -1, 12, 1, -1, 21, 1, -1,
			21, 1, -1
	};

	public final static byte[] defaultFramesB = {

		6, 0, -1, -1, 4, 15, 15, 0, 2, 12, 18, 23, 0, -1, 12
	};

	public static byte[] altFrames = {

		0, 1, -1, 3, 1, -1, 6, 1, 1, 15, 1, 0, 9, 1, -1, 21, 1, -1, 24, 1, -1, 12, 1, -1, 18, 1, -1, 18,
			1, -1
	};

	public final static byte[] altFramesB = {

		6, -1, -1, -1, 4
	};

	public boolean refreshed;
	public byte lastAnim = state;
	public boolean inFight;
	public boolean comboReady;
	public boolean critReady;

	public boolean counterReady;

	public byte attackType = -1;

	public byte actionCount;
	public short[] attributes = new short[30];
	public boolean firstRun = true;
	public static int globalOne;
	public static int globalTwo;

	public int pathIndex = -1;
	public int frameIndex2 = -1;
	public boolean animating = false;

	public boolean animFinished;

	public Stack callStack = new Stack<>();

	public short pendingAction;

	public boolean bonusApplied;
	public boolean frozen2 = false;

	public short[] dropWeights;

	public StatusEffect[] items;
	public StatusEffect[] activeEffects;
	public ObjectList inventory;

	// Quarter-wave sine table, one entry per degree, 90 degrees maps to 16384.
	public static final short[] sineTable;
	private int stepIndex;
	private short[][] routeTable;
	private int stepCount;

	static {
		// Unused tables left in the static initializer.
		byte[] unusedFlags = { 0, 1, -1, 0, 1, -1, 0, 1, 0, 0, 1, 0, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1, -1 };
		short[] unusedLimits = { 127, 10, 1, 10, 1, 30, 1, 40, 1, 10, 10, 30 };
		String[] aiStateNames = { "\u76d1\u89c6", "\u8b66\u89c9", "\u9009\u62e9\u5408\u9002\u7684\u653b\u51fb\u4f4d\u7f6e",
				"\u653b\u51fb", "\u7b49\u5f85", "\u56de\u539f\u5730", "\u79fb\u52a8\u4e2d" };
		sineTable = new short[] { 0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963,
				4240, 4515, 4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437,
				8681, 8922, 9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785,
				11983, 12174, 12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188,
				14329, 14465, 14598, 14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748,
				15825, 15897, 15964, 16025, 16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374,
				16380, 16384 };
	}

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

	public final void readFrom(DataInputStream stream, short id) throws Exception {
		this.currentId = id;
		stream.readShort();
		this.typeId = stream.readUnsignedByte();
		if (this.typeId == 7 && GameCanvas.heroFrameSetId != this.typeId) {
			this.typeId = (short) GameCanvas.heroFrameSetId;
		}
		this.animData = GameCanvas.loadFrameSet(this.typeId);
		loadFrames(this.typeId);
		int action = stream.readUnsignedByte();
		this.flags = stream.readInt();
		if ((this.flags & 0x100) != 0) {
			GameCanvas.spriteList.add(this);
		}

		byte readZ;
		if ((readZ = stream.readByte()) != 10) {
			this.phase = readZ;
		}

		int levelCount = stream.readByte() >> 1;
		this.posX = stream.readShort();
		this.spawnX = (short) this.posX;
		this.baseY = stream.readShort();
		this.spawnY = (short) this.baseY;
		this.posY = this.baseY;
		this.drawX = (short) this.posY;
		GameCanvas.actorBoxes[id * 4] = stream.readShort();
		GameCanvas.actorBoxes[id * 4 + 1] = stream.readShort();
		GameCanvas.actorBoxes[id * 4 + 2] = stream.readShort();
		GameCanvas.actorBoxes[id * 4 + 3] = stream.readShort();
		this.levelBonuses = new short[levelCount];
		for (int index = 0; index < levelCount; index++) {
			this.levelBonuses[index] = stream.readShort();
		}
		System.arraycopy(GameCanvas.actorBoxes, id << 2, this.cells, 0, 4);
        setAction(action, true, true);
		state = 0;
	}

	public final Actor init(int id, int type, int action, int flag) {
		this.currentId = (short) id;
		this.typeId = type;
		if (type == 7 && GameCanvas.heroFrameSetId != type) {
			type = (short) GameCanvas.heroFrameSetId;
		}
      this.animData = GameCanvas.loadFrameSet(type);
      this.loadFrames(type);
		this.levelBonuses = new short[] { -1, -1, -1, -1 };
		this.cells = new short[] { -1, -1, -1, -1 };
		this.setFlag(flag, true);
		this.setAction(action, true, true);
		this.state = 0;
		return this;
	}

	public final void reset() {
		charge = 0;
		if (currentId < GameCanvas.actorCount && currentId >= 0) {
			flags = 20;
		} else {
			data = null;
			state = 0;
			fallback = null;
			active4 = false;
			for (int index = 0; index < cells.length; index++) {
				cells[index] = 0;
				cellsAux[index] = 0;
			}

			currentId = 0;
			mode = 0;
			actionTimer = 0;
			typeId = 0;
			accelX = 0;
			bonus2 = 0;
			extraPower = 0;
			depth = 0;
			flags = 84;
			parent = null;
			phase = 1;
			spawnX = 0;
			spawnY = 0;
			drawX = 0;
			levelBonuses = null;
			attackIndex = 0;
			selected = false;
			resetState();
			animData = null;
			frameIds = null;
			firstUpdate = true;
			active2 = false;
			posX = 0;
			baseY = 0;
			posY = 0;
			velocityX = 0;
			driftY = 0;
			velocityY = 0;
			activeEffects = null;
		}
	}

	public final boolean hasFlag(int mask) {
		if ((this.flags & mask) != 0) {
			return true;
		} else {
			return false;
		}
	}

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

   private int stateAt(int row, int column) {
      return this.data[row * 3 + column];
   }

   private int offsetAt(int row, int column) {
      return this.frameSetAlt[row * 5 + column];
   }

   private int dirAt(int row, int column) {
      return this.dirTable[row * 3 + column];
   }

   private byte directionTo(Actor target) {
      return this.directionBetween(target.posX, target.baseY);
   }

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

   private void initUnit() {
      GameCanvas.enterStateFlag = false;
      this.attackIndex = 0;
      this.facing = 0;
      this.setState((byte)0);
      this.data = defaultStateTable;
      this.frameSetAlt = defaultOffsets;
      this.dirTable = defaultDirs;
      GameCanvas.hitCombo = 0;
      if(!GameCanvas.loadPending && !GameCanvas.respawnPending && !GameCanvas.keepPlayer) {
         TalentTree.resetRecords();
         this.items = new StatusEffect[11];
         player = this;
         GameCanvas.resetSideTasks();
         this.inventory = new ObjectList();

         int index;
         for(index = 0; index < GameCanvas.skillTemplates.length; ++index) {
            this.addSkill(GameCanvas.skillTemplates[index]);
         }

         this.firstRun = false;
         this.setLevel(1, true);
         this.firstRun = true;
         GameCanvas.playerSkills = this.inventory;
         GameCanvas.playerAttributes = this.attributes;
         GameCanvas.playerSkills = this.inventory;
         this.fillHealth();
         this.fillStamina();
      } else {
         if(GameCanvas.playerSpawnX != -1) {
            this.posX = GameCanvas.playerSpawnX;
            this.baseY = GameCanvas.playerSpawnY;
            this.posY = this.baseY;
         }

         this.facing = GameCanvas.playerSpawnFacing;
         this.setState((byte)0);
         if(GameCanvas.keepPlayer) {
            this.attributes = GameCanvas.playerAttributes;
            this.inventory = GameCanvas.playerSkills;
            this.initEffects();
            this.attributes[2] = GameCanvas.playerAttributes[2];
            this.attributes[3] = GameCanvas.playerAttributes[3];
            player = null;
            player = this;
         } else {
            this.attributes = GameCanvas.playerAttributes;
            this.inventory = GameCanvas.playerSkills;
            this.initEffects();
            player = null;
            player = this;
         }
      }

      GameCanvas.respawnPending = false;
      GameCanvas.loadPending = false;
      GameCanvas.playerSpawnX = -1;
      GameCanvas.playerSpawnY = -1;
   }

   public final void decide(boolean ignoreDialog) {

	      if (this.state != 3 && this.state != 2 && this.state != 7 && this.state != 8) {
	         if (!ignoreDialog && GameCanvas.getInstance().getTopWidget() != null || this.hasFlag(4) ) {
	            return;
	         }


	         if (this.locked) {
	            return;
	         }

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
	            this.facing = 3;
	            this.setFlag(1, true);
	            this.applyFrameData(5);
	            this.actionState[1] = 5;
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

	private void tryAttack() {
		if (this.locked || this.hasFlag(4)) {
			return;
		}
		if (!GameCanvas.listReady) {
			if (GameCanvas.isKeyPressed(128)) {
				int slot = 0;
				int dirIndex = dirAt(0, 1);
				int ok;
				if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
					dying = true;
					this.attackIndex = 0;
					this.setState((byte) 3);
					GameCanvas.battleMode = true;
					GameCanvas.attackPending = true;
					GameCanvas.battleModeTimer = 10;
				}
			} else if (GameCanvas.isKeyPressed(256)) {
				int slot = 0;
				int dirIndex = dirAt(1, 1);
				int ok;
				if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
					dying = true;
					this.attackIndex = 1;
					this.setState((byte) 3);
					GameCanvas.battleMode = true;
					GameCanvas.attackPending = true;
					GameCanvas.battleModeTimer = 10;
				}
			} else if (GameCanvas.isKeyPressed(512)) {
				if (player.inventory.getWindow(2).level > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(2, 1);
					int ok;
					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
						this.attackIndex = 2;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.battleModeTimer = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(1024)) {
				if (player.inventory.getWindow(3).level > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(3, 1);
					int ok;

					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
						this.attackIndex = 3;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.battleModeTimer = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(2048)) {
				if (player.inventory.getWindow(4).level > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(4, 1);
					int ok;

					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
						this.attackIndex = 4;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.battleModeTimer = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(4096)) {
				if (player.inventory.getWindow(5).level > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(5, 1);
					int ok;

					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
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
				if (GameCanvas.isKeyPressed(8192) && (lastType = EquipManager.lastType) > -1
						&& (hero = EquipManager.getPiece(lastType)) != null) {
					if (hero.template.attackBonus > 0 && player.attributes[2] >= player.attributes[4]) {
						GameCanvas.getInstance().showMessage("生命值已满", true, true);
						return;
					}
					if (hero.template.defenseBonus > 0 && player.attributes[3] >= player.attributes[5]) {
						GameCanvas.getInstance().showMessage("能量值已满", true, true);
						return;
					}
					GameCanvas.equipmentManager.useItem(hero);
				}
			}

		}
	}

	private boolean hasBuffs() {
		if (buffs.size > 0) {
			return true;
		} else {
			return false;
		}
	}

    private void updateEntity() {

        if (GameCanvas.paused) {
            return;
        }

        if (debugMode && player.attributes[21] < maxGauge) {
            GameCanvas.experience += 200;
        }
        if (GameCanvas.playerInvincible || player.blocked) {
            player.attributes[2] = player.attributes[4];    // Set player current HP to max
        }

        if (Talent.rangeBonus > 0 && ++countA > 225) {
            heal(player.attributes[4] * Talent.rangeBonus / 100);
            countA = 0;
        }
        if (Talent.magicBonus > 0 && ++countB > 150) {
            addStamina(player.attributes[5] * Talent.magicBonus / 100);
            countB = 0;
        }
        engageNearby();
        if (hasBuffs()) {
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
            if (!hasFlag(4)) {
                attackUnit(fallback, this);
                applyStatuses(fallback);
                attackIndex = 0;
                setState((byte) 4);
                faceOpposite(fallback);
                applyQueuedState();
                fallback = null;
            }
            active4 = false;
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

                if (GameCanvas.heroClass == 0) {

                    if (attackIndex == 3) {
                        actionTimer2 = 4;
                        buffs.clear();
                    } else {
                        actionTimer2 = 1;
                    }

                } else {

                    if (attackIndex == 0) {

                        if (actionTimer == 1) {
                            spawnProjectile(50, 0, 15);
                        } else if (actionTimer == 2) {
                            spawnProjectile(50, 1, 15);
                        } else if (actionTimer == 3) {
                            spawnProjectile(50, 2, 15);
                        } else if (selected && !dying) {
                            attackIndex = 1;
                        }

                    } else if (attackIndex == 1) {

                        if (actionTimer == 1) {
                            spawnProjectile(55, 0, -15);
                        } else if (actionTimer == 2) {
                            spawnProjectile(55, 1, -15);
                        } else if (actionTimer == 3) {
                            spawnProjectile(55, 2, -15);
                        } else if (selected && !dying) {
                            attackIndex = 2;
                        }

                    } else if (attackIndex == 2) {

                        if (actionTimer == 1) {
                            spawnProjectile(25, 0, 15);
                        } else if (actionTimer == 2) {
                            spawnProjectile(25, 1, 15);
                        } else if (actionTimer == 3) {
                            spawnProjectile(25, 2, 15);
                        } else if (selected && !dying) {
                            attackIndex = 3;
                        }

                    } else if (attackIndex == 3) {

                        if (actionTimer == 1) {
                            showPolyhedron(0, 20);
                        } else if (actionTimer == 2) {
                            showPolyhedron(1, 20);
                        } else if (actionTimer == 3) {
                            showPolyhedron(2, 20);
                        } else if (selected && !dying) {
                            attackIndex = 0;
                        }

                    } else {
                        actionTimer2 = 1;
                    }
                }

                // --- Camera shake trigger ---
                if ((offsetAt(attackIndex, 2) != -1) && (actionTimer == offsetAt(attackIndex, 1))) {
                    GameCanvas.shakeCamera(offsetAt(attackIndex, 1), offsetAt(attackIndex, 2));
                }

                if (selected) {
                    setState((byte) 0);
                    decide(true);

                    if (GameCanvas.heroClass == 0) {

                        if (!dying) {

                            if (GameCanvas.attackChainOpen) {
                                attackIndex++;
                            }

                            if (attackIndex >= stateAt(state, 2)) {
                                attackIndex = 0;
                            }
                        }

                        dying = false;
                    }

                } else if (getSequenceStep() > getSequenceLength() - 4) {
                    tryAttack();
                }

                break;
            }
            case 3: {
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

                if (selected) {
                    attackIndex = 0;
                    dying = false;
                    setState((byte) 0);
                }

                break;
            }
            case 4: {
                if (selected) {
                    attackIndex = 0;
                    setState((byte) 0);

                }
                break;
            }
            case 7: {
                if (selected) {
                    setState((byte) 8);
                }
                break;
            }
            // --- Lose a fifth of the gold once the timer passes 20 ---
            case 8: {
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
        move();
    }

    private void updatePlayer() {

        regenSkills();
        // --- Damage every 45 ticks while poisoned ---
        if (frozen) {
            attackCooldown++;
            if (attackCooldown % 45 == 0) {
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

        if (GameCanvas.playerInvincible || blocked) {
            attributes[2] = attributes[4];    // Set current HP to max
        }
        engageNearby();
        tickEffects();

        // --- Pending hit ---
        if (active4) {
            if (!hasFlag(4)) {
                attackUnit(fallback, this);
                checkDeath();
                if (hasFlag(4)) {
                    addTicks(getAttackPower());
                    setState((byte) 7);
                } else {
                    charge = Byte.MAX_VALUE;

                    applyStatuses(fallback);
                    if (state != 5 && state != 6) {
                        setState((byte) 4);
                    }

                }

                if (fallback != null && fallback.actionTimer2 > 0) {
                    animator = fallback.actionTimer2;
                    if (fallback.animator < fallback.actionTimer2) {
                        fallback.animator = fallback.actionTimer2;
                    }
                }

                faceOpposite(fallback);
                applyQueuedState();
            }
            GameCanvas.playSound(2);
            active4 = false;
            fallback = null;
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

                if (typeId == 74 && attackIndex != 0) {
                    if (attackIndex == 1) {
                        if (actionTimer == 6) {
                        }
                    } else if (attackIndex == 2 && actionTimer == 1) {
                        Actor gg = this;

                        switch (facing) {
                            case 0: {
                                Actor tg = GameCanvas.createSprite(90, 0, true, gg, null);
                                tg.depth = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.frozen2 = false;
                                tg.setFlag(1, false);
                                tg.attributes = gg.attributes;
                                tg.posX = posX;
                                tg.baseY = baseY - 215;
                                tg.posY = tg.baseY;
                                tg.velocityX = 0;
                                tg.driftY = 0;
                            }
                            break;

                            case 1: {
                                Actor tg = GameCanvas.createSprite(90, 1, true, gg, null);
                                tg.depth = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.frozen2 = false;
                                tg.setFlag(1, false);
                                tg.attributes = gg.attributes;
                                tg.posX = posX;
                                tg.baseY = baseY;
                                tg.posY = tg.baseY;
                                tg.velocityX = 0;
                                tg.driftY = 0;
                            }
                            break;

                            case 2: {
                                Actor tg = GameCanvas.createSprite(90, 2, true, gg, null);
                                tg.depth = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.frozen2 = false;
                                tg.setFlag(1, false);
                                tg.attributes = gg.attributes;
                                tg.posX = posX;
                                tg.baseY = baseY - 18;
                                tg.posY = tg.baseY;
                                tg.velocityX = 0;
                                tg.driftY = 0;
                            }
                            break;

                            case 3: {
                                Actor tg = GameCanvas.createSprite(90, 2, true, gg, null);
                                tg.depth = gg.hasFlag(1) ? 3 : 2;

                                tg.setFlag(1, gg.hasFlag(1));
                                tg.state = 0;
                                tg.frozen2 = false;
                                tg.setFlag(1, true);
                                tg.attributes = gg.attributes;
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

                if (typeId == 54) {
                    if (attackIndex == 0) {
                        if (actionTimer == 3) {
                            spawnOrb();
                        }
                    } else if (attackIndex == 1) {
                        if (actionTimer == 3) {
                            globalOne = player.posX;
                            globalTwo = player.baseY;
                            spawnBeam();
                        }
                    } else if (attackIndex == 2) {
                        if (actionTimer == 1) {
                            charge = 0;
                            spawnFlash();
                        }

                        if (actionTimer == 60) {
                            posX = player.posX + GameCanvas.randomInRange(-5, 5);
                            posY = player.posY + GameCanvas.randomInRange(-5, 5);
                            baseY = posY;
                        }
                    }
                }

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
                if ((offsetAt(attackIndex, 2) != -1) && (actionTimer == offsetAt(attackIndex, 1))) {
                    GameCanvas.shakeCamera(offsetAt(attackIndex, 1), offsetAt(attackIndex, 2));
                }

                if (selected) {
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
                if (selected) {
                    setState((byte) 0);
                }
                break;
            }
            case 4: {
                charge = Byte.MAX_VALUE;
                if (selected) {
                    setState((byte) 0);
                }
                break;
            }
            case 7: {
                if (selected) {
                    setState((byte) 8);
                }
                break;
            }
            case 8: {

                if (selected) {
                    GameCanvas.killCounts[typeId]++;
                    for (int i = 0; i < scale; i++) {
                        spawnDrop(this);
                    }
                    busy = true;
                    if (!hasFlag(32)) {
                        setState((byte) 9);
                        break;
                    }
                    removeDrop();
                }

                break;
            }
            // --- Respawn after 300 ticks ---
            case 9: {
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
        posX = spawnX;
        posY = spawnY;
        baseY = drawX;
        charge = 0;
        attached = null;
        cachedFrame = -1;
        active2 = false;
        active4 = false;
        active3 = false;
        animated = false;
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

    private static Actor spawnAt(Actor gg, int x, int y, int z) {
        Actor tg = GameCanvas.createSprite(118, 7, false, gg, null);
        tg.posX = x;
        tg.posY = y;
        tg.baseY = z;
        tg.followLeader();
        return tg;
    }

    private void reinit() {
        initLines();
    }

    private void reactToAttacker() {
        depth |= parent.hasFlag(1) ? 3 : 2;

        setFlag(1, !parent.hasFlag(1));

        if (parent.fallback != null) {

            byte step = parent.fallback.attackIndex;

            if (parent.fallback == player) {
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
        if (selected) {
            setFlag(68, true);
        }
    }

    public static Actor spawnChild(Actor gg, int sp, boolean carrier, boolean spawner) {
        Actor tg = GameCanvas.createSprite(119, 0, false, gg, null);
        tg.attributes[2] = (short) sp;
        tg.active4 = carrier;

        tg.followLeader();

        int dX = tg.parent.getBoxValue(0, false);
        int dY = tg.parent.getBoxValue(2, false);

        if (dX < 0) {
            dX = -dX;
        }
        if (dY < 0) {
            dY = -dY;
        }

        // Far from a parent whose animation has bit 4 set: appear beside the player instead
        if ((dY > 80 || dX > 80) && (tg.parent.animData.version & 4) != 0) {
            tg.copyPosition(player);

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

        tg.playFrame(tg.getAction(), true);

        if (spawner) {
            spawnAt(tg.parent, tg.posX, tg.posY, tg.baseY);
        }
        return tg;
    }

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

    public static void broadcastState(
            boolean tach,
            boolean stat,
            short level,
            short mode,
            int mapX,
            int mapY,
            int entry) {

        GameCanvas.arrivalX = mapX;
        GameCanvas.arrivalY = mapY;

        GameCanvas.nextGameState = mode;
        GameCanvas.nextStageId = level;
        GameCanvas.textType = (byte) entry;

        GameCanvas.resetInput();

        int flag4 = 4;
        if (tach) {
            flag4 = 5;
        }

        if (stat) {
            flag4 |= 2;
        }

        if (level >= GameCanvas.stageCount) {
            GameCanvas.getInstance().switchScreen(4, flag4, null);

        } else if (GameCanvas.currentStage != level && level >= 0) {
            GameCanvas.stageChangePending = true;
            GameCanvas.getInstance().switchScreen(10, flag4, null);

        } else {
            GameCanvas.gameState = mode;
            GameCanvas.loading = true;
            GameCanvas.getInstance().switchScreen(10, flag4, null);

        }
    }

    private void applyQueuedState() {
        if (lastAnim < 0 || data == null) {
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

            playFrame(offsetAt(attackIndex, 0), inFight);

            if (GameCanvas.randomInRange(0, 99) < attributes[22]) {
                critReady = true;
                comboReady = true;
            }

            if (comboReady && this == player && attackIndex == 3) {
                comboReady = false;
            }
        } else if (state == 3) {
            if (GameCanvas.battleMode) {
                return;
            }

            playFrame(dirAt(attackIndex, 0), inFight);
            useSkill(dirAt(attackIndex, 1), this == player);

            counterReady = false;

            if (attached != null && (parent != null && parent.items[10] != null || items[10] != null)
                    && GameCanvas.randomInRange(0, 99) < parent.attributes[22]) {
                counterReady = true;
            }
        } else {
            playFrame(animId, inFight);
        }

        firstUpdate = stateAt(state, 1) == 1;

        buffs.clear();

        lastAnim = -1;
    }

    private void queueState(byte s, boolean inFight) {
        actionTimer2 = 0;
        lastAnim = s;
        this.inFight = inFight;
    }

    private void queueStateAndApply(byte s, boolean inFight) {
        actionTimer2 = 0;

        lastAnim = s;
        this.inFight = true;

        if (inFight) {
            applyQueuedState();
        }
    }

    public final void setState(byte s) {
        actionTimer2 = 0;

        lastAnim = s;
        inFight = true;
    }

    public final void playFrame(int n, boolean loop) {
        actionTimer2 = 0;

        if (!isStandalone() && this != player) {
            if (facing == 3) {
                setFlag(1, true);
            }
            setAction(n, loop, true);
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
        setAction(frame, loop, true);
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
        setAction(frame, loop, true);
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
            bonus2 = extra[4 + n * 5];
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
        Object placeholder = null;
        for (int index = 0; index < GameCanvas.allList.size; index++) {
            Actor other = (Actor) GameCanvas.allList.get(index);
            int selfFlying = (animData.version & 4) != 0 ? 1 : 0;
            int otherFlying = (other.animData.version & 4) != 0 ? 1 : 0;
            if (other != this && cooldown <= 0 && (animData.version & 8) != 0 && (selfFlying ^ otherFlying) != 0 && withinRange(other.posX, other.baseY, posX, baseY, 240, 320) && boxesOverlap(other.getSecondaryBox(other.hasFlag(1)), getPrimaryBox(hasFlag(1)))) {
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
        return withinRange(spawnX, drawX, other.posX, other.baseY, 240, 320);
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
                        if (!isSpawnInView(player) || !selected) {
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
                        if (selected) {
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
                attributes[26] = (short) GameCanvas.scaleByParts(EquipManager.equipped[0].getAttack(), Talent.shieldBonus, 2, true, true);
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
            GameCanvas.nextLevelExp = calcNextTick(level);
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
            damage = GameCanvas.scaleByParts(GameCanvas.scaleByParts(attached.getPowerBonus() / 2, parentRatio, 2, true, true), resist, 3, false, false);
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
                base = GameCanvas.scaleByParts(inner = GameCanvas.scaleByParts(attributes[27] / 2, ratio, 2, true, true), Talent.focusBonus, 2, true, true);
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
                if (Talent.damageBonus > 0) {
                    player.heal(attacker.attributes[26] * Talent.damageBonus / 100);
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

    private static int calcNextTick(int level) {
        if (level == 1) {
            GameCanvas.levelStartExp = 0;
            return 120;
        }
        GameCanvas.levelStartExp = GameCanvas.nextLevelExp;
        int next;
        return next = GameCanvas.nextLevelExp + level * 60 + 60;
    }

    private int getAttackPower() {
        return attributes[21] * 5;
    }

    public static void addTicks(int ticks) {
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
        int hitX = getTile(posX, nextY);
        int hitY = getTile(nextX, baseY);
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
        if (GameCanvas.playerAttributes == null) {
            level = 1;
        } else {
            level = GameCanvas.playerAttributes[21] + 1 + GameCanvas.randomInRange(-1, 1);
        }
        scale = 1;
        bonusApplied = false;
        locked = false;
        frameIndex2 = 0;
        for (int idx = 0; idx < GameCanvas.scriptOwners.size; idx++) {
            if (((Short) GameCanvas.scriptOwners.get(idx)).shortValue() == currentId) {
                pathIndex = idx;
                break;
            }
        }
        for (int idx = 0; idx < GameCanvas.dropTemplates.length; idx++) {
            if (GameCanvas.dropTemplates[idx].length == typeId) {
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
                                addSkill(GameCanvas.skillTemplates[dirTable[idx * 3 + 1]]);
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
        if (this.animator > 0) {
            this.animator--;
            return;
        }
        if (GameCanvas.paused && this.typeId != 1) {
            updateAnimation();
            return;
        }
        if (!this.animated && this.selected && this.lastSkillId != -1) {
            GameCanvas.actors[this.lastSkillId].stepAnimation();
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
                    GameCanvas.actors[this.lastSkillId].stepAnimation();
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
                        removeDrop();
                    } else if (this.actionTimer > 7) {
                        for (newPosX = 0; newPosX < 27; newPosX++) {
                            value = 20 + (newPosX / 9) * 33;
                            int i = newPosX * 40;
                            int waveX = cosOf(i) * value >> 14;
                            int waveY = sinOf(i) * value >> 14;
                            Actor waveActor = spawnEffect40Child(attached, this.parent);
                            waveActor.posX = this.posX - 5 + waveX;
                            waveActor.posY = this.baseY + waveY;
                            waveActor.baseY = waveActor.posY;
                        }
                    }
                } else {
                    if (this.actionTimer == 5) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.selected) {
                        removeDrop();
                    }

                }
                break;
            case 6:
                if (getAction() == 0) {
                    if (this.actionTimer > 80) {
                        removeDrop();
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
                            diamondBlue.posX = globalOne + GameCanvas.randomInRange(-15, 15) + (cosOf(diamondBlue.angle) * 150 >> 14);
                            diamondBlue.posY = globalTwo + GameCanvas.randomInRange(-15, 15) + (sinOf(diamondBlue.angle) * 150 >> 14);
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
                            diamondBlue.posX = globalOne + GameCanvas.randomInRange(-15, 15) + (cosOf(diamondBlue.angle) * 150 >> 14);
                            diamondBlue.posY = globalTwo + GameCanvas.randomInRange(-15, 15) + (sinOf(diamondBlue.angle) * 150 >> 14);
                            diamondBlue.baseY = diamondBlue.posY;
                        }

                    }

                } else if (this.actionTimer > 70) {
                    removeDrop();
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
                updateEntity();
                break;
            case 8:
                if (getAction() == 0) {
                    if (this.actionTimer > 20) {
                        removeDrop();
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
                    removeDrop();
                }
                break;
            case 9:
                if (getAction() == 0) {
                    if (flags2[0]) {
                        removeDrop();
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

                } else if (this.selected) {
                    removeDrop();
                }
                break;
            case 15:
                if (this.selected) {
                    setFlag(80, true);
                }
                break;
            case 20:
                this.posY = this.baseY;
                if (this.parent.attacked && !this.parent.busy) {
                    break;
                }
                removeDrop();
                break;
            case 23:
                if (this.selected) {
                    if (this.lastSkillId != -1) {
                        GameCanvas.actors[this.lastSkillId].stepAnimation();
                        this.lastSkillId = -1;
                    }

                    removeDrop();
                }
                break;
            case 40:
                if (getAction() == 0) {
                    if (this.actionTimer > 12) {
                        removeDrop();
                    } else if (this.actionTimer > 7 && this.actionTimer % 2 == 0) {
                        for (value = 0; value < 5; value++) {
                            Actor waveActor = spawnEffect40Child(this.attached, this.parent);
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

                    if (this.selected) {
                        removeDrop();
                    }

                }
                break;
            case 41:
                if (getAction() == 0) {
                    if (this.actionTimer > 10) {
                        removeDrop();
                    } else if (this.actionTimer == 7) {
                        for (value = 0; value < 27; value++) {
                            newPosX = 20 + (value / 9) * 33;
                            int i = value * 40;
                            int waveX = cosOf(i) * newPosX >> 14;
                            int waveY = sinOf(i) * newPosX >> 14;
                            Actor fireBullet = spawnEffect41Child(this.attached, this.parent);
                            fireBullet.posX = this.posX - 5 + waveX;
                            fireBullet.posY = this.baseY + waveY;
                            fireBullet.baseY = fireBullet.posY;
                        }

                    }

                } else {
                    if (this.actionTimer == 5) {
                        GameCanvas.shakeCamera(4, 0);
                    }

                    if (this.selected) {
                        removeDrop();
                    }

                }
                break;
            case 42:
                if (getAction() == 0) {
                    if (this.actionTimer > 12) {
                        removeDrop();
                    } else if (this.actionTimer > 8) {
                        if (this.actionTimer % 3 == 0) {
                            int distance = 50 + (this.actionTimer << 2);
                            for (newPosX = 0; newPosX < 5; newPosX++) {
                                value = GameCanvas.randomInRange(-4, 4);
                                int rndY = GameCanvas.randomInRange(-4, 4);
                                int i = newPosX * 72 + (this.actionTimer / 3) * 7;
                                int waveX = cosOf(i) * distance >> 14;
                                int waveY = sinOf(i) * distance >> 14;
                                Actor waveActor = spawnEffect42Child(this.attached, this.parent);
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
                                Actor waveActor = spawnEffect42Child(this.attached, this.parent);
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
                    removeDrop();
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
                                    removeDrop();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -90) {
                                removeDrop();
                            }

                        }

                        if (this.driftY < 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 450) {
                                    removeDrop();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -270) {
                                removeDrop();
                            }

                        }

                    } else if (this.driftY == 0) {
                        if (this.velocityX > 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 540) {
                                    removeDrop();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -180) {
                                removeDrop();
                            }

                        }

                        if (this.velocityX < 0) {
                            if (this.angleStep > 0) {
                                if (this.angle >= 360) {
                                    removeDrop();
                                }
                            } else if (this.angleStep < 0 && this.angle <= -360) {
                                removeDrop();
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
                        removeDrop();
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
                            Actor trailActor2 = GameCanvas.createSprite(60, 1, true, this, null);
                            trailActor2.setFlag(1, false);

                            trailActor2.attributes = this.attributes;
                            trailActor2.copyPosition(this, true);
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
                            trailActor3.copyPosition(this, true);
                            trailActor3.setLevel(this.attributes[21], false);

                            trailActor3.posX = this.parent.posX + value;
                            trailActor3.posY = this.parent.posY + newPosX;
                            trailActor3.baseY = trailActor3.posY;
                        }
                    }
                } else if (this.selected) {
                    removeDrop();
                }
                break;
            case 69:
                if (getAction() == 0) {
                    if (this.actionTimer > 30) {
                        removeDrop();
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
                    removeDrop();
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
                        removeDrop();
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
                                Actor waveActor = spawnEffect70Child(this.attached, this.parent);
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
                                Actor waveActor = spawnEffect70Child(this.attached, this.parent);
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

                    if (this.selected) {
                        removeDrop();
                    }

                }
                break;
            case 72:
                if (!(getAction() == 0 || getAction() == 1 || getAction() == 2)) {

                    if (!GameCanvas.isOnScreen(this.posX, this.baseY)) {
                        removeDrop();
                    } else {
                        this.posX += this.velocityX;
                        this.baseY += this.driftY;
                        this.posY = this.baseY;
                    }

                } else if (this.selected) {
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
                        removeDrop();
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
                            Actor greenBullet2 = GameCanvas.createSprite(82, 2, true, this, null);
                            greenBullet2.setFlag(1, false);

                            greenBullet2.attributes = this.attributes;
                            greenBullet2.copyPosition(this, true);

                            greenBullet2.setLevel(this.attributes[21], false);
                            greenBullet2.posX = this.parent.posX + GameCanvas.randomInRange(-20, 20);
                            greenBullet2.posY = this.parent.posY + 90 + GameCanvas.randomInRange(-20, 20);
                            greenBullet2.baseY = greenBullet2.posY;
                        }

                    }

                } else if (this.selected) {
                    removeDrop();
                }
                break;
            case 90:
                if (this.selected) {
                    removeDrop();
                }
                break;
            case 92:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        removeDrop();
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

                } else if (this.selected) {
                    removeDrop();
                }
                break;
            case 93:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        removeDrop();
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

                } else if (this.selected) {
                    removeDrop();
                }
                break;
            case 94:
            case 96:
            case 97:
            case 98:
            case 99:
                if (this.selected) {
                    removeDrop();
                }
                break;
            case 95:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        GameCanvas.skillBackdrop = false;
                        removeDrop();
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
                            attackBomb2.copyPosition(this, true);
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
                                attackBomb3.copyPosition(this, true);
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
                            attackBomb4.copyPosition(this, true);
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

                    if (this.selected) {
                        removeDrop();
                    }
                }
                break;
            case 100:
                if (this.parent.frozen && !this.parent.busy) {
                    this.posX = this.parent.posX;
                    this.baseY = this.parent.baseY;
                    this.posY = this.baseY;
                } else {
                    removeDrop();
                }
                break;
            case 102:
                if (getAction() == 0) {
                    if (this.actionTimer > counter) {
                        removeDrop();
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
                    removeDrop();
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
                        removeDrop();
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
                            Actor blueBullet2 = GameCanvas.createSprite(103, 1, true, this, null);
                            blueBullet2.setFlag(1, false);
                            blueBullet2.attributes = this.attributes;
                            blueBullet2.copyPosition(this, true);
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
                        removeDrop();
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
                        removeDrop();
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
                            Actor blackBullet2 = GameCanvas.createSprite(107, 1, true, this, null);
                            blackBullet2.setFlag(1, false);
                            blackBullet2.attributes = this.attributes;
                            blackBullet2.copyPosition(this, true);
                            blackBullet2.setLevel(this.attributes[21], false);
                            blackBullet2.changed = true;
                            blackBullet2.frameIndex = this.actionTimer;
                            blackBullet2.angle = startAngle;
                            blackBullet2.angleStep = stepSize;
                        }

                    }

                } else if (this.actionTimer > 30) {
                    removeDrop();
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
                        removeDrop();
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
                            int randomDistance2 = GameCanvas.randomInRange(90, 150);
                            short startAngle = (short) GameCanvas.randomInRange(305, 325);
                            byte stepSize = (byte) GameCanvas.randomInRange(5, 8);
                            Actor purpleBullet = GameCanvas.createSprite(108, 1, true, this, null);
                            purpleBullet.setFlag(1, false);
                            purpleBullet.attributes = this.attributes;
                            purpleBullet.copyPosition(this, true);
                            purpleBullet.setLevel(this.attributes[21], false);
                            purpleBullet.changed = true;
                            purpleBullet.frameIndex = this.actionTimer;
                            purpleBullet.bonus = (short) randomDistance2;
                            purpleBullet.angle = startAngle;
                            purpleBullet.angleStep = stepSize;

                            purpleBullet.posX = this.parent.posX + (cosOf(purpleBullet.angle) * randomDistance2 >> 14);
                            purpleBullet.posY = this.parent.posY - 45 + this.actionTimer + (sinOf(purpleBullet.angle) * randomDistance2 >> 14);
                            purpleBullet.baseY = purpleBullet.posY;
                        }

                    }

                } else {
                    if (this.actionTimer > 10 && this.angle >= 215 && this.angle <= 235 && this.posX >= this.parent.posX) {
                        removeDrop();
                    }
                    if (this.actionTimer > 10 && this.angle >= 305 && this.angle <= 325 && this.posX <= this.parent.posX) {
                        removeDrop();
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
                        removeDrop();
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
                    removeDrop();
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
                        removeDrop();
                    } else if (this.actionTimer > 1 && this.actionTimer < 40 && this.actionTimer % 1 == 0) {
                        Actor progressBar2 = GameCanvas.createSprite(117, 1, true, this, null);
                        progressBar2.setFlag(1, false);
                        progressBar2.attributes = this.attributes;
                        progressBar2.copyPosition(this, true);
                        progressBar2.setLevel(this.attributes[21], false);
                        progressBar2.changed = true;
                        progressBar2.angle = (short) (this.actionTimer * 40);
                        progressBar2.angleStep = 8;
                    }

                } else {
                    if (getAction() == 1) {
                        if (this.selected) {
                            playFrame(2, true);
                            this.actionTimer = 0;
                        }
                    } else if (getAction() == 2) {
                        if (this.actionTimer >= 30) {
                            playFrame(3, true);
                        }
                    } else if (getAction() == 3 && this.selected) {
                        removeDrop();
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
                        removeDrop();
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
                    removeDrop();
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

            if (containsPoint(player.posX, player.baseY, getWorldBox())) {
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
                partner.removeDrop();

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

            if (!containsPoint(player.posX, player.baseY, getWorldBox())) {
                this.bonusApplied = false;
                 }
        }
        if (this.animating) {
            if (!GameCanvas.getInstance().scriptBlocked && !GameCanvas.scriptsPaused) {
                executeScript(((short[][]) GameCanvas.scriptData.get(this.pathIndex))[this.frameIndex2]);
            }
        }
    }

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
            for(int i = 0; i < GameCanvas.scriptOwners.size; i++)
            {
                if(((Short)GameCanvas.scriptOwners.get(i)).shortValue() != cmd[1])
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
            (actor1 = GameCanvas.actors[cmd[1]]).setFlag(8, true);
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
            if((actor2 = GameCanvas.actors[cmd[1]]) == player || (actor2.animData.version & 4) != 0)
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
            (actor3 = GameCanvas.actors[cmd[1]]).setAction(cmd[2], true, true);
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
            (actor4 = GameCanvas.actors[cmd[1]]).posX = cmd[2];
            actor4.posY = cmd[3];
            actor4.baseY = actor4.posY;
            break;

        case 25: // '\031'
            Actor actor5;
            (actor5 = GameCanvas.actors[cmd[1]]).setFlag(1 << cmd[2], cmd[3] == 1);
            if(1 << cmd[2] == 8 && cmd[3] == 1)
                actor5.locked = false;
            if(1 << cmd[2] == 16 && cmd[3] == 1)
                actor5.attacked = false;
            advanceFrame();
            return;

        case 26: // '\032'
            if(GameCanvas.actors != null)
            {
                for(int i = 0; i < GameCanvas.actors.length; i++)
                {
                    Actor actor7;
                    if((actor7 = GameCanvas.actors[i]) == null || actor7.animData == null)
                        continue;
                    if((actor7.animData.version & 4) != 0)
                        actor7.setFlag(1 << cmd[1], cmd[2] == 1);
                }

            }
            advanceFrame();
            return;

        case 27: // '\033'
            Actor actor8;
            (actor8 = GameCanvas.actors[cmd[1]]).targetX = cmd[7];
            actor8.targetY = cmd[8];
            actor8.spawnX = actor8.targetX;
            actor8.drawX = actor8.targetY;
            actor8.animated = true;
            actor8.animFrames = (byte)cmd[6];
            actor8.animStart = (byte)cmd[2];
            actor8.animEnd = (byte)cmd[4];
            if(cmd[5] == 1)
                actor8.looping = true;
            actor8.mode = 0;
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
            (actor9 = GameCanvas.actors[cmd[1]]).targetX = (short)actor9.posX;
            actor9.targetY = (short)actor9.posY;
            actor9.spawnX = actor9.targetX;
            actor9.drawX = actor9.targetY;
            actor9.animated = false;
            actor9.animFrames = 0;
            actor9.animStart = (byte)cmd[2];
            if(cmd[3] == 1)
                actor9.looping = true;
            actor9.mode = 0;
            break;

        case 29: // '\035'
            Actor actor10;
            (actor10 = GameCanvas.actors[cmd[1]]).attributes[2] = 0;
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
            if(GameCanvas.actors != null)
            {
                for(int i = 0; i < GameCanvas.actors.length; i++)
                {
                    Actor actor12;
                    if((actor12 = GameCanvas.actors[i]) != null && actor12.animData != null)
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
                if(GameCanvas.actors != null)
                {
                    for(int i = 0; i < GameCanvas.actors.length; i++)
                    {
                        Actor actor13;
                        if((actor13 = GameCanvas.actors[i]) != null && actor13.animData != null)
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
                Actor actor14;
                if((actor14 = GameCanvas.actors[cmd[i]]) == null)
                    continue;
                aliveCount++;
                if(actor14.hasFlag(4))
                    flaggedCount++;
            }

            boolean allFlagged;
            if(allFlagged = aliveCount == flaggedCount)
                GameCanvas.scriptVars[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 42: // '*'
            GameCanvas.scriptVars[cmd[cmd.length - 1]] = 0;
            int remainingCount = 0;
            for(int i = 0; i <= GameCanvas.maxActorIndex; i++)
            {
                Actor actor15;
                if((actor15 = GameCanvas.actors[i]) == null || actor15.data == null || (actor15.animData.version & 4) == 0 || actor15.hasFlag(4))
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
            hero = null;
            short itemId;
            EquipManager.canUse(itemId = cmd[2], cmd[3]);
            if(cmd[4] == 1)
            {
                hero = EquipManager.getPiece(itemId);
                GameCanvas.equipmentManager.equip(hero);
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
            if((hero1 = EquipManager.getPiece(itemId = cmd[1])) != null)
            {
                if(hero1.selected)
                    GameCanvas.equipmentManager.unequip(hero1);
                EquipManager.applyToPiece(hero1, cmd[2]);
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
            Actor actor16;
            (actor16 = GameCanvas.actors[cmd[1]]).queueState((byte)cmd[2], true);
            actor16.attackIndex = (byte)cmd[3];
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
            ProfileRecord profile1;
            GameCanvas.startSideTask(profile1 = GameCanvas.sideTasks[cmd[1]]);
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
            (profile2 = GameCanvas.sideTasks[cmd[1]]).available = true;
            break;

        case 59: // ';'
            ProfileRecord profile4;
            if((profile4 = GameCanvas.sideTasks[cmd[29]]).unlocked && !profile4.visible && !profile4.flagged)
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
            GameCanvas.scriptCounter++;
            break;

        case 67: // 'C'
            GameCanvas.scriptVars[cmd[cmd.length - 1]] = 0;
            short comboOp = cmd[1];
            boolean comboMatched;
            if(comboMatched = checkCondition(GameCanvas.scriptCounter, comboOp, GameCanvas.scriptVars[cmd[2]]))
                GameCanvas.scriptVars[cmd[cmd.length - 1]] = 1;
            advanceFrame();
            return;

        case 68: // 'D'
            GameCanvas.waitingForKey = true;
            GameCanvas.waitKeyMask = cmd[3];
            if(GameCanvas.waitKeyPressed && pendingAction++ >= cmd[2])
            {
                GameCanvas.waitingForKey = false;
                pendingAction = 0;
                break;
            }
            return;

        case 69: // 'E'
            GameCanvas.busy = true;
            break;

        case 70: // 'F'
            Actor actor20;
            short curHp = (actor20 = GameCanvas.actors[cmd[1]]).attributes[2];
            short maxHp = actor20.attributes[4];
            GameCanvas.scriptVars[cmd[2]] = (short)(curHp * 100 / maxHp);
            break;

        case 71: // 'G'
            if(cmd[1] == 1)
                GameCanvas.playerInvincible = true;
            else
            {
                Actor actor21;
                (actor21 = GameCanvas.actors[cmd[2]]).blocked = true;
            }
            advanceFrame();
            return;

        case 72: // 'H'
            if(cmd[1] == 1)
                GameCanvas.playerInvincible = false;
            else
            {
                Actor actor22;
                (actor22 = GameCanvas.actors[cmd[2]]).blocked = false;
            }
            advanceFrame();
            return;

        case 73: // 'I'
            Actor actor23 = GameCanvas.actors[cmd[1]];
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
            Actor actor24 = GameCanvas.actors[cmd[1]];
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
            Actor actor25 = GameCanvas.actors[cmd[5]];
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
            if((quests = GameCanvas.questManager.getReadyTasks(typeId)).length == 0)
                break;
            animFinished = true;
            GameCanvas.openNpcQuestList(GameCanvas.getInstance(), this, null);
            return;

        case 80: // 'P'
            if(GameCanvas.questManager.getStatus(cmd[1]) == 0)
            {
                Quest quest1 = GameCanvas.questManager.findTaskByLevel(cmd[1]);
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
                if(quest1 != null)
                    GameCanvas.questManager.acceptTask(quest1.type);
            }
            advanceFrame();
            return;

        case 81: // 'Q'
            if(GameCanvas.questManager.isFinished(cmd[1]))
            {
                Quest quest;
                if((quest = GameCanvas.questManager.findTaskByLevel(cmd[1])) != null)
                {
                    animFinished = true;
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
            int progress;
            boolean progressMatched;
            if(progressMatched = checkCondition(progress = GameCanvas.questManager.encodeState(cmd[1]), cmd[2], cmd[3]))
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
                actor26.parent = GameCanvas.actors[cmd[1]];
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
            short flagSlot = cmd[1];
            flags2[flagSlot] = true;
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
                        EquipManager.canUse(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(8, 10);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(32, 34);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(44, 45);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 75 : 77;
                        EquipManager.canUse(rewardId, 1);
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
                        EquipManager.canUse(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(11, 13);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(35, 37);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(46, 47);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 74 : 77;
                        EquipManager.canUse(rewardId, 1);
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
                        EquipManager.canUse(rewardId, rewardCount);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(rewardCount).toString(), 65280);
                        break;

                    case 1: // '\001'
                        rewardId = GameCanvas.randomInRange(14, 16);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 2: // '\002'
                        rewardId = GameCanvas.randomInRange(38, 40);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 3: // '\003'
                        rewardId = GameCanvas.randomInRange(48, 49);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 4: // '\004'
                        rewardId = GameCanvas.randomInRange(53, 73);
                        EquipManager.canUse(rewardId, 1);
                        GameCanvas.addMessage((new StringBuffer()).append("\u5F97\u5230").append(EquipManager.items[rewardId].name).append(" ").append(1).toString(), 65280);
                        break;

                    case 5: // '\005'
                        rewardId = GameCanvas.randomInRange(0, 1) > 0 ? 74 : 76;
                        EquipManager.canUse(rewardId, 1);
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
            if((matches = EquipManager.pieceManager.filterByTypes(new int[] {
                0, 1, 2, 3
            })).length == 0)
                GameCanvas.scriptVars[cmd[1]] = 0;
            else
                GameCanvas.scriptVars[cmd[1]] = 1;
            advanceFrame();
            return;

        case 91: // '['
            short effectId = cmd[1];
            for(int i = 0; i < GameCanvas.playerSkills.size; i++)
                if(GameCanvas.playerSkills.getWindow(i).type == effectId + 2 && GameCanvas.playerSkills.getWindow(i).level == 0)
                    GameCanvas.playerSkills.getWindow(i).level = 1;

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
                    if ((animData.version & 4) != 0 && attributes[4] > 0 && charge > 0) {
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

    // dropTable holds (id, weight) pairs; weights fill a table of 100 slots, unfilled slots mean no drop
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
        return picked != -1 ? ids[picked] : (short) picked;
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
        drop.cells = new short[]{-20, -20, 20, 20};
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
                bonus2 = 3;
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
                        if (EquipManager.canUse(attributes[2], 1)) {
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
                removeDrop();
                break;
            case 4:
                removeDrop();
                break;
            default:
                break;
        }
        velocityX += accelX;
        posX += velocityX;
        velocityY += bonus2;
        posY += velocityY + driftY;
        baseY += driftY;
        if (posY >= baseY && velocityY > 0) {
            posY = baseY;
        }
    }

    private void stopVertical() {
        bonus2 = 0;
        velocityY = 0;
    }

    private void removeDrop() {
        setFlag(68, true);
        active = false;
    }

    private short[] getWorldBox() {
        cellsAux[0] = (short) (cells[0] + posX);
        cellsAux[1] = (short) (cells[1] + baseY);
        cellsAux[2] = (short) (cells[2] + posX);
        cellsAux[3] = (short) (cells[3] + baseY);
        return cellsAux;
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
        if (!active2 && px <= box[2] && py <= box[3] && px >= box[0] && py >= box[1]) {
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
            drawX = (short) baseY;
            return;
        }
        spawnX = (short) (source.spawnX + offsetX);
        spawnY = (short) (source.spawnY + offsetY);
        drawX = (short) (source.drawX + offsetZ);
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
            selected = false;
            cachedFrame = -1;
            firstUpdate = loop;
            active5 = true;
        }
    }

    public final void updateAnimation() {
        if (active5) {
            active5 = false;
            return;
        }
        selected = animData.advanceSequence(actionState, firstUpdate);
    }

    public final void drawAt(Graphics g, int drawX, int drawY, boolean mirror, boolean reverse) {
        drawFrame(g, drawX, drawY, cachedFrame != -1 ? (int) cachedFrame : actionState[0], mirror, reverse);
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
        if (active2) {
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

    private void resetState() {
        actionState[0] = 0;
        actionState[1] = 0;
        actionState[2] = 0;
        actionState[3] = 0;
        active5 = false;
    }

    private void initEffects() {
        items = new StatusEffect[11];
    }

    private void applyStatuses(Actor source) {
        if (!hasFlag(4)) {
            if (activeEffects == null) {
                activeEffects = new StatusEffect[11];
            }
            if (source != null && source.items != null) {
                for (int i = 0; i < 11; i++) {
                    if (source.items[i] != null) {
                        if (activeEffects[i] == null) {
                            activeEffects[i] = new StatusEffect(i);
                        }
                        if (i == 2) {
                            int chance = source.items[i].amount2;
                            int duration = source.items[i].rate2;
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
                                int chance = source.items[i].amount3;
                                int duration = source.items[i].rate3;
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
                            int chance = source.items[i].amount4;
                            int duration = source.items[i].rate4;
                            if (chance > 0 && duration > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }
                                if (GameCanvas.randomInRange(0, 99) < chance) {
                                    activeEffects[i].apply(this, true, duration, duration);
                                }
                            }
                        } else if (i == 5) {
                            int chance = source.items[i].amount5;
                            int duration = source.items[i].rate5;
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
        if (items != null && items[effectType] != null && StatusEffect.isSupportedType(effectType)) {
            return true;
        }
        return false;
    }

    private void tickEffects() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    items[i].tick();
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
        if (inventory == null) {
            inventory = new ObjectList();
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
            if (equipmentType == inventory.getWindow(i).type) {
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
        Equipment equip = inventory.getWindow(index);
        if (checkCost) {
            if (checkCast(equip, this == player) > 1) {
                return;
            }
            spendStamina(equip.calcDamage(player));
        }
        equip.value = 0;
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
                if ((equip = inventory.getWindow(i)).value < equip.baseDefense) {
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
        bullet.depth = parent.hasFlag(1) ? 3 : 2;
        bullet.setFlag(1, level > 0);
        bullet.state = 0;
        bullet.frozen2 = false;
        bullet.attributes = parent.attributes;
        bullet.posX = posX;
        bullet.baseY = baseY;
        bullet.posY = bullet.baseY;
        bullet.changed = true;
        bullet.bonus = (short) shotSpeed;
        bullet.angleStep = (byte) level;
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

    private void showPolyhedron(int type, int rot) {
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

    private void spawnFacingEffect(Equipment ins) {
        Actor c;
        Actor p = this;
        switch (facing) {
            case 0:
                c = GameCanvas.createSprite(72, 0, true, p, ins);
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
                c.velocityX = 0;
                c.driftY = -10;
                break;
            case 1:
                c = GameCanvas.createSprite(72, 1, true, p, ins);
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
                c.velocityX = 0;
                c.driftY = 10;
                break;
            case 2:
                c = GameCanvas.createSprite(72, 2, true, p, ins);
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
                c.velocityX = 10;
                c.driftY = 0;
                break;
            case 3:
                c = GameCanvas.createSprite(72, 2, true, p, ins);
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
                c.velocityX = -10;
                c.driftY = 0;
                break;
        }
    }

    private void spawnEffect41(Equipment ins) {
        Actor a = GameCanvas.createSprite(41, 0, true, this, ins);
        a.animData.version &= ~4;
        a.posY = a.baseY;
    }

    private Actor spawnEffect41Child(Equipment ins, Actor owner) {
        Actor a = GameCanvas.createSprite(41, 1, true, owner, ins);
        a.depth = owner.hasFlag(1) ? 3 : 2;
        a.setFlag(1, owner.hasFlag(1));
        a.state = 0;
        a.frozen2 = false;
        a.setFlag(1, false);
        a.attributes = owner.attributes;
        if (ins != null) spawnChild(owner, a, ins);
        return a;
    }

    private void spawnEffect70(Equipment ins) {
        Actor b = GameCanvas.createSprite(70, 0, true, this, ins);
        b.animData.version &= ~4;
        b.posY = b.baseY;
    }

    private Actor spawnEffect70Child(Equipment ins, Actor owner) {
        Actor b = GameCanvas.createSprite(70, 1, true, owner, ins);
        b.depth = owner.hasFlag(1) ? 3 : 2;
        b.setFlag(1, owner.hasFlag(1));
        b.state = 0;
        b.frozen2 = false;
        b.setFlag(1, false);
        b.attributes = owner.attributes;
        if (ins != null) spawnChild(owner, b, ins);
        return b;
    }

    private void spawnEffect42(Equipment ins) {
        Actor c = GameCanvas.createSprite(42, 0, true, this, ins);
        c.animData.version &= ~4;
        c.posY = c.baseY;
    }

    private Actor spawnEffect42Child(Equipment ins, Actor owner) {
        Actor c = GameCanvas.createSprite(42, 1, true, owner, ins);
        c.depth = owner.hasFlag(1) ? 3 : 2;
        c.setFlag(1, owner.hasFlag(1));
        c.state = 0;
        c.frozen2 = false;
        c.setFlag(1, false);
        c.attributes = owner.attributes;
        if (ins != null) spawnChild(owner, c, ins);
        return c;
    }

    private void spawnEffect40(Equipment ins) {
        Actor d = GameCanvas.createSprite(40, 0, true, this, ins);
        d.animData.version &= ~4;
        d.posY = d.baseY;
    }

    private Actor spawnEffect40Child(Equipment ins, Actor owner) {
        Actor d = GameCanvas.createSprite(40, 1, true, owner, ins);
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
    private static void spawnChild(Actor owner, Actor child, Equipment ins) {
        if (ins.type == 2) {
            if (child.items == null)
                child.items = new StatusEffect[0x0b];
            child.items[2] = new StatusEffect(2);
            child.items[2].apply(owner, false, ins.rarity, ins.reqAgility);
        }
        if (ins.type == 3) {
            if (child.items == null)
                child.items = new StatusEffect[0x0b];
            child.items[3] = new StatusEffect(3);
            child.items[3].apply(owner, false, ins.element, ins.cooldown);
        }
        if (ins.type == 4) {
            if (child.items == null)
                child.items = new StatusEffect[0x0b];
            child.items[4] = new StatusEffect(4);
            child.items[4].apply(owner, false, ins.rank, ins.range);
        }
        if (ins.type == 5) {
            if (child.items == null)
                child.items = new StatusEffect[0x0b];
            child.items[5] = new StatusEffect(5);
            child.items[5].apply(owner, false, ins.speedMod, ins.ammo);
        }
    }

    // Sine of an angle in degrees, read from a quarter-wave table.
    static short sinOf(int v) {
        if (v > 0x0168) {
            v %= 0x0168;
        } else if (v < 0) {
            v = 0x0168 - (-v % 0x0168);
        }
        if (v < 0xb4) {
            if (v < 0x5a)
                return sineTable[v];
            else
                return sineTable[0x0b4 - v];
        } else {
            if (v < 0x010e) {
                return (short) -sineTable[v - 0x0b4];
            } else
                return (short) -sineTable[0x0168 - v];
        }
    }

    // Cosine of an angle in degrees, read from the same quarter-wave table.
    static short cosOf(int v) {
        if (v > 0x0168) {
            v %= 0x0168;
        } else if (v < 0) {
            v = 0x0168 - (-v % 0x0168);
        }
        if (v < 0xb4) {
            if (v < 0x5a) {
                return sineTable[0x5a - v];
            } else
                return (short) -sineTable[v - 0x5a];
        } else {
            if (v < 0x010e) {
                return (short) -sineTable[0x010e - v];
            } else
                return sineTable[v - 0x010e];
        }
    }

    private void initLines() {
        stepCount = 0x0f;
        stepIndex = GameCanvas.randomInRange(4, 6);
        routeTable = new short[stepIndex][0x0c];
        for (int i = 0; i < routeTable.length; i++) {
            routeTable[i][0] = (short) GameCanvas.randomInRange(0, 0x0167);
            routeTable[i][1] = (short) GameCanvas.randomInRange(2, 8);
            routeTable[i][2] = (short) GameCanvas.randomInRange(1, 4);
            int[] buffer = {0, 0};
            int lWidth = GameCanvas.randomInRange(10, 10);
            buffer = GameCanvas.polarPoint(buffer, posX, posY - 15, lWidth, routeTable[i][0]);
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

    private void resetVisuals() {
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
            int sequence = 0;
            int sequence2 = 0;
            for (int lThickness = 0; lThickness < routeTable[i][2]; lThickness++) {
                int startX = routeTable[i][3] - GameCanvas.getCameraX() + GameCanvas.shakeX;
                int startY = routeTable[i][4] - GameCanvas.getCameraY() + GameCanvas.shakeY;
                int endX = routeTable[i][5] - GameCanvas.getCameraX() + GameCanvas.shakeX;
                int endY = routeTable[i][6] - GameCanvas.getCameraY() + GameCanvas.shakeY;
                g.setColor(0xffef66);
                g.drawLine(startX, startY, endX + sequence, endY + sequence2);
                if (routeTable[i][11] == 0)
                    sequence++;
                else
                    sequence2++;
            }
        }
    }

}
