package unnamed;

/**
 * Code ou cryptogramme invalide.
 */
public final class CodeException extends Exception {
	public CodeException(String message) {
		super(message);
	}
}
