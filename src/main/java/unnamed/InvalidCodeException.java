package unnamed;

/**
 * Code saisi invalide.
 */
public final class InvalidCodeException extends Exception {
	public InvalidCodeException(String message) {
		super(message);
	}
}
