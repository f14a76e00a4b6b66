/**
 * Step that runs each unit's exchange and waits for it to finish.
 * Units are skipped when they folded or the battle has one left.
 */
public final class ApplyStep extends StepTask {

	/**
	 * @param piece the unit being processed.
	 * @return  {@code true} when the unit's exchange is over.
	 */
	public final boolean isDoneWith(final Unit piece) {
		// A unit that folded, or any unit once only one is left, counts as done, so the pass moves
		// on without waiting for it.
		if (!Engine.getBattle().hasOneLeft () && !piece.folded) {
			return piece.hasExchanged ();
		}
		return true;
	}

	/**
	 * Starts the unit's exchange.
	 * @param piece the unit to process.
	 */
	public final void apply(final Unit piece) {
		if (!Engine.getBattle().hasOneLeft () && !piece.folded) {
			piece.startExchange();
			return;
		}
	}


}
