// Stand-in for the door keypads ("portiers") on the RS485 journal bus, as the program reaches them
// through an RS485 interface: a serial port (RS232/RS485 converter) or a TCP/IP converter.
// It answers the program's own JBUS frames (Modbus RTU framing with CRC16, see ModbusClient and
// AlarmController) from its own small state: for each simulated door a bus address, a serial
// number and a 1000-slot event journal. Addresses it does not simulate stay silent, as on a real
// bus. Not a full Modbus slave: only what the program asks is answered.
//
//   java stubs/DoorSimulator.java tcp 15020 [--door ADDR:SERIAL[:EVENTS]]... [--full]
//   java stubs/DoorSimulator.java pty /tmp/ttyDOOR1 [--door ...]
//
// tcp: listens on 127.0.0.1:PORT (raw RTU frames over the socket, no Modbus/TCP header).
// pty: opens the given serial device, normally one end of a socat pty pair whose other end the
//      program opens (-Dgnu.io.rxtx.SerialPorts=...).
// --door: default 5:123456:5; EVENTS sample events are put in the journal (codes, keypad block,
//      rejection, manager session); --full fills all 1000 slots.
// Prints "ready" on standard output once it listens, then one line per cleared journal.
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class DoorSimulator {
	static final class Door {
		final int address;
		final int serial;
		final byte[][] slots = new byte[1000][];
		int pointer;

		Door(int address, int serial, int events, boolean full) {
			this.address = address;
			this.serial = serial;
			clear();
			LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
			byte[][] samples = {
					record(0x11, now.minusMinutes(10), "1234567"), // valid code, output S0
					record(0x02, now.minusMinutes(9), new byte[] { 5 }), // keypad blocked 5 mn
					record(0x81, now.minusMinutes(8), "7654321"), // code rejected (wrong code)
					record(0x09, now.minusMinutes(7), ""), // manager session start
					record(0x0A, now.minusMinutes(6), "") }; // manager session end
			int count = full ? 1000 : events;
			for (int i = 0; i < count; i++)
				slots[pointer++ % 1000] = i < samples.length ? samples[i] : record(0x01, now.minusMinutes(count - i), String.format("%07d", i));
			pointer %= 1000;
		}

		void clear() {
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new byte[11];
				java.util.Arrays.fill(slots[i], (byte) 0xFF);
			}
			pointer = 0;
		}

		/** Registers read by function 4, one value (0..255) per register. */
		int[] registers(int start, int count) {
			int[] values = new int[count];
			if (start == 0x0020) {
				String digits = String.format("%06d", serial);
				for (int i = 0; i < 6 && i < count; i++)
					values[i] = digits.charAt(i) - '0';
			} else if (start == 0xFFFF) {
				values[0] = pointer >> 8;
				if (count > 1)
					values[1] = pointer & 0xFF;
			} else if ((start & 0xF000) == 0xF000) {
				byte[] slot = slots[(start & 0x3FF) % 1000];
				for (int i = 0; i < count && i < slot.length; i++)
					values[i] = slot[i] & 0xFF;
			}
			return values;
		}
	}

	static byte[] record(int code, LocalDateTime t, String detail) {
		return record(code, t, detail.getBytes());
	}

	/** One 11-byte journal event as the door stores it (see EventRecord). */
	static byte[] record(int code, LocalDateTime t, byte[] detail) {
		byte[] r = new byte[11];
		r[0] = (byte) code;
		r[1] = (byte) ((t.getDayOfMonth() << 3) | (t.getMonthValue() >> 1));
		r[2] = (byte) (((t.getMonthValue() & 1) << 7) | ((t.getYear() % 10) << 3) | (t.getHour() >> 2));
		r[3] = (byte) (((t.getHour() & 3) << 6) | t.getMinute());
		System.arraycopy(detail, 0, r, 4, Math.min(7, detail.length));
		return r;
	}

	static int crc16(byte[] b, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= b[i] & 0xFF;
			for (int j = 0; j < 8; j++)
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
		}
		return crc;
	}

	static final List<Door> doors = new ArrayList<>();

	/** The reply to one request frame, or null to stay silent. */
	static synchronized byte[] answer(byte[] f) {
		Door door = null;
		for (Door d : doors)
			if (d.address == (f[0] & 0xFF))
				door = d;
		if (door == null)
			return null;
		int register = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
		int value = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
		if (f[1] == 4 && value > 0 && value <= 125) {
			// 16-bit registers: the client keeps the low byte of each
			int[] regs = door.registers(register, value);
			byte[] reply = new byte[5 + 2 * value];
			reply[0] = f[0];
			reply[1] = 4;
			reply[2] = (byte) (2 * value);
			for (int i = 0; i < value; i++)
				reply[4 + 2 * i] = (byte) regs[i];
			int crc = crc16(reply, 3 + 2 * value);
			reply[3 + 2 * value] = (byte) crc;
			reply[4 + 2 * value] = (byte) (crc >> 8);
			return reply;
		}
		if (f[1] == 6 && register == 0xFFFE && value == 1) {
			door.clear();
			System.out.println("cleared " + door.address + " " + door.serial);
			return f.clone(); // standard echo of the request
		}
		return null;
	}

	/** Reads frames from in and writes the replies to out until the stream ends. */
	static void serve(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[512];
		int length = 0;
		int n;
		while ((n = in.read(buf, length, buf.length - length)) != -1) {
			length += n;
			while (length >= 8) {
				int crc = crc16(buf, 6);
				if ((buf[6] & 0xFF) == (crc & 0xFF) && (buf[7] & 0xFF) == (crc >> 8)) {
					byte[] frame = java.util.Arrays.copyOf(buf, 8);
					System.arraycopy(buf, 8, buf, 0, length -= 8);
					byte[] reply = answer(frame);
					if (reply != null) {
						out.write(reply); // one write, the TCP client reads the rest at once
						out.flush();
					}
				} else {
					// not a frame start (noise, or a MemoCode probe on a shared port): resync
					System.arraycopy(buf, 1, buf, 0, --length);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java DoorSimulator.java tcp PORT|pty DEVICE [--door ADDR:SERIAL[:EVENTS]]... [--full]");
			System.exit(2);
		}
		List<String> specs = new ArrayList<>();
		boolean full = false;
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("--door"))
				specs.add(args[++i]);
			else if (args[i].equals("--full"))
				full = true;
		}
		if (specs.isEmpty())
			specs.add("5:123456:5");
		for (String s : specs) {
			String[] p = s.split(":");
			doors.add(new Door(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 5, full));
		}
		if (args[0].equals("tcp")) {
			ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 8, InetAddress.getByName("127.0.0.1"));
			System.out.println("ready");
			while (true) {
				Socket client = server.accept();
				new Thread(() -> {
					try (Socket c = client) {
						serve(c.getInputStream(), c.getOutputStream());
					} catch (Exception closed) {
						// connection dropped by the program
					}
				}).start();
			}
		} else {
			try (FileInputStream in = new FileInputStream(args[1]); FileOutputStream out = new FileOutputStream(args[1])) {
				System.out.println("ready");
				serve(in, out);
			}
		}
	}
}
