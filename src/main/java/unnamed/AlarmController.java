/*
 * Reads a device's identifying code and its event history through a ModbusClient, and resets it
 * with a long-timeout ping. readCode, readRecordBytes and readHistory all use one 256-byte buffer
 * that each exchange overwrites, so calls on one instance must not overlap.
 */
package unnamed;

public final class AlarmController extends AbstractDevice {

	private ModbusClient client;
	private byte[] buffer = new byte[256];
	// Codes d'erreurs connus
	private static final short[] abusAlarms = new short[] {
		'a',	'b',	'c',	'd',	'e',	'f',	0x108,	
		0x109,	0x10A,	0xED,	0x10B,	0x10C,	0x10D,	0x10E,	
		0x10F,	0x110,	0xEE,	0xEF,	0xF0,	0xF1,	0xF2,	0xF3,	
		0xF4,	'g',	0x111,	0x112,	0x113,	'h',	0x114,	0x115,	
		'i',	'j',	'k',	'l',	'm',	'n',	'o',	'p',	0x116,	
		0x117,	0x118,	0x119,	0x11A,	0x11B,	0x11C,	0x11D,	
		0x11E,	0x11F,	0x120,	0x121,	0x122,	0xF5,	0xF6,	
		0xF7,	0xF8,	0xF9,	'q',	'r',	's',	't',	'u',	'v'};
	private static final short portierAlarms[] = new short[] {'N', 'O', 'P', 'Q', 'R', 'S'};
	private static final short switchAlarms[] = new short[] {'@', 'B', 'D', 'F', 'H', 'J', 'L'};
	private static final String[] statusLabels = new String[] {"Alarme active.  ",
		"Alarme inactive.",
		"Desactiver(VAL)?",
		"Activer(VAL)?"
		};

	public AlarmController(ModbusClient ds04) {
		client = ds04;
	}

	public final int readCode() throws ModbusException {
		client.exchange(buffer, 0x0020, 0x10);
		// Treats the first six returned bytes as decimal digits, most significant first: bytes
		// 1,2,3,4,5,6 give 123456.
		return buffer[0] * 100000 + buffer[1] * 10000 + buffer[2] * 1000
				+ buffer[3] * 100 + buffer[4] * 10 + buffer[5];
	}

	private byte[] readRecordBytes(int no) throws ModbusException {
		// Only the low 10 bits of the record number go into the address, so record 5 reads 0xF005.
		client.exchange(buffer, 0xF000 | (no & 1023), 0x000B);
		// The record is copied out because the next exchange overwrites the shared buffer.
		byte[] b = new byte[0x000B];
		for (int i = 0; i < 0x0B; i++)
			b[i] = buffer[i];
		return b;
	}

	public final EventRecord[] readHistory() throws ModbusException, DateException {
		EventRecord r;
		EventRecord[] journal = new EventRecord[1001];
		int ptr = 0;
		client.exchange(buffer, 0xFFFF, 2);
		// Two bytes give an unsigned big-endian pointer: 0x01,0x2C give 300.
		ptr = ((buffer[0] & 255) << 8) + (buffer[1] & 255);
		int _ptr = ptr;
		int _no = 0;
		int ms = 59;
		DateTime lastDate = new DateTime();

		do {
			// The records form a ring that is read newest first, wrapping from 0 to 999.
			if (ptr == 0)
				ptr = 999;
			else
				ptr--;
			// Pour une lecture dans l'autre sens !
			journal[_no++] = r = new EventRecord(readRecordBytes(ptr));
			// Records that share a timestamp get seconds 58, 57 and so on, which keeps them in
			// order. The loop stops at event code -1 or once it is back at the start pointer.
			if (r.timestamp == null || !r.timestamp.sameAs(lastDate))
			{
				ms = 59;
				lastDate = r.timestamp;
			}
			else r.timestamp.setSecond(--ms);
		} while ((int)r.eventCode != -1 && ptr != _ptr);

		// When every slot of the array is filled, it is returned as is.
		if (_no == journal.length)
			return journal;

		EventRecord[] temp = new EventRecord[_no];
		for (int i = 0; i < _no; i++)
			temp[i] = journal[i];
		return temp;
	}

	public final void reset() throws ModbusException {
		// Raises the timeout to 15 s for the ping only; setTimeout(-1) puts back the 4000 ms
		// default even if the ping throws.
		client.setTimeout(15000);
		try {
			client.ping();
		} finally {
			client.setTimeout(-1);
		}
	}
}
