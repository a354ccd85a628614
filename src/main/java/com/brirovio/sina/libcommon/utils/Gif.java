package com.brirovio.sina.libcommon.utils;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * GIF decoder producing one Bitmap per frame.
 */
public class Gif {

	public static class GifFrame {
		public GifFrame(Bitmap im, int del) {
			image = im;
			delay = del;
		}

		public Bitmap image;
		public int delay;
	}

	public final static int STATUS_OK = 0;
	public final static int STATUS_FORMAT_ERROR = 1;
	public final static int STATUS_OPEN_ERROR = 2;

	protected InputStream inputStream;
	protected int status;

	protected int width; // full screen width
	protected int height; // full screen height
	protected boolean hasGlobalColorTable; // global color table
										   // used
	protected int globalColorTableSize; // size of global color table
	protected int[] globalColorTable;
	protected int backgroundIndex; // background color index
	protected int backgroundColor; // background color
	protected int previousBackgroundColor;
	protected int pixelAspectRatio; // pixel aspect ratio

	protected boolean hasLocalColorTable; // local color
												 // table flag
	protected int[] localColorTable;
	protected int[] activeColorTable; // active color table
	protected int localColorTableSize; // size of local color table

	protected boolean hasTransparency; // transparent color
	protected int transparentIndex; // transparent color index

	protected int delay; // delay in milliseconds
	protected int disposalMethod;
	protected int frameCount;
	protected int loopCount = 1;

	protected Vector<GifFrame> frames;

	protected int frameX; // frame position
	protected int frameY; // frame position
	protected int frameWidth; // frame size
	protected int frameHeight; // frame size
	protected Bitmap currentBitmap;
	protected Bitmap previousBitmap;

	protected boolean interlace; // interlace flag

	// last image rect
	protected int lastFrameX;
	protected int lastFrameY;
	protected int lastFrameWidth;
	protected int lastFrameHeight;
	protected int lastDisposalMethod = 0;

	// LZW decoder working arrays
	protected short[] prefix;
	protected byte[] suffix;
	protected byte[] pixelStack;
	protected byte[] indexPixels;

	/**
	 * Gets the first (or only) image read.
	 *
	 * @return Bitmap containing first frame, or null if none.
	 */
	public Bitmap getFirstFrame() {
		if (frameCount <= 0)
			return null;
		return getFrame(0);
	}

