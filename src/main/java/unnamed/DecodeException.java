package unnamed;

/**
 * Erreur de décodage d'une valeur (chiffres hors de la base demandée).
 */
public final class DecodeException extends Exception {
	public DecodeException(String message) {
		super(message);
	}
}
