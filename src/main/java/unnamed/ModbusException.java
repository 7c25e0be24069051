package unnamed;

/**
 * Erreur de dialogue JBUS (Modbus) avec un portier ; seul le message est conservé.
 */
public final class ModbusException extends Exception {
	public ModbusException(String message) {
		super(message);
	}
}
