/*
 * Boots the phone once, then drives battles through the Phone helpers and key codes to check
 * FlagStep's betting round, the side-pot split, Rule's thresholds and Move. Some tests play to
 * state 3 and then set money, bets and scores by hand, so that the result can be worked out
 * exactly.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Betting rounds, the pot, the computer players' rule and the animations.
 */
public class DealTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
	}

	@Test
	public void aRaiseMakesTheOthersActAgainUntilTheBetsAreBalanced() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(0, 0, 3, 3));
		final GameScreen player = (GameScreen) battle.slots[0];
		// not the first to act, so that those before it must answer the raise
		Phone.play(battle, () -> Phone.choosing(player) && player.canRaise() && battle.queue[0] != player);
		// The round is kept so that the play below runs until the step moves past it, which
		// FlagStep.isDone allows only once the bets are balanced or one player is left.
		final Refreshable round = Phone.step(battle);
		battle.moveCursor(9);
		int raised = player.bet;
		assertEquals(battle.getHighestBet(), raised);
		Phone.play(battle, () -> Phone.step(battle) != round);
		for (int i = 0; i < battle.queue.length; i++) {
			Unit unit = battle.queue[i];
			assertTrue(unit.folded || unit.isAllIn() || unit.bet == battle.getHighestBet());
		}
	}

	@Test
	public void skipsThoseWhoFoldedOrWentAllIn() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(0, 0, 3, 3));
		Phone.play(battle, () -> battle.state == 3);
		Unit folded = battle.queue[0];
		Unit allIn = battle.queue[1];
		folded.folded = true;
		// A bet equal to its money makes this unit all in, and the notices are cleared so that
		// afterwards a notice marks only a unit the round asked to bet.
		allIn.bet = allIn.money;
		for (int i = 0; i < battle.queue.length; i++) {
			battle.queue[i].notice = null;
		}
		FlagStep round = new FlagStep(false);
		round.start();
		while (!round.isDone()) {
			battle.moveCursor(12);
			battle.moveCursor(8);
		}
		assertNull(folded.notice);
		assertNull(allIn.notice);
		assertNotNull(battle.queue[2].notice);
		assertNotNull(battle.queue[3].notice);
	}

	@Test
	public void splitsThePotWithAnAllInPlayerIntoSidePots() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(0, 0, 2, 3));
		Phone.play(battle, () -> battle.state == 3);
		int[] money = { 10, 60, 60 };
		int[] bets = { 10, 30, 30 };
		int[] scores = { 20, 15, 5 };
		for (int i = 0; i < 3; i++) {
			battle.queue[i].money = money[i];
			battle.queue[i].bet = bets[i];
			battle.queue[i].wordScore = scores[i];
		}
		// With money 10, 60, 60 and bets 10, 30, 30, each ends with money minus bet plus winnings:
		// 10 - 10 + 30, 60 - 30 + 40 and 60 - 30 + 0.
		battle.nextState = 4;
		battle.update(100);
		// the best word takes what all could match (3 x 10), the next best the rest (2 x 20)
		assertEquals(30, battle.queue[0].money);
		assertEquals(70, battle.queue[1].money);
		assertEquals(30, battle.queue[2].money);
		assertEquals(0, battle.getPot());
	}

	@Test
	public void theRuleFoldsWeakHandsAndRaisesStrongOnes() {
		Rule rule = Rule.of(1);
		// The draws cannot change these: folds(-50, false) gives at most -50 + 19 = -31, below
		// -30, and raises(50, false, false) gives at least 50 - 19 = 31, above 20.
		for (int i = 0; i < 20; i++) {
			assertTrue(rule.folds(-50, false));
			assertFalse(rule.folds(50, true));
			assertTrue(rule.raises(50, false, false));
			assertFalse(rule.raises(-50, true, false));
		}
	}

	@Test
	public void aMoveEndsAtItsTargetAfterItsTime() {
		Actor label = new FloatingLabel(1, "A");
		label.addTask(new Move(100, 50, 1000));
		// Halfway through 1000 ms, x is start + 100 * 500 / 1000, so these asserts rely on the
		// label starting at 0, 0.
		label.runTasks(500);
		assertEquals(50, label.posX);
		assertEquals(25, label.posY);
		label.runTasks(500);
		assertEquals(100, label.posX);
		assertEquals(50, label.posY);
		assertFalse(label.hasTasks());
	}
}
