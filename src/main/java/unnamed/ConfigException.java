package unnamed;

/**
 * Erreur de configuration (portier, interface ou planning introuvable ou invalide).
 */
public final class ConfigException extends Exception {
	public ConfigException(String message) {
		super(message);
	}
}
