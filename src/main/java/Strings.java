import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The game's text table and binary resources. Line n of /text.txt holds
 * the text of id n; the binary resource of id n is /n.bin.
 */
public final class Strings {
	private static String[] table;

	/**
	 * @param id a text id.
	 * @return  the text of that id.
	 */
	public static final String get(final int id) {
		if (table == null) {
			try {
				String text = new String(read("/text.txt"), "UTF-8");
				int lines = 1;
				for (int i = 0; i < text.length(); i++) {
					if (text.charAt(i) == '\n') {
						lines++;
					}
				}
				String[] all = new String[lines];
				int start = 0;
				for (int i = 0; i < lines; i++) {
					int end = text.indexOf('\n', start);
					if (end == -1) {
						end = text.length();
					}
					all[i] = text.substring(start, end);
					start = end + 1;
				}
				table = all;
			} catch (Exception e) {
				table = new String[0];
			}
		}
		return id < table.length ? table[id] : "";
	}

	/**
	 * @param id a text id whose text holds {0}, {1}, ...
	 * @param args the values put in their places.
	 * @return  the formatted text.
	 */
	public static final String format(final int id, final String[] args) {
		String text = get(id);
		for (int i = 0; i < args.length; i++) {
			String tag = "{" + i + "}";
			int at = text.indexOf(tag);
			if (at >= 0) {
				text = text.substring(0, at) + args[i] + text.substring(at + tag.length());
			}
		}
		return text;
	}

	public static final String getFontName(final int id) {
		return get(id);
	}

	public static final int getFontSize(final int id) {
		return Integer.parseInt(get(id).trim());
	}

	/**
	 * @param id a resource id: dictionary pages, its header, sounds.
	 * @return  the bytes of /id.bin, or null when it is missing.
	 */
	public static final byte[] loadBytes(final int id) {
		try {
			return read("/" + id + ".bin");
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] read(final String name) throws Exception {
		InputStream in = Strings.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
