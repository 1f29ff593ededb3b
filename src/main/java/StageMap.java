/*
 * Reads an animation set from a compact binary stream and draws its frames with MIDP Graphics.
 * load must run first, because the tables stay null until it fills them in one pass. A frame is a
 * list of four-value boxes, each either an image region from the part table or one of four
 * primitive shapes. A sequence is a list of frame and hold-time pairs, which advanceSequence steps
 * through using an array owned by the caller.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class StageMap
{
	/**
	 * One entry per frame, with four shorts per box: flags, type and two offsets. For shape types,
	 * drawFrame reads the third value as an index into the matching shape array.
	 */
	private short[][] frames;
	/**
	 * Five shorts per part: an image slot in the actor's frameIds, then source x, y, width and
	 * height.
	 */
	private short[] partData;
	private short[][] sequences;
	private short[][] anchorA;
	private short[][] anchorB;
	/**
	 * Each shape holds a y offset, width and height, then two shorts that join into a 32-bit code;
	 * the colour is the code shifted right by 4 and bit 0 selects fill.
	 */
	private short[][] rectShapes;
	private short[][] roundRectShapes;
	private short[][] lineShapes;
	private short[][] arcShapes;
	public byte[] sequenceLengths;
	/**
	 * Five bytes per sequence: the high nibble of its flags byte, then four values that stay zero
	 * unless the low nibble was nonzero.
	 */
	public byte[] sequenceExtra;
	public int typeFlags;
	public int[] imageIds;

	public final void load(final DataInputStream dis) throws Exception
	{
		int arcIndex = 0;
		int rectIndex = 0;
		int lineIndex = 0;
		int roundRectIndex = 0;
		this.typeFlags = dis.readInt();
		// The header mixes size codes, read as unsigned bytes, with counts, read as unsigned
		// shorts. The order of these reads is the file layout.
		int partDataSize = readValue(dis, 0, true);
		int partCount = readValue(dis, 1, true);
		int anchorSize = readValue(dis, 0, true);
		int frameCount = readValue(dis, 1, true);
		int frameElemSize = readValue(dis, 0, true);
		int seqElemSize = readValue(dis, 0, true);
		int seqCount = readValue(dis, 1, true);
		int seqExtraSize = readValue(dis, 0, true);
		
		int imageIdCount = readValue(dis, 0, true);
		int rectCount = readValue(dis, 1, true);
		int roundRectCount = readValue(dis, 1, true);
		int lineCount = readValue(dis, 1, true);
		int arcCount = readValue(dis, 1, true);
		
		// Sized from the header counts, so the frames must not contain more shapes of a kind than
		// the header declares.
		this.rectShapes = new short[rectCount][];
		this.roundRectShapes = new short[roundRectCount][];
		this.lineShapes = new short[lineCount][];
		this.arcShapes = new short[arcCount][];
		this.imageIds = new int[imageIdCount];
		for (int i = 0; i < imageIdCount; ++i) {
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
			// A nonzero high nibble means anchorA values follow, and a nonzero low nibble means
			// anchorB values follow. An anchor set absent from the stream stays all zero.
			int anchorMask = readValue(dis, 0, false);
			final short[] axi = this.anchorA[i] = new short[4];
			final short[] axj = this.anchorB[i] = new short[4];
			
			if ((anchorMask >> 4 & 255) > 0) {
				for (int k = 0; k < 4; ++k) {
					axi[k] = (short)readValue(dis, anchorSize, false);
				}
			}
			if ((anchorMask & 15) > 0) {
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
				// The type is read unsigned and then cast to short, so with size code 1 the raw
				// values 65535 to 65532 become -1 to -4; with size code 0 it can never be
				// negative. A shape's five values follow its box directly.
				if (this.frames[i][j * 4 + 1] == -1) {
					this.rectShapes[rectIndex] = new short[5];
					this.rectShapes[rectIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.rectShapes[rectIndex][4] = (short)readValue(dis, frameElemSize, false);
					rectIndex++;
				} else if (this.frames[i][j * 4 + 1] == -2) {
					this.roundRectShapes[roundRectIndex] = new short[5];
					this.roundRectShapes[roundRectIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[roundRectIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[roundRectIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[roundRectIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.roundRectShapes[roundRectIndex][4] = (short)readValue(dis, frameElemSize, false);
					++roundRectIndex;
				} else if (this.frames[i][j * 4 + 1] == -3) {
					this.lineShapes[lineIndex] = new short[5];
					this.lineShapes[lineIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.lineShapes[lineIndex][4] = (short)readValue(dis, frameElemSize, false);
					lineIndex++;
				} else if (this.frames[i][j * 4 + 1] == -4) {
					this.arcShapes[arcIndex] = new short[5];
					this.arcShapes[arcIndex][0] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[arcIndex][1] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[arcIndex][2] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[arcIndex][3] = (short)readValue(dis, frameElemSize, false);
					this.arcShapes[arcIndex][4] = (short)readValue(dis, frameElemSize, false);
					arcIndex++;
				}
			}
		}
		this.sequences = new short[seqCount][];
		this.sequenceLengths = new byte[seqCount];
		this.sequenceExtra = new byte[seqCount * 5];
		for (int i = 0; i < seqCount; ++i) {
			// sequenceLengths keeps the length as a byte, which matches the array only for lengths
			// up to 127.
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

	/**
	 * Size code 0 reads one byte and 1 reads a short; any other code reads a signed int and
	 * ignores unsigned. End of stream raises EOFException.
	 */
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

	/**
	 * Masks the stored value to its low 8 bits, so a stored 300 yields 44.
	 */
	public final int getSequenceFrame(final int seqIndex, final int frameIndex) {
		return this.sequences[seqIndex][frameIndex << 1] & 255;
	}
	
	/**
	 * actionState holds the frame value, sequence index, entry index and tick count. Once the
	 * ticks reach the entry's hold time, the entry advances. Past the end, it wraps to 0 when loop
	 * is set and otherwise stays on the last entry, so a non-looping sequence returns true each
	 * time its last hold elapses.
	 */
	public final boolean advanceSequence(final int[] actionState, final boolean loop) {
		++actionState[3];
		if (actionState[3] < this.sequences[actionState[1]][(actionState[2] << 1) + 1]) {
			return false;
		}
		++actionState[2];
		boolean ended = false;
		if (actionState[2] > this.sequenceLengths[actionState[1]] - 1) {
			if (loop) {
				actionState[2] = 0;
			}
			else {
				actionState[2]--;
			}
			ended = true;
		}
		actionState[0] = this.getSequenceFrame(actionState[1], actionState[2]);
		actionState[3] = 0;
		return ended;
	}

	public final void drawFrame(Graphics gfx, Actor actor, int drawX, int drawY, int frameIndex, boolean flipX, boolean flipY) {
		short[] boxes = this.frames[frameIndex];
		final short[] frameIds = actor.frameIds;
		GameCanvas.loadFrameSet(actor.typeId);
		// box types -1..-4 are primitive shapes, any other value indexes an image part
		for (int i = 0; i < boxes.length; i += 4) {
			short boxType = boxes[i + 1];
			int partIndex = boxType * 5;
			if (boxType == -1) {
				short shapeIndex = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.rectShapes[shapeIndex][0];
				short width = this.rectShapes[shapeIndex][1];
				short height = this.rectShapes[shapeIndex][2];
				int x, y;
				// Flipping mirrors the span around drawX. With drawX 100, offset 10 and width 20,
				// the shape covers 110 to 130 normally and 70 to 90 when flipped.
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				if (x + width > 0 && x < 240 && y + height > 0 && y < 320) {
					int shapeCode = this.rectShapes[shapeIndex][3] << 16 | (this.rectShapes[shapeIndex][4] & 0xFFFF);
					gfx.setColor(shapeCode >> 4);
					if ((shapeCode & 1) != 0) {
						gfx.fillRect(x, y, width, height);
					} else {
						gfx.drawRect(x, y, width, height);
					}
				}
			} else if (boxType == -2) {
				short shapeIndex = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.roundRectShapes[shapeIndex][0];
				short width = this.roundRectShapes[shapeIndex][1];
				short height = this.roundRectShapes[shapeIndex][2];
				int x, y;
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				if (x + width > 0 && x < 240 && y + height > 0 && y < 320) {
					int shapeCode = this.roundRectShapes[shapeIndex][3] << 16 | (this.roundRectShapes[shapeIndex][4] & 0xFFFF);
					gfx.setColor(shapeCode >> 4);
					if ((shapeCode & 1) != 0) {
						gfx.fillRoundRect(x, y, width, height, 10, 10);
					} else {
						gfx.drawRoundRect(x, y, width, height, 10, 10);
					}
				}
			} else if (boxType == -3) {
				short shapeIndex = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.lineShapes[shapeIndex][0];
				short width = this.lineShapes[shapeIndex][1];
				short height = this.lineShapes[shapeIndex][2];
				int x, y;
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				if (x + width > 0 && x < 240 && y + height > 0 && y < 320) {
					int lineCode = this.lineShapes[shapeIndex][3] << 16 | (this.lineShapes[shapeIndex][4] & 0xFFFF);
					gfx.setColor(lineCode >> 4);
					if ((lineCode & 1) != 0) {
						// width and height act as the line's x and y extent.
						gfx.drawLine(x, y, x + width, y + height);
					} else {
						gfx.drawLine(x, y, x + width, y + height);
					}
				}
			} else if (boxType == -4) {
				short shapeIndex = boxes[i + 2];
				short xOffset = boxes[i + 3];
				short yOffset = this.arcShapes[shapeIndex][0];
				short width = this.arcShapes[shapeIndex][1];
				short height = this.arcShapes[shapeIndex][2];
				
				int x, y;
				x = (flipX ? (drawX - xOffset - width) : (drawX + xOffset));
				y = (flipY ? (drawY - yOffset - height) : (drawY + yOffset));
				// Visibility here goes through Actor.rectsOverlap with the area 0, 0, 240, 320;
				// continue moves on to the next box.
				if (!Actor.rectsOverlap(x, y, width, height, 0, 0, 240, 320)) {
					continue;
				}
				int arcCode = this.arcShapes[shapeIndex][3] << 16 | (this.arcShapes[shapeIndex][4] & 0xFFFF);
				gfx.setColor(arcCode >> 4);
				if ((arcCode & 1) != 0) {
					gfx.fillArc(x, y, width, height, 0, 360);
				} else {
					gfx.drawArc(x, y, width, height, 0, 360);
				}
			} else {
				// Flag bits 0 and 1 mirror the part horizontally and vertically, and bit 2 rotates
				// it. The XOR with the caller's flips means a part that is already mirrored is
				// drawn unmirrored when the actor is flipped.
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
				// The position moves back by the drawn width when the effective horizontal flip is
				// set (rotation counts as one flip), and by the height for a vertical flip. This
				// makes left and top the region's top-left corner for drawRegion's anchor 0.
				int left = x - ((flipTransX ^ rotated) ? drawW : 0);
				int top = y - (flipTransY ? drawH : 0);
				if (left + drawW > 0 && left < 240 && top + drawH > 0 && top < 320) {
					short imageId = frameIds[imageSlot];
					int transform;
					// These are the MIDP Sprite transform constants. Unrotated parts use 0, 2
					// (mirror), 1 (vertical mirror) or 3 (rotate 180); rotated parts use 5 (rotate
					// 90), 4, 7 or 6 as the flips combine.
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

	public final short getAnchorA(final int i, final int j, final boolean mirror) {
		// When mirrored, index 0 returns the negated value at 2 and index 2 the negated value at
		// 0, so -5 and 15 become -15 and 5 with the smaller value still first. Indexes 1 and 3 are
		// unchanged.
		return mirror ? ((j == 0) ? ((short)(-this.anchorA[i][2])) : ((j == 2) ? ((short)(-this.anchorA[i][0])) : this.anchorA[i][j])) : this.anchorA[i][j];
	}

	public final short getAnchorB(final int i, final int j, final boolean mirror) {
		return mirror ? ((j == 0) ? ((short)(-this.anchorB[i][2])) : ((j == 2) ? ((short)(-this.anchorB[i][0])) : this.anchorB[i][j])) : this.anchorB[i][j];
	}
}
