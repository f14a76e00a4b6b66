/**
 * Runs a step over each unit of the battle's queue in turn: the step is
 * started with {@link #apply} and then polled with {@link #isDoneWith} until
 * it reports completion, after which the next unit follows.
 */
public abstract class StepTask implements Refreshable {
	private int index;
	private boolean needsStart;

	protected StepTask() {
	}

	/**
	 * Restarts the pass at the first unit.
	 */
	public void start() {
		this.index = 0;
		this.needsStart = true;
	}

	/**
	 * Advances the pass.
	 * @return true when all units have been handled.
	 */
	public final boolean isDone() {
		// Once a unit finishes, the loop starts the next unit in the same call, so no frame passes
		// between units.
		while (this.index < Engine.getBattle().queue.length) {
			Unit current = Engine.getBattle().queue[index];
			if (this.needsStart) {
				apply(current);
				this.needsStart = false;
				return false;
			} else if (isDoneWith(current)) {
				if (advance()) {
					return true;
				}
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts the step on the given unit.
	 * @param piece the unit to process.
	 */
	public abstract void apply(Unit piece);

	/**
	 * Returns whether the step on the given unit is done.
	 * @param piece the unit being processed.
	 * @return true when the pass may move on.
	 */
	public abstract boolean isDoneWith(Unit piece);

	// moves to the next unit; returns true when the queue is exhausted
	private boolean advance() {
		// pollWorker runs once for each finished unit, before the index moves on.
		Engine.getBattle().pollWorker();
		index++;
		if (index >= Engine.getBattle().queue.length) {
			// needsStart is left false here, so start() must be called before another pass.
			return true;
		}
		needsStart = true;
		return false;
	}
}
