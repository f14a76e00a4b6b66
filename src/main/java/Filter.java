/**
 * Test applied to an actor.
 */
public interface Filter {

	/**
	 * @param item the actor to test.
	 * @param index a value passed along with the actor.
	 * @return  {@code true} if the filter accepts the actor.
	 */
	boolean accept(Actor item, int index);
}
