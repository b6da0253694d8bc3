/*
 * Reads key=value lines from a string resource into a table, trimming both sides and splitting at
 * the first '='. Lines with no '=' or starting with '=' are dropped, and a repeated key keeps its
 * last value. get returns null for a missing key.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class PropertyFile {
	private final Hashtable values = new Hashtable();

	public PropertyFile(String path) throws IOException {
		String[] lines = StringTable.readAllStrings(path);
		for (int i = 0; i < lines.length; i++) {
			int separator = lines[i].indexOf('=');
			if (separator > 0) {
				values.put(lines[i].substring(0, separator).trim(), lines[i].substring(separator + 1).trim());
			}
		}
	}

	public final String get(String key) {
		return (String) values.get(key);
	}
}
