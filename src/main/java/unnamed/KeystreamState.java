package unnamed;

/**
 * Etat du générateur congruentiel linéaire qui fournit le flot de StreamCipher : un état de 32
 * bits lu octet par octet, du poids fort au poids faible.
 */
final class KeystreamState {
	int counter;
	int byteIndex;
	long state;
	long multiplier = 1664525L;
	long increment = 1013904223L;
	long modulus = 1L << 32;

	KeystreamState(long seed, byte startIndex) throws SetupException {
		if (seed <= 0 || seed >= modulus)
			throw new SetupException("Graine de chiffrement invalide : " + seed);
		this.state = seed;
		this.byteIndex = startIndex;
		this.counter = 0;
	}
}
