/**
 * A betting round at the low or the high stake. The units act in queue
 * order, skipping those that folded or went all in, round after round until
 * all have acted and the bets are balanced, or one player is left.
 */
public final class FlagStep implements Refreshable {
	private boolean high;
	private int index;
	private boolean acting;
	// true once every unit has had its turn
	private boolean passed;

	public FlagStep(final boolean high) {
		this.high = high;
	}

	public final void start() {
		BattleScreen battle = Engine.getBattle();
		battle.startRound(this.high ? battle.getHighStake() : battle.getLowStake());
		this.index = 0;
		this.acting = false;
		// no betting when only one can still bet and nobody owes
		this.passed = battle.hasOneNotAllIn();
	}

	/**
	 * @return  true when the round is over.
	 */
	public final boolean isDone() {
		BattleScreen battle = Engine.getBattle();
		battle.pollWorker();
		if (this.acting) {
			if (!battle.queue[this.index].hasBet()) {
				return false;
			}
			this.acting = false;
			this.index++;
		}
		for (int n = 0; n <= battle.queue.length; n++) {
			if (battle.hasOneLeft()) {
				return true;
			}
			if (this.index >= battle.queue.length) {
				this.index = 0;
				this.passed = true;
			}
			if (this.passed && battle.isBalanced()) {
				return true;
			}
			Unit unit = battle.queue[this.index];
			if (!unit.folded && !unit.isAllIn()) {
				unit.startBetting();
				this.acting = true;
				return false;
			}
			this.index++;
		}
		return true;
	}
}
