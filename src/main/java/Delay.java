/**
 * An actor's task that waits for the given time.
 */
public final class Delay implements Filter {
	private int remaining;

	public Delay(final int ms) {
		this.remaining = ms;
	}

	public final boolean run(final Actor actor, final int step) {
		this.remaining -= step;
		return this.remaining <= 0;
	}
}
