/*
 * A checked exception, with a message only, thrown by Transport implementations.
 */
package unnamed;

public final class TransportException extends Exception {
	public TransportException(String s) {
		super(s);
	}
}
