// Stand-in for the "MemoCode USB" code key, the USB-serial key that carries access codes to the
// doors and that the program reads and writes through SerialKeyProgrammer / ZoneDataFile
// (MemoCode USB > Explorer, saving codes to the key).
// It answers the program's own exchanges from its own stored content: a zone table (pages
// 253-255) and a flash image (pages 0-127) holding portals (doors by serial number, at the root
// or in a zone), their codes and unassigned codes. Page writes change that content, so what the
// program saves can be read back.
// The real key's handshake constants are not in the program's tree: the handshake and the
// stream cipher here follow the program's own bytes and the constants of its KeyGenerator and
// KeystreamState (a 32-bit Diffie-Hellman, then a linear congruential keystream). A real key
// would need the firmware's own constants.
//
//   socat pty,raw,echo=0,link=/tmp/ttyMEMO0 pty,raw,echo=0,link=/tmp/ttyMEMO1 &
//   java stubs/KeySimulator.java /tmp/ttyMEMO1 [--number N] [--name TEXT] [--empty]
//   java -Dgnu.io.rxtx.SerialPorts=/tmp/ttyMEMO0 -jar target/sesame-1.0.jar
//
// Default content: Zone 0 with door 222222 (code 7654321), an empty Zone 1, door 123456 at the
// root (codes 1234567 and 2345678) and the unassigned code 5555. --empty starts blank.
// Prints "ready" once the device is open, then "written" after each change of content.
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class KeySimulator {
	// Same constants as the program's KeyGenerator and KeystreamState
	static final BigInteger P = BigInteger.valueOf(4294967291L);
	static final BigInteger G = BigInteger.valueOf(5);
	static final long MULTIPLIER = 1664525L, INCREMENT = 1013904223L, MODULUS = 1L << 32;

	static final byte[] flash = new byte[4096];
	static final byte[] table = new byte[96];
	static int keyNumber = 4242;
	static String name = "memocode v1.07";

	// keystream state, null before the handshake
	static Long state;
	static int byteIndex;

	static void xor(byte[] data, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			byte k = (byte) ((state >> (24 - (byteIndex << 3))) & 0xFF);
			if (byteIndex < 3)
				byteIndex++;
			else {
				byteIndex = 0;
				state = (MULTIPLIER * state + INCREMENT) % MODULUS;
			}
			data[i] ^= k;
		}
	}

	/** Nibbles of the base-14 digits 0-9A-D, 0xF for the unused ones (see HexKey). */
	static byte[] code(String digits) {
		byte[] b = new byte[5];
		Arrays.fill(b, (byte) 0xFF);
		for (int i = 0; i < digits.length(); i++) {
			int v = "0123456789ABCD".indexOf(digits.charAt(i));
			b[i >> 1] = (byte) ((i & 1) == 0 ? (v << 4) | (b[i >> 1] & 0x0F) : (b[i >> 1] & 0xF0) | v);
		}
		return b;
	}

	/** Builds the default content in the layout ZoneDataFile reads. */
	static void defaultContent() {
		// zone table: [level, parent offset or 0xFF], two root zones
		table[0] = 0;
		table[1] = (byte) 0xFF;
		table[2] = 0;
		table[3] = (byte) 0xFF;
		flash[0] = 4;
		String[][] portals = { { "123456", "255", "1234567", "2345678" }, { "222222", "0", "7654321" } };
		int p = 7, k = 7 + 6 * portals.length;
		flash[1] = (byte) (k >> 8);
		flash[2] = (byte) k;
		for (String[] portal : portals) {
			int serial = Integer.parseInt(portal[0]);
			flash[p++] = (byte) (serial >> 16);
			flash[p++] = (byte) (serial >> 8);
			flash[p++] = (byte) serial;
			flash[p++] = (byte) Integer.parseInt(portal[1]);
			flash[p++] = (byte) (k >> 8);
			flash[p++] = (byte) k;
			for (int i = 2; i < portal.length; i++) {
				System.arraycopy(code(portal[i]), 0, flash, k, 5);
				k += 5;
			}
		}
		flash[3] = (byte) (k >> 8);
		flash[4] = (byte) k;
		System.arraycopy(code("5555"), 0, flash, k, 5);
		k += 5;
		flash[5] = (byte) (k >> 8);
		flash[6] = (byte) k;
	}

	static void readFully(InputStream in, byte[] b) throws Exception {
		for (int n = 0; n < b.length;) {
			int r = in.read(b, n, b.length - n);
			if (r < 0)
				throw new java.io.EOFException();
			n += r;
		}
	}

	static void reply(OutputStream out, byte[] data) throws Exception {
		byte[] frame = new byte[2 + data.length];
		frame[0] = 0x06;
		frame[1] = (byte) data.length;
		System.arraycopy(data, 0, frame, 2, data.length);
		if (state != null)
			xor(frame, 2, data.length);
		out.write(frame);
		out.flush();
	}

	static byte[] page(int number) {
		byte[] d = new byte[34];
		d[0] = (byte) (number >> 8);
		d[1] = (byte) number;
		if (number >= 253 && number <= 255)
			System.arraycopy(table, (number - 253) << 5, d, 2, 32);
		else if (number < 128)
			System.arraycopy(flash, number << 5, d, 2, 32);
		return d;
	}

	public static void main(String[] args) throws Exception {
		boolean empty = false;
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--number"))
				keyNumber = Integer.parseInt(args[++i]);
			else if (args[i].equals("--name"))
				name = args[++i];
			else if (args[i].equals("--empty"))
				empty = true;
		}
		if (!empty)
			defaultContent();
		SecureRandom random = new SecureRandom();
		try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[0])) {
			System.out.println("ready");
			byte[] header = new byte[2];
			while (true) {
				readFully(in, header);
				byte[] payload = new byte[header[1] & 0xFF];
				readFully(in, payload);
				int command = header[0] & 0xFF;
				if (command == 0x04 && payload.length == 4) {
					// handshake, in clear: both sides then derive the keystream seed
					BigInteger secret = BigInteger.valueOf(random.nextInt(1 << 30));
					long host = new BigInteger(1, payload).longValue();
					long mine = G.modPow(secret, P).longValue();
					state = null;
					reply(out, new byte[] { (byte) (mine >> 24), (byte) (mine >> 16), (byte) (mine >> 8), (byte) mine });
					state = BigInteger.valueOf(host).modPow(secret, P).longValue();
					byteIndex = 0;
					continue;
				}
				if (state != null && payload.length > 0)
					xor(payload, 0, payload.length);
				switch (command) {
				case 0x09: // key number
					reply(out, new byte[] { (byte) (keyNumber >> 16), (byte) (keyNumber >> 8), (byte) keyNumber });
					break;
				case 0x07: // read a page
					reply(out, page(((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF)));
					break;
				case 0x08: { // write a page
					int number = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
					if (number >= 253 && number <= 255)
						System.arraycopy(payload, 2, table, (number - 253) << 5, 32);
					else if (number < 128)
						System.arraycopy(payload, 2, flash, number << 5, 32);
					reply(out, new byte[0]);
					if (number == 255)
						System.out.println("written");
					break;
				}
				case 0x0C: // name
					reply(out, name.getBytes("US-ASCII"));
					break;
				default: // unknown command: error status
					out.write(new byte[] { 0x15, 0 });
					out.flush();
				}
			}
		}
	}
}
