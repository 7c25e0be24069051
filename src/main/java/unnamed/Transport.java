/*
 * Contract for moving bytes: connect, disconnect, timed read at an offset, and write.
 */
package unnamed;

public interface Transport {
	void connect() throws TransportException;
	void disconnect() throws TransportException;
	int	read(byte[] buffer, int offset, int length, int timeout) throws TransportException;
	int write(byte[] buffer) throws TransportException;
}
