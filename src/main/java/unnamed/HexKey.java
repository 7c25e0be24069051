package unnamed;

/**
 * <code>HexKey</code> repräsentiert einen Code in der hexadezimalen Darstellung.
 *
 * @see            unnamed.SerialKeyProgrammer
 */
public final class HexKey {
	/** Die Darstellung des Codes als Folge von bis zu 10 Hexadezimalziffern. */
	public String	code;
	
	/**
	 * Konstruiert ein Key-Objekt aus der angegebenen Hexadezimal-Repräsentation.
	 *
	 * @param  code  die Hexadezimal-Zahlen-Folge
	 */
	public HexKey(String code) {
		this.code = code;
	}
	/**
	 * Erzeugt ein Duplikat von this und liefert es zurück.
	 *
	 * @return  das Duplikat von this
	 */
	@Override
	public final Object clone() {
		return new HexKey(code);
	}

	/**
	 * Wandelt das Byte-Array in die entsprechende Hexadezimal-Repräsentation um.
	 *
	 * @param  bytes  das umzuwandelnde Byte-Array
	 */
	public HexKey(byte[] bytes) {
		StringBuffer buffer	=	new StringBuffer();
		
		try {
			// The digit table has no E or F, so a nibble of 14 or 15 throws and ends the code
			// there. For example, {0x12, 0x34, 0xF5, ...} gives "1234".
			for(int index=0; index<5; index++) {
				// Zerlege jedes der fünf Bytes in zwei Hexadezimal-Zeichen
				buffer.append("0123456789ABCD".substring((bytes [index] >> 4) & 0xf, ((bytes [index] >> 4) & 0xf) + 1));
				buffer.append("0123456789ABCD".substring (bytes [index] & 0xf, (bytes [index] & 0xf) + 1));
			}
		}
		
		// Ein Halbbyte ohne Zeichen (E, F) oder ein zu kurzes Array beendet den Code vorzeitig
		catch(Exception exception) {}
		
		code = buffer.toString();
	}
	/**
	 * Wandelt diesen Code in ein entsprechendes Byte-Array um.
	 *
	 * @return  die Byte-Repräsentation des Codes
	 */
	public final byte[] toBytes() {
		// Nicht belegte Halbbytes bleiben 0xF
		byte[]	bytes	=	new byte [] {-1, -1, -1, -1, -1};
		// Codes longer than ten characters overflow the five bytes. For example, "12A" gives
		// {0x12, 0xAF, 0xFF, 0xFF, 0xFF}.
		char[]	code	=	this.code.toCharArray();
		
		// Gehe den String ein Zeichen nach dem anderen durch
		for(int index=0; index<code.length; index++)
			/* Bei gerader Position wird die obere Hälfte des Bytes gesetzt,
			   bei ungerader Position die untere Hälfte. */
			bytes [index >> 1] &= ((index & 0x1) == 0) ?
				((byte)((byte) "0123456789ABCD".indexOf(code [index]) << 4 | 0xf)) :
				((byte)((byte) "0123456789ABCD".indexOf(code [index]) | bytes[index >> 1] & 0xf0));
		
		return bytes;
	}
	/**
	 * Keys are equal when their code strings are equal, compared case-sensitively.
	 * Portal.addKeyCode relies on this to skip duplicates.
	 */
	@Override
	public final boolean equals(Object obj) {
		// Wenn obj nicht vom Typ HexKey ist, liefere false
		if((obj instanceof HexKey) != true)
			return false;
		
		// Vergleiche die Zahlen-Folgen
		return code.equals(((HexKey) obj).code);
	}
	@Override
	public final int hashCode() {
		return (code == null) ? 0 : code.hashCode();
	}
	@Override
	public final String toString() {
		return code;
	}
}
