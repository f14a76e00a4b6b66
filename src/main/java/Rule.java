/**
 * How a computer player of a level plays: the rarest words it knows, the
 * score its hands aim at, and when it folds or raises. A higher level knows
 * rarer words and aims higher.
 */
public final class Rule {
	private static Rule[] levels;

	private int id;
	/** the score an average hand of this level aims at */
	public int base;
	/** the lowest word level (0 rare .. 2 common) this level knows */
	public int minLevel;

	private Rule(final int id, final int base, final int minLevel) {
		this.id = id;
		this.base = base;
		this.minLevel = minLevel;
	}

	public static final Rule of(final int id) {
		if (levels == null) {
			levels = new Rule[] { new Rule(0, 6, 2), new Rule(1, 8, 1), new Rule(2, 10, 0) };
		}
		return levels[id];
	}

	public final int getId() {
		return this.id;
	}

	/**
	 * @return  the score this hand aims at: from half to one and a half times the base.
	 */
	public final int getTarget() {
		return this.base / 2 + Engine.random(this.base + 1);
	}

	/**
	 * Fold? A weak hand folds, more readily when calling puts all in.
	 * @param percent how far the hand's aim lies above the base.
	 * @param allIn whether calling takes all the player's money.
	 */
	public final boolean folds(final int percent, final boolean allIn) {
		return percent + Engine.random(20) < (allIn ? 0 : -30);
	}

	/**
	 * Raise? A strong hand raises; it opens the betting more readily, and goes all in less readily.
	 * @param percent how far the hand's aim lies above the base.
	 * @param opening whether nobody has bet yet.
	 * @param allIn whether raising takes all the player's money.
	 */
	public final boolean raises(final int percent, final boolean opening, final boolean allIn) {
		return percent - Engine.random(20) > (allIn ? 40 : opening ? 10 : 20);
	}
}
