package unnamed;

/**
 * Chiffrement par blocs de 16 octets.
 */
public abstract class BlockCipher {
	public abstract byte[] encryptBlock(byte[] block);
}
