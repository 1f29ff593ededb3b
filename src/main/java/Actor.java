import java.io.DataInputStream;
import java.util.Stack;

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

	public Effect[] items;
	public Effect[] activeEffects;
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
		if (this.typeId == 7 && GameCanvas.lastFrameSetId != this.typeId) {
			this.typeId = (short) GameCanvas.lastFrameSetId;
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
		GameCanvas.tileData[id * 4] = stream.readShort();
		GameCanvas.tileData[id * 4 + 1] = stream.readShort();
		GameCanvas.tileData[id * 4 + 2] = stream.readShort();
		GameCanvas.tileData[id * 4 + 3] = stream.readShort();
		this.levelBonuses = new short[levelCount];
		for (int index = 0; index < levelCount; index++) {
			this.levelBonuses[index] = stream.readShort();
		}
		System.arraycopy(GameCanvas.tileData, id << 2, this.cells, 0, 4);
        setAction(action, true, true);
		state = 0;
	}

	public final Actor init(int id, int type, int action, int flag) {
		this.currentId = (short) id;
		this.typeId = type;
		if (type == 7 && GameCanvas.lastFrameSetId != type) {
			type = (short) GameCanvas.lastFrameSetId;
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
      GameCanvas.comboCount2 = 0;
      if(!GameCanvas.loadPending && !GameCanvas.respawnPending && !GameCanvas.keyHeld) {
         GameDataLoader.resetRecords();
         this.items = new Effect[11];
         player = this;
         GameCanvas.clearUnits();
         this.inventory = new ObjectList();

         int index;
         for(index = 0; index < GameCanvas.monsterTemplates.length; ++index) {
            this.addSkill(GameCanvas.monsterTemplates[index]);
         }

         this.firstRun = false;
         this.setLevel(1, true);
         this.firstRun = true;
         GameCanvas.activeEffects = this.inventory;
         GameCanvas.itemIds = this.attributes;
         GameCanvas.activeEffects = this.inventory;
         this.fillHealth();
         this.fillStamina();
      } else {
         if(GameCanvas.lastTileX != -1) {
            this.posX = GameCanvas.lastTileX;
            this.baseY = GameCanvas.lastTileY;
            this.posY = this.baseY;
         }

         this.facing = GameCanvas.menuMode;
         this.setState((byte)0);
         if(GameCanvas.keyHeld) {
            this.attributes = GameCanvas.itemIds;
            this.inventory = GameCanvas.activeEffects;
            this.initEffects();
            this.attributes[2] = GameCanvas.itemIds[2];
            this.attributes[3] = GameCanvas.itemIds[3];
            player = null;
            player = this;
         } else {
            this.attributes = GameCanvas.itemIds;
            this.inventory = GameCanvas.activeEffects;
            this.initEffects();
            player = null;
            player = this;
         }
      }

      GameCanvas.respawnPending = false;
      GameCanvas.loadPending = false;
      GameCanvas.lastTileX = -1;
      GameCanvas.lastTileY = -1;
   }

   public final void decide(boolean ignoreDialog) {

	      if (this.state != 3 && this.state != 2 && this.state != 7 && this.state != 8) {
	         if (!ignoreDialog && GameCanvas.getMessageBox().getTopWidget() != null || this.hasFlag(4) ) {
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
		if (this.locked) {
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
					GameCanvas.chapter = 10;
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
					GameCanvas.chapter = 10;
				}
			} else if (GameCanvas.isKeyPressed(512)) {
				if (player.inventory.countOf(2).amount > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(2, 1);
					int ok;
					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
						this.attackIndex = 2;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.chapter = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(1024)) {
				if (player.inventory.countOf(3).amount > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(3, 1);
					int ok;

					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
						this.attackIndex = 3;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.chapter = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(2048)) {
				if (player.inventory.countOf(4).amount > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(4, 1);
					int ok;

					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
						this.attackIndex = 4;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.chapter = 10;
					}
				}
			} else if (GameCanvas.isKeyPressed(4096)) {
				if (player.inventory.countOf(5).amount > 0 || GameCanvas.gameState == 0) {
					int slot = 0;
					int dirIndex = dirAt(5, 1);
					int ok;

					if ((ok = this.checkCast(((Equipment) this.inventory.get(dirIndex)), true) == 1 ? 1 : 0) != 0) {
						dying = true;
						this.attackIndex = 5;
						this.setState((byte) 3);
						GameCanvas.battleMode = true;
						GameCanvas.attackPending = true;
						GameCanvas.chapter = 10;
					}
				}
			} else {
				int lastType;
				Hero hero;
				if (GameCanvas.isKeyPressed(8192) && (lastType = EquipManager.lastType) > -1
						&& (hero = EquipManager.getPiece(lastType)) != null) {
					if (hero.template.healthRestore > 0 && player.attributes[2] >= player.attributes[4]) {
						GameCanvas.getMessageBox().showMessage("生命值已满", true, true);
						return;
					}
					if (hero.template.energyRestore > 0 && player.attributes[3] >= player.attributes[5]) {
						GameCanvas.getMessageBox().showMessage("能量值已满", true, true);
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

}
