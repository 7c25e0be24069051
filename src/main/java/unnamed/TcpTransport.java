/*
 * Implements Transport over a TCP socket. It also holds static routines that search the configured
 * interfaces for a gate box. findPortier builds a ModbusClient over TCP or serial and asks each
 * address from 1 to 254 for its code through AlarmController.readCode. It returns the address
 * whose code equals the box's serial number, or -1. downloadJournal tries each interface
 * registered under a preference key. It saves on the box the first address found, together with
 * that interface's id.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public final class TcpTransport implements Transport {

	private Socket 	socket;
	private InputStream 	input;
	private OutputStream	output;
	
	private String host;
	private int port;
	
	public TcpTransport(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	public TcpTransport() {
	}
	
	@Override
	public void disconnect() throws TransportException {
		// Closing is skipped when there is no socket or it is already closed.
		if (socket != null && !socket.isClosed()) {
			try { 
				socket.close();
			} catch (Exception io) {
				throw new TransportException(io.getMessage());
			}
		}
	}
	
	@Override
	public void connect() throws TransportException {
		try {
			socket = new Socket();
			socket.setSoTimeout(5000);
			// Both the connect and the first reads are limited to 5 seconds.
			socket.connect(new InetSocketAddress(host, port), 5000);
			this.input = socket.getInputStream();
			this.output = socket.getOutputStream();
		
		} catch (Exception io) {
			throw new TransportException(io.getMessage());
		}
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length, int timeout) throws TransportException {
		try {
			// The timeout applies as the socket read timeout. One read may return fewer than
			// length bytes, and expiry surfaces as TransportException.
			socket.setSoTimeout(timeout);
			return input.read(buffer, offset,length);
		} catch (Exception io) {
			throw new TransportException(io.getMessage());
		}
	}
	
	@Override
	public int write(byte[] buffer) throws TransportException {
		try {
			// Seuls les 8 premiers octets (la trame de requête) sont envoyés
			output.write(buffer, 0, 8);
			return 8;
		} catch (Exception io) {
			io.printStackTrace();
			throw new TransportException(io.getMessage());
		}
	}
	
	private static int findPortier(GateBox g, Rs485Interface interfaceInfos) {
		
		ProgressDialog progress = null;
			progress = new ProgressDialog("<HTML><CENTER>Recherche du portier " + g + " sur l'interface<P>" + interfaceInfos + "...");
		
		// The bar's 1..255 range follows the address scan.
		JProgressBar pBar = new JProgressBar(1, 255);
		pBar.setStringPainted(true);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(30,30,30,30);
		gbc.gridx 		= 0;
		gbc.gridy 		= 2;
		gbc.gridwidth 	= 1;
		gbc.gridheight 	= 1;
		progress.getContentPane().add(pBar, gbc);
		progress.pack();
		progress.centerOnScreen();

		// Recherche de l'adresse...
		int i;
		
		ModbusClient mbs = null;
		if (interfaceInfos.tcpIp)
			mbs = new ModbusClient(  new TcpTransport(interfaceInfos.name, interfaceInfos.port), g.jbusAddress);
		else
			mbs = new ModbusClient(  new SerialTransport(interfaceInfos.name), g.jbusAddress);
		
		// The timeout is 100 and then 1999; adding 1899 again gives 3898, which ends the loop, so
		// there are at most two passes.
		for (int timeout = 100; timeout < 2000; timeout +=  1899) {
			
			progress.setVisible(true);
			
			try {
				// The client is opened on each pass because the end of each pass closes it.
				mbs.open();
				mbs.setTimeout(timeout);
			}
			catch (Exception e) {
				progress.dispose();
				JOptionPane.showMessageDialog(null, "Impossible d'utiliser l'interface " + interfaceInfos.name, "Erreur", JOptionPane.ERROR_MESSAGE);
				return -1;
			}
		
			AlarmController ds04  = new AlarmController(mbs);
			
			// An exception at one address, such as a timeout or a bad CRC, just moves the scan on.
			for (i = 1; i < 255; i++) {
				try {
					mbs.slaveAddress = i;
					pBar.setValue(i);
					progress.repaint();
					int code = ds04.readCode();
					if (g.serialNumber == code) {
						progress.setVisible(false);
						progress.dispose();
						mbs.close();
						return i;
					}
				} catch (Exception e) { /* on va vers le suivant */ }
			}
			progress.setVisible(false);
			// Lancement de la recherche approfondie
			try { mbs.close(); } catch (Exception ee) {};
			// After the slow pass (timeout of 500 or more) no prompt is shown; the loop ends and
			// -1 is returned.
			if (timeout >= 500) continue;
			if (JOptionPane.showConfirmDialog(null,
					"Le portier n'a pas été trouvé.\nVoulez-vous effectuer une recherche approfondie ?\n(cela peut prendre du temps)", "Pas de réponse", 
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				progress.dispose();
				return -1;
			}
		}
		progress.dispose();
		return -1;
		
	}
	
	// TODO verifier ce qui se passe si on le demande deux fois (threads)
	public static void downloadJournal(GateBox g) throws SQLException, ConfigException {
		
		// The preference node path is built from two AppConfig values; the default key is "-1".
		String numeroStrategie =  
			Preferences.userRoot().node("velmedex/" + AppConfig.maxRetries + "/" + AppConfig.pageLimit).get("regkey", "-1");
		Rs485Interface[] ifs = Rs485Interface.findByRegKey(numeroStrategie);
		if (ifs.length == 0) {
			JOptionPane.showMessageDialog(null, "Téléchargement impossible : Veuillez configurer les interfaces !",
			"Téléchargement du journal", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		for (int i = 0; i < ifs.length; i++) {
		
			// TODO placer un try catch ici ?
			g.jbusAddress = findPortier(g, ifs[i]);
			if (g.jbusAddress != -1) {
				g.interfaceNo = ifs[i].id;
				g.update();
				return;
			}
		}
		
	}
	

	
}
