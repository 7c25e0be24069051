package unnamed;

/**
 * Type de code introuvable ou invalide.
 */
public final class TypeCodeException extends Exception {
	public TypeCodeException(String message) {
		super(message);
	}
}
