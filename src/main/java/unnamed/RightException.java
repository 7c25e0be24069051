package unnamed;

/**
 * Erreur sur un droit d'accès (table DROIT).
 */
public final class RightException extends Exception {
	public RightException(String message) {
		super(message);
	}
}
