package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/** Sauvegarde le code d'accès dans Memocode */
final class MemocodeSaveTask extends BackgroundTask {

    // Code d'accès à sauvegarder
    private final String keyName;
    private final AccessRight accessRight;

    MemocodeSaveTask(String code, AccessRight r) {
	keyName = code;
	accessRight = r;
    }

    @Override
    public final Object doInBackground() {
	Vector keys = null;
	SerialKeyProgrammer feeder = null;
	SplashDialog splash = new SplashDialog("<HTML><CENTER><H1>Recherche de la clef"
		+ "...<BR>Veuillez patienter");
	splash.setVisible(true);
	keys = DeviceRegistry.findDevices();
        // With no key found the task ends with an error and nothing is written.
        if (keys.size() == 0) {
            splash.setVisible(false);
            JOptionPane.showMessageDialog(
                    null, 
                    "Aucune clef n'a été trouvée",
                    "Erreur",
                    JOptionPane.ERROR_MESSAGE
                );
            return null;
        }
        splash.setVisible(false);
        Enumeration e = keys.elements();
        // Only the first key found is programmed; every other one is released right away.
        while (e.hasMoreElements())
            if (feeder == null)
                // La première clef trouvée est utilisée
                feeder = (SerialKeyProgrammer) e.nextElement();
            else
                // Les autres sont libérées
                ((ZoneDataFile) e.nextElement()).disconnect();
        // On demande s'il faut nettoyer la clef
        int rep = JOptionPane.showConfirmDialog(
                null, 
                "Voulez-vous supprimer de cette clef tous les codes expirés ?",
                "Nettoyage",
                JOptionPane.YES_NO_OPTION
            );
        if (rep == JOptionPane.YES_OPTION) {
            // Suppression des codes expirés
            try {
                // A cleanup failure is logged and shown, but the save still goes ahead.
                ModbusClient.purgeDuplicates(feeder);
            } catch (Exception e1) {
                AppLogger.instance.severe("Impossible de nettoyer la MemoCode !");
                JOptionPane.showMessageDialog(
                        null, 
                        "Erreur lors du nettoyage !",
                        "Erreur",
                        JOptionPane.ERROR_MESSAGE
                    );
            }
        }
        // The code is stored for the box itself, then for each clone id, and only then uploaded in
        // a single write.
        try {
            // D'abord le boitier
            storeCode(keyName, accessRight.gateBox.serialNumber, feeder);
            // on enregistre les boitiers associés dans la clef
            int ids[] = ((GateBox) accessRight.gateBox).getCloneIds();
            for (int i=0; i < ids.length; i++)
        	storeCode(keyName, ids[i], feeder);
            // On écrit dans la clef
            feeder.upload();
            // On libère la clef
            feeder.disconnect();
        } catch (Exception err) {
            try { feeder.disconnect(); } catch (Exception ignored) { }
            JOptionPane.showMessageDialog(
        	    null, 
        	    "Sauvegarde impossible !",
        	    "Memocode USB",
        	    JOptionPane.ERROR_MESSAGE
        	);
            return null;
        }
        JOptionPane.showMessageDialog(
                null, 
                "Code sauvegardé dans la clef Memocode USB n°" + feeder.keyNumber,
                "Memocode USB",
                JOptionPane.INFORMATION_MESSAGE
        );
	return null;
    }

    /**
     * Keeps one Portal per box on the key: the key is added to an equal Portal, at the top or in a
     * zone, if one exists, else a new Portal is appended to rootPortals.
     */
    private static void storeCode(String keyName, int boxNum, SerialKeyProgrammer feeder) {
	Portal portal = new Portal(boxNum);
	{
	    HexKey hk = new HexKey(keyName);
	    boolean found = false;
	    Enumeration e = feeder.getPortals().elements();
	    while (e.hasMoreElements()) {
		Portal p = (Portal) e.nextElement();
		if (p.equals(portal)) {
		    p.addKeyCode(hk);
		    found = true;
		    break;
		}
	    }
	    if (!found) {
		portal.addKeyCode(hk);
		feeder.rootPortals.add(portal);
	    }
	}
    }
}
