package unnamed;

import gnu.io.CommPortIdentifier;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Recherche des clefs MemoCode USB branchées sur les ports série.
 */
final class DeviceRegistry {
	private DeviceRegistry() {
	}

	/** Fichiers de périphériques série vus à la dernière recherche de getDevices. */
	private static String lastFiles;
	/** Clefs ouvertes par les recherches de getDevices, tant qu'elles restent connectées. */
	private static Vector lastFound = new Vector();

	/**
	 * Clefs nouvellement branchées, pour l'explorateur qui l'appelle toutes les 200 ms.
	 * nrjavaserial 5.2.1 perd des descripteurs de fichiers (fichiers de verrou jamais fermés) à
	 * chaque recherche : celle-ci n'est refaite que si les fichiers de périphériques ont changé
	 * (/dev, où une clef USB apparaît, et les ports de gnu.io.rxtx.SerialPorts), ou si une clef
	 * qu'une recherche a trouvée a été déconnectée depuis. Les clefs encore connectées sont
	 * gardées d'une recherche à l'autre, les déconnectées oubliées. Sans /dev (Windows, sans
	 * fichiers de verrou), elle est refaite à chaque appel.
	 *
	 * @return les clefs ouvertes par la recherche, vide sans recherche
	 */
	static synchronized Vector getDevices() {
		String[] dev = new File("/dev").list();
		String files = Arrays.toString(dev);
		String[] listed = System.getProperty("gnu.io.rxtx.SerialPorts", "").split(File.pathSeparator);
		for (int i = 0; i < listed.length; i++)
			files += new File(listed[i]).exists() ? ' ' + listed[i] : "";
		boolean search = dev == null || !files.equals(lastFiles);
		for (int i = lastFound.size() - 1; i >= 0; i--)
			if (!((SerialKeyProgrammer) lastFound.get(i)).checkConnection()) {
				lastFound.remove(i);
				search = true;
			}
		if (!search)
			return new Vector();
		lastFiles = files;
		Vector found = findDevices();
		lastFound.addAll(found);
		return found;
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
