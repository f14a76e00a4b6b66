/**
 * An actor's task that moves it in a line to the given point over the given time.
 */
public final class Move implements Filter {
	private int x;
	private int y;
	private int duration;
	private int elapsed;
	private int startX;
	private int startY;

	public Move(final int x, final int y, final int ms) {
		this.x = x;
		this.y = y;
		this.duration = ms;
		this.elapsed = -1;
	}

	public final boolean run(final Actor actor, final int step) {
		if (this.elapsed < 0) {
			this.startX = actor.posX;
			this.startY = actor.posY;
			this.elapsed = 0;
		}
		this.elapsed += step;
		if (this.elapsed >= this.duration) {
			actor.posX = this.x;
			actor.posY = this.y;
			return true;
		}
		actor.posX = this.startX + (this.x - this.startX) * this.elapsed / this.duration;
		actor.posY = this.startY + (this.y - this.startY) * this.elapsed / this.duration;
		return false;
	}
}