	/**
	 * Creates new frame image from current data (and previous frames as
	 * specified by their disposition codes).
	 */
	protected void decodeBitmapData() {
		int pixels[] = new int[width * height];
		if (lastDisposalMethod > 0) {
			if (lastDisposalMethod == 3) {
				// Frame n-1.
				int n = frameCount - 2;
				if (n > 0) {
					previousBitmap = getFrame(n - 1);
				} else {
					previousBitmap = null;
				}
			}
			if (previousBitmap != null) {

				previousBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

				if (lastDisposalMethod == 2) {
					// restore the last frame's area to the background color

					int c;
					if (!hasTransparency) {
						c = previousBackgroundColor;
					} else {
						c = 0;
					}
					for (int i = 0; i < lastFrameHeight; i++) {
						int n1 = (lastFrameY + i) * width + lastFrameX;
						int n2 = n1 + lastFrameWidth;
						for (int k = n1; k < n2; k++) {
							pixels[k] = c;
						}
					}
				}
			}
		}
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlace) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
						case 2 :
							iline = 4;
							break;
						case 3 :
							iline = 2;
							inc = 4;
							break;
						case 4 :
							iline = 1;
							inc = 2;
							break;
						default :
							break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < height) {
				int k = line * width;
				int dx = k + frameX; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				if ((k + width) < dlim) {
					dlim = k + width; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source

				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) indexPixels[sx++]) & 0xFF;

					int c = activeColorTable[index];

					if (c != 0) {
						pixels[dx] = c;
					}
					dx++;

				}
			}
		}
		currentBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444);
	}

	/**
	 * Reads color table as 256 RGB integer values
	 *
	 * @param ncolors
	 *            int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full alpha)
	 */
	protected int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			int count;
			while (n < nbytes) {
				count = inputStream.read(c, n, nbytes - n);
				if (count == -1)
					break;
				n += count;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	protected void decompressLzw() {
		int data_size;
		int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, first, top, bi, pi;

		int count2 = frameWidth * frameHeight;
		if ((indexPixels == null) || (indexPixels.length < count2)) {
			indexPixels = new byte[count2]; // allocate new pixel array
		}
		if (prefix == null)
			prefix = new short[MaxStackSize];
		if (suffix == null)
			suffix = new byte[MaxStackSize];
		if (pixelStack == null)
			pixelStack = new byte[MaxStackSize + 1];

		// Initialize GIF data stream decoder.

		data_size = readByte();
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = NullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		for (code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		// Decode GIF pixel stream.

		datum = bits = count = first = top = pi = bi = 0;
		for (i = 0; i < count2;) {
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (((int) block[bi]) & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.

				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code

				if ((code > available) || (code == end_of_information)) {
					break;
				}
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = NullCode;
					continue;
				}
				if (old_code == NullCode) {
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = ((int) suffix[code]) & 0xff;

				// Add a new string to the string table,
				if (available >= MaxStackSize) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;
				if (((available & code_mask) == 0) && (available < MaxStackSize)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			// Pop a pixel off the pixel stack.

			top--;
			indexPixels[pi++] = pixelStack[top];
			i++;
		}

		for (i = pi; i < count2; i++) {
			indexPixels[pi++] = 0; // clear missing pixels
		}
	}

	protected boolean err() {
		return status != STATUS_OK;
	}

	/**
	 * Initializes or re-initializes reader
	 */
	protected void init() {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector<GifFrame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Reads a single byte from the input stream.
	 */
	protected int readByte() {
		int curByte = 0;
		try {
			curByte = inputStream.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 *
	 * @return number of bytes stored in "block"
	 */
	protected int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = inputStream.read(block, n, blockSize - n);
					if (count == -1)
						break;
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Main file parser. Reads GIF content blocks.
	 */
	protected void readContents() {
		// read GIF file content blocks
		boolean done = false;
		while (!(done || err())) {
			int code = readByte();
			switch (code) {
			case 0x2C : // image separator
				readImage();
				break;
			case 0x21 : // extension
				code = readByte();
				switch (code) {
				case 0xf9 : // graphics control extension
					readGraphicControlExtension();
					break;
				case 0xff : // application extension
					readBlock();
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExtension();
					} else
						skipBlocks(); // don't care
					break;
				case 0x01 : // don't care
				case 0xfe : // don't care
					skipBlocks();
					break;
				default :
					skipBlocks();
				}
				break;
			case 0x3b : // terminator
				done = true;
				break;

			default :
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	protected byte[] block = new byte[256]; // current data block
	protected int blockSize = 0; // size of the last block read

	/**
	 * Reads Graphics Control Extension values
	 */
	protected void readGraphicControlExtension() {

		readByte(); // block size
		int packed = readByte(); // packed fields
		disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			disposalMethod = 1; // elect to keep old image if discretionary
		}
		hasTransparency = (packed & 1) != 0;
		delay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	}

	/**
	 * Reads GIF file header information.
	 */

	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		readLogicalScreenDescriptor(); // logical screen descriptor

		// global color table
		if (hasGlobalColorTable && !err()) {
			globalColorTable = readColorTable(globalColorTableSize);

			if (globalColorTable != null) {
				backgroundColor = globalColorTable[backgroundIndex]; // backgroundColor
			}

		}
	}

	/**
	 * Reads next frame image
	 */
	protected void readImage() {
		frameX = readShort(); // (sub)image position & size
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();

		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table
												   // flag
		interlace = (packed & 0x40) != 0; // 2 - interlace flag
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);

		if (hasLocalColorTable) { // read table
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable; // make global table active
			if (backgroundIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}
		int save = 0;

		if (hasTransparency && activeColorTable != null) {
			save = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0; // set transparent color if
													// specified
		}

		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR; // no color table defined
		}

		if (err()) {
			return;
		}

		decompressLzw(); // decode pixel data
		skipBlocks();

		if (err()) {
			return;
		}

		frameCount++;

		decodeBitmapData(); // transfer pixel data to image
		frames.addElement(new GifFrame(currentBitmap, delay)); // add image to
																// frame list

		if (hasTransparency) {
			activeColorTable[transparentIndex] = save;
		}
		resetFrame();

	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	protected void readLogicalScreenDescriptor() {
		// logical screen size
		width = readShort();
		height = readShort();

		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table
													// flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size

		backgroundIndex = readByte(); // background color index
		pixelAspectRatio = readByte(); // pixel aspect ratio
	}

	/**
	 * Reads Netscape extenstion to obtain iteration count
	 */
	protected void readNetscapeExtension() {
		do {
			readBlock();
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !err());
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	protected int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	protected void resetFrame() {
		lastDisposalMethod = disposalMethod;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		previousBitmap = currentBitmap;
		previousBackgroundColor = backgroundColor;
		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	protected void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !err());
	}

	/**
	 * Returns the frame at the given index, wrapped by the frame count.
	 *
	 * @param n
	 *            int frame index
	 * @return Bitmap of frame, or null if there are no frames
	 */
	public Bitmap getFrame(int n) {
		Bitmap im = null;
		if (frameCount <= 0)
			return null;
		n = n % frameCount;
		im = frames.elementAt(n).image;
		return im;
	}

	/**
	 * Reads GIF image from stream and closes the stream.
	 *
	 * @return status code
	 */
	public int decode(InputStream inputStream) {
		init();
		if (inputStream != null) {
			this.inputStream = inputStream;
			readHeader();
			if (!err()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}

		} else {
			status = STATUS_OPEN_ERROR;
		}
		try {
			inputStream.close();
		} catch (Exception e) {
			// noop
		}
		return status;
	}
	// max decoder pixel stack size
	protected static final int MaxStackSize = 4096;
	// LZW decoder constants
	protected static final int NullCode = -1;

}
