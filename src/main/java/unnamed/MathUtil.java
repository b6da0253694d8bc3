/*
 * Static helpers used across the game. They cover splitting, wrapping and replacing strings, a
 * random range, interval overlap, an integer square root and digit counts. They also include a PNG
 * palette swap, which writes new PLTE bytes into a copy of the image and recomputes that chunk's
 * CRC-32 before decoding.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MathUtil {
	private static final Random random = new Random();
	private static int[] crcTable;

	private MathUtil() {
	}

	/**
	 * Splits on every occurrence of the separator and keeps empty pieces. Example: "1|2|" gives
	 * {"1", "2", ""}. That is why createNpc skips empty path entries.
	 */
	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static int randomInt(int min, int max) {
		if (max <= min) {
			return min;
		}
		// The range is inclusive. Shifting right by one with >>> clears the sign bit, so the
		// remainder is never negative. randomInt(1, 6) returns 1 to 6. A reversed or equal range
		// returns min.
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	/**
	 * chance(30, 100) is true when a draw from 1 to 100 is at most 30.
	 */
	public static boolean chance(int n, int outOf) {
		return randomInt(1, outOf) <= n;
	}

	public static String[] wrapText(String text, int width, Font font) {
		Vector lines = new Vector();
		String[] paragraphs = split(text, "\n");
		for (int i = 0; i < paragraphs.length; i++) {
			String line = paragraphs[i];
			int start = 0;
			do {
				// Each line takes at least one character and then grows while one more character
				// still fits within width, so a single character wider than width still gets its
				// own line. An empty paragraph yields one empty line, because the do-while body
				// runs once.
				int end = start + 1;
				while (end < line.length() && font.substringWidth(line, start, end + 1 - start) <= width) {
					end++;
				}
				end = Math.min(end, line.length());
				lines.addElement(line.substring(start, end));
				start = end;
			} while (start < line.length());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String replaceAll(String text, String from, String to) {
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int end;
		while ((end = text.indexOf(from, start)) != -1) {
			buffer.append(text.substring(start, end)).append(to);
			start = end + from.length();
		}
		return buffer.append(text.substring(start)).toString();
	}

	public static int digitCount(int value) {
		return digitCount((long) value);
	}

	/**
	 * Counts digits without the sign: 0 gives 1 and -250 gives 3.
	 */
	public static int digitCount(long value) {
		int count = 1;
		while ((value /= 10L) != 0L) {
			count++;
		}
		return count;
	}

	/**
	 * Compares the half-open spans [a, a+aLength) and [b, b+bLength). Spans that only touch, such
	 * as a=0 with length 10 and b=10, do not overlap.
	 */
	public static boolean overlaps(int a, int aLength, int b, int bLength) {
		return a < b + bLength && b < a + aLength;
	}

	/**
	 * Linear search for the floor of the square root: sqrt(10) is 3. Negative input returns 0.
	 */
	public static int sqrt(int value) {
		int root = 0;
		while ((root + 1) * (root + 1) <= value) {
			root++;
		}
		return root;
	}

	public static DataInputStream toDataInput(byte[] data, int offset, int length) {
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	/**
	 * Walks the PNG chunks starting at offset 8, just past the signature. Each chunk is a 4-byte
	 * big-endian length, a 4-byte type, the data and a 4-byte CRC, hence the step of size+12. Only
	 * the first PLTE chunk is rewritten. At most size palette bytes are copied, so the following
	 * chunks stay intact.
	 */
	public static Image createImageWithPalette(byte[] png, int offset, int length, byte[] palette, int paletteOffset, int paletteLength) {
		byte[] data = new byte[length];
		System.arraycopy(png, offset, data, 0, length);
		int position = 8;
		while (position + 8 <= length) {
			int size = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16) | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
			if (data[position + 4] == 'P' && data[position + 5] == 'L' && data[position + 6] == 'T' && data[position + 7] == 'E') {
				System.arraycopy(palette, paletteOffset, data, position + 8, Math.min(size, paletteLength));
				// The CRC covers the type and the data, which is size+4 bytes from the type field.
				// It is stored big-endian right after the data.
				int crc = crc(data, position + 4, size + 4);
				for (int i = 0; i < 4; i++) {
					data[position + 8 + size + i] = (byte) (crc >>> (24 - i * 8));
				}
				break;
			}
			position += size + 12;
		}
		return Image.createImage(data, 0, length);
	}

	/**
	 * Table-driven CRC-32 as used by PNG chunks. The table is built on the first call and reused
	 * afterwards.
	 */
	private static int crc(byte[] data, int offset, int length) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xffffffff;
		for (int i = offset; i < offset + length; i++) {
			c = crcTable[(c ^ data[i]) & 0xff] ^ (c >>> 8);
		}
		return c ^ 0xffffffff;
	}
}
