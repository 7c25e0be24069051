package unnamed;

/**
 * Erreur sur un groupe (chargement, enregistrement ou membres).
 */
public final class GroupException extends Exception {
	public GroupException(String message) {
		super(message);
	}
}
