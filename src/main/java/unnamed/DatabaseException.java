package unnamed;

/**
 * Erreur d'accès aux données de la base.
 */
public final class DatabaseException extends Exception {
	public DatabaseException(String message) {
		super(message);
	}
}
