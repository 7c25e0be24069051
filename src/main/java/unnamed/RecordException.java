/*
 * A checked exception that carries only a message string.
 */
package unnamed;

public final class RecordException extends Exception {
	public RecordException(String s) {
		super(s);
	}
}
