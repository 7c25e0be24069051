package unnamed;

/**
 * Type de portier inconnu.
 */
public final class LoadException extends Exception {
	public LoadException(String message) {
		super(message);
	}
}
