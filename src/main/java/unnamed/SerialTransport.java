/*
 * Implements Transport over a serial port, and holds a static routine that exports a planning as
 * files. connect opens the named port at 38400 baud, 8N1, with DTR on and a 20 ms receive timeout.
 * read polls one byte at a time under a timeout that counts from the last byte. write sends the
 * 8-byte request between RTS toggles. exportPlanning writes one file for each clone box and then
 * one for the box itself. It then either passes the files to ShellLauncher or moves them to a
 * folder the user picks.
 */
package unnamed;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class SerialTransport implements Transport {

	private String portName;
	private int baudRate = 38400;	// vitesse par défaut Baud
	
	public SerialTransport(String portName) {
		this.portName = portName;
		baudRate = 38400;	// vitesse par défaut Baud
	}

	public SerialTransport() {
	}

	private SerialPort port;
	private InputStream input;
	private OutputStream output;
	
	@Override
	public void disconnect() {
		if (port != null) {
			port.close();
			port = null;
		}
	}
	
	
	@Override
	public void connect() throws TransportException {
		try {
			// If a port is already open, connect does nothing.
			if (port != null) return;
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
			port = (SerialPort)portId.open("JBUS", 3000);
			port.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			port.setDTR(true);
			// Without a receive timeout a read blocks until a byte comes, and the timeouts of
			// read() below (and ModbusClient's drain) would never expire on a quiet line.
			port.enableReceiveTimeout(20);
			output = port.getOutputStream();
			input = port.getInputStream();
			
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure a half-opened port is closed, so the next connect starts over.
			if (port != null) {
				port.close();
				port = null;
			}
			throw new TransportException(e.getMessage());
		}
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length, int timeout) throws TransportException {
		int read = offset;
		long startTime = System.currentTimeMillis();
		// Loop tant que le timeout n'est pas écoulé
		while (System.currentTimeMillis() - startTime < timeout && read < offset + length) {
			try { 
				if (input.read(buffer, read, 1) == 1) {
					read++;
					startTime = System.currentTimeMillis();
				}
			} catch (Exception ee) { throw new TransportException(ee.getMessage()); }
		}
		
		// A short read returns its count; only receiving zero bytes counts as failure.
		if (read == offset) throw new TransportException("Read timed out");
		
		return read - offset;
		
	}
	
	/**
	 * N'envoie que les 8 premiers octets du buffer, encadrés par le signal RTS
	 */
	@Override
	public int write(byte[] buffer) throws TransportException {
		try {
			port.setRTS(true);
			// The 4 ms pauses keep RTS raised a little before the first byte and after the last
			// one.
			try { Thread.sleep(4); } catch (Exception e) { }
			output.write(buffer, 0, 8);
			try { Thread.sleep(4); } catch (Exception e) { }
			port.setRTS(false);
			return 8;
		} catch (Exception e) { throw new TransportException(e.getMessage());}
	}
	
	
	
	
	public static void exportPlanning(Planning c) throws IOException, SQLException, FileFormatException, ConfigException {

		// A null planning shows an error and returns without throwing.
		if (c == null) {
			JOptionPane.showMessageDialog(null, "Ce portier n'a pas de planning en cours !", "Export impossible", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		c.reload();
		GateBox b = GateBox.getBox(c.boxId);
		int i = 0;
		// Par défaut, envoyer dans le répertoire courant
		String targetDir = ".";
		int[] clones = b.getCloneIds();
		
		// With no installer, the folder is chosen before any file is written, so cancelling leaves
		// nothing behind.
		if (!ShellLauncher.isAvailable()) {
			JOptionPane.showMessageDialog(null,
				"Il semble que le PalmDesktop(c) ne soit pas installé sur ce système.\n" +
				"Il est impossible d'envoyer automatiquement les données vers le Palm.\n" +
				"Elles vont donc être stockées dans un fichier, veuillez synchroniser\n" +
				"ce fichier avec un Palm, puis utiliser l'application MultiCnf\n" +
				"pour transférer les données sur le portier.",
							"Export manuel", JOptionPane.INFORMATION_MESSAGE);
			JFileChooser choose = new JFileChooser();
			choose.setDialogType(JFileChooser.SAVE_DIALOG);
			choose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			choose.setFileFilter(new ExportFolderFilter());
			int returnValue = choose.showSaveDialog(null);
			File c_dir = null;
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				c_dir = choose.getSelectedFile();
				// If the selection is not a directory, its parent folder is used.
				targetDir = (c_dir.isDirectory() ? c_dir.getCanonicalPath() : c_dir.getParent());
				
			} else {
				targetDir = null;
			}
			if (targetDir == null) {
				JOptionPane.showMessageDialog(null, "Export annulé !", "Export annulé", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		String[] pdbs = new String[clones.length+1];
		try {
			for (i = 0; i < clones.length; i++) {
				// boxId is set to each clone's box number before its export, and the file is named
				// after the clone's serial.
				c.boxId = GateBox.getBoxBySerial(clones[i]).boxNumber;
				c.exportFile("gabarit" + clones[i]);
				pdbs[i] = "gabarit" + clones[i] + ".pdb";
			}
		} catch (Exception e) {
			// exportFile a enregistré le planning sous le numéro du clone : on le rend au portier
			c.boxId = b.boxNumber;
			// On failure the box's own number is restored and saved before the exception is thrown
			// again.
			c.update();
			throw e;
		}
		
		// The box's own file is written last and takes the final slot of pdbs.
		c.boxId = b.boxNumber;
		c.exportFile("gabarit" +  b.serialNumber);
		pdbs[clones.length] = "gabarit" +  b.serialNumber + ".pdb";
		
		if (ShellLauncher.isAvailable()) {
			ShellLauncher.quickInstall(pdbs);
			// After the handoff the local files are deleted.
			for (i = 0; i < pdbs.length; i++) (new File(pdbs[i])).delete();
			JOptionPane.showMessageDialog(null,
						"Export effectué !\nVeuillez synchroniser votre palm, puis utiliser l'application\nMultiCnf pour synchroniser le portier.",
						"Export effectué", JOptionPane.INFORMATION_MESSAGE);
		} else {
			File targetDirF = new File(targetDir);
			for (i = 0; i < pdbs.length; i++) {
				copyFile(new File(pdbs[i]), targetDirF);
			}
			JOptionPane.showMessageDialog(null,
					"Export effectué !", "Export effectué", JOptionPane.INFORMATION_MESSAGE);
		}
					
	}
	
	private static void copyFile(File src, File destDir) throws IOException {
		// The target keeps the source's file name inside destDir.
		File dest = new File(destDir, src.getName());
		// The file is already in place: nothing to copy, and it must not be deleted.
		if (dest.getCanonicalFile().equals(src.getCanonicalFile())) return;
		FileInputStream in = new FileInputStream(src);
		try {
			FileOutputStream out = new FileOutputStream(dest);
			try {
				int b = 0;
				while ((b = in.read()) != -1) {  out.write(b); }
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// The source is removed only after a complete copy. deleteOnExit also schedules it for
		// removal at JVM exit.
		src.deleteOnExit();
		src.delete();
	}
	
}
