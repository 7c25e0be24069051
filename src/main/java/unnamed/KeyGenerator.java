package unnamed;

import java.math.BigInteger;

/**
 * Echange de clef de la MemoCode USB : chaque côté envoie G^secret mod P (32 bits) et tire la
 * graine du flot de chiffrement de la valeur reçue, valeur^secret mod P. Les constantes du
 * micrologiciel ne sont pas connues ici ; celles-ci sont partagées avec le simulateur de clef
 * (stubs/KeySimulator.java).
 */
final class KeyGenerator {
	/** Plus grand nombre premier de 32 bits. */
	static final BigInteger P = BigInteger.valueOf(4294967291L);
	static final BigInteger G = BigInteger.valueOf(5);

	private final BigInteger secret;

	KeyGenerator(int secret) {
		this.secret = BigInteger.valueOf(secret);
	}

	/**
	 * @return la valeur à envoyer à la clef, sur 32 bits
	 */
	long nextSeed() {
		return G.modPow(secret, P).longValue();
	}

	/**
	 * @param peer la valeur reçue de la clef (les 32 bits de poids faible comptent)
	 * @return la graine commune du flot de chiffrement
	 */
	long deriveKey(long peer) {
		return BigInteger.valueOf(peer & 0xFFFFFFFFL).modPow(secret, P).longValue();
	}
}
