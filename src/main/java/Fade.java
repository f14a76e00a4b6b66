/**
 * An actor's task that shows or hides it.
 */
public final class Fade implements Filter {
	private boolean visible;

	public Fade(final boolean visible) {
		this.visible = visible;
	}

	public final boolean run(final Actor actor, final int step) {
		actor.visible = this.visible;
		return true;
	}
}
