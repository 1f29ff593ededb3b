import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class StageMap
{
	private short[][] frames;
	private short[] partData;
	private short[][] sequences;
	private short[][] anchorA;
	private short[][] anchorB;
	private short[][] rectShapes;
	private short[][] roundRectShapes;
	private short[][] lineShapes;
	private short[][] arcShapes;
	public byte[] sequenceLengths;
	public byte[] sequenceExtra;
	public int version;
	public int[] imageIds;

	public final void load(final DataInputStream dis) throws Exception
	{
		int shapeIndex = 0;
		int rectIndex = 0;
		int lineIndex = 0;
		int fillIndex = 0;
		this.version = dis.readInt();
		int partDataSize = readValue(dis, 0, true);
		int partCount = readValue(dis, 1, true);
		int anchorSize = readValue(dis, 0, true);
		int frameCount = readValue(dis, 1, true);
		int frameElemSize = readValue(dis, 0, true);
		int seqElemSize = readValue(dis, 0, true);
		int seqCount = readValue(dis, 1, true);
		int seqExtraSize = readValue(dis, 0, true);
		
		int shapeAttrSize = readValue(dis, 0, true);
		int rectCount = readValue(dis, 1, true);
		int fillCount = readValue(dis, 1, true);
		int lineCount = readValue(dis, 1, true);
		int arcCount = readValue(dis, 1, true);
		
		this.rectShapes = new short[rectCount][];
		this.roundRectShapes = new short[fillCount][];
		this.lineShapes = new short[lineCount][];
		this.arcShapes = new short[arcCount][];
		this.imageIds = new int[shapeAttrSize];
		for (int i = 0; i < shapeAttrSize; ++i) {
			this.imageIds[i] = dis.readUnsignedShort();
		}
		this.partData = new short[partCount * 5];
		for (int i = 0; i < partCount * 5; ++i) {
			this.partData[i] = (short)readValue(dis, partDataSize, true);
		}
		this.frames = new short[frameCount][];
		this.anchorA = new short[frameCount][];
		this.anchorB = new short[frameCount][];
		for (int i = 0; i < frameCount; ++i) {
			int elemCount = readValue(dis, 0, false);
			final short[] axi = this.anchorA[i] = new short[4];
			final short[] axj = this.anchorB[i] = new short[4];
			
			if ((elemCount >> 4 & 255) > 0) {
				for (int k = 0; k < 4; ++k) {
					axi[k] = (short)readValue(dis, anchorSize, false);
				}
			}
			if ((elemCount & 15) > 0) {
				for (int k = 0; k < 4; ++k) {
					axj[k] = (short)readValue(dis, anchorSize, false);
				}
			}
			int boxCount = readValue(dis, 1, true);
			this.frames[i] = new short[boxCount * 4];
			for (int j = 0; j < boxCount; ++j) {
				this.frames[i][j * 4] = (short)readValue(dis, 0, true);
				this.frames[i][j * 4 + 1] = (short)readValue(dis, frameElemSize, true);
				this.frames[i][j * 4 + 2] = (short)readValue(dis, frameElemSize, false);
				this.frames[i][j * 4 + 3] = (short)readValue(dis, frameElemSize, false);
				if (this.frames[i][j * 4 + 1] == -1) {
					this.rectShapes[rectIndex] = new short[5];
					this.rectShapes[rectIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][4] = (short)readValue(dis, frameElemSize, false);
					rectIndex++;
				} else if (this.frames[i][j * 4 + 1] == -2) {
					this.roundRectShapes[fillIndex] = new short[5];
					this.roundRectShapes[fillIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[fillIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[fillIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[fillIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[fillIndex][4] = (short)readValue(dis, frameElemSize, false);
					++fillIndex;
				} else if (this.frames[i][j * 4 + 1] == -3) {
					this.lineShapes[lineIndex] = new short[5];
					this.lineShapes[lineIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][4] = (short)readValue(dis, frameElemSize, false);
					lineIndex++;
				} else if (this.frames[i][j * 4 + 1] == -4) {
					this.arcShapes[shapeIndex] = new short[5];
					this.arcShapes[shapeIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[shapeIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[shapeIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[shapeIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[shapeIndex][4] = (short)readValue(dis, frameElemSize, false);
					shapeIndex++;
				}
			}
		}
		this.sequences = new short[seqCount][];
		this.sequenceLengths = new byte[seqCount];
		this.sequenceExtra = new byte[seqCount * 5];
		for (int i = 0; i < seqCount; ++i) {
			int seqLen = readValue(dis, 1, false);
			this.sequenceLengths[i] = (byte)seqLen;
			this.sequences[i] = new short[seqLen * 2];
			for (int j = 0; j < seqLen; ++j) {
				this.sequences[i][j * 2] = (short)readValue(dis, seqElemSize, false);
				this.sequences[i][j * 2 + 1] = (short)readValue(dis, 0, false);
			}
			int flags = readValue(dis, 0, false);
			this.sequenceExtra[i * 5 + 0] = (byte)((flags & 240) >> 4);
			if ((flags & 15) != 0) {
				for (int j = 1; j < 5; ++j) {
					this.sequenceExtra[i * 5 + j] = (byte)readValue(dis, seqExtraSize, false);
				}
			}
		}
	}

	private static int readValue(final DataInputStream dis, final int size, final boolean unsigned) throws IOException {
		if (size == 0) {
			if (unsigned) {
				return dis.readUnsignedByte();
			}
			return dis.readByte();
		}
		else if (size == 1) {
			if (unsigned) {
				return dis.readUnsignedShort();
			}
			return dis.readShort();
		}
		return dis.readInt();
	}

	public final int getSequenceFrame(final int seqIndex, final int frameIndex) {
		return this.sequences[seqIndex][frameIndex << 1] & 255;
	}
	
	public final boolean advanceSequence(final int[] animData, final boolean loop) {
		++animData[3];
		if (animData[3] < this.sequences[animData[1]][(animData[2] << 1) + 1]) {
			return false;
		}
		++animData[2];
		boolean ended = false;
		if (animData[2] > this.sequenceLengths[animData[1]] - 1) {
			if (loop) {
				animData[2] = 0;
			}
			else {
				animData[2]--;
			}
			ended = true;
		}
		animData[0] = this.getSequenceFrame(animData[1], animData[2]);
		animData[3] = 0;
		return ended;
	}

	public final void drawFrame(Graphics gfx, Actor actor, int drawX, int drawY, int frameData, boolean flipX, boolean flipY) {
		short[] boxes = this.frames[frameData];
		final short[] frameIds = actor.frameIds;
		int heroType = actor.typeId;
		GameCanvas.loadFrameSet(heroType);
		// box types -1..-4 are primitive shapes, any other value indexes an image part
		for (int i = 0; i < boxes.length; i += 4) {
			short boxType = boxes[i + 1];
			int partIndex = boxType * 5;
			if (boxType == -1) {
				short shapeType = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.rectShapes[shapeType][0];
				short width = this.rectShapes[shapeType][1];
				short height = this.rectShapes[shapeType][2];
				int x, y;
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				if (x + width > 0 && x < 240 && y + height > 0 && y < 320) {
					int shapeCode = this.rectShapes[shapeType][3] << 16 | (this.rectShapes[shapeType][4] & 0xFFFF);
					gfx.setColor(shapeCode >> 4);
					if ((shapeCode & 1) != 0) {
						gfx.fillRect(x, y, width, height);
					} else {
						gfx.drawRect(x, y, width, height);
					}
				}
			} else if (boxType == -2) {
				short shapeType = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.roundRectShapes[shapeType][0];
				short width = this.roundRectShapes[shapeType][1];
				short height = this.roundRectShapes[shapeType][2];
				int x, y;
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				if (x + width > 0 && x < 240 && y + height > 0 && y < 320) {
					int shapeCode = this.roundRectShapes[shapeType][3] << 16 | (this.roundRectShapes[shapeType][4] & 0xFFFF);
					gfx.setColor(shapeCode >> 4);
					if ((shapeCode & 1) != 0) {
						gfx.fillRoundRect(x, y, width, height, 10, 10);
					} else {
						gfx.drawRoundRect(x, y, width, height, 10, 10);
					}
				}
			} else if (boxType == -3) {
				short shapeType = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.lineShapes[shapeType][0];
				short width = this.lineShapes[shapeType][1];
				short height = this.lineShapes[shapeType][2];
				int x, y;
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				if (x + width > 0 && x < 240 && y + height > 0 && y < 320) {
					int lineCode = this.lineShapes[shapeType][3] << 16 | (this.lineShapes[shapeType][4] & 0xFFFF);
					gfx.setColor(lineCode >> 4);
					if ((lineCode & 1) != 0) {
						gfx.drawLine(x, y, x + width, y + height);
					} else {
						gfx.drawLine(x, y, x + width, y + height);
					}
				}
			} else if (boxType == -4) {
				short shapeType = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.arcShapes[shapeType][0];
				short width = this.arcShapes[shapeType][1];
				short height = this.arcShapes[shapeType][2];
				
				int x, y;
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				if (!Actor.rectsOverlap(x, y, width, height, 0, 0, 240, 320)) {
					continue;
				}
				int arcCode = this.arcShapes[shapeType][3] << 16 | (this.arcShapes[shapeType][4] & 0xFFFF);
				gfx.setColor(arcCode >> 4);
				if ((arcCode & 1) != 0) {
					gfx.fillArc(x, y, width, height, 0, 360);
				} else {
					gfx.drawArc(x, y, width, height, 0, 360);
				}
			} else {
				int flags = boxes[i] & 255;
				short imageSlot = this.partData[partIndex];
				short srcX = this.partData[partIndex + 1];
				short srcY = this.partData[partIndex + 2];
				short srcW = this.partData[partIndex + 3];
				short srcH = this.partData[partIndex + 4];
				boolean flipTransX = (flipX ^ (flags & 1) != 0);
				boolean flipTransY = (flipY ^ (flags & 2) != 0);
				boolean rotated = (flags & 4) != 0;
				int x = (flipX ? (drawX - boxes[i + 2]) : (drawX + boxes[i + 2]));
				int y = (flipY ? (drawY - boxes[i + 3]) : (drawY + boxes[i + 3]));
				// a rotated part swaps its width and height on screen
				short drawW;
				short drawH;
				if (rotated) {
					drawW = srcH;
					drawH = srcW;
				} else {
					drawW = srcW;
					drawH = srcH;
				}
				int left = x - ((flipTransX ^ rotated) ? drawW : 0);
				int top = y - (flipTransY ? drawH : 0);
				if (left + drawW > 0 && left < 240 && top + drawH > 0 && top < 320) {
					short imageId = frameIds[imageSlot];
					int transform;
					if (rotated) {
						transform = (flipTransX ? 0 : 1) + (flipTransY ? 2 : 0) + 4;
					}
					else {
						transform = (flipTransX ? 2 : 0) + (flipTransY ? 1 : 0);
					}
					try {
						if (GameCanvas.images[imageId] != null) {
							gfx.drawRegion(GameCanvas.images[imageId], srcX, srcY, srcW, srcH, transform, left, top, 0);
						}
					} catch (Exception exception) {
						GameCanvas.printError(exception);
						GameCanvas.bgImage = GameCanvas.images[imageId];
					}
				}
			}
		}
	}

	public final short getAnchorA(final int i, final int j, final boolean flag) {
		return flag ? ((j == 0) ? ((short)(-this.anchorA[i][2])) : ((j == 2) ? ((short)(-this.anchorA[i][0])) : this.anchorA[i][j])) : this.anchorA[i][j];
	}

	public final short getAnchorB(final int i, final int j, final boolean flag) {
		return flag ? ((j == 0) ? ((short)(-this.anchorB[i][2])) : ((j == 2) ? ((short)(-this.anchorB[i][0])) : this.anchorB[i][j])) : this.anchorB[i][j];
	}
}
