/**
 * A task that an actor runs each frame.
 */
public interface Filter {

	/**
	 * @param actor the actor that runs the task.
	 * @param step the time passed since the last frame.
	 * @return  {@code true} when the task is done.
	 */
	boolean run(Actor actor, int step);
}
