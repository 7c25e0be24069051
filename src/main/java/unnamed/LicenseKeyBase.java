package unnamed;

import java.security.MessageDigest;

/**
 * Clé d'enregistrement d'une machine, tirée des données propres à la machine.
 */
public final class LicenseKeyBase {
	private LicenseKeyBase() {
	}

	/**
	 * @return une clé positive (jamais -1, qui signifie « aucune clé »)
	 */
	public static long decodeKey(String raw) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(raw.getBytes("UTF-8"));
		long key = 0;
		for (int i = 0; i < 8; i++)
			key = (key << 8) | (digest[i] & 255);
		return key & Long.MAX_VALUE;
	}
}
