/*
 * Boots the game once in a headless emulator, then checks three session rules: a battle saved
 * mid-deal reloads from the record store with the same script step, queue, money and letters;
 * quitting a battle drops its save; and a BACK command opens the menu so the 7 key reaches the
 * battle and folds the player. Each test starts its battle at top speed through Phone.begin and
 * drives it with Phone.play until its condition holds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session: saved games, their record store, and the keys.
 */
public class SessionTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
	}

	@Test
	public void aSavedGameComesBackAsItWasLeftAndAfterARestart() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(1, 0, 3, 3));
		// Plays until the fifth script step, index 4, is the one running.
		Phone.play(battle, () -> Phone.step(battle) == battle.script[4]);
		// the step is saved as it starts
		battle.update(100);
		Engine engine = Engine.getInstance();
		byte[] saved = engine.battleData1;
		engine.store();
		// Clearing the field first means the equality check below can pass only if load refills it
		// from the store.
		engine.battleData1 = null;
		engine.load();
		assertArrayEquals(saved, engine.battleData1);
		BattleScreen loaded = BattleScreen.loadFromStore(1);
		loaded.updateAll();
		assertEquals(1, loaded.slot);
		assertEquals(battle.script[4].getClass(), Phone.step(loaded).getClass());
		assertEquals(battle.queue.length, loaded.queue.length);
		for (int i = 0; i < battle.queue.length; i++) {
			assertEquals(battle.queue[i].name, loaded.queue[i].name);
			assertEquals(battle.queue[i].money, loaded.queue[i].money);
			// Compares letter positions 0 to 6 of each unit in both battles.
			for (int k = 0; k < 7; k++) {
				assertEquals(battle.letterFor(battle.queue[i], k), loaded.letterFor(loaded.queue[i], k));
			}
		}
	}

	@Test
	public void aFinishedGameDropsItsSave() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(0, 0, 3, 3));
		Phone.play(battle, () -> battle.state == 3);
		// Reaching state 3 has written a save for slot 0, and quitBattle must both end the battle
		// and remove that save.
		assertNotNull(BattleScreen.loadFromStore(0));
		Engine.getInstance().quitBattle();
		assertNull(Engine.getBattle());
		assertNull(BattleScreen.loadFromStore(0));
	}

	@Test
	public void theKeysReachTheBattleAsTheirCodes() throws Exception {
		GameMIDlet midlet = Phone.start();
		final BattleScreen battle = Phone.begin(BattleScreen.create(0, 0, 3, 3));
		final GameScreen player = (GameScreen) battle.slots[0];
		Phone.play(battle, () -> Phone.choosing(player) && player.canFold());
		// Clears the menu so the next assertion shows that the BACK command alone opened it.
		Engine.getInstance().menu = null;
		midlet.handleCommand(new Command("Menu", Command.BACK, 1));
		assertNotNull(Engine.getInstance().menu);
		midlet.onKeyPressed(Canvas.KEY_NUM7);
		assertTrue(player.folded);
	}
}
