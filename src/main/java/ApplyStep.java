/**
 * Step that shows each unit's result and waits for it to finish.
 * Units are skipped when they are finished or the worker has one left.
 */
public final class ApplyStep extends StepTask {

	/**
	 * @param piece the unit being processed.
	 * @return  {@code true} when the unit's result has finished.
	 */
	public final boolean canApply(final Unit piece) {
		if (!Engine.getBattle().hasOneLeft () && !piece.folded) {
			return piece.hasExchanged ();
		}
		return true;
	}

	/**
	 * Starts showing the unit's result.
	 * @param piece the unit to process.
	 */
	public final void apply(final Unit piece) {
		if (!Engine.getBattle().hasOneLeft () && !piece.folded) {
			piece.startExchange();
			return;
		}
	}


}
