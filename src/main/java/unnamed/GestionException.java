package unnamed;

/**
 * Erreur sur les droits d'un gestionnaire (table GERE_BOITIER ou GERE_MENU).
 */
public final class GestionException extends Exception {
	public GestionException(String message) {
		super(message);
	}
}
