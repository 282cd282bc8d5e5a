/*
 * Unchecked exception for game errors, with or without a message.
 */
package unnamed;

public final class GameException extends RuntimeException {
    public GameException() {
    }

    public GameException(String description) {
        super(description);
    }
}
