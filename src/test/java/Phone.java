import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the game once in a headless MicroEmulator and plays its battles
 * as the game loop does.
 */
final class Phone {

	interface Condition {
		boolean holds() throws Exception;
	}

	static GameMIDlet start() throws Exception {
		// The emulator is started once per JVM; every later call reuses the MIDlet it created.
		if (Engine.getInstance().midlet == null) {
			Headless.main(new String[] { "--usesystemclassloader", "GameMIDlet" });
			// Polls every 100 ms, at most 10 seconds, until Images.symbolOffsetY is set, then
			// returns whether or not it was.
			for (int i = 0; i < 100 && Images.symbolOffsetY == 0; i++) {
				Thread.sleep(100);
			}
		}
		return Engine.getInstance().midlet;
	}

	/**
	 * @return  the battle, running at the fastest speed.
	 */
	static BattleScreen begin(final BattleScreen battle) {
		Engine.getInstance().battle = battle;
		Settings.set(Settings.SPEED, 2);
		return battle;
	}

	/**
	 * getDeclaredField finds only fields declared on the owner's own class, so a field inherited
	 * from a superclass throws NoSuchFieldException.
	 */
	static Object field(final Object owner, final String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * @return  the step of the deal script that runs, or null outside the script.
	 */
	static Refreshable step(final BattleScreen battle) throws Exception {
		int step = ((Integer) field(battle, "scriptStep")).intValue();
		// Null also when the step index has run past the end of the script.
		return battle.state == 3 && step < battle.script.length ? battle.script[step] : null;
	}

	/**
	 * Updates the battle, skipping the animations, until the condition holds;
	 * the player at the phone calls or checks, exchanges nothing and lays no word.
	 */
	static void play(final BattleScreen battle, final Condition until) throws Exception {
		// Caps the run at 5000 updates of 100 each, so a condition that never holds fails instead
		// of hanging.
		for (int i = 0; i < 5000; i++) {
			battle.update(100);
			battle.moveCursor(12);
			// Checked after the first key and before the rest, so the condition sees the battle
			// before those keys act on it.
			if (until.holds()) {
				return;
			}
			battle.moveCursor(8);
			battle.moveCursor(6);
			battle.moveCursor(3);
			battle.moveCursor(4);
		}
		throw new AssertionError("the battle never got there: state " + battle.state + " step " + step(battle));
	}

	/**
	 * @return  whether the player's betting chooser is open.
	 */
	static boolean choosing(final Unit player) {
		return player.notice != null && player.notice.isActive();
	}
}
