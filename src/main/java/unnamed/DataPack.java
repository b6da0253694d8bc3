/*
 * Reads big-endian values from bundled resources: either one int, or a chunk file. A chunk file
 * holds an int count and then, for each chunk, a block whose length is an unsigned short, an int
 * length and that many bytes. Each reader wraps its stream in a DataInputStream and closes it in a
 * finally block, ignoring errors from close. Instances hold matching name and data arrays that
 * equals compares entry by entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据文件类
 *
 * 读取二进制数据文件
 */
public final class DataPack {
	/**
	 * 数据文件名列表
	 */
	private String[] names;

	/**
	 * 数据文件内容列表
	 */
	private byte[][] data;

	/* 读取INT类型数据 */
	public static int readIntResource(String file) throws IOException {
		return readIntFromStream(DataPack.class.getResourceAsStream(file));
	}

	private static int readIntFromStream(InputStream is) throws IOException {
		DataInputStream dis = (is instanceof DataInputStream) ? (DataInputStream) is : new DataInputStream(is);
		try {
			return dis.readInt();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/* 读取二维Byte数组 */
	public static byte[][] readChunksResource(String file) throws IOException {
		return readChunksFromStream(DataPack.class.getResourceAsStream(file));
	}

	private static byte[][] readChunksFromStream(InputStream is) throws IOException {
		DataInputStream dis = (is instanceof DataInputStream) ? (DataInputStream) is : new DataInputStream(is);
		try {
			// Example: a count of 2 reads two chunks, each of which consumes its prefixed block, a
			// 4-byte length and its bytes, so the result has 2 rows.
			byte[][] chunks = new byte[dis.readInt()][];
			for (int i = 0; i < chunks.length; i++) {
				// The block that precedes each chunk is skipped unread; only the bytes after the
				// int length are kept.
				dis.skipBytes(dis.readUnsignedShort());
				chunks[i] = new byte[dis.readInt()];
				dis.readFully(chunks[i]);
			}
			return chunks;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/* 读取二维Byte数组中第index个一维byte数组 */
	public static byte[] readChunkResource(String file, int index) throws IOException {
		return readChunkFromStream(DataPack.class.getResourceAsStream(file), index);
	}

	private static byte[] readChunkFromStream(InputStream is, int index) throws IOException {
		DataInputStream dis = (is instanceof DataInputStream) ? (DataInputStream) is : new DataInputStream(is);
		try {

            // Walks past earlier chunks without allocating them. If index is negative or not below
            // count, result stays null and null is returned.
            int count = dis.readInt();
			byte[] result = null;
			for (int i = 0; i < count; i++) {

				if (i == index) {
					dis.skipBytes(dis.readUnsignedShort());
					result = new byte[dis.readInt()];
					dis.readFully(result);
					break;
				}
				// For an index of 2, this skip runs for chunks 0 and 1, each block and body in
				// turn, before chunk 2 is read.
				dis.skipBytes(dis.readUnsignedShort());
				dis.skipBytes(dis.readInt());
			}
			return result;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Matches only when the names agree pairwise and every byte array agrees in length and
	 * content; both are compared by position, so order matters.
	 */
	public final boolean equals(Object other) {
		if (other instanceof DataPack) {
			DataPack pack = (DataPack) other;
			if (names.length != pack.names.length) {
				return false;
			}
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals(pack.names[i])) {
					return false;
				}
			}
			for (int i = 0; i < data.length; i++) {
				if (data[i].length != pack.data[i].length) {
					return false;
				}
				for (int j = 0; j < data[i].length; j++) {
					if (data[i][j] != pack.data[i][j]) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}
}
