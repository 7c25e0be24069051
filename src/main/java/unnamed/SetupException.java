package unnamed;

/**
 * Erreur d'initialisation du flux de chiffrement.
 */
public final class SetupException extends Exception {
	public SetupException(String message) {
		super(message);
	}
}
