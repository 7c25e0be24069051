package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Modbus master over a Transport. Every failure, including CRC and framing errors, surfaces as a
 * ModbusException that keeps only the message.
 */
public final class ModbusClient {

	public ModbusClient() {
	}

	private Transport transport;

	/**
	 * A nonzero address makes the client reject replies from any other slave.
	 */
	public int slaveAddress = 0; // 0 signifie "utiliser n'importe quelle
									// adresse"

	public final void setTimeout(int millis) {
		// A negative value restores the 4000 ms default.
		timeout = millis < 0 ? 4000 : millis;
	}

	private int timeout = 4000;

	/**
	 * Discards at most one stale byte with a 10 ms wait; any failure is ignored.
	 */
	private void drain() {
		try {
			byte[] b = new byte[1];
			transport.read(b, 0, 1, 10); // 10 = timeout très court, mais assez
											// raisonnable
		} catch (Exception x) {
			// Peu importe, si rien n'était à lire le read massacre le buffer et
			// c'est tout
			// et si l'appel lève une exception, ça doit être un timeout et donc
			// ça s'est bien passé quand même
		}
	}

	/**
	 * Sends an 8-byte read request for count registers and leaves count result bytes at
	 * buf[0..count). buf must hold 5 + the reply byte count.
	 */
	public final int exchange(byte[] buf, int address, int count)
			throws ModbusException {

		// Attention : count est la taille DEMANDEE !
		buf[0] = (byte) slaveAddress;
		// fonction 0x04 : lecture de registres
		buf[1] = 0x04;
		buf[2] = (byte) (address >> 8);
		buf[3] = (byte) address;
		buf[4] = (byte) (count >> 8);
		buf[5] = (byte) count;
		// The CRC goes into buf[6..7], completing the 8 bytes the transports send.
		CodeGenerator.appendCRC16(buf, 6);
		try {
			// Faut-il vraiment vider le buffer ?
			drain();
			transport.write(buf);
			// Waits 100 ms before reading the reply.
			Thread.sleep(100);
			// Ensuite, recevoir la réponse
			// Tout d'abord lire le SlaveID
			transport.read(buf, 0, 1, timeout);
			if ((buf[0] & 0xFF) != slaveAddress && slaveAddress != 0) {
				throw new ModbusException("Adresse esclave incorrecte ("
						+ buf[0] + ")");
			}
			// Puis la fonction
			transport.read(buf, 1, 1, timeout);
			if (buf[1] != 4) {
				throw new ModbusException("Fonction incorrecte (0x"
						+ Base64Codec.bytesToHex(buf, 1, 1) + ")");
			}
			transport.read(buf, 2, 1, timeout);
			int bytesToGo = buf[2] & 255;
			// The reply needs 3 header bytes, the data and 2 CRC bytes in buf.
			if (5 + bytesToGo > buf.length) {
				throw new ModbusException("Longueur de réponse incorrecte ("
						+ bytesToGo + ")");
			}
			// Enfin 2 CRC + les données
			transport.read(buf, 3, 2 + bytesToGo, timeout);
			byte crc1 = buf[3 + bytesToGo];
			byte crc2 = buf[4 + bytesToGo];
			// The CRC is recomputed in place over header and data, then compared with the two
			// received bytes.
			CodeGenerator.appendCRC16(buf, 3 + bytesToGo);
			if (crc1 != buf[3 + bytesToGo] || crc2 != buf[4 + bytesToGo]) {
				throw new ModbusException("CRC incorrect !");
			}

			/* Si la réponse contient des mots de 16 bits, ne garder que les octets de poids faible */
			int ptrFrom = count == bytesToGo ? 1 : 2;
			int ptrTo = count == bytesToGo ? 3 : 4;
			for (int i = 0; i < count; i++) {
				buf[i] = buf[ptrTo + i * ptrFrom];
			}
			return count;

		} catch (Exception o) {
			throw new ModbusException(o.getMessage());
		}
	}

