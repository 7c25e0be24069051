package unnamed;

import java.net.InetAddress;
import java.util.prefs.Preferences;

/**
 * Clé d'enregistrement de cette machine, gardée dans les préférences de l'utilisateur sous la
 * forme hexadécimale qu'enregistre aussi la table HOSTS.
 */
public final class PreferencesKeyGenerator {
	private final Preferences node;

	public PreferencesKeyGenerator(int node, int subNode) {
		this.node = Preferences.userRoot().node("velmedex/" + node + "/" + subNode);
	}

	/**
	 * @return la clé enregistrée, -1 si aucune
	 */
	public long loadKey() {
		try {
			return CodeUtils.parseRadix(node.get("regkey", "-1"), 16);
		} catch (DecodeException e) {
			return -1;
		}
	}

	public void saveKey(long key) throws Exception {
		node.put("regkey", CodeUtils.toRadix(key, 16));
		node.flush();
	}

	/**
	 * Données propres à cette machine dont la clé est tirée au premier lancement.
	 */
	public String getRawKey() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "";
		}
		return host + '|' + System.getProperty("user.name") + '|' + System.currentTimeMillis() + '|' + System.nanoTime();
	}
}
