package unnamed;

/**
 * Chiffrement par flot : AES en mode compteur sur la clé (32 chiffres hexadécimaux) et le
 * vecteur d'initialisation donnés. Chiffrer et déchiffrer sont la même opération, bit à bit, si
 * bien qu'une partie masquée du résultat reste lisible par le portier.
 */
public final class Cipher {
	private final BlockCipher block;
	private final int iv;
	private byte[] keystream = new byte[0];

	public Cipher(String hexKey, int iv) {
		byte[] key = new byte[16];
		byte[] given;
		try {
			given = Base64Codec.hexToBytes(hexKey.length() % 2 == 0 ? hexKey : "0" + hexKey);
		} catch (Exception e) {
			given = new byte[0];
		}
		System.arraycopy(given, 0, key, 0, Math.min(given.length, 16));
		this.block = new AesCipher(key);
		this.iv = iv;
	}

	private synchronized byte[] keystream(int length) {
		if (keystream.length < length) {
			int blocks = (length + 15) / 16;
			byte[] stream = new byte[blocks * 16];
			for (int j = 0; j < blocks; j++) {
				byte[] counter = new byte[16];
				for (int i = 0; i < 4; i++) {
					counter[i] = (byte) (iv >> (24 - 8 * i));
					counter[12 + i] = (byte) (j >> (24 - 8 * i));
				}
				System.arraycopy(block.encryptBlock(counter), 0, stream, j * 16, 16);
			}
			keystream = stream;
		}
		return keystream;
	}

	public byte[] encrypt(byte[] data) {
		byte[] stream = keystream(data.length);
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = (byte) (data[i] ^ stream[i]);
		return result;
	}

	public byte[] decrypt(byte[] data) {
		return encrypt(data);
	}

	public int encrypt(int value) {
		byte[] stream = keystream(4);
		return value ^ ((stream[0] & 255) << 24 | (stream[1] & 255) << 16 | (stream[2] & 255) << 8 | stream[3] & 255);
	}

	public int decrypt(int value) {
		return encrypt(value);
	}
}
