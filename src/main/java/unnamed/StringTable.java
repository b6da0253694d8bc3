/*
 * Loads a classpath resource as UTF-8 text and splits it into lines. Carriage returns are removed
 * and a single trailing newline is dropped before splitting on `\n`.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringTable {
	public final String[] lines;

	public StringTable(String path) throws IOException {
		lines = readAllStrings(path);
	}

	public final int count() {
		return lines.length;
	}

	public final String get(int index) {
		return lines[index];
	}

	public static String[] readAllStrings(String path) throws IOException {
		InputStream in = StringTable.class.getResourceAsStream(path);
		// `getResourceAsStream` returns null for a missing resource; that case becomes an
		// `IOException` carrying the path.
		if (in == null) {
			throw new IOException(path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		String text = MathUtil.replaceAll(new String(out.toByteArray(), "UTF-8"), "\r", "");
		// Only one trailing newline is removed, so `"a\nb\n"` reaches the split as `"a\nb"`.
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}
		return MathUtil.split(text, "\n");
	}

	/**
	 * Rereads and splits the whole resource on every call.
	 */
	public static String readStringAt(String path, int index) throws IOException {
		return readAllStrings(path)[index];
	}
}
