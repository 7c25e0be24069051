package unnamed;

/**
 * Conversions de nombres entre bases (codes, clés, identifiants).
 */
public final class CodeUtils {
	private CodeUtils() {
	}

	/**
	 * Ecrit la valeur dans la base donnée, en majuscules (base 14 : 0123456789ABCD).
	 */
	public static String toRadix(long value, int radix) {
		return Long.toString(value, radix).toUpperCase();
	}

	/**
	 * Lit une valeur écrite dans la base donnée.
	 * @throws DecodeException si un chiffre n'appartient pas à la base
	 */
	public static long parseRadix(String digits, int radix) throws DecodeException {
		try {
			return Long.parseLong(digits.trim(), radix);
		} catch (NumberFormatException e) {
			throw new DecodeException("Valeur invalide en base " + radix + " : " + digits);
		}
	}

	/**
	 * Nombre de chiffres de la base nécessaires pour écrire une valeur de bits bits.
	 */
	public static int codeLength(int bits, int radix) {
		int length = 0;
		java.math.BigInteger reach = java.math.BigInteger.ONE;
		final java.math.BigInteger target = java.math.BigInteger.ONE.shiftLeft(bits);
		while (reach.compareTo(target) < 0) {
			reach = reach.multiply(java.math.BigInteger.valueOf(radix));
			length++;
		}
		return length;
	}
}
