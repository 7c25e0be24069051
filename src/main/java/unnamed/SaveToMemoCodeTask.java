/*
 * Stores a computed function code on the first MemoCode USB device found. While searching it shows
 * a splash, and it keeps the first device and disconnects the rest. It then offers to run
 * ModbusClient.purgeDuplicates on the kept device before saving. The code goes into the device's
 * portal that equals one built from the box's serial number, or into a new root portal when none
 * matches, and the device is uploaded. Every path after a device is kept disconnects it before
 * reporting success or failure in a dialog.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

final class SaveToMemoCodeTask extends BackgroundTask {
	SaveToMemoCodeTask(final GateBox doorkeeper, final String code) {
		this.doorkeeper = doorkeeper;
		this.code = code;
	}

	@Override
	public final Object doInBackground() {
		SerialKeyProgrammer key = null;

		final SplashDialog splash =
			new SplashDialog("<HTML><CENTER>" +
				"<H1>Recherche de la clef...<BR>" +
				"Veuillez patienter");
		splash.setVisible(true);

		final Vector ports = DeviceRegistry.findDevices();
		// When no device is found, the splash is hidden and the task ends without touching any
		// device.
		if (ports.size() == 0) {
			splash.setVisible(false);
			JOptionPane.showMessageDialog(null, "Aucune clef n'a été trouvée", "Erreur", JOptionPane.ERROR_MESSAGE);

			return null;
		}
		splash.setVisible(false);

		// Keep the first key found, disconnect the others
		for (final Enumeration e = ports.elements(); e.hasMoreElements();)
			if (key == null)
				key = (SerialKeyProgrammer)e.nextElement();
			else
				((SerialKeyProgrammer)e.nextElement()).disconnect();

		// A cleaning failure is logged and reported, and saving continues.
		if (JOptionPane.showConfirmDialog(
			null,
			"Voulez-vous supprimer de cette clef tous les codes expirés ?",
			"Nettoyage",
			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			
			try {
				ModbusClient.purgeDuplicates(key);
			} catch (final Exception ex) {
				AppLogger.instance.severe("Impossible de nettoyer la MemoCode !");
				JOptionPane.showMessageDialog(null, "Erreur lors du nettoyage !", "Erreur", JOptionPane.ERROR_MESSAGE);
			}
		}

		// This Portal carries only the serial number. It is the value matched with equals below
		// and, when nothing matches, becomes the new root portal that holds the code.
		final Portal doorkeeper = new Portal(this.doorkeeper.serialNumber);
		final HexKey code = new HexKey(this.code);

		// Add code to the Portal, if exists in the Serial Key
		Portal portal;
		// Only the first matching portal receives the code, and the return after its upload keeps
		// the code from also being added as a new root portal.
		for (final Enumeration g = key.getPortals().elements(); g.hasMoreElements();)
			if ((portal = (Portal)g.nextElement()).equals(doorkeeper)) {
				portal.addKeyCode(code);

				try {
					key.upload();
				} catch (final Exception ex) {
					key.disconnect();
					JOptionPane.showMessageDialog(null, "Sauvegarde impossible !", "Memocode USB", JOptionPane.ERROR_MESSAGE);
					return null;
				}

				key.disconnect();
				JOptionPane.showMessageDialog(null, "Code sauvegardé dans la clef Memocode USB n°" + key.keyNumber, "Memocode USB", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

		doorkeeper.addKeyCode(code);
		key.rootPortals.add(doorkeeper);

		try {
			key.upload();
		} catch (final Exception ex) {
			key.disconnect();
			JOptionPane.showMessageDialog(null, "Sauvegarde impossible !", "Memocode USB", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		key.disconnect();
		JOptionPane.showMessageDialog(null, "Code sauvegardé dans la clef Memocode USB n°" + key.keyNumber, "Memocode USB", JOptionPane.INFORMATION_MESSAGE);
		return null;
	}

	// Context values, passed when created
	private final GateBox	doorkeeper;
	private final String	code;
}
