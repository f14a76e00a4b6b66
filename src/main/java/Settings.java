/**
 * The choices made in the main menu, kept with the saved games.
 */
public final class Settings {
	/** the computer players' level: 0 easy, 1 normal, 2 hard */
	public static final int LEVEL = 16;
	/** the speed of the animations: 0, 1, 2 = x1, x2, x4 */
	public static final int SPEED = 17;

	static byte[] values = new byte[18];

	public static final int get(final int id) {
		return values[id];
	}

	public static final void set(final int id, final int value) {
		values[id] = (byte) value;
	}
}