	/**
	 * Sends function 6 to register 0xFFFE with value 1. The buffer is filled with 0xFF first, so
	 * unread reply bytes stay 0xFF. It checks only address and function, and always returns 1 if
	 * nothing throws.
	 */
	public final int ping() throws ModbusException {
		byte[] pkt = new byte[20];
		pkt[0] = (byte) slaveAddress;
		pkt[1] = 6;
		pkt[2] = (byte) 0xFF;
		pkt[3] = (byte) 0xFE;
		pkt[4] = 0;
		pkt[5] = 1;
		CodeGenerator.appendCRC16(pkt, 6);
		try {
			drain();
			transport.write(pkt);
			for (int i = 0; i < pkt.length; i++)
				pkt[i] = (byte) 0xFF;
			// Ensuite, recevoir la réponse
			// Tout d'abord lire le SlaveID
			transport.read(pkt, 0, 1, timeout);
			if ((pkt[0] & 0xFF) != slaveAddress && slaveAddress != 0)
				throw new ModbusException("Adresse esclave incorrecte");
			// Puis la fonction
			transport.read(pkt, 1, 1, timeout);
			if (pkt[1] != 6)
				throw new ModbusException("Fonction incorrecte (0x"
						+ Base64Codec.bytesToHex(pkt, 1, 1) + ")");
			transport.read(pkt, 2, 1, timeout);
			transport.read(pkt, 3, 4, timeout);
			return 1;
		} catch (Exception o) {
			throw new ModbusException(o.getMessage());
		}
	}

	public final void open() throws ModbusException {
		try {
			transport.connect();
		} catch (Exception o) {
			throw new ModbusException(o.getMessage());
		}
	}

	public final void close() throws ModbusException {
		try {
			transport.disconnect();
		} catch (Exception o) {
			throw new ModbusException(o.getMessage());
		}
	}

	public ModbusClient(Transport transport, int slaveAddress) {
		this.transport = transport;
		this.slaveAddress = slaveAddress;
	}
	
	/**
	 * results[0] counts keys removed, [1] keys absent from the history, [2] keys left. A key is
	 * removed only when found in the history and its end date has passed (a code without end date
	 * stays). The upload runs even if nothing was removed.
	 */
	public static int[] purgeDuplicates(SerialKeyProgrammer ska) throws SQLException, RecordException, DatabaseException {

		int[] results = new int[3]; // supprimés, absents de l'historique, restants

		// Recherche de codes inutiles envoyés deux fois
		Enumeration grpkeys = ska.getPortals().elements();
		while (grpkeys.hasMoreElements()) {
			Portal p = (Portal) grpkeys.nextElement();
			// A copy is walked, so removing a key does not skip the one after it.
			Enumeration k = ((Vector) p.keys.clone()).elements();
			while (k.hasMoreElements()) {
				results[1]++;
				results[2]++;
				HexKey hk = (HexKey) k.nextElement();
				PreparedStatement ps = DatabaseManager
						.getConnection()
						.prepareStatement(
								"SELECT NO_HIST FROM HISTORIQUE WHERE NO_BOITIER"
										+ " = (SELECT NO_BOITIER FROM BOITIER WHERE NO_SERIE = "
										+ p.id + ") AND VALUE = ?;");
				ps.setString(1, CodeHistoryDao.encryptValue(hk.code));
				ResultSet rs;
				if ((rs = ps.executeQuery()).next()) {
					results[1]--;
					HistoryEntry he = new HistoryEntry(rs.getInt(1));

					if (he.endTime != null && he.endTime.isBefore(new DateTime())) {
						p.removeKeyCode(hk);
						results[0]++;
						results[2]--;
					}

				}
				rs.close();
				ps.close();
			}
		}

		// Nettoyage des codes inutiles
		ska.upload();

		return results;
	}
	
}
