package unnamed;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Recherche des clefs MemoCode USB branchées sur les ports série.
 */
final class DeviceRegistry {
	private DeviceRegistry() {
	}

	/**
	 * Essaie d'ouvrir une clef sur chaque port série libre. Les ports déjà ouverts (clefs déjà
	 * trouvées) sont sautés, si bien qu'une clef n'est rendue qu'une fois tant qu'elle reste
	 * ouverte. Un port qui ne répond pas comme une clef est ignoré.
	 *
	 * @return les clefs ouvertes (ZoneDataFile), vide si aucune
	 */
	static Vector findDevices() {
		Vector devices = new Vector();
		for (Enumeration ports = CommPortIdentifier.getPortIdentifiers(); ports.hasMoreElements();) {
			CommPortIdentifier id = (CommPortIdentifier) ports.nextElement();
			if (id.getPortType() != CommPortIdentifier.PORT_SERIAL || id.isCurrentlyOwned())
				continue;
			try {
				devices.add(new ZoneDataFile(id.getName()));
			} catch (Throwable notAKey) {
				// Port occupé, absent ou sans clef : on passe au suivant
			}
		}
		return devices;
	}
}
