/**
 * Contract pairing a void start() with a boolean isDone() that callers can poll.
 */
public interface Refreshable {

    void start();

    boolean isDone();

}
