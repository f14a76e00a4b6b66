/**
 * Deals letters to each unit: 1 shared, 2 face up, 3 face down.
 */
public final class CountStep extends StepTask {
	private int count;
	private char type;

	public CountStep(final int count, final char type) {
		this.count = count;
		this.type = type;
	}

	/**
	 * Starts the deal; the shared letters are laid once.
	 */
	public final void start() {
		super.start();
		if (this.type == 1) {
			Engine.getBattle().addShared(this.count);
		}
	}

	public final void apply(final Unit piece) {
		piece.dealLetters(this.count, this.type);
	}

	public final boolean isDoneWith(final Unit piece) {
		return true;
	}
}
